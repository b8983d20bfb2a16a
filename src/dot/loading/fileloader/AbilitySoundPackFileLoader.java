/*
 * Reads an XML list of ability sound packs, either from the modules directory or through the file
 * cache depending on GameSettings.outsideLoad, and turns each entry into an AbilitySoundPack
 * registered in AbilitySoundPackBank. Sound names are resolved through SoundBank once, at load
 * time, so the sounds have to be in SoundBank before this loader runs.
 */
package dot.loading.fileloader;

import dot.data.debug.GameSettings;
import dot.data.sounds.AbilitySoundPack;
import dot.data.sounds.AbilitySoundPackBank;
import dot.data.sounds.SoundBank;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.loaders.LoadUtil;
import dot.loading.xml.sounds.AbilitySoundPackXml;
import dot.loading.xml.sounds.AbilitySoundPacksXml;

import dalrovel.StringUtils;

public class AbilitySoundPackFileLoader implements IFileLoader {

    /**
     * Null when built with the no-argument constructor.
     */
    private String file;

    public AbilitySoundPackFileLoader(String file) {
        this.file = file;
    }

    public AbilitySoundPackFileLoader() {

    }

    public String getFile() {
        return file;
    }

    public void load() {
        AbilitySoundPacksXml data = null;

        // The outside path prefixes "modules/" to the name, while the cached path is given the
        // bare file name.
        if (GameSettings.outsideLoad) {
            data = StringUtils.readXmlOutside("modules/" + file, AbilitySoundPacksXml.class);
        } else {
            data = CacheLoadUtil.<AbilitySoundPacksXml>loadXmlFile(file, AbilitySoundPacksXml.class);
        }

        loadAbilitySoundPacks(data);
    }

    private void loadAbilitySoundPacks(AbilitySoundPacksXml abilitySoundPacksXml) {
        // An empty list registers nothing.
        for (AbilitySoundPackXml abilitySoundPackXml : abilitySoundPacksXml.abilitySoundPacks) {
            load(abilitySoundPackXml);
        }
    }

    public void load(AbilitySoundPackXml abilitySoundPackXml) {
        AbilitySoundPack abilitySoundPack = new AbilitySoundPack();

        abilitySoundPack.key = LoadUtil.readKey(abilitySoundPackXml.key);

        // A missing hit, miss or activate name leaves that field at the pack's default instead of
        // looking anything up.
        if (abilitySoundPackXml.hit != null) {
            abilitySoundPack.hit = SoundBank.instance.get(abilitySoundPackXml.hit);
        }

        if (abilitySoundPackXml.hitDelay != null) {
            abilitySoundPack.hitDelay = abilitySoundPackXml.hitDelay;
        }

        if (abilitySoundPackXml.miss != null) {
            abilitySoundPack.miss = SoundBank.instance.get(abilitySoundPackXml.miss);
        }

        if (abilitySoundPackXml.activate != null) {
            abilitySoundPack.activate = SoundBank.instance.get(abilitySoundPackXml.activate);
        }

        // The pack is registered under the key as returned by LoadUtil.readKey, not the raw XML
        // text.
        AbilitySoundPackBank.instance.put(abilitySoundPack.key, abilitySoundPack);
    }
}
