/*
 * Reads a room-package XML document and turns each entry into a RoomPackage that is put into
 * RoomPackageBank under the entry's key. load() chooses the source from GameSettings.outsideLoad,
 * reading either a file under "modules/" directly or the cached copy through CacheLoadUtil, then
 * passes the array to load(RoomPackageXml[]), which hands each entry to loadRoomPackage.
 * loadRoomPackage fills up to five algorithm instruction objects, each from its own optional XML
 * section, plus an optional map algorithm with its params. Room decorators and room selections are
 * resolved by name through RoomDecoratorBank and RoomSelectionBank while loading, so the result
 * depends on what those banks hold at that moment.
 */
package dot.loading.fileloader;

import dot.data.RoomDecoratorBank;
import dot.data.debug.GameSettings;
import dot.data.dungeonRoomPlacements.CaveRoomsAlgorithmInstructions;
import dot.data.dungeonRoomPlacements.CenterRoomAlgorithmInstructions;
import dot.data.dungeonRoomPlacements.CorridorAlgorithmInstructions;
import dot.data.dungeonRoomPlacements.GrandHallwayAlgorithmInstructions;
import dot.data.dungeonRoomPlacements.RoomClumperAlgorithmInstructions;
import dot.data.dungeonRoomPlacements.RoomPackage;
import dot.data.dungeonRoomPlacements.RoomPackageBank;
import dot.data.dungeonRoomPlacements.RoomWeight;
import dot.data.dungeonRoomSelection.RoomSelectionBank;
import dot.data.mapalgorithms.MapAlgorithmFactoryBank;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.loaders.LoadUtil;
import dot.loading.xml.dungeonRoomPlacements.CaveRoomsAlgorithmXml;
import dot.loading.xml.dungeonRoomPlacements.CenterRoomAlgorithmXml;
import dot.loading.xml.dungeonRoomPlacements.CorridorAlgorithmXml;
import dot.loading.xml.dungeonRoomPlacements.GrandHallwayAlgorithmXml;
import dot.loading.xml.dungeonRoomPlacements.MapAlgorithmXml;
import dot.loading.xml.dungeonRoomPlacements.RoomClumperAlgorithmXml;
import dot.loading.xml.dungeonRoomPlacements.RoomPackageXml;
import dot.loading.xml.dungeonRoomPlacements.RoomPackagesXml;
import dot.loading.xml.dungeonRoomPlacements.RoomWeightXml;

import dalrovel.Params;
import dalrovel.StringUtils;

import java.util.ArrayList;

/**
 * Loads room package files
 * 
 *
 */
public class RoomPackagesFileLoader implements IFileLoader {

	/**
	 * Path read by load(): prefixed with "modules/" when loading from outside, passed unchanged to
	 * the cache otherwise; the no-argument constructor leaves it null.
	 */
	private String file;
	
	public RoomPackagesFileLoader(String file) {
		this.file = file;
	}

	public RoomPackagesFileLoader() {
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
		RoomPackagesXml data = null;
		// Both branches deserialize the same RoomPackagesXml type, so the rest of loading does not
		// depend on where the file came from.
		if(GameSettings.outsideLoad) {
			data = StringUtils.readXmlOutside("modules/" + file, RoomPackagesXml.class);
		} else {
			data = CacheLoadUtil.loadXmlFile(file, RoomPackagesXml.class);
		}
		// Only the roomPackages array of the parsed document is used.
		load(data.roomPackages);
	}
	/**
	 * Loads all room packages
	 * @param roomPackages The room package data to load
	 */
	public void load(RoomPackageXml[] roomPackages) {
		// Entries are handled in document order, and each is put into the bank as soon as it is
		// built.
		for(RoomPackageXml dungeonFloorXml:roomPackages) {
			loadRoomPackage(dungeonFloorXml);
		}
	}
	/**
	 * Loads a room package
	 * @param dungeonFloorXml The xml containing the room package data
	 */
	public void loadRoomPackage(RoomPackageXml dungeonFloorXml) {
		RoomPackage roomPackage = new RoomPackage();
		roomPackage.key = dungeonFloorXml.key;
		// Each sub-loader returns null when its XML section is missing, so a package can carry any
		// combination of the five instruction sets, with the others left null.
		roomPackage.grandHallwayAlgorithmInstructions = loadGrandHallwayAlgorithm(dungeonFloorXml, roomPackage);
		
		roomPackage.roomClumperAlgorithmInstructions = loadRoomClumperAlgorithm(dungeonFloorXml, roomPackage);
		
		roomPackage.caveRoomsAlgorithmInstructions = loadCaveRoomsAlgorithm(dungeonFloorXml, roomPackage);
		
		roomPackage.centerRoomAlgorithmInstructions = loadCenterRoomAlgorithm(dungeonFloorXml, roomPackage);
		
		roomPackage.corridorAlgorithmInstructions = loadCorridorAlgorithm(dungeonFloorXml, roomPackage);
		
		MapAlgorithmXml mapAlgorithmXml = dungeonFloorXml.mapAlgorithm;
		// The map algorithm is optional; without it mapAlgorithm and mapAlgorithmParams keep
		// whatever a new RoomPackage starts with.
		if(mapAlgorithmXml!=null) {
			roomPackage.mapAlgorithm = MapAlgorithmFactoryBank.instance.get(mapAlgorithmXml.type);
			roomPackage.mapAlgorithmParams = LoadUtil.readParams(mapAlgorithmXml.params);
		}
		// The key copied from the XML is the bank key, so lookups elsewhere must use the same
		// string.
		RoomPackageBank.instance.put(roomPackage.key, roomPackage);
	}
	
