/*
 * Declares one shared StatModifierType instance for each named stat as a public static field, each
 * built from a string key, and offers getList to gather many of them into a new list. The fields
 * are built once, in declaration order, when the class is first initialized. Calling getList
 * triggers that initialization before its body runs, so the fields it reads are already set.
 * getList reads the fields at call time and appends them in its own order, which differs from the
 * declaration order and leaves some declared fields out. The fields are not final, so a
 * reassignment made anywhere is what later calls to getList see.
 */
package dot.data;

import java.util.ArrayList;

/**
 * Serves as a namespace. It declares no instance fields and no constructor, so the default public
 * constructor yields objects that hold nothing, and all real use goes through the static members.
 */
public class DefinedStatModifiers {
	
	
	
	/**
	 * Each field here is its own object, built once during class initialization. Fields with
	 * paired names, such as MinimumDamage and MaximumDamage, are not linked by anything in this
	 * file, so nothing here keeps a minimum at or below its maximum. Because the fields are public
	 * and not final, assigning a new object to one changes what later getList calls return, while
	 * lists already built keep the old reference.
	 */
	public static StatModifierType MinimumDamage = new StatModifierType("MinimumDamage");
	public static StatModifierType MaximumDamage = new StatModifierType("MaximumDamage");
	public static StatModifierType PhysicalDamageMultiplier = new StatModifierType("PhysicalDamageMultiplier");
	/**
	 * Damage is a separate instance from the minimum and maximum fields and from
	 * PhysicalDamageMultiplier, and this file states no relation between them. getList adds all
	 * four in a row, at indexes 3, 4, 5 and 6.
	 */
	public static StatModifierType Damage = new StatModifierType("Damage");
	public static StatModifierType Accuracy = new StatModifierType("Accuracy");
	public static StatModifierType ArmorPen = new StatModifierType("ArmorPen");
	public static StatModifierType ArmorPenResist = new StatModifierType("ArmorPenResist");
	public static StatModifierType MissingHealthDamage = new StatModifierType("MissingHealthDamage");
	public static StatModifierType CritDamage = new StatModifierType("CritDamage");
	public static StatModifierType CritChance = new StatModifierType("CritChance");
	/**
	 * getList does not add CritIgnoreArmor, so a loop over that list passes it by. It is reached
	 * through this field.
	 */
	public static StatModifierType CritIgnoreArmor = new StatModifierType("CritIgnoreArmor");
	public static StatModifierType Reflection = new StatModifierType("Reflection");
	public static StatModifierType LifeSteal = new StatModifierType("LifeSteal");
	public static StatModifierType KnockbackChance = new StatModifierType("KnockbackChance");
	public static StatModifierType RetreatChance = new StatModifierType("RetreatChance"); //Retreat opposite of Knockback
	public static StatModifierType EscapeAttackChance = new StatModifierType("EscapeAttackChance"); //Chance that an escape from you is punished with an attack
	/**
	 * The key string capitalizes the B in Back while the field name does not. Anything that looks
	 * this stat up by its string has to use the string's spelling, not the field name.
	 */
	public static StatModifierType KnockbackMagnitude = new StatModifierType("KnockBackMagnitude");
	/**
	 * AttackSpeed, AttackSpeedMultiplier and AttackSpeedBonus are three independent instances.
	 * getList adds them as AttackSpeed, AttackSpeedBonus, then AttackSpeedMultiplier, which is not
	 * their declaration order.
	 */
	public static StatModifierType AttackSpeed = new StatModifierType("AttackSpeed");
	public static StatModifierType AttackSpeedMultiplier = new StatModifierType("AttackSpeedMultiplier");
	public static StatModifierType AttackSpeedBonus = new StatModifierType("AttackSpeedBonus");
	public static StatModifierType Range = new StatModifierType("Range");
	/**
	 * getList does not add MultiStrike, while it does add Multishot, so a loop over the list sees
	 * only the latter.
	 */
	public static StatModifierType MultiStrike = new StatModifierType("MultiStrike");
	public static StatModifierType Multishot = new StatModifierType("Multishot");
	public static StatModifierType RepeatAttackChance = new StatModifierType("RepeatAttackChance");
	public static StatModifierType BleedTargetDamage = new StatModifierType("BleedTargetDamage");
	public static StatModifierType StunTargetDamage = new StatModifierType("StunTargetDamage");
	public static StatModifierType BurnTargetDamage = new StatModifierType("BurnTargetDamage");
	public static StatModifierType FrostbiteTargetDamage = new StatModifierType("FrostbiteTargetDamage");
	public static StatModifierType PoisonTargetDamage = new StatModifierType("PoisonTargetDamage");
	public static StatModifierType CrippleTargetDamage = new StatModifierType("CrippleTargetDamage");


