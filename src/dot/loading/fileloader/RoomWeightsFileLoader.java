/*
 * Builds RoomWeightList objects from already-parsed XML and puts each one into RoomWeightListBank
 * under its key. load() without arguments throws UnsupportedOperationException, so data enters
 * only through load(RoomWeightListXml[]) or loadRoomWeight. Each XML entry becomes a RoomWeight
 * whose decorator is resolved through RoomDecoratorBank and whose params are read by LoadUtil.
 */
package dot.loading.fileloader;

import dot.data.RoomDecoratorBank;
import dot.data.dungeonRoomPlacements.RoomWeight;
import dot.data.dungeonRoomPlacements.RoomWeightList;
import dot.data.dungeonRoomPlacements.RoomWeightListBank;
import dot.loading.loaders.LoadUtil;
import dot.loading.xml.dungeonRoomPlacements.RoomWeightListXml;
import dot.loading.xml.dungeonRoomPlacements.RoomWeightXml;

/**
 * Loads room weight lists
 * 
 *
 */
public class RoomWeightsFileLoader implements IFileLoader {

	/**
	 * Returned by getFile(); load() never reads it.
	 */
	private String file;
	
	public RoomWeightsFileLoader(String file) {
		this.file = file;
	}

	public RoomWeightsFileLoader() {
	}
	
	/* (non-Javadoc)
	 * @see dot.loading.fileloader.IFileLoader#getFile()
	 */
	public String getFile() {
		return file;
	}
	
	/* (non-Javadoc)
	 * @see dot.loading.fileloader.IFileLoader#load()
	 */
	public void load() {
		throw new UnsupportedOperationException();
	}
	/**
	 * Loads all weights
	 * @param roomWeightLists The weight data to load
	 */
	public void load(RoomWeightListXml[] roomWeightLists) {
		// Lists are loaded in array order, each put into the bank as soon as it is built.
		for(RoomWeightListXml item:roomWeightLists) {
			loadRoomWeight(item);
		}
	}
	/**
	 * Loads a weight
	 * @param roomWeightListXml The xml containing the weight data
	 */
	public void loadRoomWeight(RoomWeightListXml roomWeightListXml) {
		RoomWeightList roomWeightList = new RoomWeightList();
		roomWeightList.key = roomWeightListXml.key;
		// Every field is copied as it is, including weight and priority, which the package loader
		// keeps at their defaults when null; minimumWidth and minimumHeight are set only here.
		for(RoomWeightXml  roomWeightXml : roomWeightListXml.roomWeights) {
			RoomWeight roomWeight = new RoomWeight();
			roomWeight.decorator = RoomDecoratorBank.instance.get(roomWeightXml.type);
			roomWeight.params = LoadUtil.readParams(roomWeightXml.params);
			roomWeight.weight = roomWeightXml.weight;
			roomWeight.avoidance = roomWeightXml.avoidance;
			roomWeight.minimumOccurrences = roomWeightXml.minimumOccurrences;
			roomWeight.maximumOccurrences = roomWeightXml.maximumOccurrences;
			roomWeight.minimumWidth = roomWeightXml.minimumWidth;
			roomWeight.minimumHeight = roomWeightXml.minimumHeight;
			roomWeight.priority = roomWeightXml.priority;
			roomWeightList.list.add(roomWeight);
		}
		RoomWeightListBank.instance.put(roomWeightList.key, roomWeightList);
	}
}
