/*
 * Reads a dreams XML file and stores each dream entry as a Dream in the shared DreamBank under its
 * key. When GameSettings.outsideLoad is set, the file is read from the modules folder; otherwise
 * it goes through the file cache.
 */
package dot.loading.fileloader;

import dot.data.debug.GameSettings;
import dot.data.dreams.Dream;
import dot.data.dreams.DreamBank;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.loaders.LoadUtil;
import dot.loading.xml.dreams.DreamXml;
import dot.loading.xml.dreams.DreamsXml;

import dalrovel.StringUtils;

public class DreamsFileLoader implements IFileLoader {

  private final String file;

  public DreamsFileLoader(String file) {
    this.file = file;
  }

  @Override
  public String getFile() {
    return file;
  }

  @Override
  public void load() {
    DreamsXml data = null;
    if (GameSettings.outsideLoad) {
      data = StringUtils.readXmlOutside("modules/" + file, DreamsXml.class);
    }
    else {
      data = CacheLoadUtil.loadXmlFile(file, DreamsXml.class);
    }
    for (DreamXml dreamXml : data.dreams) {
      load(dreamXml);
    }
  }

  private void load(DreamXml dreamXml) {
    Dream dream = new Dream();
    // The key as returned by removeWhitespace is used both on the dream and as the bank key, so
    // the two always match.
    dream.key = StringUtils.removeWhitespace(dreamXml.key);
    dream.text = StringUtils.loadXmlLocalizableText(dreamXml.text);
    dream.requirements = LoadUtil.readRequirements(dreamXml.requirements);
    DreamBank.instance.put(dream.key, dream);
  }

}
