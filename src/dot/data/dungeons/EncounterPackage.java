package dot.data.dungeons;

import java.util.ArrayList;

/**
 * A keyed set of weighted encounter options.
 */
public class EncounterPackage {

    public ArrayList<EncounterOption> encounterOptions = new ArrayList<>();
    public double encounterRooms;
    public String key;

}