	/**
	 * These three keys are written in lower case with underscores, so here the string does not
	 * match the field name. getList adds FirstStrikeDamage and CrippleDamageReduction by field
	 * reference, so the spelling of the key has no effect on the list.
	 */
	public static StatModifierType FirstStrikeDamage = new StatModifierType("first_strike_damage"); //Damage bonus if target at full health
	/**
	 * Besides its lower-case key, Decapitation is one of the declared fields that getList does not
	 * add.
	 */
	public static StatModifierType Decapitation = new StatModifierType("decapitation"); //chance to behead a foe killed by crit
	public static StatModifierType CrippleDamageReduction = new StatModifierType("cripple_damage_reduction");

	public static StatModifierType BleedDoublingChance = new StatModifierType("BleedDoublingChance");
	public static StatModifierType BleedInitiationChance = new StatModifierType("BleedInitiationChance");
	public static StatModifierType BleedSeverityBonusDamage = new StatModifierType("BleedSeverityBonusDamage");
	public static StatModifierType BleedChance = new StatModifierType("BleedChance");
	/**
	 * BlightChance is declared among the other chance stats, but getList adds it near the end,
	 * right after BlightResist, well apart from BleedChance and BurnChance.
	 */
	public static StatModifierType BlightChance = new StatModifierType("BlightChance");
	public static StatModifierType BurnChance = new StatModifierType("BurnChance");
	public static StatModifierType PoisonChance = new StatModifierType("PoisonChance");
	public static StatModifierType CrippleChance = new StatModifierType("CrippleChance");
	public static StatModifierType FrostbiteChance = new StatModifierType("FrostbiteChance");
	public static StatModifierType StunChance = new StatModifierType("StunChance");
	public static StatModifierType MagicStunChance = new StatModifierType("MagicStunChance");


	/**
	 * Dodge and DodgeChance are two separate instances, and DodgeDisabled further down is a third.
	 * Nothing in this file derives one from another.
	 */
	public static StatModifierType Dodge = new StatModifierType("Dodge");
	public static StatModifierType DodgeChance = new StatModifierType("DodgeChance");
	public static StatModifierType Protection = new StatModifierType("Protection");
	public static StatModifierType PhysicalResist = new StatModifierType("PhysicalResist");
	public static StatModifierType DamageReceived = new StatModifierType("DamageReceived");
	/**
	 * Stealth, IsStealth and StealthRange are three distinct objects with different key strings.
	 * getList adds all three, each at a different point in the list.
	 */
	public static StatModifierType Stealth = new StatModifierType("Stealth");

	/**
	 * getList adds this resist group in a different order from its declarations and leaves
	 * BlightResist for near the end. A caller that relies on index positions must follow the add
	 * calls, not this block.
	 */
	public static StatModifierType BleedResist = new StatModifierType("BleedResist");
	public static StatModifierType BlightResist = new StatModifierType("BlightResist");
	public static StatModifierType BurnResist = new StatModifierType("BurnResist");
	public static StatModifierType PoisonResist = new StatModifierType("PoisonResist");
	public static StatModifierType CrippleResist = new StatModifierType("CrippleResist");
	public static StatModifierType FrostbiteResist = new StatModifierType("FrostbiteResist");
	public static StatModifierType WoundResist = new StatModifierType("WoundResist");
	public static StatModifierType DecayResist = new StatModifierType("DecayResist");

	/**
	 * CritResist, StunResist and KnockbackResist are added to the list in the middle of the resist
	 * group, after FrostbiteResist.
	 */
	public static StatModifierType CritResist = new StatModifierType("CritResist");
	public static StatModifierType StunResist = new StatModifierType("StunResist");
	public static StatModifierType KnockbackResist = new StatModifierType("KnockbackResist");
	public static StatModifierType MoveSpeed = new StatModifierType("MoveSpeed");
	public static StatModifierType MoveSpeedBonus = new StatModifierType("MoveSpeedBonus");
	public static StatModifierType MovementCost = new StatModifierType("MovementCost");
	public static StatModifierType AttackCost = new StatModifierType("AttackCost");
	public static StatModifierType Vision = new StatModifierType("Vision");
	public static StatModifierType Light = new StatModifierType("Light");

	/**
	 * OverworldVision is added right after Vision and before Light, which separates it from the
	 * other overworld fields added later.
	 */
	public static StatModifierType OverworldVision = new StatModifierType("OverworldVision");

