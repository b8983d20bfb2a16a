package dot.loading.xml.stats;

import java.io.Serializable;

/**
 * Used to import XML data into memory
 */
public class StatXml implements Serializable {
	private static final long serialVersionUID = 8766193826509562825L;

	public String key;
	public String sort;
	
	public String icon;
	public String description;
	public String statusDescription;
	/**
	 * The alwaysShow field is a primitive and reads as false when absent, while the boxed Boolean
	 * fields below stay null.
	 */
	public boolean alwaysShow;
	public String category;
	public String displayType;
	public String tooltip;
	
	/** Does this stat wear off / degrade? */
	public Boolean degrades;
	
	public Boolean showInCharacterSheet;
	
	public String type;
	public String addStat;
	/**
	 * addStatAmount is boxed, so it stays null when no amount is given.
	 */
	public Double addStatAmount;
	
	public DamageTagInfoXml damageTagInfo;
	
	public String multipliers;
	
	public String multiplierCurved;
	
	/** Should this be processed early, before other stats? */
	public Boolean processEarly;
	
	public Boolean isAttunement;
	
	public String magicAffinity;
	
	public Boolean beneficial;
	
}
