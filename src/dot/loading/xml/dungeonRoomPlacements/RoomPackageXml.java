package dot.loading.xml.dungeonRoomPlacements;

import java.io.Serializable;

/**
 * One room package. Each algorithm section stays null when its element is absent.
 */
public class RoomPackageXml implements Serializable {
	private static final long serialVersionUID = -2483233742937700766L;

	public String key;

	public GrandHallwayAlgorithmXml grandHallwayAlgorithm;
	public RoomClumperAlgorithmXml roomClumperAlgorithm;
	public CaveRoomsAlgorithmXml caveRoomsAlgorithm;
	public CenterRoomAlgorithmXml centerRoomAlgorithm;
	public CorridorAlgorithmXml corridorAlgorithm;
	public MapAlgorithmXml mapAlgorithm;
}
