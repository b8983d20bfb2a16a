/*
 * Reads room-selection XML and registers each RoomSelection in RoomSelectionBank by key. A
 * selection is a list of drop-table layers whose options produce RoomDecoratorReference items;
 * amount, attempts and itemSelection range strings are split into minimum and maximum by
 * StringUtils. load() parses the file the same way as the other loaders and goes through
 * loadRoomSelections; load(RoomSelectionXml[]) and loadRoomSelection build the object identically.
 * An option may refer to another selection by key, which is resolved against the bank's contents
 * at that moment.
 */
package dot.loading.fileloader;

import dot.data.RoomDecoratorBank;
import dot.data.debug.GameSettings;
import dot.data.dungeonRoomSelection.RoomSelection;
import dot.data.dungeonRoomSelection.RoomSelectionBank;
import dot.data.shared.DropTableDropOption;
import dot.data.shared.DropTableLayer;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.loaders.LoadUtil;
import dot.loading.xml.dungeons.RoomSelectionLayerXml;
import dot.loading.xml.dungeons.RoomSelectionOptionXml;
import dot.loading.xml.dungeons.RoomSelectionXml;
import dot.loading.xml.dungeons.RoomSelectionsXml;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.rooms.dungeon.RoomDecoratorReference;

import dalrovel.StringUtils;

import java.util.ArrayList;

/**
 * Loads room selection
 * 
 *
 */
public class RoomSelectionsFileLoader implements IFileLoader {

	/**
	 * Path read by load(); the no-argument constructor leaves it null.
	 */
	private String file;
	
	public RoomSelectionsFileLoader(String file) {
		this.file = file;
	}

	public RoomSelectionsFileLoader() {
	}
	
	public String getFile() {
		return file;
	}
	
	public void load() {
		RoomSelectionsXml data = null;
		// Outside loading reads from the "modules/" folder; otherwise the cached copy is used,
		// both yielding RoomSelectionsXml.
		if(GameSettings.outsideLoad) {
			data = StringUtils.readXmlOutside("modules/" + file, RoomSelectionsXml.class);
		} else {
			data = CacheLoadUtil.loadXmlFile(file, RoomSelectionsXml.class);
		}
		loadRoomSelections(data);
	}

	/**
	 * Repeats loadRoomSelection's steps inline for each entry of the array.
	 */
	public void load(RoomSelectionXml[] roomSelectionsXml) {
		for(RoomSelectionXml roomSelectionXml:roomSelectionsXml) {
			RoomSelection newRoomSelection = new RoomSelection();
			newRoomSelection.key = roomSelectionXml.key;
			loadRoomSelectionLayers(roomSelectionXml, newRoomSelection);
			RoomSelectionBank.instance.put(newRoomSelection.key, newRoomSelection);
		}
	}

	/**
	 * Loads all room selections
	 * @param roomSelectionsXml The xml file data
	 */
	public void loadRoomSelections(RoomSelectionsXml roomSelectionsXml) {
		for(RoomSelectionXml roomSelectionXml:roomSelectionsXml.roomSelections) {
			loadRoomSelection(roomSelectionXml);
		}
	}
	
	/**
	 * Loads a specific room selection
	 * @param roomSelectionXml The room selection xml data
	 */
	public void loadRoomSelection(RoomSelectionXml roomSelectionXml) {
		RoomSelection newRoomSelection = new RoomSelection();
		newRoomSelection.key = roomSelectionXml.key;
		loadRoomSelectionLayers(roomSelectionXml, newRoomSelection);
		RoomSelectionBank.instance.put(newRoomSelection.key , newRoomSelection);
	}

	/**
	 * Loads the layers of the room selection
	 * @param roomSelection The room selection xml
	 * @param newRoomSelection The room selection
	 */
	private static void loadRoomSelectionLayers(RoomSelectionXml roomSelection, RoomSelection newRoomSelection) {
		// Without a layers block the selection keeps only the layers it starts with.
		if(roomSelection.layers==null) {return;}
		for(RoomSelectionLayerXml layer : roomSelection.layers.layers) {
			// A layer with no drop options is skipped entirely instead of being added as an empty
			// layer.
			if(layer.dropOptions!=null) {
				DropTableLayer<RoomDecoratorReference> newLayer = new DropTableLayer<RoomDecoratorReference>();
				for(RoomSelectionOptionXml dropOption:layer.dropOptions) {
					DropTableDropOption<RoomDecoratorReference> newDropOption = new DropTableDropOption<RoomDecoratorReference>();
					newDropOption.minimum = StringUtils.getMinimum(dropOption.amount);
					newDropOption.maximum = StringUtils.getMaximum(dropOption.amount);
					newDropOption.attemptsMinimum = StringUtils.getMinimum(dropOption.attempts);
					newDropOption.attemptsMaximum = StringUtils.getMaximum(dropOption.attempts);
					// A single item entry takes precedence over the items list when both are
					// given.
					if(dropOption.item!=null) {
						newDropOption.items = LoadUtil.readRoomReferences(dropOption.item);
					} else {
						newDropOption.items = LoadUtil.readRoomReferences(dropOption.items);
					}
					newDropOption.weight = getWeight(dropOption.weight);
					newDropOption.reference = getReference(dropOption.reference);
					// Without itemSelection both bounds are 1; otherwise they come from the range
					// string.
					if(dropOption.itemSelection==null) {
						newDropOption.minimumItemSelection = 1;
						newDropOption.maximumItemSelection = 1;
					} else {
						newDropOption.minimumItemSelection = StringUtils.getMinimum(dropOption.itemSelection);
						newDropOption.maximumItemSelection = StringUtils.getMaximum(dropOption.itemSelection);
					}
					newLayer.dropOptions.add(newDropOption);
				}
				// Layers are appended in XML order.
				newRoomSelection.layers.add(newLayer);
			}
		}
	}

	/**
	 * Converts the xml data in string format to item data
	 * @param itemKey The item key
	 * @param items The items string
	 * @return The items from the string
	 */
	private static ArrayList<RoomDecorator> readItems(String itemKey, String items) {
		// Item names are resolved to decorators through RoomDecoratorBank; itemKey wins over
		// items, and with both null an empty list is returned.
		LoadUtil.convert<String, RoomDecorator> convert = new LoadUtil.convert<String, RoomDecorator>() {
			@Override
			public RoomDecorator convert(String input) {
				return RoomDecoratorBank.instance.get(input);
			}
		};

		if(itemKey!=null) {
			return LoadUtil.readItems(itemKey, convert);
		} else if(items!=null) {
			return LoadUtil.readItems(items, convert);
		}
		return new ArrayList<RoomDecorator>();
	}

	/**
	 * A null or empty reference gives null without touching the bank.
	 */
	private static RoomSelection getReference(String reference) {
		if(reference==null || reference.isEmpty()) {
			return null;
		}
		return RoomSelectionBank.instance.get(reference);
	}
	
	/**
	 * Both null and 0.0 map to 1.0, so a weight of 0 counts the same as 1; any other value,
	 * negatives included, passes through unchanged.
	 */
	private static double getWeight(Double weight) {
		if(weight==null) {
			return 1.0;
		} else if(weight==0.0) {
			return 1.0;
		}
		return weight;
	}
}
