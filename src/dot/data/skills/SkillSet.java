/*
 * Stores one skill's progress for a save file: level, float xp, spendable points, discovery state
 * and investment. addXp raises the level once for each XpChart threshold the accumulated xp
 * crosses. Custom serialization writes the skill's key after the default fields and, on load,
 * restores the SkillData from the Skills registry. Loading also reads older saves that kept xp as
 * an int.
 */
package dot.data.skills;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SkillSet implements Serializable {
	
	private static final long serialVersionUID = 9100943887902306332L;
	
	/**
	 * Starts at 1; addXp compares xp against the threshold for the current level.
	 */
	private int level = 1;
	
	private float xpFloat = 0.0f;
	// older saves store the xp as an int field named `xp`
	private transient int xp;
	
	/**
	 * Each skill starts with one point and gains one per level.
	 */
	public int skillPoints = 1;
	public SkillState state;
	/**
	 * Left out of default serialization; writeObject stores its key instead.
	 */
	public transient SkillData skill;
	public int investment = 0;
	
	public SkillSet(SkillData skill) {
		
		this.state = SkillState.Unknown;
		this.skill = skill;
	}
	
	public boolean isUnlocked() {
		
	    return this.state == SkillState.Unlocked;
	}

	public int getLevel() {
	    
	    return level;
	}

	public float getXp() {
	    
	    return xpFloat;
	}

    /**
     * Loops so that one large gain can cross several thresholds, adding a level and a point each
     * time. Returns whether at least one level was gained. xp is not reset on level-up.
     */
    public boolean addXp(double amount) {
	    
	    xpFloat += (float)amount;
	    boolean didLevel = false;
        
	    while (xpFloat >= XpChart.GetNextLevelXp(level)) {
	        
	        level++;
	        skillPoints++;
	        didLevel = true;
	    }
	    
	    return didLevel;
	}
	
	/**
	 * Reads fields by name so that both save layouts load. A missing level, skillPoints,
	 * investment or state falls back to 1, 1, 0 or Unknown.
	 */
	private void readObject(ObjectInputStream input) throws ClassNotFoundException, IOException {
	    
	    ObjectInputStream.GetField fields = input.readFields();
	    level = fields.get("level", 1);
	    
	    // If the stream holds the old int xp, its value becomes xpFloat. When no such field
	    // exists, the lookup throws IllegalArgumentException and the newer xpFloat is read
	    // instead.
	    try {
	        xp = fields.get("xp", 0);
	        xpFloat = xp;
	    } catch (IllegalArgumentException e) {
	        xpFloat = fields.get("xpFloat", 0f);
	    }
	    
	    skillPoints = fields.get("skillPoints", 1);
	    investment = fields.get("investment", 0);
	    state = (SkillState)fields.get("state", SkillState.Unknown);
        // The key is read after the default fields, matching the order in writeObject; an empty
        // key leaves skill null.
        String skillStr = input.readUTF();
        if (skillStr.equals("")) { return; }
        skill = Skills.get(skillStr);
	}
	
	/**
	 * skill must be non-null here, since its key is written after the default fields.
	 */
	private void writeObject(ObjectOutputStream output) throws IOException {
	    
	    output.defaultWriteObject();
	    output.writeUTF(this.skill.key);
	}
	
}
