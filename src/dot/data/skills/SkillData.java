/*
 * Describes one skill: its key, localized text, icons, type, tree layout and the colors used to
 * draw it. One constructor builds a minimal form from a key, and the other builds a full form that
 * loads text and icons. The color getters use colorOverride first, then a color chosen by skill
 * type, and fall back to the weapon-skill colors. The melee and ranged checks match the key
 * against fixed key lists and cache the answer.
 */
package dot.data.skills;

import dot.data.ImageBank;
import dot.data.abilities.AbilityData;
import dot.gui.DefinedColors;

import dalrovel.graphics.GraphicsUtility;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Set;

public class SkillData {
	
	/**
	 * Amount passed to GraphicsUtility.lighten when the hover color is derived from colorOverride.
	 */
	private static final float SKILL_COLOR_HIGHLIGHT_LIGHTEN_AMOUNT = 0.08f;
	
	public String key;
	public String name;
	public LocalizableText nameText;
	public String description;
	public LocalizableText descriptionText;
	public BufferedImage largeIcon;
	public BufferedImage smallIcon;
	public SkillTypeData type;
	public String levelPassiveKey;
	public AbilityData levelPassive;
	public boolean isWeaponMastery;
	public boolean isMagicSkill;
	public String passiveDescription;
	public LocalizableText passiveDescriptionText;
	public boolean freeSelection;
	public ArrayList<SkillTreePlacement> placements;
	public ArrayList<SkillTreeConnection> connections;
	public ArrayList<SkillTreeNode> nodes;
	public Color colorOverride;
	public String associatedMasteryStat;
	public String associatedXpBonusStat;
	
	/**
	 * Minimal form: only the key and flags are set, so name, type and icons stay null. With type
	 * null, the type-based colors fall to the weapon-skill defaults.
	 */
	public SkillData(String key, boolean isWeaponMastery) {
		
		this.key = key;
		this.levelPassiveKey = null;
		this.freeSelection = true;
		this.isWeaponMastery = isWeaponMastery;
	}
	
	/**
	 * Full form: name and description are wrapped as localizable text, and icons are looked up by
	 * name in ImageBank. freeSelection keeps its default of false.
	 */
	public SkillData(String name, String key, SkillTypeData type, String description, String largeIcon, String smallIcon) {
		
		this.name = name;
		this.nameText = LocalizableText.T(name);
		this.key = key;
		this.type = type;
		this.description = description;
		this.descriptionText = LocalizableText.T(description);
		this.largeIcon = ImageBank.instance.getImage(largeIcon);
		this.smallIcon = ImageBank.instance.getImage(smallIcon);
		this.levelPassiveKey = null;
	}
	
	@Override
	public String toString() {
		
		return name + " [" + key + "]";
	}
	
	public boolean is(String value) {
	    
	    return this.key.equals(value);
	}
	
	/**
	 * True if the key equals any argument; with no arguments it returns false.
	 */
	public boolean is(String... values) {
	    
	    for (String value : values) {
	        
	        if (is(value)) { return true; }
	    }
	    
	    return false;
	}
	
	/**
	 * Holder class: the set of melee keys is built when isMelee first touches the class.
	 */
	private static class _MeleeSet_ {
	    
	    private static final Set<String> set = Set.of("blades", 
	            "daggers", 
	            "swords", 
	            "axes", 
	            "bludgeons", 
	            "maces", 
	            "staffs", 
	            "flails", 
	            "polearms", 
	            "spears", 
	            "halberds", 
	            "tridents", 
	            "unarmed", 
	            "survival", 
	            "dreadheart", 
	            "chivalry", 
	            "warrapt");
	}
	
	/**
	 * Cached result of isMelee, where null means not yet computed. The cache is never reset, so
	 * the key must be settled before the first call.
	 */
	private Boolean _isMelee;
	
	public boolean isMelee() {
	    
	   if (_isMelee != null) { return _isMelee; }
	   
	   _isMelee = _MeleeSet_.set.contains(key);
	   
        return _isMelee;
	}
	
	private Boolean _isRanged;
	