	public static StatModifierType OnTurnEnergyRecovery = new StatModifierType("OnTurnEnergyRecovery");
	public static StatModifierType OnTurnWaitEnergyRecovery = new StatModifierType("OnTurnWaitEnergyRecovery");
	public static StatModifierType OnTurnHealthGain = new StatModifierType("OnTurnHealthGain");
	public static StatModifierType OnTurnHealthDrain = new StatModifierType("OnTurnHealthDrain");
	public static StatModifierType HealingEfficiency = new StatModifierType("HealingEfficiency");
	public static StatModifierType EnergyRecoveryEfficiency = new StatModifierType("EnergyRecoveryEfficiency");
	public static StatModifierType MaximumHealth = new StatModifierType("MaximumHealth");
	public static StatModifierType BleedDamage = new StatModifierType("BleedDamage");
	public static StatModifierType PoisonDamage = new StatModifierType("PoisonDamage");

	public static StatModifierType MaxEnergy = new StatModifierType("MaxEnergy");
	public static StatModifierType ItemBreakChance = new StatModifierType("ItemBreakChance");
	public static StatModifierType StunTurnExtension = new StatModifierType("StunTurnExtension");
	/**
	 * MobilityDisabled and DodgeDisabled are declared with the other Disabled fields but are added
	 * to getList later, after IsMesmerized.
	 */
	public static StatModifierType MovementDisabled = new StatModifierType("MovementDisabled");
	public static StatModifierType AbilitiesDisabled = new StatModifierType("AbilitiesDisabled");
	public static StatModifierType InteractionDisabled = new StatModifierType("InteractionDisabled");
	public static StatModifierType MobilityDisabled = new StatModifierType("MobilityDisabled");
	public static StatModifierType DodgeDisabled = new StatModifierType("DodgeDisabled");
	public static StatModifierType ReloadSpeed = new StatModifierType("ReloadSpeed");
	public static StatModifierType AmmoRecovery = new StatModifierType("AmmoRecovery");
	public static StatModifierType IgnoreTraps = new StatModifierType("IgnoreTraps");
	public static StatModifierType EquippedItemWeight = new StatModifierType("EquippedItemWeight");
	public static StatModifierType CarryWeight = new StatModifierType("CarryWeight");
	public static StatModifierType WorkbenchNotRequired = new StatModifierType("WorkbenchNotRequired");
	public static StatModifierType Durability = new StatModifierType("Durability");

	/**
	 * The Is-prefixed fields have the same type as the numeric stats. This file gives them no
	 * separate flag type, so a value's meaning rests with the code that reads the stat.
	 */
	public static StatModifierType IsStealth= new StatModifierType("IsStealth");
	public static StatModifierType IsSteamImmune= new StatModifierType("IsSteamImmune");
	public static StatModifierType IsFireImmune= new StatModifierType("IsFireImmune");
	public static StatModifierType IsThunderImmune= new StatModifierType("IsThunderImmune");
	public static StatModifierType IsHexImmune= new StatModifierType("IsHexImmune");
	public static StatModifierType IsFrightening= new StatModifierType("IsFrightening");
	public static StatModifierType IsMesmerized= new StatModifierType("IsMesmerized");

	/**
	 * Both immunity fields declared here are added near the end of getList, after NeverDespawn,
	 * and not beside the immunities declared above.
	 */
	public static StatModifierType IsCorruptionAuraImmune= new StatModifierType("IsCorruptionAuraImmune");
	public static StatModifierType IsSpiritFireImmune= new StatModifierType("IsSpiritFireImmune");
	public static StatModifierType WisdomGained= new StatModifierType("WisdomGained");

	public static StatModifierType IsPeaceful= new StatModifierType("IsPeaceful"); //Not Hostile
	public static StatModifierType IsFlying= new StatModifierType("IsFlying");

	public static StatModifierType PlayerEscapePrevention= new StatModifierType("PlayerEscapePrevention"); //prevents player from escaping melee

	public static StatModifierType MissileDeflection= new StatModifierType("MissileDeflection"); //Chance to deflect missiles

	public static StatModifierType SpeedMatching = new StatModifierType("SpeedMatching");

	public static StatModifierType EnergyDrain = new StatModifierType("EnergyDrain");



	/**
	 * TravelFortitude is added to the list on its own, between Reflection and TrueDamage.
	 */
	public static StatModifierType TravelFortitude= new StatModifierType("TravelFortitude"); //Can exit tripped combat faster

