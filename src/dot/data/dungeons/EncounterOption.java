package dot.data.dungeons;

import dot.data.encounters.Encounter;

import java.util.ArrayList;

/**
 * One weighted choice that holds a list of encounters.
 */
public class EncounterOption {

    public ArrayList<Encounter> encounters = new ArrayList<>();
    public double weight;

}
