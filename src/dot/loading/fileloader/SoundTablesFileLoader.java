/*
 * Reads sound tables from XML and stores each one as a SoundTable in SoundTableBank. A table is a
 * single weighted drop layer whose options each pick from a list of sound keys. Sound names are
 * checked against SoundBank, and references to other tables are looked up in SoundTableBank during
 * loading. Sounds, and any table that is referenced, must therefore be loaded first.
 */
package dot.loading.fileloader;

import dot.data.debug.GameSettings;
import dot.data.shared.DropTableDropOption;
import dot.data.shared.DropTableLayer;
import dot.data.shared.IGeneratesDrop;
import dot.data.sounds.SoundBank;
import dot.data.sounds.SoundTable;
import dot.data.sounds.SoundTableBank;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.loaders.LoadUtil;
import dot.loading.xml.sounds.SoundTableOptionXml;
import dot.loading.xml.sounds.SoundTableXml;
import dot.loading.xml.sounds.SoundTablesXml;

import dalrovel.StringUtils;

import java.util.ArrayList;

public class SoundTablesFileLoader implements IFileLoader {
	private String file;
	
	public SoundTablesFileLoader(String file) {
		this.file = file;
	}
	
	public SoundTablesFileLoader() {		
	}
	
	public String getFile() { return file; }
	
	public void load() {
		SoundTablesXml data = null;
		if(GameSettings.outsideLoad) {
			data = StringUtils.readXmlOutside("modules/"+file, SoundTablesXml.class);
		} else {
			data = CacheLoadUtil.loadXmlFile(file, SoundTablesXml.class);
		}		
		loadSoundTables(data);
	}
	
	private void loadSoundTables(SoundTablesXml soundTablesXml) {
		for(SoundTableXml soundTableXml : soundTablesXml.soundTables) {
			load(soundTableXml);
		}
	}
	
	public void load(SoundTableXml soundTableXml) {
		SoundTable soundTable = new SoundTable();
		soundTable.key = LoadUtil.readKey(soundTableXml.key);		
		DropTableLayer<String> table = new DropTableLayer<String>();
		soundTable.table = table;
		// A table without an options element is still registered, with an empty drop layer.
		if(soundTableXml.options != null) {
			for(SoundTableOptionXml option : soundTableXml.options.options) {
				DropTableDropOption<String> newOption = new DropTableDropOption<String>();
				newOption.minimum = StringUtils.getMinimum(option.amount);
				newOption.maximum = StringUtils.getMaximum(option.amount);
				newOption.items = getItems(option.item, option.items);
				newOption.weight = getWeight(option.weight);
				newOption.reference = getReference(option.reference);
				// Without an itemSelection range, an option picks exactly one of its listed
				// sounds.
				if(option.itemSelection == null) {
					newOption.minimumItemSelection = 1;
					newOption.maximumItemSelection = 1;
				} else {
					newOption.minimumItemSelection = StringUtils.getMinimum(option.itemSelection);
					newOption.maximumItemSelection = StringUtils.getMaximum(option.itemSelection);
				}
				table.dropOptions.add(newOption);
			}			
		}
		SoundTableBank.instance.put(soundTable.key, soundTable);
	}
	
	private IGeneratesDrop<String> getReference(String reference) {
		// Null or empty means there is no nested table. Otherwise the referenced table is looked
		// up in SoundTableBank as it stands when this table loads.
		if(reference == null || reference.isEmpty()) {
			return null;
		}
		return SoundTableBank.instance.get(reference);
	}
	
	private double getWeight(double weight) {
		// A weight of 0 is treated as 1. Every other value passes through unchanged.
		if(weight == 0) {
			return 1;
		}
		return weight;
	}
	
	private ArrayList<String> getItems(String item, String items) {
		String strItems = "";
		// The single item attribute wins when both item and items are set. The chosen string is
		// split on commas and each piece is trimmed, with blanks skipped: " a, ,b" gives [a, b].
		// When both attributes are empty, the result is an empty list.
		if(item != null && item.isEmpty() == false) {
			strItems = item;
		} else if(items != null && items.isEmpty() == false) {
			strItems = items;
		}
		String[] splitItems = strItems.split(",");
		ArrayList<String> parsedItems = new ArrayList<String>(); 
		for(String splitItem : splitItems) {
			splitItem = splitItem.trim();
			if(splitItem.isEmpty() == false) {
				SoundBank.instance.checkRequirement(splitItem);
				parsedItems.add(splitItem);
			}
		}
		return parsedItems;
	}
	
}
