/*
 * Defines one ability: its texts, cost, cooldown, requirements, attacks and the type-specific part
 * (target, toggle, stance, immediate or passive) chosen by type. Abilities form replacement chains
 * through unlockInfo.replaces, walked backward by getReplaces and getReplacesRoot and forward
 * through AbilityBank.getReplacer. Energy costs are computed by AbilityStatService and only
 * formatted here. When serialized only the key carries data, and readResolve swaps in the instance
 * registered in AbilityBank, so the bank has to be filled before deserializing.
 */
package dot.data.abilities;

import dot.GameContextService;
import dot.Logger;
import dot.data.abilities.targetting.AoeTargeting;
import dot.data.abilities.targetting.AutoSelfTargeting;
import dot.data.abilities.targetting.LungeTargeting;
import dot.data.abilities.targetting.RotationTargeting;
import dot.data.abilities.targetting.shapes.TargetShape;
import dot.data.dynamicvalues.DynamicValue;
import dot.data.requirements.Requirement;
import dot.data.skills.SkillData;
import dot.deployment.localization.JavaScanner;
import dot.gui.DefinedColors;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;

public class AbilityData extends AbilityBaseType implements Serializable
{
	private static final long serialVersionUID = 5815171860113688600L;
	
	/*If the ability will trigger against something friendly (like a healing tile)*/
	public boolean isFriendly;
	public AbilityTypeData type;
	public String description;
	public LocalizableText descriptionText;
	public ArrayList<String> extraTexts;
	public ArrayList<LocalizableText> extraTextTexts;
	public String icon; //An icon key
	public SkillData skill;
	public String tagLine;
	public LocalizableText tagLineText;
	public double energyCost;
	public DynamicValue dynamicEnergyCost;
	public String costCalculator = null;
	public Color color;
	public int cooldown;
	//The ability can be used when these requirements are filled
	public ArrayList<Requirement> requirements = new ArrayList<Requirement>();
	public ArrayList<AbilityAttack> attacks = new ArrayList<AbilityAttack>();
	/*Can be viewed and selected from the action menu*/
	public AbilityToggle toggle;
	//A generic ability, can be of AbilityType
	public TileSelectionTarget target;
	public AbilityImmediate immediate;
	public AbilityPassive passive;
	//Turn stance data
	public AbilityStance stance;
	public AbilityPerkData perkInfo;
	/*A class that has the flag overrideAbilitiesDisabled
	 * is exempt from the neutralization*/
	public boolean overridesAbilitiesDisabled;
	/*This ability can only be damaged by bonuses like chosen bonus or gained bonus, not things
	 * like stat boosters*/
	public boolean isSkillBonus;
	/**
	 * Its replaces field links this ability to the one it supersedes; these links make up the
	 * chains walked by the methods below.
	 */
	public ItemUnlockData unlockInfo;
	public boolean hideHitSplash;
	//Abilities passive/target/toggle/ect are hard coded special things
	public String subType;
	
	/**
	 * Shallow copy: tags, extraTexts, extraTextTexts, requirements and attacks get new lists
	 * holding the same elements, while every other reference, the AbilityAttack entries included,
	 * is shared with the source.
	 */
	public AbilityData copy()
	{
		AbilityData ability = new AbilityData();
		ability.key = this.key;
		ability.name = this.name;
		ability.nameText = this.nameText;
		if (this.tags != null){
			ability.tags = new ArrayList<>(this.tags);
		}
		ability.isFriendly = this.isFriendly;
		ability.type = this.type;
		ability.description = this.description;
		ability.descriptionText = this.descriptionText;
		if (this.extraTexts != null){
			ability.extraTexts = new ArrayList<>(this.extraTexts);
		}
		if (this.extraTextTexts != null){
			ability.extraTextTexts = new ArrayList<>(this.extraTextTexts);
		}
		ability.icon = this.icon;
		ability.skill = this.skill;
		ability.tagLine = this.tagLine;
		ability.tagLineText = this.tagLineText;
		ability.energyCost = this.energyCost;
		ability.dynamicEnergyCost = this.dynamicEnergyCost;
		ability.costCalculator = this.costCalculator;
		ability.color = this.color;
		ability.cooldown = this.cooldown;
		ability.requirements = new ArrayList<Requirement>(this.requirements);
		ability.attacks = new ArrayList<AbilityAttack>(this.attacks);
		ability.toggle = this.toggle;
		ability.target = this.target;
		ability.immediate = this.immediate;
		ability.passive = this.passive;
		ability.stance = this.stance;
		ability.perkInfo = this.perkInfo;
		ability.overridesAbilitiesDisabled = this.overridesAbilitiesDisabled;
		ability.isSkillBonus = this.isSkillBonus;
		ability.unlockInfo = this.unlockInfo;
		ability.hideHitSplash = this.hideHitSplash;
		ability.subType = this.subType;
		ability.soundPack = this.soundPack;
		// A copy never keeps a null subType, even when the source has one.
		if (ability.subType == null)
		{
			ability.subType = JavaScanner.M("Abilities");
		}
		return ability;
	}

