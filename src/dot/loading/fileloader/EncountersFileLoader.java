/*
 * Reads an encounters XML document, from outside or through the file cache, throws if it holds no
 * encounters, and builds an Encounter for each entry that is stored in EncounterBank by key. Each
 * encounter gets one layer per XML spawn layer that has spawn options, each layer holding one
 * spawn option per XML option. Static helpers fill in defaults: a count of 1 to 1, weight 1,
 * monsters taken from type or else types. A reference to another encounter is looked up in the
 * bank at load time, so the referenced encounter must already have been loaded.
 */
package dot.loading.fileloader;

import dot.data.debug.GameSettings;
import dot.data.encounters.Encounter;
import dot.data.encounters.EncounterBank;
import dot.data.encounters.EncounterSpawnLayer;
import dot.data.encounters.EncounterSpawnOption;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.xml.encounters.EncounterXml;
import dot.loading.xml.encounters.EncountersXml;
import dot.loading.xml.encounters.SpawnLayerXml;
import dot.loading.xml.encounters.SpawnOptionXml;

import dalrovel.StringUtils;

import java.util.ArrayList;

public class EncountersFileLoader implements IFileLoader {
    private String file;

    public EncountersFileLoader(String file) {
        this.file = file;
    }
    public EncountersFileLoader() {
    }

    public String getFile() {
        return file;
    }

    public void load() {
        EncountersXml data = null;

        if (GameSettings.outsideLoad)
            data = StringUtils.readXmlOutside("modules/%s".formatted(file), EncountersXml.class);
        else data = CacheLoadUtil.loadXmlFile(file, EncountersXml.class);

        // A document whose encounters array is absent is rejected with the file name in the
        // message.
        if(data.encounters == null){
            throw  new RuntimeException(file +" is empty");
        }

        load(data.encounters);
    }

    /**
     * Public entry for already parsed entries; each is built and registered in array order, which
     * matters for references between encounters.
     */
    public void load(EncounterXml[] encounters) {
        for (EncounterXml encounter : encounters) {
            loadEncounter(encounter);
        }
    }

    public void loadEncounter(EncounterXml encounterXml) {
        Encounter newEncounter = new Encounter();

        newEncounter.key = encounterXml.key;

        loadEncounterLayers(encounterXml, newEncounter);

        EncounterBank.instance.put(newEncounter.key, newEncounter);
    }

    public void loadEncounterLayers(EncounterXml encounterXml, Encounter newEncounter) {
        // With no spawnLayers element the encounter is still registered, just with no layers.
        if(encounterXml.spawnLayers == null){
            return;
        }
        // loop through all spawn layers
        for(SpawnLayerXml layer : encounterXml.spawnLayers.spawnLayers){
            // check if layer uses spawn options
            if(layer.spawnOptions != null){

                // Layers without spawn options are skipped entirely, so layer indices can differ
                // from the XML order.
                EncounterSpawnLayer newLayer = new EncounterSpawnLayer();

                //loop through all spawn options
                for(SpawnOptionXml dropOption : layer.spawnOptions){

                    EncounterSpawnOption newDropOption = new EncounterSpawnOption();

                    // item selection defaults to 1-1
                    if(dropOption.itemSelection == null){
                        newDropOption.minimumItemSelection = 1;
                        newDropOption.maximumItemSelection = 1;
                    }else{
                        newDropOption.minimumItemSelection = StringUtils.getMinimum(dropOption.itemSelection);
                        newDropOption.maximumItemSelection = StringUtils.getMaximum(dropOption.itemSelection);
                    }
                    // set minimum/maximum monster amount
                    newDropOption.minimum = getMinimum(dropOption.amount);
                    newDropOption.maximum = getMaximum(dropOption.amount);
                    // set selectable monsters
                    newDropOption.monsters = getMonsters(dropOption.type, dropOption.types);
                    // set weight of monsters
                    newDropOption.weight = getWeight(dropOption.weight);
                    // set referenced encounter
                    newDropOption.reference = getReference(dropOption.reference);

                    newLayer.spawnOptions.add(newDropOption);
                }

                newEncounter.layers.add(newLayer);
            }
        }
    }
    /**
     * Null or empty means no reference; otherwise the bank is queried now, so the result depends
     * on what was loaded earlier.
     */
    private static Encounter getReference(String reference){
        if(reference == null || reference.isEmpty()){return null;}
        return EncounterBank.instance.get(reference);
    }
    /**
     * A weight of 0, which includes one left unset in the XML, becomes 1; any other value,
     * negatives included, passes through.
     */
    private static double getWeight(double weight){
        if(weight == 0){
            return 1;
        }
        return weight;
    }
    /**
     * type takes precedence over types. With neither set, splitting "" gives one empty piece that
     * is dropped, so the list is empty.
     */
    private static ArrayList<String> getMonsters(String type, String types){
        String strMonsters = "";

        if(type != null && !type.isEmpty()){
            strMonsters = type;
        }else if(types != null && !types.isEmpty()){
            strMonsters = types;
        }

        String[] splitMonsters = strMonsters.split(",");

        ArrayList<String> parsedMonsters = new ArrayList<>();

        for (String splitMonster : splitMonsters) {
            splitMonster = splitMonster.trim();

            if (!splitMonster.isEmpty()) {
                parsedMonsters.add(splitMonster);
            }
        }

        return parsedMonsters;
    }

    /**
     * Reads the number before the '-': "3-5" gives 3, "4" gives 4, null or empty gives 1;
     * non-numeric text throws NumberFormatException.
     */
    private static int getMinimum(String amount) {
        if(amount == null || amount.isEmpty()){
            return 1;
        }
        String[] parts = amount.split("-");
        return Integer.parseInt(parts[0]);
    }

    /**
     * Reads the number after the '-' when present: "3-5" gives 5, while "4" gives 4, so a single
     * number means an exact count.
     */
    private static int getMaximum(String amount) {
        if(amount == null || amount.isEmpty()){
            return 1;
        }
        String[] parts = amount.split("-");

        if (parts.length > 1) {
            return Integer.parseInt(parts[1]);
        }

        return Integer.parseInt(parts[0]);
    }
}
