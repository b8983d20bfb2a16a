/*
 * Holds fixed faction limits and rates; MAX_FACTIONS sets the array length in FactionBank.toArray
 * and the faction loop in FactionGrid.exertInfluence.
 */
package dot.factions;

public class DefinedFactionConstants {


    /**
     * Faction ids must stay below this to fit those arrays.
     */
    public static final int MAX_FACTIONS = 16;

    public static final int MAX_FACTIONS_WITH_INFLUENCE = 16;

    public static final int MAX_INFLUENCE = 100;

    public static final int WEALTH_BONUS_TURN_START = 100;

    public static final float WEALTH_TILE_GROWTH = 0.5f;
    public static final float WEALTH_BASE_GROWTH = 0.12f;


    public static final float INFLUENCE_DECAY_RATE = 0.94f;

    public static final float INFLUENCE_TRANSFER_RATE = 0.06f;


    public static final float MINIMUM_INFLUENCE_FOR_CLAIM = 5;

    
    public static final int MAX_PLACEMENT_WEIGHT = 100;


}
