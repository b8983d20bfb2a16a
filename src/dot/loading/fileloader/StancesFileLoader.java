/*
 * Reads a stances XML document and stores one stance record per entry in the shared stance bank,
 * keyed by the stance key and holding that key and the description. The source is "modules/" plus
 * the file name when outside loading is on, and the cached file otherwise.
 */
package dot.loading.fileloader;

import dot.data.debug.GameSettings;
import dot.data.stances.StanceBank;
import dot.data.stances.StanceData;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.xml.stances.StanceXml;
import dot.loading.xml.stances.StancesXml;

import dalrovel.StringUtils;

public class StancesFileLoader implements IFileLoader {
	private String file;

	public StancesFileLoader(String file) {
		this.file = file;
	}

	@Override
	public String getFile() {
		return file;
	}

	@Override
	public void load() {
		StancesXml data = null;
		if(GameSettings.outsideLoad) {
			data = StringUtils.readXmlOutside("modules/" + file, StancesXml.class);
		}
		else {
			data = CacheLoadUtil.loadXmlFile(file, StancesXml.class);
		}
		
		for(StanceXml stanceXml : data.stances) {
			loadStance(stanceXml);
		}
	}
	
	public void loadStance(StanceXml stanceXml) {
		StanceData newStance = new StanceData();
		newStance.description = stanceXml.description;
		newStance.key = stanceXml.key;
		StanceBank.instance.put(newStance.key, newStance);
	}
}