	/**
	 * Each count string is split into a minimum and maximum by StringUtils.getMinimum/getMaximum,
	 * giving three min/max pairs for small, medium and large rooms, and each optional room list is
	 * turned into RoomWeight entries by loadRoomWeights.
	 */
	private RoomClumperAlgorithmInstructions loadRoomClumperAlgorithm(RoomPackageXml roomPackageXml, RoomPackage newDungeonFloor) {
		RoomClumperAlgorithmXml roomClumperAlgorithmXml = roomPackageXml.roomClumperAlgorithm;
		if(roomClumperAlgorithmXml==null) {
			return null;
		}
		RoomClumperAlgorithmInstructions roomClumperAlgorithm = new RoomClumperAlgorithmInstructions();
		roomClumperAlgorithm.smallRoomMinimum = StringUtils.getMinimum(roomClumperAlgorithmXml.smallRoomCount);
		roomClumperAlgorithm.smallRoomMaximum = StringUtils.getMaximum(roomClumperAlgorithmXml.smallRoomCount);
		roomClumperAlgorithm.mediumRoomMinimum = StringUtils.getMinimum(roomClumperAlgorithmXml.mediumRoomCount);
		roomClumperAlgorithm.mediumRoomMaximum = StringUtils.getMaximum(roomClumperAlgorithmXml.mediumRoomCount);
		roomClumperAlgorithm.largeRoomMinimum = StringUtils.getMinimum(roomClumperAlgorithmXml.largeRoomCount);
		roomClumperAlgorithm.largeRoomMaximum = StringUtils.getMaximum(roomClumperAlgorithmXml.largeRoomCount);
		// A missing list leaves the instruction's own list untouched; a present one is appended
		// with addAll rather than assigned, so those lists must already exist on a new instance.
		if(roomClumperAlgorithmXml.smallRooms!=null) {
			ArrayList<RoomWeight> weights = loadRoomWeights(roomClumperAlgorithmXml.smallRooms);
			roomClumperAlgorithm.smallRooms.addAll(weights);
		}
		if(roomClumperAlgorithmXml.normalRooms!=null) {
			ArrayList<RoomWeight> weights = loadRoomWeights(roomClumperAlgorithmXml.normalRooms);
			roomClumperAlgorithm.normalRooms.addAll(weights);
		}
		if(roomClumperAlgorithmXml.largeRooms!=null) {
			ArrayList<RoomWeight> weights =  loadRoomWeights(roomClumperAlgorithmXml.largeRooms);
			roomClumperAlgorithm.largeRooms.addAll(weights);
		}
		

		
		return roomClumperAlgorithm;
	}
	
	/**
	 * Builds center-room instructions: an optional room selection, the single center room
	 * decorator, and an optional list of rooms read with LoadUtil.readRooms.
	 */
	private CenterRoomAlgorithmInstructions loadCenterRoomAlgorithm(RoomPackageXml roomPackageXml, RoomPackage newDungeonFloor) {
		CenterRoomAlgorithmXml centerRoomAlgorithmXml = roomPackageXml.centerRoomAlgorithm;
		if(centerRoomAlgorithmXml==null) {
			return null;
		}
		CenterRoomAlgorithmInstructions centerRoomAlgorithm = new CenterRoomAlgorithmInstructions();
		if(centerRoomAlgorithmXml.roomSelection!=null) {
			centerRoomAlgorithm.roomSelection = RoomSelectionBank.instance.get(centerRoomAlgorithmXml.roomSelection);
		}
		// Unlike roomSelection and rooms, centerRoom has no null guard and is always looked up.
		centerRoomAlgorithm.centerRoom = RoomDecoratorBank.instance.get(centerRoomAlgorithmXml.centerRoom);
		if(centerRoomAlgorithmXml.rooms!=null) {
			centerRoomAlgorithm.rooms  = LoadUtil.readRooms(centerRoomAlgorithmXml.rooms);
		}
		return centerRoomAlgorithm;
	}

