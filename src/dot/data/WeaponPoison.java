/*
 * Records a poison applied to a weapon: its name and localizable name, the active status effects
 * and stat modifiers it carries, and a hit counter.
 */
package dot.data;

import dot.data.statuseffects.ActiveStatusEffect;

import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class WeaponPoison implements Serializable {
  private static final long serialVersionUID = -266824422681466857L;
  public int hitsRemaining;
  public ArrayList<ActiveStatusEffect> effects;
  public ArrayList<StatModifier> modifiers = new ArrayList<StatModifier>();
  public String name;
  public LocalizableText nameText;

  public WeaponPoison(String name) {
    this.effects = new ArrayList<ActiveStatusEffect>();
    this.name = name;
    this.nameText = LocalizableText.T(name);
  }

  /**
   * Rebuilds nameText from name when the serialized data left it null, matching what the
   * constructor sets through LocalizableText.T.
   */
  private void readObject(ObjectInputStream stream) throws ClassNotFoundException, IOException {
    stream.defaultReadObject();
    
    if(this.nameText == null) {
      this.nameText = LocalizableText.getCompatible(name);
    }
  }
}