	public AbilityData getReplaces(){
		if (this.unlockInfo == null){
			return null;
		}
		return this.unlockInfo.replaces;
	}

	public AbilityData getReplacer(){
		return AbilityBank.instance.getReplacer(this);
	}

	/**
	 * Returns the 1-based position in the replacement chain, or 0. Example: A has unlockInfo with
	 * no replaces, B replaces A and C replaces B; A gives 1 because a replacer exists, B gives 2,
	 * and C counts C, B, A to give 3. An ability without unlockInfo gives 0 even if another
	 * ability replaces it.
	 */
	public int getReplaceCount(){
		if (this.unlockInfo == null){
			return 0;
		}
		if (this.unlockInfo.replaces == null){
			if (getReplacer() == null){
				return 0;
			}else{
				return 1;
			}
		}
		int count = 1;
		AbilityData current = this;
		// The replaces chain must contain no cycle, or this loop never ends.
		while (current.getReplaces() != null){
			count++;
			current = current.getReplaces();
		}
		return count;
	}
	/**
	 * Starts from this, so the result is never null; an ability that replaces nothing is its own
	 * root.
	 */
	public AbilityData getReplacesRoot(){
		AbilityData current = this;
		while (true){
			AbilityData further = current.getReplaces();
			if (further == null){
				return current;
			}
			current = further;
		}
	}
	


	
/**
 * Passive types return null before the type checks; otherwise the XP gain comes from the
 * sub-object matching the type, and is null when that sub-object is missing or the type is none of
 * the four handled.
 */
public AbilityXpGain getXpGain()
{
	if (this.type.isPassive){
		return null;
	}
	if (this.type == AbilityTypes.Target)
	{
		if (this.target == null)
		{
			return null;
		}
		return this.target.xpGain;				
	}
	else if (this.type == AbilityTypes.Toggle)
	{
		if (this.toggle == null)
		{
			return null;
		}
		return this.toggle.xpGain;
	}
	else if (this.type == AbilityTypes.Stance)
	{
		if (this.stance == null)
		{
			return null;
		}
		return this.stance.xpGain;				
	}
	else if (this.type == AbilityTypes.Immediate)
	{
		if (this.immediate == null)
		{
			return null;
		}
		return this.immediate.xpGain;
	}

	return null;
}
public Color getBackgroundColor()
{
	Color color = this.color;
	
	if (color == null)
	{
		color = DefinedColors.BLACK_TRANSPARENT;
	}
	
	return color;
}

/**
 * The whole cost calculation happens in AbilityStatService.finalAbilityEnergy; energyCost and
 * dynamicEnergyCost are not read here.
 */
public double finalEnergyCost(AbilityStatService abilityStatService)
{
	double energy = abilityStatService.finalAbilityEnergy(this);
	
	return energy;
}

public double finalEnergyCost(GameContextService service)
{
	double energy = this.finalEnergyCost(service.abilityStatService);
	
	return energy;
}

/**
 * The display methods below pass the final cost through this shared formatting step.
 */
public static String displayEnergyCost(double energyCost)
{
	String energy = Utils.displayRound(energyCost);
	
	return energy;
}

public String displayFinalEnergyCost(AbilityStatService abilityStatService)
{
	double energyCost = this.finalEnergyCost(abilityStatService);
	
	String energy = displayEnergyCost(energyCost);
	
	return energy;
}

public String displayFinalEnergyCost(GameContextService service)
{
	double energyCost = this.finalEnergyCost(service);
	
	String energy = displayEnergyCost(energyCost);
	
	return energy;
}

/**
 * No value is put into the PutField, so writeFields records the serializable fields at their
 * default values. key belongs to AbilityBaseType, which is not Serializable, so it is written by
 * hand and is the only data that matters.
 */
private void writeObject(ObjectOutputStream out) throws IOException
{
	out.putFields();
	out.writeFields();
	out.writeUTF(this.key);
}

private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException
{
	// Consumes the field values in the order they were written, then restores the key that
	// readResolve needs.
	in.readFields();
	this.key = in.readUTF();
}

//Resolves to the ability registered in the bank under the same key
private Object readResolve() throws ObjectStreamException
{
	// Deserialized objects are replaced by the bank's shared instance, so identity checks such as
	// unlockInfo.replaces == ability keep working; an unregistered key logs a warning and yields
	// null.
	AbilityData data = AbilityBank.instance.getSafeWithWarning(this.key);
	
	return data;
}


public boolean is(String key)
{
	return StringUtils.isEqual(key, this.key);
}

/**
 * Compares the key of the chain root rather than this ability's own key; in the chain A, B, C,
 * C.isRoot with A's key is true.
 */
public boolean isRoot(String key)
{
	AbilityData current = this.getReplacesRoot();
	if (current == null)
	{
		return false;
	}

	return current.is(key);
}

/**
 * The ability's own melee tag decides first; otherwise it counts as melee when its skill does.
 */
public boolean isMelee()
{
	boolean result = super.isMelee();
	if (result)
	{
		return result;
	}

	if (this.skill != null){
		if (this.skill.isMelee()){
			return true;
		}
	}

	return false;
}
/*Return true if every one of the ability's attacks has the DoesNotAggro special modifier
 * and there is at least one attack.*/
public boolean doesNotAggro(){
	// A null attack list, or any attack with no special-modifier list, counts as aggro; an empty
	// attack list passes the loop and is rejected by the final check.
	if (this.attacks == null){
		return false;
	}
	for(AbilityAttack attack : this.attacks){
		if (attack.specialModifiers == null){
			return false;
		}
		boolean attackDoesNotAggro = false;
		for(AbilityAttackSpecialModifier modifier : attack.specialModifiers){
			if (modifier.type == AbilityAttackSpecialModifierType.DoesNotAggro){
				attackDoesNotAggro = true;
				break;
			}
		}
		if (!attackDoesNotAggro){
			return false;
		}
	}
	return !this.attacks.isEmpty();
}
/*Returns true if multiple characters can be hit. Return true if the ability is something that clearly can damage
* multiple characters*/
public boolean isMultiTarget(){
	// The multi-target tag overrides the targeting data. Otherwise lunge targeting answers from
	// targetAdjacent, and the three shape-based types ask their shape. A type with missing
	// sub-configuration logs a warning and returns false, as does any other target type.
	if (this.hasTag("multi-target")){
		return true;
	}
	TileSelectionTarget targeting = this.target;
	if (targeting == null){
		return false;
	}
	TargetShape targetingShape = null;
	if (targeting.type == AbilityTargetType.Lunge){
		LungeTargeting lungeTargeting =  targeting.lungeTargeting;
		if (lungeTargeting == null)
		{
			Logger.warning("Undefined Lunge targeting.");
			return false;
		}
		return lungeTargeting.targetAdjacent;
	} else if (targeting.type == AbilityTargetType.TileSelection){
		AoeTargeting aoeTargeting = targeting.aoeTargeting;
		if (aoeTargeting == null)
		{
			Logger.warning("Undefined TileSelection targeting.");
			return false;
		}
		targetingShape = aoeTargeting.targetAreaShape;
	}else if (targeting.type == AbilityTargetType.RotationSelection){
		RotationTargeting rotationTargeting = targeting.rotationTargeting;
		if (rotationTargeting == null)
		{
			Logger.warning("Undefined RotationSelection targeting.");
			return false;
		}
		targetingShape = rotationTargeting.targetShape;
	}else if (targeting.type == AbilityTargetType.AutoSelf){
		AutoSelfTargeting autoSelfTargeting = targeting.autoSelfTargeting;
		if (autoSelfTargeting == null)
		{
			Logger.warning("Undefined AutoSelf targeting.");
			return false;
		}
		targetingShape = autoSelfTargeting.targetAreaShape;
	}
	if (targetingShape != null){
		return targetingShape.isMultiTarget();
	}
	return false;
}

}
