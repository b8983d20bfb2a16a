/*
 * One skill from XML, holding descriptive text, icon names, boolean flags, its abilities and three
 * tree lists. Placements, connections and nodes each come from a named wrapper holding repeated
 * placement, connect or node children.
 */
package dot.loading.xml.skills;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import dot.loading.xml.abilities.AbilitiesXml;

import java.io.Serializable;

public class SkillXml implements Serializable {

	private static final long serialVersionUID = -3925402351875578306L;
	
	public String key;
	public String name;
	public String description;
	public String type;
	public String associatedXpBonusStat;
	public String associatedMasteryStat;
	public String largeIcon;
	public String smallIcon;
	public String colorOverride;
	/**
	 * Boxed flags stay null when omitted, so readers can tell a missing flag from false.
	 */
	public Boolean isMagicSkill;
	public Boolean isWeaponMastery;
	public Boolean freeSelection;
	public String passiveDescription;
	public String levelPassive;
	public AbilitiesXml abilities;
	
	/**
	 * Here the wrapper and item names differ, for example skillTree containing repeated placement
	 * elements.
	 */
	@JacksonXmlElementWrapper(localName="skillTree")
	@JacksonXmlProperty(localName="placement")
	public SkillTreePlacementXml[] skillTree;
	
	@JacksonXmlElementWrapper(localName="connections")
	@JacksonXmlProperty(localName="connect")
	public SkillTreeConnectionXml[] connections;
	
	@JacksonXmlElementWrapper(localName="nodes")
	@JacksonXmlProperty(localName="node")
    public SkillTreeNodeXml[] nodes;
    
}
