package dot.data.overworldevent.battle;

import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.List;

public class BattleSummaryArmy implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String name;
	public LocalizableText nameText;
	
	public List<String> referenceIds;
	/** For records in the same zone we keep track of local entities, these are entities that can have their battle state examined post-combat */
	public List<Integer> localEntityIds;
	
	public boolean isAllied;
	
	/**
	 * Serialized data without nameText has it rebuilt from name after the default read, so readers
	 * can always use nameText.
	 */
	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
		in.defaultReadObject();
		
		if(nameText==null) {
			nameText = LocalizableText.getCompatible(name);
		}
	}

}