	/**
	 * The key here is lower case with underscores and differs from the field name. getList adds it
	 * by field, so it still appears in the list.
	 */
	public static StatModifierType TrueDamage = new StatModifierType("true_damage"); //This damages health ignoring all protection
	/**
	 * Like TrueDamage, the key is lower case with underscores and not the field name, which
	 * matters to anything matching by string but not to getList.
	 */
	public static StatModifierType OverworldWearinessMultiplier= new StatModifierType("overworld_weariness_multiplier"); //How much worse is being tired


	//Note: This needs to be a negative value to be effective.
	public static StatModifierType OverworldMovementSpeed = new StatModifierType("OverworldMovementSpeed");

	/**
	 * The overworld safety multipliers are added to the list in declaration order, one after
	 * another, after OverworldMovementSpeed.
	 */
	public static StatModifierType OverworldSafety = new StatModifierType("OverworldSafety"); //multiplier on chance of ambush

	public static StatModifierType OverworldGremlinSafety = new StatModifierType("OverworldGremlinSafety"); //multiplier on chance of encountering gremlins
	public static StatModifierType OverworldBanditSafety = new StatModifierType("OverworldBanditSafety"); //multiplier on chance of encountering bandits
	public static StatModifierType HumanDamage = new StatModifierType("HumanDamage");
	public static StatModifierType InsectDamage= new StatModifierType("InsectDamage");
	public static StatModifierType StealthRange= new StatModifierType("StealthRange");
	public static StatModifierType SelfAttackDamage= new StatModifierType("SelfAttackDamage");
	public static StatModifierType IsConfused= new StatModifierType("IsConfused");

	/**
	 * These six field names match their key strings exactly, in lower case with underscores.
	 * getList adds them all, but allow_buy_armor goes last of the six, not next to
	 * allow_buy_house.
	 */
	public static StatModifierType disallow_safe_passage = new StatModifierType("disallow_safe_passage"); //you can't cross safely
	public static StatModifierType allow_buy_house = new StatModifierType("allow_buy_house"); //you can buy a house
	public static StatModifierType allow_buy_armor = new StatModifierType("allow_buy_armor"); //you can buy new armor/weapon
	public static StatModifierType allow_rent_inn = new StatModifierType("allow_rent_inn"); //you can rent an inn

	public static StatModifierType disallow_trade = new StatModifierType("disallow_trade"); //you can't sell stuff
	public static StatModifierType disallow_services = new StatModifierType("disallow_services"); //you can't get services (eg bar, rebirth)

	/**
	 * NeverDespawn is added right after EnergyRecoveryEfficiency, just ahead of the two late
	 * immunity flags.
	 */
	public static StatModifierType NeverDespawn = new StatModifierType("NeverDespawn"); //Does not despawn at map edges

	public static StatModifierType Reanimate = new StatModifierType("Reanimate"); //Chance to reanimate killed ally/minion

	/**
	 * Fire and Thunder each have a minimum, maximum and multiplier field, while Ice, Hex, Decay
	 * and Essence have only a minimum and maximum. getList adds this whole block in declaration
	 * order.
	 */
	public static StatModifierType MinimumFireDamage = new StatModifierType("MinimumFireDamage");
	public static StatModifierType MaximumFireDamage = new StatModifierType("MaximumFireDamage");
	public static StatModifierType FireDamageMultiplier = new StatModifierType("FireDamageMultiplier");
	public static StatModifierType MinimumIceDamage = new StatModifierType("MinimumIceDamage");
	public static StatModifierType MaximumIceDamage = new StatModifierType("MaximumIceDamage");
	public static StatModifierType MinimumHexDamage = new StatModifierType("MinimumHexDamage");
	public static StatModifierType MaximumHexDamage = new StatModifierType("MaximumHexDamage");
	public static StatModifierType MinimumThunderDamage = new StatModifierType("MinimumThunderDamage");
	public static StatModifierType MaximumThunderDamage = new StatModifierType("MaximumThunderDamage");
	public static StatModifierType ThunderDamageMultiplier = new StatModifierType("ThunderDamageMultiplier");
	public static StatModifierType MinimumDecayDamage = new StatModifierType("MinimumDecayDamage");
	public static StatModifierType MaximumDecayDamage = new StatModifierType("MaximumDecayDamage");
	public static StatModifierType MinimumEssenceDamage = new StatModifierType("MinimumEssenceDamage");
	public static StatModifierType MaximumEssenceDamage = new StatModifierType("MaximumEssenceDamage");
	/**
	 * The three warding fields are separate instances that getList adds together, right after the
	 * elemental damage block.
	 */
	public static StatModifierType MagicWarding = new StatModifierType("MagicWarding"); //Reduces chance of ability to be resisted
	public static StatModifierType PhysicalWarding = new StatModifierType("PhysicalWarding");
	public static StatModifierType MentalWarding = new StatModifierType("MentalWarding");

