/*
 * Registers the Eagle Clan faction as a module with standard caching and a display name passed
 * through JavaScanner.M; its preload step returns null instead of a list of loaders.
 */
package modules.factions.eagleclan;

import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.loading.IModuleLoader;
import dot.loading.ModuleCacheSetting;
import dot.loading.ModuleData;
import dot.loading.fileloader.DataFileLoader;
import dot.loading.fileloader.EncountersFileLoader;
import dot.loading.fileloader.IFileLoader;

import java.util.ArrayList;

public class EagleclanModule implements IModuleLoader {
    public ModuleCacheSetting getCacheSetting() { return ModuleCacheSetting.Standard; }
    public String getName() { return JavaScanner.M("Eagle Clan"); }

    public ArrayList<IFileLoader> preloadFiles(GameContextService service) {
        return null;
    }
    /**
     * Each call builds a new ModuleData holding two file loaders: one for the faction's monsters
     * folder by wildcard, then one for its encounters XML.
     */
    public ModuleData load(GameContextService service) {
        var data = new ModuleData();
        data.files.add(new DataFileLoader("/modules/factions/eagleclan/monsters/*"));
        data.files.add(new EncountersFileLoader("/modules/factions/eagleclan/eagleclanEncounters.xml"));
        return data;
    }
}
