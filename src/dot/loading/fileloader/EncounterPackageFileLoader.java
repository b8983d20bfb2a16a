/*
 * Reads an encounter package XML document, from a path under "modules/" when
 * GameSettings.outsideLoad is set or through the file cache, and registers each package in
 * EncounterPackageBank under its key. Each package's options are built from comma-separated
 * encounter keys that are looked up in EncounterBank while loading, so the encounters must be
 * loaded before the packages that name them.
 */
package dot.loading.fileloader;

import dot.data.EncounterPackageBank;
import dot.data.debug.GameSettings;
import dot.data.dungeons.EncounterOption;
import dot.data.dungeons.EncounterPackage;
import dot.data.encounters.Encounter;
import dot.data.encounters.EncounterBank;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.xml.encounterPackages.EncounterOptionXml;
import dot.loading.xml.encounterPackages.EncounterPackageXml;
import dot.loading.xml.encounterPackages.EncounterPackagesXml;

import dalrovel.StringUtils;

import java.util.ArrayList;

public class EncounterPackageFileLoader implements IFileLoader {
    private String file;

    public EncounterPackageFileLoader(String file) {
        this.file = file;
    }
    public EncounterPackageFileLoader() {
    }

    public String getFile() {
        return file;
    }

    public void load() {
        EncounterPackagesXml data = null;

        if (GameSettings.outsideLoad)
            data = StringUtils.readXmlOutside("modules/%s".formatted(file), EncounterPackagesXml.class);
        else data = CacheLoadUtil.loadXmlFile(file, EncounterPackagesXml.class);

        load(data);
    }

    /**
     * Public entry for data that is already parsed; loads the packages in document order.
     */
    public void load(EncounterPackagesXml encounterPackagesXml) {
        for (EncounterPackageXml encounterPackageXml : encounterPackagesXml.encounterPackages) {
            loadEncounterPackage(encounterPackageXml);
        }
    }

    public void loadEncounterPackage(EncounterPackageXml encounterPackageXml) {
        EncounterPackage newEncounterPackage = new EncounterPackage();

        newEncounterPackage.encounterRooms = encounterPackageXml.encounterRooms;
        newEncounterPackage.key = encounterPackageXml.key;
        // The options wrapper is optional; without it the package keeps its default option list.
        if(encounterPackageXml.encounterOptions != null) {
            ArrayList<EncounterOption> encounterOptions = loadEncounterOptions(encounterPackageXml.encounterOptions.encounterOptions);
            newEncounterPackage.encounterOptions.addAll(encounterOptions);
        }
        EncounterPackageBank.instance.put(newEncounterPackage.key, newEncounterPackage);
    }

    /**
     * Builds one EncounterOption per XML option in the same order, copying its weight and
     * resolving its encounter list.
     */
    private ArrayList<EncounterOption> loadEncounterOptions(EncounterOptionXml[] encounterOptionsXml){
        ArrayList<EncounterOption> list = new ArrayList<>();
        for (EncounterOptionXml encounterOptionXml : encounterOptionsXml) {
            EncounterOption encounterOption = new EncounterOption();

            encounterOption.weight = encounterOptionXml.weight;

            // Example: "a, b,,c" yields keys a, b and c, because each piece is trimmed and empty
            // pieces are skipped.
            String[] encounterKeys =  encounterOptionXml.encounters.split(",");

            ArrayList<Encounter> encounters = new ArrayList<>();

            for (String encounterKey : encounterKeys) {
                encounterKey = encounterKey.trim();
                if (!encounterKey.isEmpty()) {
                    Encounter encounter = EncounterBank.instance.get(encounterKey);
                    encounters.add(encounter);
                }
            }

            encounterOption.encounters.addAll(encounters);

            list.add(encounterOption);
        }
        return list;
    }

}