	/**
	 * FireAbsorption is declared here, but getList appends it last, so it is always the final
	 * element of the returned list.
	 */
	public static StatModifierType FireAbsorption = new StatModifierType("FireAbsorption");

	/**
	 * getList puts MeleeAbilityHaste and RangedAbilityHaste first in the list but does not add
	 * BludgeonAbilityHaste, so a loop over the list never reaches that one.
	 */
	public static StatModifierType MeleeAbilityHaste = new StatModifierType("MeleeAbilityHaste");
	public static StatModifierType RangedAbilityHaste = new StatModifierType("RangedAbilityHaste");
	public static StatModifierType BludgeonAbilityHaste = new StatModifierType("BludgeonAbilityHaste");

	/**
	 * RangedAccuracyDegradation is declared in this block but added as the third element of the
	 * list, ahead of every damage stat. The swap and stance fields follow much later.
	 */
	public static StatModifierType RangedAccuracyDegradation = new StatModifierType("RangedAccuracyDegradation");
	public static StatModifierType WeaponSwapSpeedReduction = new StatModifierType("WeaponSwapSpeedReduction");
	public static StatModifierType WeaponSwapIsInstant = new StatModifierType("WeaponSwapIsInstant");
	public static StatModifierType StanceEnterSpeedReduction = new StatModifierType("StanceEnterSpeedReduction");


	/**
	 * IsPlayerFocused is added right after StanceEnterSpeedReduction and before
	 * PlantPickRegrowSpeed, following its declaration neighbours.
	 */
	public static StatModifierType IsPlayerFocused = new StatModifierType("IsPlayerFocused"); //If true, all enemy attacks target player (if possible)

	public static StatModifierType PlantPickRegrowSpeed = new StatModifierType("PlantPickRegrowSpeed");

	public static StatModifierType JumpRangeBoost = new StatModifierType("JumpRangeBoost");
	public static StatModifierType LungeRangeBoost = new StatModifierType("LungeRangeBoost");

	/**
	 * IsShadow, IsMutated and IsRoot are added to the list together, after the jump and lunge
	 * range fields.
	 */
	public static StatModifierType IsShadow = new StatModifierType("IsShadow"); //Certain effects treat this as a specific creature type

	public static StatModifierType IsMutated=new StatModifierType("IsMutated");

	public static StatModifierType IsRoot = new StatModifierType("IsRoot");
	public static StatModifierType LevelBonus = new StatModifierType("LevelBonus");
	public static StatModifierType Insanity = new StatModifierType("Insanity");

	public static StatModifierType IsCountered = new StatModifierType("IsCountered");
	public static StatModifierType IsShrouded = new StatModifierType("IsShrouded");

	/**
	 * ParryChance is added alone, between the shrouded flag and the weapon scaling fields.
	 */
	public static StatModifierType ParryChance = new StatModifierType("ParryChance");

	public static StatModifierType BladeWeaponBonusScaling = new StatModifierType("BladeWeaponBonusScaling");
	public static StatModifierType BludgeonWeaponBonusScaling = new StatModifierType("BludgeonWeaponBonusScaling");
	public static StatModifierType RangedWeaponBonusScaling = new StatModifierType("RangedWeaponBonusScaling");

	/**
	 * getList adds the weapon XP fields in exactly this declaration order, so their positions
	 * relative to each other in the list match this block.
	 */
	public static StatModifierType WeaponXpGained = new StatModifierType("WeaponXpGained");
	public static StatModifierType BladeWeaponXpGained = new StatModifierType("BladeWeaponXpGained");
	public static StatModifierType DaggersWeaponXpGained = new StatModifierType("DaggersWeaponXpGained");
	public static StatModifierType SwordsWeaponXpGained = new StatModifierType("SwordsWeaponXpGained");
	public static StatModifierType AxesWeaponXpGained = new StatModifierType("AxesWeaponXpGained");
	public static StatModifierType BludgeonWeaponXpGained = new StatModifierType("BludgeonWeaponXpGained");
	public static StatModifierType MacesWeaponXpGained = new StatModifierType("MacesWeaponXpGained");
	public static StatModifierType StaffsWeaponXpGained = new StatModifierType("StaffsWeaponXpGained");
	public static StatModifierType FlailsWeaponXpGained = new StatModifierType("FlailsWeaponXpGained");
	public static StatModifierType RangedWeaponXpGained = new StatModifierType("RangedWeaponXpGained");
	public static StatModifierType BowsWeaponXpGained = new StatModifierType("BowsWeaponXpGained");
	public static StatModifierType ArbalismWeaponXpGained = new StatModifierType("ArbalismWeaponXpGained");
	public static StatModifierType UnarmedWeaponXpGained = new StatModifierType("UnarmedWeaponXpGained");