	/**
	 * Builds cave-room instructions from an optional selection, a room reference list, an optional
	 * addStairs flag and a generic params block for the numeric settings.
	 */
	private CaveRoomsAlgorithmInstructions loadCaveRoomsAlgorithm(RoomPackageXml roomPackageXml, RoomPackage newDungeonFloor) {
		CaveRoomsAlgorithmXml caveRoomsAlgorithmXml = roomPackageXml.caveRoomsAlgorithm;
		if(caveRoomsAlgorithmXml==null) {
			return null;
		}
		CaveRoomsAlgorithmInstructions caveRoomsAlgorithm = new CaveRoomsAlgorithmInstructions();
		if(caveRoomsAlgorithmXml.roomSelection!=null)  {
			caveRoomsAlgorithm.roomSelection = RoomSelectionBank.instance.get(caveRoomsAlgorithmXml.roomSelection);
		}
		caveRoomsAlgorithm.rooms  = LoadUtil.readRoomReferences(caveRoomsAlgorithmXml.rooms);
		// addStairs is a nullable wrapper in the XML; null keeps the instruction's default.
		if(caveRoomsAlgorithmXml.addStairs!=null) {
			caveRoomsAlgorithm.addStairs = caveRoomsAlgorithmXml.addStairs;
		}
		
		// Each setting falls back when absent: with an empty params block the result is
		// centerRoomSize 10, centerRoomPadding 20, minimumCaveRooms 6, maximumCaveRooms 7 and
		// addCenterRoom true.
		Params params = LoadUtil.readParams(caveRoomsAlgorithmXml.params);
		caveRoomsAlgorithm.centerRoomSize = params.getInt("centerRoomSize", 10);
		caveRoomsAlgorithm.centerRoomPadding = params.getInt("centerRoomPadding", 20);
		caveRoomsAlgorithm.minimumCaveRooms = params.getInt("minimumCaveRooms", 6);
		caveRoomsAlgorithm.maximumCaveRooms = params.getInt("maximumCaveRooms", 7);
		caveRoomsAlgorithm.addCenterRoom = params.getBoolean("addCenterRoom", true);
		
		return caveRoomsAlgorithm;
	}
	
	/**
	 * Builds corridor instructions: start and end room decorators by name, room references from
	 * LoadUtil.readRoomReferences, and an optional room selection.
	 */
	private CorridorAlgorithmInstructions loadCorridorAlgorithm(RoomPackageXml roomPackageXml, RoomPackage newDungeonFloor) {
		CorridorAlgorithmXml corridorAlgorithmXml = roomPackageXml.corridorAlgorithm;
		if(corridorAlgorithmXml==null) {
			return null;
		}
		CorridorAlgorithmInstructions corridorAlgorithm = new CorridorAlgorithmInstructions();
		corridorAlgorithm.startRoom = RoomDecoratorBank.instance.get(corridorAlgorithmXml.startRoom);
		corridorAlgorithm.endRoom = RoomDecoratorBank.instance.get(corridorAlgorithmXml.endRoom);
		corridorAlgorithm.rooms = LoadUtil.readRoomReferences(corridorAlgorithmXml.rooms);
		if(corridorAlgorithmXml.roomSelection!=null) {
			corridorAlgorithm.roomSelection = RoomSelectionBank.instance.get(corridorAlgorithmXml.roomSelection);
		}
		return corridorAlgorithm;
	}


