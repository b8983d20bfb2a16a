/*
 * Holds one options category: its name, a localizable text built from that name, a key and an
 * optional icon alias.
 */
package dot.gui.options;

import dalrovel.localization.LocalizableText;

public class OptionCategory {
  public String name;
  public LocalizableText nameText;

  public String key;
  public String icon;

  public OptionCategory(String name, String key, String icon) {
    this.name = name;
    nameText = LocalizableText.T(name);
    this.key = key;
    this.icon = icon;
  }
}