	/**
	 * The mastery block has no blade, bludgeon or ranged entries, unlike the XP block. getList
	 * adds it in declaration order and includes WeaponDurabilityBonus at the end.
	 */
	public static StatModifierType DaggersWeaponMastery = new StatModifierType("DaggersWeaponMastery");
	public static StatModifierType SwordsWeaponMastery = new StatModifierType("SwordsWeaponMastery");
	public static StatModifierType AxesWeaponMastery = new StatModifierType("AxesWeaponMastery");
	public static StatModifierType MacesWeaponMastery = new StatModifierType("MacesWeaponMastery");
	public static StatModifierType StaffsWeaponMastery = new StatModifierType("StaffsWeaponMastery");
	public static StatModifierType FlailsWeaponMastery = new StatModifierType("FlailsWeaponMastery");
	public static StatModifierType BowsWeaponMastery = new StatModifierType("BowsWeaponMastery");
	public static StatModifierType ArbalismWeaponMastery = new StatModifierType("ArbalismWeaponMastery");
	public static StatModifierType UnarmedWeaponMastery = new StatModifierType("UnarmedWeaponMastery");
	public static StatModifierType WeaponDurabilityBonus = new StatModifierType("WeaponDurabilityBonus");


	/**
	 * The two attunement fields are added in declaration order, just before WeightAdjustment.
	 */
	public static StatModifierType TyrosAttunement = new StatModifierType("TyrosAttunement");
	public static StatModifierType EnaliaAttunement = new StatModifierType("EnaliaAttunement");

	public static StatModifierType WeightAdjustment = new StatModifierType("WeightAdjustment");

	/**
	 * getList adds neither of these two enchanting unlock fields, so they appear in no list it
	 * returns.
	 */
	public static StatModifierType EnchantingAncientUnlock = new StatModifierType("EnchantingAncientUnlock");
	public static StatModifierType EnchantingLegendaryUnlock = new StatModifierType("EnchantingLegendaryUnlock");

	//Unlocks various enchanting things
	public static StatModifierType EnchantingJewelryUnlock = new StatModifierType("EnchantingJewelryUnlock");
	/**
	 * Like the jewelry unlock declared just above, the weapon and armor enchanting unlocks are not
	 * added by getList.
	 */
	public static StatModifierType EnchantingWeaponUnlock = new StatModifierType("EnchantingWeaponUnlock");
	public static StatModifierType EnchantingArmorUnlock = new StatModifierType("EnchantingArmorUnlock");

	/**
	 * TrapAvoidance is not added by getList. This is separate from IgnoreTraps, which is added.
	 */
	public static StatModifierType TrapAvoidance = new StatModifierType("TrapAvoidance");

	/**
	 * FastTreeCutting and BonusOre below it are also not added by getList.
	 */
	public static StatModifierType FastTreeCutting = new StatModifierType("FastTreeCutting");

	public static StatModifierType BonusOre = new StatModifierType("BonusOre"); //Chance for ore deposits to yield extra items