	/**
	 * Builds grand-hallway instructions, copying each XML value only when it counts as present and
	 * otherwise keeping the instruction's own default.
	 */
	private GrandHallwayAlgorithmInstructions loadGrandHallwayAlgorithm(RoomPackageXml roomPackageXml, RoomPackage newDungeonFloor) {
		GrandHallwayAlgorithmXml grandHallwayAlgorithmXml = roomPackageXml.grandHallwayAlgorithm;
		if(grandHallwayAlgorithmXml==null) {
			return null;
		}
		GrandHallwayAlgorithmInstructions grandHallwayAlgorithm = new GrandHallwayAlgorithmInstructions();
		// hallwayGridSize is copied unconditionally, zero included, unlike width, height and
		// maxRooms below.
		grandHallwayAlgorithm.hallwayGridSize = grandHallwayAlgorithmXml.hallwayGridSize;
		// width, height and maxRooms count as present only when positive, so a 0 or negative value
		// in the XML keeps the default.
		if(grandHallwayAlgorithmXml.width>0) {
			grandHallwayAlgorithm.width = grandHallwayAlgorithmXml.width;
		}
		// addDoors, hallwaySize and connectivity are nullable in the XML; null means keep the
		// default.
		if(grandHallwayAlgorithmXml.addDoors!=null) {
			grandHallwayAlgorithm.addDoors = grandHallwayAlgorithmXml.addDoors;
		}
		if(grandHallwayAlgorithmXml.hallwaySize!=null) {
			grandHallwayAlgorithm.hallwaySize = grandHallwayAlgorithmXml.hallwaySize;
		}
		if(grandHallwayAlgorithmXml.connectivity!=null) {
			grandHallwayAlgorithm.connectivity = grandHallwayAlgorithmXml.connectivity;
		}
		if(grandHallwayAlgorithmXml.height>0) {
			grandHallwayAlgorithm.height = grandHallwayAlgorithmXml.height;
		}
		if(grandHallwayAlgorithmXml.maxRooms>0) {
			grandHallwayAlgorithm.maxRooms = grandHallwayAlgorithmXml.maxRooms;
		}
		// Each percentage falls back to 0.5 here rather than to the instruction's default, so a
		// section with neither set gives small 0.5 and large 0.5.
		if(grandHallwayAlgorithmXml.smallRoomPercentage==null) {
			grandHallwayAlgorithm.smallRoomPercentage = 0.5;
		} else {
			grandHallwayAlgorithm.smallRoomPercentage = grandHallwayAlgorithmXml.smallRoomPercentage;
		}
		if(grandHallwayAlgorithmXml.largeRoomPercentage==null) {
			grandHallwayAlgorithm.largeRoomPercentage = 0.5;
		} else {
			grandHallwayAlgorithm.largeRoomPercentage = grandHallwayAlgorithmXml.largeRoomPercentage;
		}
		// Same append-only handling of the three room lists as in the room clumper.
		if(grandHallwayAlgorithmXml.smallRooms!=null) {
			ArrayList<RoomWeight> weights =  loadRoomWeights(grandHallwayAlgorithmXml.smallRooms);
			grandHallwayAlgorithm.smallRooms.addAll(weights);
		}
		if(grandHallwayAlgorithmXml.normalRooms!=null) {
			ArrayList<RoomWeight> weights =  loadRoomWeights(grandHallwayAlgorithmXml.normalRooms);
			grandHallwayAlgorithm.normalRooms.addAll(weights);
		}
		if(grandHallwayAlgorithmXml.largeRooms!=null) {
			ArrayList<RoomWeight> weights = loadRoomWeights(grandHallwayAlgorithmXml.largeRooms); 
			grandHallwayAlgorithm.largeRooms.addAll(weights);
		}
		
		
		return grandHallwayAlgorithm;
	}
	
	/**
	 * Turns each XML weight into a RoomWeight in order, resolving the decorator by type and
	 * reading params through LoadUtil; weight and priority are overwritten only when present,
	 * while avoidance and the occurrence bounds are copied as they are.
	 */
	private ArrayList<RoomWeight> loadRoomWeights(RoomWeightXml[] roomWeightsXml) {
		ArrayList<RoomWeight> list = new ArrayList<>();
		
		// The array must not be null; every caller checks for null before calling.
		for(RoomWeightXml roomWeightXml:roomWeightsXml) {
			RoomWeight roomWeight = new RoomWeight();
			roomWeight.decorator = RoomDecoratorBank.instance.get(roomWeightXml.type);
			roomWeight.params = LoadUtil.readParams(roomWeightXml.params);
			if(roomWeightXml.weight!=null) {
				roomWeight.weight = roomWeightXml.weight;
			}
			if(roomWeightXml.priority!=null) {
				roomWeight.priority = roomWeightXml.priority;
			}
			roomWeight.avoidance = roomWeightXml.avoidance;
			roomWeight.minimumOccurrences = roomWeightXml.minimumOccurrences;
			roomWeight.maximumOccurrences = roomWeightXml.maximumOccurrences;
			list.add(roomWeight);
		}
		
		return list;
	}
}
