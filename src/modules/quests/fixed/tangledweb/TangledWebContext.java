/*
 * Serializable state of one Tangled Web quest, kept in the global data service under the quest
 * key: who and where the quest starts, the dungeon holding the letter, whether the letter was
 * found and read, and the rewards. load reads it back. Each flag setter writes the whole object
 * back right after changing its flag. Custom deserialization fills any missing localized name from
 * the matching plain string name, so saved data without those fields still yields usable text.
 */
package modules.quests.fixed.tangledweb;

import dot.GameContextService;
import dot.data.items.SimpleItemStack;
import dot.services.data.GlobalDataService;

import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class TangledWebContext implements Serializable {
	
	private static final long serialVersionUID = 3812371531843183339L;
	public static final String QUEST_KEY = "tangled_web";
	
	public int startNpcId;
	public int startLocationZoneId;
	public int startLocationEntityId;
	public String startLocationName;
	public String startNpcName;
	public String dungeonLocationName;
	public int dungeonEntityId;
	public boolean readLetter;
	public boolean foundLetter;
	public int days;
	/**
	 * Initialized here so builders can append to it without a null check; each ending grants its
	 * whole contents.
	 */
	public ArrayList<SimpleItemStack> rewardItems = new ArrayList<SimpleItemStack>();
	public int rewardWisdom;
	public int rewardReputation;
	public int rewardGold;
	public int startNpcGuardCaptainId;
	public LocalizableText startLocationNameText;
	public LocalizableText startNpcNameText;
	public LocalizableText dungeonLocationNameText;
	
	public static TangledWebContext load(GameContextService context) {
		GlobalDataService globalDataService = context.globalDataService;
		return globalDataService.getData(QUEST_KEY, TangledWebContext.class);
	}
	
	public void setData() {
		GlobalDataService globalDataService = GameContextService.serviceLocator.globalDataService;
		globalDataService.setData(QUEST_KEY, this);
	}

	public void setLetterFound() {
		foundLetter = true;
		setData();
	}
	
	public void setLetterRead() {
		readLetter = true;
		setData();
	}
	
	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
		in.defaultReadObject();
		
		if(this.startLocationNameText == null) {
			this.startLocationNameText = LocalizableText.getCompatible(this.startLocationName);
		}
		
		if(this.startNpcNameText == null) {
			this.startNpcNameText = LocalizableText.getCompatible(this.startNpcName);
		}
		
		if(this.dungeonLocationNameText == null) {
			this.dungeonLocationNameText = LocalizableText.getCompatible(this.dungeonLocationName);
		}
	}
}
