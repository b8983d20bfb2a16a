package dot.data.dungeonRoomPlacements;

import dot.data.mapalgorithms.MapAlgorithmFactory;

import dalrovel.Params;

/**
 * Responsible for containing the decorators and instructions used to
 * generate and decorate the rooms in a particular map. This can be as
 * simple as containing room weights for a maze, or weights,
 * instructions, and decorators for generating and populating rooms
 * based on different algorithms. The end result will be an arraylist
 * of rooms.
 */
public class RoomPackage {

    public String key;

    /**
     * The per-algorithm instruction fields are deprecated; mapAlgorithm with mapAlgorithmParams
     * describes the layout instead.
     */
    @Deprecated
    public CorridorAlgorithmInstructions corridorAlgorithmInstructions;

    @Deprecated
    public CaveRoomsAlgorithmInstructions caveRoomsAlgorithmInstructions;

    @Deprecated
    public CenterRoomAlgorithmInstructions centerRoomAlgorithmInstructions;

    @Deprecated
    public RoomClumperAlgorithmInstructions roomClumperAlgorithmInstructions;

    @Deprecated
    public GrandHallwayAlgorithmInstructions grandHallwayAlgorithmInstructions;

    /**
     * Factory for the map algorithm, used with the params below.
     */
    public MapAlgorithmFactory mapAlgorithm;
    public Params mapAlgorithmParams;

}
