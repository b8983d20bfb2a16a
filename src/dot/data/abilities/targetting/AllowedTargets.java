package dot.data.abilities.targetting;

/**
 * By default only creatures are allowed. standardAllowances also allows empty tiles and the
 * player, and still rejects blocked tiles.
 */
public class AllowedTargets {
	/** Null for any. Exclusive of other types (allowEmpty, allowPlayer) */
	public String requiredTag;
	public boolean allowEmpty;
	public boolean allowCreature = true;
	public boolean allowPlayer;
	
	/** Can the target tile be occupied or secret?  */
	public boolean allowBlocked;
		
	public AllowedTargets() {
	}
	
	public void standardAllowances() {
		this.requiredTag = null;
		this.allowCreature = true;
		this.allowEmpty = true;
		this.allowPlayer = true;
		this.allowBlocked = false;
	}
}