    /**
     * Uses the same caching as isMelee; only the keys arbalism and ranged count as ranged.
     */
    public boolean isRanged() {
        
       if (_isRanged != null) { return _isRanged; }
       
       ArrayList<String> rangedSkills = new ArrayList<String>();
       rangedSkills.add("arbalism");
       rangedSkills.add("ranged");
       _isRanged = rangedSkills.stream().anyMatch(x -> x.equals(key));
       
        return _isRanged;
    }

	
	/**
	 * getSelectedColor and getTextColor make the same choice in every case.
	 */
	public Color getSelectedColor() {
		
		if (colorOverride != null) { return colorOverride; }
		if (type == SkillTypes.NonCombat) { return DefinedColors.NonCombatSkillText; }
		if (type == SkillTypes.Magic) { return DefinedColors.MagicSkillText; }
		if (type == SkillTypes.WeaponSkill || type == SkillTypes.WeaponMastery) { return DefinedColors.WeaponSkillText; }
		
		return DefinedColors.WeaponSkillText;
	}
	
	/**
	 * With an override, the hover color is the override lightened by
	 * SKILL_COLOR_HIGHLIGHT_LIGHTEN_AMOUNT rather than a fixed hover color.
	 */
	public Color getMouseHoverColor() {

        if (colorOverride != null) {

            return GraphicsUtility.lighten(colorOverride, SKILL_COLOR_HIGHLIGHT_LIGHTEN_AMOUNT);
        }
        if (type == SkillTypes.NonCombat) { return DefinedColors.NonCombatSkillMouseHover; }
        if (type == SkillTypes.Magic) { return DefinedColors.MagicSkillMouseHover; }
        if (type == SkillTypes.WeaponSkill || type == SkillTypes.WeaponMastery) { return DefinedColors.WeaponSkillMouseHover; }

        return DefinedColors.WeaponSkillMouseHover;
	}
	
	public Color getStandardColor() {
		
		if (colorOverride != null) { return colorOverride; }
		if (type == SkillTypes.NonCombat) { return DefinedColors.NonCombatSkillStandard; }
		if (type == SkillTypes.Magic) { return DefinedColors.MagicSkillStandard; }
		if (type == SkillTypes.WeaponSkill || type == SkillTypes.WeaponMastery) { return DefinedColors.WeaponSkillStandard; }
		
		return DefinedColors.WeaponSkillStandard;
	}
	
	/**
	 * Returns the same border for every skill, regardless of type or override.
	 */
	public Color getBorderColor() {
		
		return new Color(0x22282A);
	}
	
	public Color getTextColor() {
		
		if (colorOverride != null) { return colorOverride; }
		if (type == SkillTypes.NonCombat) { return DefinedColors.NonCombatSkillText; }
		if (type == SkillTypes.Magic) { return DefinedColors.MagicSkillText; }
		if (type == SkillTypes.WeaponSkill || type == SkillTypes.WeaponMastery) { return DefinedColors.WeaponSkillText; }
		
		return DefinedColors.WeaponSkillText;
	}
	
	/**
	 * Unlike the other color getters, this one branches on the isWeaponMastery and isMagicSkill
	 * flags rather than on type. Only magic-flagged skills that are neither masteries nor
	 * NonCombat get the second color.
	 */
	public Color getLightTextColor() {
		
		if (colorOverride != null) {
			
			return GraphicsUtility.lighten(colorOverride, 0.914f);
		}
		if (this.isWeaponMastery) { return new Color(0xFDC6B3); }
		if (type == SkillTypes.NonCombat) { return new Color(0xFDC6B3); }
		if (this.isMagicSkill) { return new Color(0xEAFFE9); }
		
		return new Color(0xFDC6B3);
	}
	
	public Color getXpBarBackgroundColor() {
		
		return new Color(0x7F7F7F);
	}
	
	/**
	 * Weapon masteries get their own bar color; every other skill shares one.
	 */
	public Color getXpBarColor() {
		
		if (this.isWeaponMastery) { return new Color(0x885561); }
		
		return new Color(0x554945);
	}
}
