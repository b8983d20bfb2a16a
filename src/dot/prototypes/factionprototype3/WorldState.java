/*
 * Holds the mutable world shared by the simulation: city and agent lists, the influence grid and
 * per-cell occupancy flags.
 */
package dot.prototypes.factionprototype3;

import java.util.ArrayList;

public class WorldState {
    
    public ArrayList<FactionStructure3> cities;
    public ArrayList<FactionAgent3> agents;
    
    public FactionGrid3 factionGrid;
    public boolean[][] isBlocked;

    public WorldState() {
        cities = new ArrayList<>();
        agents = new ArrayList<>();
    }
    
}