	/**
	 * Builds a new list on every call by appending fields one by one in a fixed order. The order
	 * starts with three haste and accuracy entries, then follows broad groups that differ from the
	 * declaration order. For example, get(0) is MeleeAbilityHaste, get(3) is MinimumDamage, and
	 * the last element is FireAbsorption. Each call allocates and fills a fresh list, so callers
	 * that need it often pay that cost each time.
	 */
	public static ArrayList<StatModifierType> getList(){
		// A fresh list per call means a caller can add, remove or sort entries without affecting
		// other callers or the static fields.
		ArrayList<StatModifierType> definedStats = new ArrayList<StatModifierType>();
		// These three go first, at indexes 0, 1 and 2, which pushes MinimumDamage to index 3 even
		// though it is declared first.
		definedStats.add(MeleeAbilityHaste);
		definedStats.add(RangedAbilityHaste);
		definedStats.add(RangedAccuracyDegradation);

		definedStats.add(MinimumDamage);
		definedStats.add(MaximumDamage);
		definedStats.add(PhysicalDamageMultiplier);
		definedStats.add(Damage);
		definedStats.add(Accuracy);
		definedStats.add(ArmorPen);
		definedStats.add(MissingHealthDamage);
		definedStats.add(CritDamage);
		definedStats.add(CritChance);
		definedStats.add(KnockbackChance);
		definedStats.add(KnockbackMagnitude);
		definedStats.add(AttackSpeed);
		definedStats.add(AttackSpeedBonus);
		definedStats.add(AttackSpeedMultiplier);
		definedStats.add(Range);
		definedStats.add(Multishot);
		definedStats.add(RepeatAttackChance);
		definedStats.add(BleedTargetDamage);
		definedStats.add(StunTargetDamage);
		definedStats.add(BurnTargetDamage);
		definedStats.add(FrostbiteTargetDamage);
		definedStats.add(PoisonTargetDamage);
		definedStats.add(CrippleTargetDamage);

		definedStats.add(BleedDoublingChance);
		definedStats.add(BleedInitiationChance);
		definedStats.add(BleedSeverityBonusDamage);
		definedStats.add(BleedChance);
		definedStats.add(BurnChance);
		definedStats.add(PoisonChance);
		definedStats.add(CrippleChance);
		definedStats.add(FrostbiteChance);
		definedStats.add(StunChance);
		definedStats.add(MagicStunChance);
		definedStats.add(Dodge);
		definedStats.add(DodgeChance);
		definedStats.add(Protection);
		definedStats.add(PhysicalResist);
		definedStats.add(DamageReceived);
		definedStats.add(BleedResist);
		definedStats.add(BurnResist);
		definedStats.add(PoisonResist);
		definedStats.add(CrippleResist);
		definedStats.add(FrostbiteResist);
		definedStats.add(StunResist);
		definedStats.add(CritResist);
		definedStats.add(KnockbackResist);
		definedStats.add(WoundResist);
		definedStats.add(DecayResist);
		definedStats.add(MoveSpeed);
		definedStats.add(MovementCost);
		definedStats.add(AttackCost);
		definedStats.add(Vision);
		definedStats.add(OverworldVision);
		definedStats.add(Light);
		definedStats.add(OnTurnEnergyRecovery);
		definedStats.add(OnTurnWaitEnergyRecovery);
		definedStats.add(OnTurnHealthGain);
		definedStats.add(OnTurnHealthDrain);
		definedStats.add(HealingEfficiency);
		definedStats.add(MaximumHealth);
		definedStats.add(BleedDamage);
		definedStats.add(PoisonDamage);
		definedStats.add(MaxEnergy);
		definedStats.add(ItemBreakChance);
		definedStats.add(StunTurnExtension);
		definedStats.add(MovementDisabled);
		definedStats.add(AbilitiesDisabled);
		definedStats.add(InteractionDisabled);
		definedStats.add(ReloadSpeed);
		definedStats.add(AmmoRecovery);
		definedStats.add(IgnoreTraps);
		definedStats.add(EquippedItemWeight);
		definedStats.add(CarryWeight);
		definedStats.add(WorkbenchNotRequired);
		definedStats.add(Durability);
		definedStats.add(IsStealth);
		// RetreatChance is added here among the immunity flags, far from KnockbackChance, which
		// sits near the top of the list.
		definedStats.add(RetreatChance);
		definedStats.add(IsSteamImmune);
		definedStats.add(IsFireImmune);
		definedStats.add(IsThunderImmune);
		// Stealth is added after the first immunity flags rather than with the defensive stats
		// near Dodge.
		definedStats.add(Stealth);

		definedStats.add(WisdomGained);
		definedStats.add(IsFrightening);
		definedStats.add(IsMesmerized);
		definedStats.add(MobilityDisabled);
		definedStats.add(DodgeDisabled);

		definedStats.add(IsPeaceful);
		definedStats.add(IsFlying);
		definedStats.add(PlayerEscapePrevention);
		definedStats.add(MissileDeflection);
		definedStats.add(SpeedMatching);
		definedStats.add(MoveSpeedBonus);
		definedStats.add(EscapeAttackChance);
		definedStats.add(EnergyDrain);
		definedStats.add(ArmorPenResist);
		definedStats.add(Reflection);

		definedStats.add(TravelFortitude);

		// TrueDamage and the other lower-case keys are added by field reference, so their unusual
		// string spelling does not change the list.
		definedStats.add(TrueDamage);
		definedStats.add(FirstStrikeDamage);
		definedStats.add(CrippleDamageReduction);
		definedStats.add(OverworldWearinessMultiplier);
		definedStats.add(OverworldMovementSpeed);
		definedStats.add(OverworldSafety);
		definedStats.add(OverworldGremlinSafety);
		definedStats.add(OverworldBanditSafety);
		definedStats.add(HumanDamage);
		definedStats.add(InsectDamage);
		definedStats.add(StealthRange);
		definedStats.add(SelfAttackDamage);
		definedStats.add(IsConfused);

		// LifeSteal and EnergyRecoveryEfficiency are added here, well after the other damage and
		// recovery stats they were declared beside.
		definedStats.add(LifeSteal);
		definedStats.add(EnergyRecoveryEfficiency);

		definedStats.add(NeverDespawn);
		definedStats.add(IsCorruptionAuraImmune);
		definedStats.add(IsSpiritFireImmune);
		definedStats.add(BlightResist);
		definedStats.add(BlightChance);
		definedStats.add(disallow_safe_passage);
		definedStats.add(allow_buy_house);
		definedStats.add(allow_rent_inn);
		definedStats.add(disallow_trade);
		definedStats.add(disallow_services);
		// allow_buy_armor is added after disallow_services, not beside allow_buy_house.
		definedStats.add(allow_buy_armor);
		definedStats.add(Reanimate);

		// IsHexImmune is added here, apart from the steam, fire and thunder immunities that sit
		// near the middle of the list.
		definedStats.add(IsHexImmune);
		definedStats.add(MinimumFireDamage);
		definedStats.add(MaximumFireDamage);
		definedStats.add(FireDamageMultiplier);
		definedStats.add(MinimumIceDamage);
		definedStats.add(MaximumIceDamage);
		definedStats.add(MinimumHexDamage);
		definedStats.add(MaximumHexDamage);
		definedStats.add(MinimumThunderDamage);
		definedStats.add(MaximumThunderDamage);
		definedStats.add(ThunderDamageMultiplier);
		definedStats.add(MinimumDecayDamage);
		definedStats.add(MaximumDecayDamage);
		definedStats.add(MinimumEssenceDamage);
		definedStats.add(MaximumEssenceDamage);

		definedStats.add(MagicWarding);
		definedStats.add(PhysicalWarding);
		definedStats.add(MentalWarding);

		definedStats.add(WeaponSwapSpeedReduction);
		definedStats.add(WeaponSwapIsInstant);
		definedStats.add(StanceEnterSpeedReduction);
		definedStats.add(IsPlayerFocused);
		definedStats.add(PlantPickRegrowSpeed);

		definedStats.add(JumpRangeBoost);
		definedStats.add(LungeRangeBoost);
		definedStats.add(IsShadow);
		definedStats.add(IsMutated);
		definedStats.add(IsRoot);

		definedStats.add(LevelBonus);
		definedStats.add(Insanity);

		definedStats.add(IsCountered);
		definedStats.add(IsShrouded);

		definedStats.add(ParryChance);

		definedStats.add(BladeWeaponBonusScaling);
		definedStats.add(BludgeonWeaponBonusScaling);
		definedStats.add(RangedWeaponBonusScaling);

		definedStats.add(WeaponXpGained);
		definedStats.add(BladeWeaponXpGained);
		definedStats.add(DaggersWeaponXpGained);
		definedStats.add(SwordsWeaponXpGained);
		definedStats.add(AxesWeaponXpGained);
		definedStats.add(BludgeonWeaponXpGained);
		definedStats.add(MacesWeaponXpGained);
		definedStats.add(StaffsWeaponXpGained);
		definedStats.add(FlailsWeaponXpGained);
		definedStats.add(RangedWeaponXpGained);
		definedStats.add(BowsWeaponXpGained);
		definedStats.add(ArbalismWeaponXpGained);
		definedStats.add(UnarmedWeaponXpGained);

		definedStats.add(DaggersWeaponMastery);
		definedStats.add(SwordsWeaponMastery);
		definedStats.add(AxesWeaponMastery);
		definedStats.add(MacesWeaponMastery);
		definedStats.add(StaffsWeaponMastery);
		definedStats.add(FlailsWeaponMastery);
		definedStats.add(BowsWeaponMastery);
		definedStats.add(ArbalismWeaponMastery);
		definedStats.add(UnarmedWeaponMastery);
		definedStats.add(WeaponDurabilityBonus);

		definedStats.add(TyrosAttunement);
		definedStats.add(EnaliaAttunement);

		definedStats.add(WeightAdjustment);

		// Being the last add call, this fixes FireAbsorption as the final element of every list
		// returned.
		definedStats.add(FireAbsorption);

		// The returned list is never null and never empty. An element is null only if code
		// elsewhere has assigned null to one of these public fields.
		return definedStats;
	}

}
