/*
 * Bundles shared simulation data passed into agent updates; the constructor only creates the empty
 * city and agent lists.
 */
package dot.prototypes.factionprototype4;

import java.util.ArrayList;

public class WorldState {
    public ArrayList<FactionStructure4> cities;
    public ArrayList<FactionAgent4> agents;
    public FactionGrid4 factionGrid;
    public boolean[][] isBlocked;
    public FactionDetails4[] factionDetails;
    public int turnsPassed;

    public WorldState() {
        cities = new ArrayList<>();
        agents = new ArrayList<>();
    }
}
