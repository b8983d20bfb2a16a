/*
 * Turns XML-bound data objects and compact text scripts into runtime game objects such as status
 * effects, stat modifiers, requirements, triggers, conditional effects, room references,
 * skill-tree layout, target shapes and sound tables. Most readers resolve keys at once through
 * shared singleton banks. A few also write back: status effect definitions, their triggers and
 * auto-built sound tables are registered as they are read, so later lookups see whatever the banks
 * hold at that moment. The text formats share one path. Script lines are separated by ';' and
 * classified by prefix. Each "name -> key:value, key:value" line goes through parseActionLine and
 * readParams, and parsed triggers are cached in a static map keyed by their source string.
 */
package dot.loading.loaders;

import dot.Logger;
import dot.combat.attackmodifier.AttackModifier;
import dot.combat.attackmodifier.AttackModifierBank;
import dot.data.ImageBank;
import dot.data.RoomDecoratorBank;
import dot.data.StatModifier;
import dot.data.StatModifierConversion;
import dot.data.StatModifierType;
import dot.data.StatModifierTypes;
import dot.data.StatusEffect;
import dot.data.StatusEffectDefinition;
import dot.data.abilities.AbilityAttackSpecialModifier;
import dot.data.abilities.AbilityAttackSpecialModifierType;
import dot.data.abilities.AbilityBank;
import dot.data.abilities.AbilityData;
import dot.data.abilities.AbilityUnlockRequirementsData;
import dot.data.abilities.AbilityUseTime;
import dot.data.abilities.AbilityUseTimeType;
import dot.data.abilities.AbilityXpGain;
import dot.data.abilities.AttackPerTargetModifier;
import dot.data.abilities.AttackPerTargetModifier.AttackPlayerSide;
import dot.data.abilities.AttackPerTargetModifier.AttackSide;
import dot.data.abilities.ItemUnlockData;
import dot.data.abilities.MonsterAbilityDataSpecialTargeting;
import dot.data.abilities.targetting.AllowedTargets;
import dot.data.abilities.targetting.shapes.CrossTargetShape;
import dot.data.abilities.targetting.shapes.FreeForm1LineTargetShape;
import dot.data.abilities.targetting.shapes.SquareTargetShape;
import dot.data.abilities.targetting.shapes.TargetShape;
import dot.data.calculator.CalculatorBank;
import dot.data.debug.CacheSetting;
import dot.data.debug.GameSettings;
import dot.data.items.ItemAction;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.ItemIconSwap;
import dot.data.items.ItemSoundInfo;
import dot.data.items.WeaponCategory;
import dot.data.items.WeaponCategoryBank;
import dot.data.recipes.RecipeComponent;
import dot.data.requirements.AbilityUnlockedRequirement;
import dot.data.requirements.AdjacentFeatureRequirement;
import dot.data.requirements.AdjacentWallRequirement;
import dot.data.requirements.AttackedLastTurnRequirement;
import dot.data.requirements.BehaviorValueRequirement;
import dot.data.requirements.ConditionRequirement;
import dot.data.requirements.DiagonalPositionToPlayer;
import dot.data.requirements.EnemiesNearbyRequirement;
import dot.data.requirements.EnergyRequirement;
import dot.data.requirements.FlagValueRequirement;
import dot.data.requirements.GlobalFlagNotSet;
import dot.data.requirements.HasRealmInsightRequirement;
import dot.data.requirements.HasStatRequirement;
import dot.data.requirements.HealthRequirement;
import dot.data.requirements.InventoryItemRequirement;
import dot.data.requirements.IsImmobilizedRequirement;
import dot.data.requirements.LocationRequirement;
import dot.data.requirements.LostHealthRequirement;
import dot.data.requirements.MobilityEnabledAbilityRequirement;
import dot.data.requirements.MonsterNearbyRequirement;
import dot.data.requirements.PlayerParriedLastTurnRequirement;
import dot.data.requirements.PlayerWaitedLastTurnRequirement;
import dot.data.requirements.Requirement;
import dot.data.requirements.SkillRequirement;
import dot.data.requirements.StatusEffectActiveRequirement;
import dot.data.requirements.StatusEffectNotActiveRequirement;
import dot.data.requirements.StudyRequirement;
import dot.data.requirements.TargetIsOrthogonalRequirement;
import dot.data.requirements.TargetNotInRangeRequirement;
import dot.data.requirements.TargetWithinDistanceRequirement;
import dot.data.requirements.WeaponAbilityRequirement;
import dot.data.requirements.WeaponCategoryAbilityRequirement;
import dot.data.requirements.WeaponUnloadedRequirement;
import dot.data.requirements.WisdomRequirement;
import dot.data.shared.DropTableDropOption;
import dot.data.shared.DropTableLayer;
import dot.data.shops.ShopPriceModifier;
import dot.data.skills.SkillTreeAbilityCondition;
import dot.data.skills.SkillTreeConnection;
import dot.data.skills.SkillTreeNode;
import dot.data.skills.SkillTreeNodeType;
import dot.data.skills.SkillTreePlacement;
import dot.data.skills.Skills;
import dot.data.sounds.SoundBank;
import dot.data.sounds.SoundEffect;
import dot.data.sounds.SoundTable;
import dot.data.sounds.SoundTableBank;
import dot.data.statuseffects.StatusEffectBank;
import dot.deployment.localization.JavaScanner;
import dot.deployment.localization.LocalizationSupportUtil;
import dot.interaction.immediateeffects.ConditionalImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectBank;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.interaction.tileeffect.TileEffectBank;
import dot.interaction.tileeffect.TileEffectReference;
import dot.interaction.triggers.TriggerDefinition;
import dot.interaction.triggers.TriggerDefinitionBank;
import dot.interaction.triggers.conditions.Condition;
import dot.interaction.triggers.conditions.ConditionBank;
import dot.interaction.triggers.conditions.ConditionReference;
import dot.interaction.triggers.input.TriggerInputFactoryBank;
import dot.interaction.triggers.input.TriggerInputReference;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.filecache.FileData;
import dot.loading.xml.ImmediateEffectXml;
import dot.loading.xml.ModifierConversionType;
import dot.loading.xml.ModifierConversionXml;
import dot.loading.xml.ModifierXml;
import dot.loading.xml.ParamXml;
import dot.loading.xml.abilities.AbilityUseTimeXml;
import dot.loading.xml.abilities.AllowTargetsXml;
import dot.loading.xml.abilities.AttackModifierXml;
import dot.loading.xml.abilities.AttackPerTargetModifierXml;
import dot.loading.xml.abilities.AttackSpecialModifierXml;
import dot.loading.xml.abilities.DebuffXml;
import dot.loading.xml.abilities.MonsterAbilitySpecialTargetingXml;
import dot.loading.xml.abilities.XpGainXml;
import dot.loading.xml.items.IconSwapXml;
import dot.loading.xml.items.ItemActionXml;
import dot.loading.xml.items.SoundInfoXml;
import dot.loading.xml.items.StatusEffectXml;
import dot.loading.xml.requirements.RequirementXml;
import dot.loading.xml.shops.ShopPriceModifierXml;
import dot.loading.xml.skills.SkillTreeConnectionXml;
import dot.loading.xml.skills.SkillTreeNodeXml;
import dot.loading.xml.skills.SkillTreePlacementXml;
import dot.loading.xml.unlockinfo.UnlockInfoXml;
import dot.loading.xml.unlockinfo.UnlockRequirementsXml;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.rooms.dungeon.RoomDecoratorReference;

import dalrovel.FileUtils;
import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Tuple;
import dalrovel.annotations.NotNull;
import dalrovel.localization.LocalizableText;
import dalrovel.logic.ConditionFactory;
import dalrovel.logic.ConditionParser;

import java.awt.Color;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Shared code with loaders */
public class LoadUtil
{
	/**
	 * Resolves a comma-separated list of ability keys in source order. Each piece is trimmed and
	 * blank pieces are skipped, so "a, ,b" makes two lookups, for "a" and "b". A null string gives
	 * an empty list rather than an error, and whatever AbilityBank returns for a key is added as
	 * it is.
	 */
	public static ArrayList<AbilityData> readAbilities (String abilityKeys)
	{
		ArrayList<AbilityData> parsedItems = new ArrayList<>();
		if (abilityKeys == null) {
			return parsedItems;
		}
		String[] splitItems = abilityKeys.split (",");
		for (String splitItem : splitItems) {
			splitItem = splitItem.trim ();
			if (!splitItem.isEmpty ()) {
				AbilityData parsedItem = AbilityBank.instance.get (splitItem);
				parsedItems.add (parsedItem);
			}
		}
		return parsedItems;
	}

	//region READ ITEMS
	public static <T> ArrayList<T> readItems (String items, convert<String, T> converter)
	{
		// Generic comma-list reader: the converter runs once on each trimmed, non-empty piece, in
		// order. There is no null check, so a null string throws NullPointerException at split.
		// With Double.parseDouble as the converter, "3, 4.5" gives [3.0, 4.5], which is how the
		// skill-tree readers below get their coordinates.
		String[] splitItems = items.split (",");
		ArrayList<T> parsedItems = new ArrayList<>();
		for (String splitItem : splitItems) {
			splitItem = splitItem.trim ();
			if (!splitItem.isEmpty ()) {
				T parsedItem = converter.convert (splitItem);
				parsedItems.add (parsedItem);
			}
		}
		return parsedItems;
	}

	/**
	 * Single-method interface that lets callers pass a lambda mapping one trimmed list piece to a
	 * value; readItems calls it once per non-empty piece.
	 */
	public interface convert<I, O> {
		O convert (I input);
	}

	/**
	 * Item-specific variant. Unlike the generic reader, it uses getSafeWithWarning and drops any
	 * key that comes back null, so the result can be shorter than the number of keys given. Null
	 * input throws at split.
	 */
	public static ArrayList<ItemData> readItems (String items)
	{
		String[] splitItems = items.split (",");
		ArrayList<ItemData> parsedItems = new ArrayList<>();
		for (String splitItem : splitItems) {
			splitItem = splitItem.trim ();
			if (!splitItem.isEmpty ()) {
				ItemData parsedItem = ItemBank.instance.getSafeWithWarning (splitItem);
				if (parsedItem != null) {
					parsedItems.add (parsedItem);
				}
			}
		}
		return parsedItems;
	}
	//endregion

	//region READ STATUS EFFECT
	public static ArrayList<StatusEffectDefinition> readStatusEffects (StatusEffectXml[] statusEffectXmls, String defaultKey)
	{
		// A null array gives an empty list. Otherwise each element is read in order through
		// readStatusEffect, which registers every new definition in StatusEffectBank as it goes.
		if (statusEffectXmls == null) {
			return new ArrayList<>();
		}
		ArrayList<StatusEffectDefinition> statusEffects = new ArrayList<>();
		for (int i = 0; i < statusEffectXmls.length; i++) {
			StatusEffectXml statusEffectXml = statusEffectXmls[i];
			String defaultKeyValue;
			// The generated default key depends on the array size. With defaultKey "burn", a
			// single element gets "burn", while three elements get "burn_1", "burn_2" and
			// "burn_3". It only takes effect when the XML itself supplies neither key nor name.
			if (defaultKey == null) {
				defaultKeyValue = null;
			} else if (statusEffectXmls.length == 1) {
				defaultKeyValue = defaultKey;
			} else {
				defaultKeyValue = defaultKey + "_" + (i + 1);
			}
			StatusEffectDefinition statusEffect = readStatusEffect (statusEffectXml, defaultKeyValue);
			statusEffects.add (statusEffect);
		}
		return statusEffects;
	}

	/**
	 * Overload with no default key, so an element that has neither key nor name ends up with a
	 * null key.
	 */
	public static ArrayList<StatusEffectDefinition> readStatusEffects (StatusEffectXml[] statusEffectXmls)
	{
		return readStatusEffects (statusEffectXmls, null);
	}

	public static StatusEffectDefinition readStatusEffect (StatusEffectXml statusEffectXml, String defaultKey)
	{
		// A reference returns the shared banked definition directly. Every other field in this XML
		// is then ignored, and nothing new is registered.
		if (statusEffectXml.reference != null) {
			return StatusEffectBank.instance.get (statusEffectXml.reference);
		}
		// Starts from a blank definition, or from a copy of the cloned bank entry. Because only
		// non-null XML fields overwrite below, a clone keeps the source's values for everything
		// not restated.
		StatusEffectDefinition statusEffect = new StatusEffectDefinition ();
		if (statusEffectXml.clone != null) {
			StatusEffectDefinition toClone = StatusEffectBank.instance.get (statusEffectXml.clone);
			statusEffect = toClone.copy ();
		}
		if (statusEffectXml.turns != null) {
			statusEffect.turns = statusEffectXml.turns;
		}
		// read status effect
		String key = statusEffectXml.key;
		// Key resolution order is: explicit key, then a key derived from the name, then
		// defaultKey. After removeDisambiguation, lowercasing and whitespace replacement, a name
		// "Deep Wound" with nothing to remove becomes "deep_wound".
		if (!StringUtils.stringExists (key) && StringUtils.stringExists (statusEffectXml.name)) {
			key = LocalizationSupportUtil.removeDisambiguation (statusEffectXml.name);
			key = key.toLowerCase ();
			key = StringUtils.replaceWhitespace (key, "_");
		}
		if (!StringUtils.stringExists (key)) {
			key = defaultKey;
		}
		// The definition is registered before its remaining fields are filled in. The bank
		// therefore holds this same object and sees every assignment made below. If no key was
		// found, the put is made with a null key.
		statusEffect.key = key;
		StatusEffectBank.instance.put (key, statusEffect);
		if (statusEffectXml.name != null) {
			statusEffect.name = statusEffectXml.name;
			statusEffect.nameText = LocalizableText.T (statusEffectXml.name);
		}
		if (statusEffectXml.description != null) {
			statusEffect.description = StringUtils.loadXmlText (statusEffectXml.description);
			statusEffect.descriptionText = StringUtils.loadXmlLocalizableText (statusEffectXml.description);
		}
		// A missing type falls back to a localizable default label obtained through JavaScanner.M.
		if (statusEffectXml.type == null) {
			statusEffect.type = JavaScanner.M ("Status Effect");
		} else {
			statusEffect.type = statusEffectXml.type;
		}
		if (statusEffectXml.resistedBy != null) {
			statusEffect.resistedBy = StatModifierTypes.instance.get (statusEffectXml.resistedBy);
		}
		if (statusEffectXml.actionText != null) {
			statusEffect.actionText = StringUtils.loadXmlText (statusEffectXml.actionText);
			statusEffect.actionTextText = StringUtils.loadXmlLocalizableText (statusEffectXml.actionText);
		}
		if (statusEffectXml.allowMany != null) {
			statusEffect.allowMany = statusEffectXml.allowMany;
		}
		if (statusEffectXml.isHidden != null) {
			statusEffect.isHidden = statusEffectXml.isHidden;
		}
		if (statusEffectXml.overSprite != null) {
			statusEffect.overSprite = statusEffectXml.overSprite;
		}
		if (statusEffectXml.animation != null) {
			statusEffect.animation = statusEffectXml.animation;
		}
		if (statusEffectXml.skipFirstTurn != null) {
			statusEffect.skipFirstTurn = statusEffectXml.skipFirstTurn;
		}
		if (statusEffectXml.reduceOnStartOfTurn != null) {
			statusEffect.reduceOnStartOfTurn = statusEffectXml.reduceOnStartOfTurn;
		}
		// The getImage result is discarded; the image bank is asked to resolve the icon at load
		// time, while the definition keeps only the key string.
		if (statusEffectXml.icon != null) {
			ImageBank.instance.getImage (statusEffectXml.icon);
			statusEffect.icon = statusEffectXml.icon;
		}
		// The colour is hex digits with no prefix. "0x" is prepended so Integer.decode reads them
		// as hex, e.g. "ff8000" becomes 16744448. A malformed string throws NumberFormatException
		// here directly, whereas loadColor rewraps that error with the colour text.
		if (statusEffectXml.color != null) {
			statusEffect.color = new Color (Integer.decode ("0x" + statusEffectXml.color));
		}
		if (statusEffectXml.hasTurns != null) {
			statusEffect.hasTurns = statusEffectXml.hasTurns;
		}
		if (statusEffectXml.hideTurns != null) {
			statusEffect.hideTurns = statusEffectXml.hideTurns;
		}
		if (statusEffectXml.isEnchantmentSource != null) {
			statusEffect.isEnchantmentSource = statusEffectXml.isEnchantmentSource;
		}
		if (statusEffectXml.modifiers != null) {
			statusEffect.modifiers = readModifiers (statusEffectXml.modifiers);
		}
		if (statusEffectXml.turnEffects != null) {
			statusEffect.turnEffects = readConditionalEffects (statusEffectXml.turnEffects);
		}
		if (statusEffectXml.onAttackedEffects != null) {
			statusEffect.onAttackedEffects = readConditionalEffects (statusEffectXml.onAttackedEffects);
		}
		if (statusEffectXml.onAttackEffects != null) {
			statusEffect.onAttackEffects = readConditionalEffects (statusEffectXml.onAttackEffects);
		}
		if (statusEffectXml.enterActions != null) {
			statusEffect.enterActions = readConditionalEffects (statusEffectXml.enterActions);
		}
		if (statusEffectXml.exitActions != null) {
			statusEffect.exitActionsReal = readConditionalEffects (statusEffectXml.exitActions);
		}
		if (statusEffectXml.randomModifiers != null) {
			statusEffect.randomModifiers = readModifiers (statusEffectXml.randomModifiers);
		}
		// Organize triggers
		String[] triggersXml = statusEffectXml.triggers;
		// Triggers are parsed through readTrigger, which caches them by source string. Each one is
		// also put into TriggerDefinitionBank under its KEY, so two triggers sharing a KEY map to
		// the same bank key.
		if (triggersXml != null) {
			ArrayList<TriggerDefinition> triggerDefinitions = readTriggers (triggersXml);
			statusEffect.triggers = triggerDefinitions;
			for (TriggerDefinition trigger : triggerDefinitions) {
				TriggerDefinitionBank.instance.put (trigger.key, trigger);
			}
		}
		// Tags are a comma list; readStrings trims each one and drops blanks.
		if (statusEffectXml.tags != null) {
			statusEffect.tags = readStrings (statusEffectXml.tags);
		}
		return statusEffect;
	}

	/**
	 * Overload with no default key, so the key comes from the XML key or name only.
	 */
	public static StatusEffectDefinition readStatusEffect (StatusEffectXml statusEffectXml)
	{
		return readStatusEffect (statusEffectXml, null);
	}

	public static ArrayList<StatusEffect> readDebuffs (DebuffXml[] debuffsXml)
	{
		// Null gives an empty list. Each element becomes a fresh StatusEffect rather than a bank
		// definition, and none of them are registered anywhere.
		if (debuffsXml == null) {
			return new ArrayList<>();
		}
		ArrayList<StatusEffect> debuffs = new ArrayList<>();
		for (DebuffXml debuffXml : debuffsXml) {
			StatusEffect debuff = readStatusEffect (debuffXml);
			debuffs.add (debuff);
		}
		return debuffs;
	}

	public static StatusEffect readStatusEffect (DebuffXml debuffXml)
	{
		// Unlike the StatusEffectXml reader, this copies turns, name, key and description
		// unconditionally. A missing key only logs a warning; it is not derived from the name.
		StatusEffect debuff = new StatusEffect ();
		debuff.turns = debuffXml.turns;
		debuff.name = debuffXml.name;
		debuff.nameText = LocalizableText.T (debuffXml.name);
		debuff.key = debuffXml.key;
		if (!StringUtils.stringExists (debuff.key)) {
			Logger.warning ("Status effect '" + debuff.name + "' does not have a key.");
		}
		debuff.description = StringUtils.loadXmlText (debuffXml.description);
		debuff.descriptionText = StringUtils.loadXmlLocalizableText (debuffXml.description);
		// Set flags
		if (debuffXml.overSprite != null) {
			debuff.overTopSpriteKey = debuffXml.overSprite;
		}
		if (debuffXml.hasTurns != null) {
			debuff.hasTurns = debuffXml.hasTurns;
		}
		if (debuffXml.allowMany != null) {
			debuff.allowMany = debuffXml.allowMany;
		}
		if (debuffXml.overTopAnimationKey != null) {
			debuff.overTopAnimationKey = debuffXml.overTopAnimationKey;
		}
		// A missing type falls back to the localizable label "Debuff".
		if (debuffXml.type == null) {
			debuff.type = JavaScanner.M ("Debuff");
		} else {
			debuff.type = debuffXml.type;
		}
		if (debuffXml.icon != null) {
			ImageBank.instance.getImage (debuffXml.icon);
			debuff.icon = debuffXml.icon;
		}
		if (debuffXml.color != null) {
			debuff.color = new Color (Integer.decode ("0x" + debuffXml.color));
		}
		// These readers all turn a null array into an empty list, so the four collections are
		// always set even when the XML omits them.
		debuff.modifiers = readModifiers (debuffXml.modifiers);
		debuff.turnEffects = readConditionalEffects (debuffXml.turnEffects);
		debuff.onAttackedEffects = readConditionalEffects (debuffXml.onAttackedEffects);
		debuff.onAttackEffects = readConditionalEffects (debuffXml.onAttackEffects);
		return debuff;
	}
	//endregion

	@NotNull
	public static ArrayList<StatModifier> readModifiers (ModifierXml[] modifiersXml)
	{
		// Null gives an empty list, matching the @NotNull contract. For each entry the amount is
		// copied and the stat type is resolved immediately. multiplier names a skill,
		// multiplierStat names a stat type and multiplierItem names an item, and all three are
		// resolved through their banks. multiplierStatusEffect and requiresAbility stay as raw
		// strings.
		if (modifiersXml == null) {
			return new ArrayList<> ();
		}
		ArrayList<StatModifier> modifiers = new ArrayList<> ();
		for (ModifierXml modifierXml : modifiersXml) {
			StatModifier modifier = new StatModifier ();
			modifier.amount = modifierXml.amount;
			modifier.type = StatModifierTypes.instance.get (modifierXml.type);
			if (modifierXml.multiplier != null) {
				modifier.scalingSkill = Skills.get (modifierXml.multiplier);
			}
			if (modifierXml.positiveOnly != null) {
				modifier.positiveOnly = modifierXml.positiveOnly;
			}
			if (modifierXml.multiplierStat != null) {
				modifier.scalingStat = StatModifierTypes.instance.get (modifierXml.multiplierStat);
			}
			if (modifierXml.multiplierItem != null) {
				modifier.multiplierItem = ItemBank.instance.get (modifierXml.multiplierItem);
			}
			if (modifierXml.multiplierStatusEffect != null) {
				modifier.multiplierStatusEffect = modifierXml.multiplierStatusEffect;
			}
			if (modifierXml.requiresAbility != null) {
				modifier.requiresAbility = modifierXml.requiresAbility;
			}
			if (modifierXml.requirements != null) {
				modifier.requirements = readRequirements (modifierXml.requirements);
			}
			if (modifierXml.curseMultiply != null) {
				modifier.curseMultiply = modifierXml.curseMultiply;
			}
			ModifierConversionXml modifierConversionXml = modifierXml.modifierConversion;
			// A conversion block gets its own object. multiplier and offset keep the
			// StatModifierConversion defaults when absent, while flag, quantifier and calculator
			// are copied even when null.
			if (modifierConversionXml != null) {
				modifier.conversion = new StatModifierConversion ();
				modifier.conversion.type = ModifierConversionType.get (modifierConversionXml.type);
				modifier.conversion.flag = modifierConversionXml.flag;
				if (modifierConversionXml.multiplier != null) {
					modifier.conversion.multiplier = modifierConversionXml.multiplier;
				}
				if (modifierConversionXml.offset != null) {
					modifier.conversion.offset = modifierConversionXml.offset;
				}
				modifier.conversion.quantifier = modifierConversionXml.quantifier;
				modifier.conversion.calculator = modifierConversionXml.calculator;
			}
			modifiers.add (modifier);
		}
		return modifiers;
	}

	//region READ PARAMS
	public static Params readParams (ParamXml[] paramsXml)
	{
		// Always returns a Params object, which is empty for null input. Entries are added in
		// array order, and each element's type is used as the param name.
		Params params = new Params ();
		if (paramsXml == null) {
			return params;
		}
		for (ParamXml paramXml : paramsXml) {
			params.add (paramXml.type, paramXml.value);
		}
		return params;
	}
	//endregion

	//region READ IMMEDIATE EFFECT
	public static ImmediateEffectReference readImmediateEffect (ImmediateEffectXml immediateEffectXml)
	{
		// Builds one effect reference from XML, passing the type key to the bank as written; the
		// list reader below lowercases it first.
		ImmediateEffectReference immediateEffect = new ImmediateEffectReference ();
		immediateEffect.type = ImmediateEffectBank.instance.get (immediateEffectXml.type);
		immediateEffect.params = new Params ();
		if (immediateEffectXml.params != null) {
			for (ParamXml paramXml : immediateEffectXml.params) {
				immediateEffect.params.add (paramXml.type, paramXml.value);
			}
		}
		if (immediateEffectXml.chanceToOccur != null) {
			// chanceToOccur becomes an ordinary string param named "chanceToOccur", appended after
			// the explicit params; 0.25 is stored as "0.25".
			immediateEffect.params.add ("chanceToOccur", "" + immediateEffectXml.chanceToOccur);
		}
		return immediateEffect;
	}

	@NotNull
	public static ArrayList<ImmediateEffectReference> readImmediateEffects (ImmediateEffectXml[] immediateEffectsXml)
	{
		// Null gives an empty list. Each type is lowercased before lookup, so an entry with a null
		// type throws NullPointerException.
		ArrayList<ImmediateEffectReference> immediateEffects = new ArrayList<> ();
		if (immediateEffectsXml == null) {
			return immediateEffects;
		}
		for (ImmediateEffectXml immediateEffectXml : immediateEffectsXml) {
			ImmediateEffectReference immediateEffect = new ImmediateEffectReference ();
			immediateEffect.type = ImmediateEffectBank.instance.get (immediateEffectXml.type.toLowerCase ());
			immediateEffect.params = new Params ();
			if (immediateEffectXml.params != null) {
				for (ParamXml paramXml : immediateEffectXml.params) {
					immediateEffect.params.add (paramXml.type, paramXml.value);
				}
			}
			if (immediateEffectXml.chanceToOccur != null) {
				immediateEffect.params.add ("chanceToOccur", "" + immediateEffectXml.chanceToOccur);
			}
			immediateEffects.add (immediateEffect);
		}
		return immediateEffects;
	}
	//endregion

	//region READ ARRAY
	public static ArrayList<Double> readDoubles (String value)
	{
		// Uses a comma as the separator.
		return readDoubles (value, ",");
	}

	public static ArrayList<Double> readDoubles (String value, String separator)
	{
		// separator is a regular expression for String.split, so characters such as "|" or "."
		// must be escaped. Blank pieces are skipped, and the rest are trimmed before
		// Double.parseDouble, which throws NumberFormatException on non-numeric text. A null value
		// throws at split.
		String[] stringArray = value.split (separator);
		ArrayList<Double> stringArrayList = new ArrayList<> ();
		for (String stringItem : stringArray) {
			if (stringItem == null) {
				continue;
			}
			if (stringItem.isBlank ()) {
				continue;
			}
			stringItem = stringItem.trim ();
			stringArrayList.add (Double.parseDouble (stringItem));
		}
		return stringArrayList;
	}

	public static ArrayList<String> readStrings (String value)
	{
		// Uses a comma as the separator.
		return readStrings (value, ",");
	}

	public static ArrayList<String> readStrings (String value, String separator)
	{
		// Same scheme as readDoubles, but keeps the trimmed strings and accepts a null value; "
		// fire ,, ice " yields ["fire", "ice"].
		if (value == null) {
			return new ArrayList<> ();
		}
		String[] stringArray = value.split (separator);
		ArrayList<String> stringArrayList = new ArrayList<> ();
		for (String stringItem : stringArray) {
			if (stringItem == null) {
				continue;
			}
			if (stringItem.isBlank ()) {
				continue;
			}
			stringItem = stringItem.trim ();
			stringArrayList.add (stringItem);
		}
		return stringArrayList;
	}

	public static ArrayList<RecipeComponent> readIngredients (String ingredients)
	{
		// Each comma piece must be "<amount> <itemKey>" with exactly one space between them, e.g.
		// "3 iron_bar" gives amount 3 of item iron_bar. A piece that does not split into exactly
		// two parts, such as a bare key or one with a double space, is skipped silently. A
		// non-integer amount throws NumberFormatException, and a null string throws at split.
		String[] strArray = ingredients.split (",");
		ArrayList<RecipeComponent> list = new ArrayList<> ();
		for (String str : strArray) {
			if (str == null) {
				continue;
			}
			if (str.isBlank ()) {
				continue;
			}
			str = str.trim ();
			String[] parts = str.split (" ");
			if (parts.length == 2) {
				int amount = Integer.parseInt (parts[0]);
				ItemData item = ItemBank.instance.get (parts[1]);
				RecipeComponent recipeComponent = new RecipeComponent ();
				recipeComponent.amount = amount;
				recipeComponent.item = item;

				list.add (recipeComponent);
			}
		}
		return list;
	}

	public static ArrayList<StatModifierType> readStats (String statsStr)
	{
		// Resolves each trimmed, non-blank comma piece through StatModifierTypes.get, in order.
		// Null input throws at split.
		String[] statsStrArray = statsStr.split (",");
		ArrayList<StatModifierType> stats = new ArrayList<> ();
		for (String statStr : statsStrArray) {
			if (statStr == null) {
				continue;
			}
			if (statStr.isBlank ()) {
				continue;
			}
			statStr = statStr.trim ();
			StatModifierType stat = StatModifierTypes.instance.get (statStr);
			stats.add (stat);
		}
		return stats;
	}

	public static ArrayList<ItemData> readItemList (String itemListString)
	{
		// Splits with StringUtils.commaSplit and adds whatever ItemBank.get returns for each key,
		// without the null filtering that readItems applies.
		ArrayList<ItemData> items = new ArrayList<> ();
		ArrayList<String> itemKeys = StringUtils.commaSplit (itemListString);
		for (String itemKey : itemKeys) {
			ItemData item = ItemBank.instance.get (itemKey);
			items.add (item);
		}
		return items;
	}
	//endregion

	//region READ SHOP DATA
	public static ShopPriceModifier readPriceModifier (ShopPriceModifierXml priceModifierXml)
	{
		// Null XML means no modifier, so null is returned. Otherwise missing fields take defaults:
		// a block with only sellIncrease 0.2 yields buyDecrease 0.0, sellIncrease 0.2 and
		// currencyMultiplier 1.0.
		if (priceModifierXml == null) {
			return null;
		}
		ShopPriceModifier shopPriceModifier = new ShopPriceModifier ();
		if (priceModifierXml.buyDecrease != null) {
			shopPriceModifier.buyDecrease = priceModifierXml.buyDecrease;
		} else {
			shopPriceModifier.buyDecrease = 0D;
		}
		if (priceModifierXml.sellIncrease != null) {
			shopPriceModifier.sellIncrease = priceModifierXml.sellIncrease;
		} else {
			shopPriceModifier.sellIncrease = 0D;
		}
		if (priceModifierXml.currencyMultiplier != null) {
			shopPriceModifier.currencyMultiplier = priceModifierXml.currencyMultiplier;
		} else {
			shopPriceModifier.currencyMultiplier = 1D;
		}
		return shopPriceModifier;
	}
	//endregion

	//region Read Key
	public static String readKey (String key)
	{
		// Normalizes a key by lowercasing it and turning each space character, but not other
		// whitespace, into an underscore: "Iron Sword" becomes "iron_sword". Null passes through
		// unchanged.
		if (key == null) {
			return key;
		}
		key = key.toLowerCase ();
		key = key.replace (" ", "_");
		return key;
	}
	//endregion

	//region LOAD ITEM SOUND
	public static ItemSoundInfo loadItemSound (SoundInfoXml soundInfoXml)
	{
		// soundInfoXml must not be null. All five keys are copied unchanged, and each non-null one
		// is passed to SoundBank.checkRequirement.
		ItemSoundInfo soundInfo = new ItemSoundInfo ();
		soundInfo.drop = soundInfoXml.drop;
		soundInfo.equip = soundInfoXml.equip;
		soundInfo.pickup = soundInfoXml.pickup;
		soundInfo.unequip = soundInfoXml.unequip;
		soundInfo.use = soundInfoXml.use;
		if (soundInfo.drop != null) {
			SoundBank.instance.checkRequirement (soundInfo.drop);
		}
		if (soundInfo.use != null) {
			SoundBank.instance.checkRequirement (soundInfo.use);
		}
		if (soundInfo.equip != null) {
			SoundBank.instance.checkRequirement (soundInfo.equip);
		}
		if (soundInfo.unequip != null) {
			SoundBank.instance.checkRequirement (soundInfo.unequip);
		}
		if (soundInfo.pickup != null) {
			SoundBank.instance.checkRequirement (soundInfo.pickup);
		}
		return soundInfo;
	}
	//endregion

	//region LOAD REQUIREMENTS
	public static Requirement readRequirement (String requirementType, Params params)
	{
		// Maps a requirement type name to a Requirement and reads its options from params. The
		// first matching branch wins, and an unknown type throws RuntimeException. The first few
		// checks ignore case, but most later ones use equals against lowercase literals, so
		// callers must pass the type already lowercased, as the XML overload does.
		if (requirementType.equalsIgnoreCase ("playerwaitedlastturn")) {
			return new PlayerWaitedLastTurnRequirement ();
		}
		if (requirementType.equalsIgnoreCase ("TargetNotInRange")) {
			return new TargetNotInRangeRequirement ();
		}
		if (requirementType.equalsIgnoreCase ("TargetIsOrthogonal")) {
			return new TargetIsOrthogonalRequirement ();
		}
		if (requirementType.equalsIgnoreCase ("TargetWithinDistance")) {
			// maxDistance defaults to 2 when the param is absent.
			double maxDistance = params.getDouble ("maxDistance", 2D);
			return new TargetWithinDistanceRequirement (maxDistance);
		}
		if (requirementType.equalsIgnoreCase ("GlobalFlagNotSet")) {
			return GlobalFlagNotSet.create (params);
		}
		if (requirementType.equals ("status_effect_not_active")) {
			String status_key = params.getStr ("status_key");
			String status_name = params.getStr ("status_name");
			return new StatusEffectNotActiveRequirement (status_key, status_name);
		}
		if (requirementType.equals ("PlayerParriedLastTurn".toLowerCase ())) {
			return new PlayerParriedLastTurnRequirement ();
		}
		// match_start defaults to false.
		if (requirementType.equals ("status_effect_active")) {
			String status_key = params.getStr ("status_key");
			String status_name = params.getStr ("status_name");
			boolean match_start = params.getBoolean ("match_start", false);
			return new StatusEffectActiveRequirement (status_key, status_name, match_start);
		}
		if (requirementType.equals ("wisdomlevel")) {
			// minimum and maximum both default to -1 when absent.
			int minimum = params.getInt ("minimum", -1);
			int maximum = params.getInt ("maximum", -1);
			return new WisdomRequirement (minimum, maximum);
		}
		if (requirementType.equals ("monster_nearby")) {
			// These use the getInt and getStr overloads without a default, and keep the results as
			// boxed values.
			Integer amount = params.getInt ("amount");
			String type = params.getStr ("type");
			Integer distance = params.getInt ("distance");
			return new MonsterNearbyRequirement (amount, type, distance);
		}
		if (requirementType.equals ("ability_unlocked")) {
			String abilityKey = params.getStr ("key", null);
			return new AbilityUnlockedRequirement (abilityKey);
		}
		if (requirementType.equals ("lost_health")) {
			// Defaults are amount 10 and percent 0.
			int amount = params.getInt ("amount", 10);
			double percent = params.getDouble ("percent", 0D);
			return new LostHealthRequirement (amount, percent);
		}
		if (requirementType.equals ("flag_value")) {
			String flag = params.getStr ("flag", null);
			String value = params.getStr ("value", null);
			return new FlagValueRequirement (flag, value);
		}
		if (requirementType.equals ("behavior_value")) {
			String flag = params.getStr ("flag", null);
			String value = params.getStr ("value", null);
			return new BehaviorValueRequirement (flag, value);
		}
		if (requirementType.equals ("attacked_last_turn")) {
			return new AttackedLastTurnRequirement ();
		}
		if (requirementType.equals ("isstudying")) {
			return new StudyRequirement ();
		}
		if (requirementType.equals ("skill")) {
			return SkillRequirement.create (params);
		}
		if (requirementType.equals ("weaponunloaded")) {
			return new WeaponUnloadedRequirement ();
		}
		if (requirementType.equals ("enemiesnearby")) {
			Integer enemies = params.getInt ("enemies");
			Double distance = params.getDouble ("distance");
			return new EnemiesNearbyRequirement (enemies, distance);
		}
		if (requirementType.equals ("healthrequirement")) {
			// Both health bounds default to 0 when absent.
			int minHealth = params.getInt ("minHealth", 0);
			int maxHealth = params.getInt ("maxHealth", 0);
			return new HealthRequirement (minHealth, maxHealth);
		}
		if (requirementType.equals ("energyrequirement")) {
			// Both energy bounds default to 0 when absent.
			int minHealth = params.getInt ("minEnergy", 0);
			int maxHealth = params.getInt ("maxEnergy", 0);
			return new EnergyRequirement (minHealth, maxHealth);
		}
		if (requirementType.equals ("mobilityenabled")) {
			return new MobilityEnabledAbilityRequirement ();
		}
		if (requirementType.equals ("weapon")) {
			// The weapon param is lowercased and first tried as a weapon category key. If no
			// category matches, the same lowercased string becomes a weapon-key requirement
			// instead.
			String weaponStr = params.getStr ("weapon");
			WeaponCategory weaponCategory = WeaponCategoryBank.instance.getSafe (weaponStr.toLowerCase ());
			if (weaponCategory != null) {
				return new WeaponCategoryAbilityRequirement (weaponCategory.key);
			}
			// Fall back to weapon key
			return new WeaponAbilityRequirement (weaponStr.toLowerCase ());
		}
		if (requirementType.equals ("inventoryitem")) {
			// An unknown item key is a hard error rather than a warning.
			String itemStr = params.getStr ("item");
			ItemData item = ItemBank.instance.getSafe (itemStr);
			if (item != null) {
				return new InventoryItemRequirement (item);
			}
			throw new RuntimeException ("Unrecognized item requirement " + itemStr);
		}
		if (requirementType.equals ("location")) {
			String locationStr = params.getStr ("location");
			if (locationStr != null) {
				return new LocationRequirement (locationStr);
			}
			throw new RuntimeException ("Unrecognized location requirement " + locationStr);
		}
		if (requirementType.equals ("adjacentwall")) {
			return new AdjacentWallRequirement ();
		}
		if (requirementType.equals ("DiagonalPositionToPlayer".toLowerCase ())) {
			return new DiagonalPositionToPlayer ();
		}
		if (requirementType.equals ("IsImmobilized".toLowerCase ())) {
			return new IsImmobilizedRequirement ();
		}
		if (requirementType.equals ("HasStat".toLowerCase ())) {
			String statKey = params.getStr ("key");
			Double amount = params.getDouble ("amount");
			return new HasStatRequirement (statKey, amount);
		}
		if (requirementType.equals ("condition")) {
			// The condition text uses the same "name -> params" form as script lines. A leading
			// "NOT " negates it after trimming: "NOT has_flag -> flag:x" parses "has_flag ->
			// flag:x" and sets flipped. A lowercase "not " or a bare "NOT" with no space is not
			// treated as negation.
			String conditionStr = params.getStr ("condition");
			// A leading "NOT " negates the condition
			boolean flipped = false;
			if (conditionStr.trim ().startsWith ("NOT ")) {
				conditionStr = conditionStr.trim ().substring (4);
				flipped = true;
			}
			ConditionReference line = parseConditionLine (conditionStr);
			line.flipped = flipped;
			return new ConditionRequirement (line);
		}
		if (requirementType.equals ("AdjacentFeature".toLowerCase ())) {
			String key = params.getStr ("key");
			return new AdjacentFeatureRequirement (key);
		}
		if (requirementType.equals ("HasRealmInsight".toLowerCase ())) {
			String statKey = params.getStr ("key");
			Integer amount = params.getInt ("amount");
			String source = params.getStr ("source");
			return new HasRealmInsightRequirement (statKey, amount, source);
		}
		throw new RuntimeException ("Unrecognized requirement type " + requirementType);
	}

	/** Used with XML */
	public static Requirement readRequirement (RequirementXml requirementXml)
	{
		// Lowercases the type once so the equals-based branches match, then reads the params from
		// the XML elements.
		String requirementType = requirementXml.type.toLowerCase ();
		Params params = readParams (requirementXml.params);
		return readRequirement (requirementType, params);
	}

	/** Read multiple */
	public static ArrayList<Requirement> readRequirements (RequirementXml[] requirementsXml)
	{
		// Null gives an empty list. Entries are read in order, and an unknown type aborts the
		// whole list with the thrown exception.
		ArrayList<Requirement> requirements = new ArrayList<> ();
		if (requirementsXml == null) {
			return requirements;
		}
		for (RequirementXml requirementXml : requirementsXml) {
			Requirement requirement = readRequirement (requirementXml);
			requirements.add (requirement);
		}
		return requirements;
	}
	//endregion

	//region READ UNLOCK INFO
	public static ItemUnlockData readUnlockInfo (UnlockInfoXml unlockInfoXml)
	{
		// Null XML means no unlock info, so null is returned. Only non-null fields overwrite the
		// ItemUnlockData defaults. unlockRequirements is assigned only when the XML has that
		// block, so otherwise the field keeps its default.
		if (unlockInfoXml == null) {
			return null;
		}
		ItemUnlockData unlockInfo = new ItemUnlockData ();
		if (unlockInfoXml.autoUnlock != null) {
			unlockInfo.autoUnlock = unlockInfoXml.autoUnlock;
		}
		if (unlockInfoXml.replaces != null) {
			// replaces names an ability key, which is resolved immediately through AbilityBank.
			unlockInfo.replaces = AbilityBank.instance.get (unlockInfoXml.replaces);
		}
		if (unlockInfoXml.autoDiscover != null) {
			unlockInfo.autoDiscover = unlockInfoXml.autoDiscover;
		}
		if (unlockInfoXml.sortHint != null) {
			unlockInfo.sortHint = unlockInfoXml.sortHint;
		}
		UnlockRequirementsXml unlockRequirementsXml = unlockInfoXml.unlockRequirements;
		if (unlockRequirementsXml != null) {
			AbilityUnlockRequirementsData unlockRequirements = new AbilityUnlockRequirementsData ();
			if (unlockRequirementsXml.requiredLevel != null) {
				unlockRequirements.requiredLevel = unlockRequirementsXml.requiredLevel;
			}
			if (unlockRequirementsXml.requiredPoints != null) {
				unlockRequirements.requiredPoints = unlockRequirementsXml.requiredPoints;
			}
			if (unlockRequirementsXml.requiresAbility != null) {
				unlockRequirements.requiresAbility = unlockRequirementsXml.requiresAbility;
			}
			if (unlockRequirementsXml.requiresAbilityAll != null) {
				unlockRequirements.requiresAbilityAll = unlockRequirementsXml.requiresAbilityAll;
			}
			if (unlockRequirementsXml.requiresAbilityAny != null) {
				unlockRequirements.requiresAbilityAny = unlockRequirementsXml.requiresAbilityAny;
			}
			if (unlockRequirementsXml.worldlorePoints != null) {
				unlockRequirements.worldlorePoints = unlockRequirementsXml.worldlorePoints;
			}
			if (unlockRequirementsXml.mysticismPoints != null) {
				unlockRequirements.mysticismPoints = unlockRequirementsXml.mysticismPoints;
			}
			if (unlockRequirementsXml.philosophyPoints != null) {
				unlockRequirements.philosophyPoints = unlockRequirementsXml.philosophyPoints;
			}
			if (unlockRequirementsXml.requires != null) {
				// requires is a boolean expression over ability keys; abilityRequirement parses it
				// into a logic Condition.
				unlockRequirements.requires = abilityRequirement (unlockRequirementsXml.requires);
			}
			if (unlockRequirementsXml.requirements != null) {
				unlockRequirements.requirements = readRequirements (unlockRequirementsXml.requirements);
			}
			unlockInfo.unlockRequirements = unlockRequirements;
		}
		if (unlockInfoXml.unlockEffects != null) {
			unlockInfo.unlockEffects = readConditionalEffects (unlockInfoXml.unlockEffects);
		}
		return unlockInfo;
	}
	//endregion

	//region READ ROOMS
	//region X
	public static RoomDecorator readRoom (String roomData)
	{
		// Trims the key and requires a registered room decorator. An unknown key throws with the
		// trimmed key in the message.
		String roomKey = roomData.trim ();
		RoomDecorator room = RoomDecoratorBank.instance.getSafe (roomKey);
		if (room == null) {
			throw new RuntimeException ("Unrecognized room type " + roomKey);
		}
		return room;
	}

	public static ArrayList<RoomDecorator> readRooms (String rooms)
	{
		// Null gives an empty list. Splitting is on plain commas, so an empty piece from a
		// trailing comma is still looked up. Entries with params need readRoomReferences, which
		// splits only on commas outside parentheses.
		ArrayList<RoomDecorator> list = new ArrayList<> ();
		if (rooms == null) {
			return list;
		}
		String[] roomKeys = rooms.split (",");
		for (String roomKey : roomKeys) {
			RoomDecorator room = readRoom (roomKey);
			list.add (room);
		}
		return list;
	}
	//endregion

	//region Y
	public static RoomDecoratorReference readRoomReference (String roomData)
	{
		// Accepts "key" or "key(params)". The text before the first '(' is the key, and the text
		// inside the first parenthesized group is parsed strictly by readParams. "cave(size:3,
		// loot:gold)" gives key "cave" with params size=3 and loot=gold, while "cave" alone gives
		// empty params.
		String roomKey = extractRoomKey (roomData);
		RoomDecorator room = RoomDecoratorBank.instance.getSafe (roomKey);
		if (room == null) {
			throw new RuntimeException ("Unrecognized room type " + roomKey);
		}
		String roomParamsStr = extractRoomParams (roomData);
		Params params = readParams (roomParamsStr);
		return new RoomDecoratorReference (room, params);
	}

	private static String extractRoomParams (String roomData)
	{
		// read params in ()
		Pattern paramsPattern = Pattern.compile ("\\((.*?)\\)");
		// The lazy group stops at the first ')', so any ')' inside the params ends the captured
		// text there. With no parentheses the result is "", which readParams turns into empty
		// Params.
		Matcher paramsMatcher = paramsPattern.matcher (roomData);
		if (paramsMatcher.find ()) {
			return paramsMatcher.group (1).trim ();
		}
		return "";
	}

	private static String extractRoomKey (String roomData)
	{
		// The lazy group captures everything before the first '(' and is then trimmed. With no '('
		// at all, the whole trimmed string is the key.
		Pattern namePattern = Pattern.compile ("^(.*?)\\("); // Match the name before the first '('
		Matcher nameMatcher = namePattern.matcher (roomData);
		if (nameMatcher.find ()) {
			return nameMatcher.group (1).trim ();
		}
		// Just the name
		return roomData.trim ();
	}
	//endregion

	public static ArrayList<RoomDecoratorReference> readRoomReferences (String rooms)
	{
		// The text first goes through StringUtils.loadXmlText, and the null check applies to that
		// result. Splitting tracks parentheses, so commas inside a room's params do not separate
		// rooms.
		rooms = StringUtils.loadXmlText (rooms);
		ArrayList<RoomDecoratorReference> list = new ArrayList<> ();
		if (rooms == null) {
			return list;
		}
		ArrayList<String> roomKeys = splitRoomReferences (rooms);
		for (String roomKey : roomKeys) {
			RoomDecoratorReference room = readRoomReference (roomKey);
			list.add (room);
		}
		return list;
	}

	/**
	 * Walks the text once, counting open parentheses, and a comma splits only at depth zero.
	 * "a(x:1, y:2), b" gives ["a(x:1, y:2)", "b"]. The remainder is added whenever it has any
	 * characters, even only spaces, so "a, " ends with an empty entry.
	 */
	private static ArrayList<String> splitRoomReferences (String rooms)
	{
		ArrayList<String> roomKeys = new ArrayList<> ();
		StringBuilder currentRoom = new StringBuilder ();
		// Keeps track of nested parenthesis.
		int parenthesisCount = 0;
		for (char ch : rooms.toCharArray ()) {
			if (ch == '(') {
				parenthesisCount++;
				currentRoom.append (ch);
			} else if (ch == ')') {
				parenthesisCount--;
				currentRoom.append (ch);
			} else if (ch == ',' && parenthesisCount == 0) {
				// If we encounter a ',' and we're not inside parentheses, we have a complete room reference.
				roomKeys.add (currentRoom.toString ().trim ());
				currentRoom.setLength (0);
			} else {
				currentRoom.append (ch);
			}
		}
		// Add the last room reference to the list.
		if (currentRoom.length () > 0) {
			roomKeys.add (currentRoom.toString ().trim ());
		}
		return roomKeys;
	}
	//endregion

	//region Read Triggers
	public static ArrayList<TriggerDefinition> readTriggers (String[] triggersStr)
	{
		// Null gives an empty list. Each string goes through the cached readTrigger, and strings
		// for which it returns null, i.e. null or empty ones, are skipped.
		if (triggersStr == null) {
			return new ArrayList<> ();
		}
		ArrayList<TriggerDefinition> triggers = new ArrayList<> ();
		int number = 1;
		for (String triggerStr : triggersStr) {
			TriggerDefinition trigger = readTrigger (triggerStr);
			if (trigger != null) {
				triggers.add (trigger);
			}
			number++;
		}
		return triggers;
	}
	//endregion

	//region Read Conditional Effects
	@NotNull
	public static ArrayList<ConditionalImmediateEffect> readConditionalEffects (String[] effectsStr)
	{
		// A null array gives an empty list. Null and blank entries are skipped, and each remaining
		// one is trimmed and parsed, so a single malformed entry throws and aborts the whole list.
		if (effectsStr == null) {
			return new ArrayList<> ();
		}
		ArrayList<ConditionalImmediateEffect> effects = new ArrayList<> ();
		int number = 1;
		for (String effectStr : effectsStr) {
			if (effectStr == null) {
				continue;
			}
			effectStr = effectStr.trim ();
			if (effectStr.isEmpty ()) {
				continue;
			}
			ConditionalImmediateEffect effect = readConditionalEffect (effectStr);
			if (effect != null) {
				effects.add (effect);
			}
			number++;
		}
		return effects;
	}

	/**
	 * Parses a ';'-separated effect script. Prefixes are tested case-sensitively in a fixed order,
	 * so "AND NOT" wins over "AND" and "IF NOT" wins over "IF". IF and AND lines add conditions,
	 * THEN or an unprefixed line adds an output, ELSE adds an else effect, and WITH lines set
	 * failure flags. "IF has_key;THEN open_door -> dir:north;ELSE play_sound -> key:locked" gives
	 * one condition, one output and one else effect. An unprefixed effect name must not begin with
	 * any of these uppercase words.
	 */
	public static ConditionalImmediateEffect readConditionalEffect (String effectStr)
	{
		if (StringUtils.nullOrEmpty (effectStr)) {
			return null;
		}
		ArrayList<String> lines = StringUtils.split (effectStr, ";");
		ConditionalImmediateEffect effect = new ConditionalImmediateEffect ();
		for (String line : lines) {
			if (line.startsWith ("AND NOT")) {
				line = line.substring (7).trim ();
				ConditionReference conditionReference = parseConditionLine (line);
				conditionReference.flipped = true;
				effect.addCondition (conditionReference);
			} else if (line.startsWith ("IF NOT")) {
				line = line.substring (6).trim ();
				ConditionReference conditionReference = parseConditionLine (line);
				conditionReference.flipped = true;
				effect.addCondition (conditionReference);
			} else if (line.startsWith ("IF")) {
				line = line.substring (2).trim ();
				ConditionReference conditionReference = parseConditionLine (line);
				effect.addCondition (conditionReference);
			} else if (line.startsWith ("WITH StopOnEffectFail")) {
				// No more effects execute if this effect fails
				effect.stopOnEffectFail = true;
			} else if (line.startsWith ("WITH ExitOnEffectFail")) {
				// Trigger exits if this effect fails
				effect.exitOnEffectFail = true;
			} else if (line.startsWith ("WITH ExitOnConditionFail")) {
				// Trigger exits if any condition fails
				effect.exitOnConditionFail = true;
			} else if (line.startsWith ("AND")) {
				line = line.substring (3).trim ();
				ConditionReference conditionReference = parseConditionLine (line);
				effect.addCondition (conditionReference);
			} else if (line.startsWith ("THEN")) {
				line = line.substring (4).trim ();
				ImmediateEffectReference immediateEffect = parseEffectLine (line);
				effect.addOutput (immediateEffect);
			} else if (line.startsWith ("ELSE")) {
				line = line.substring (4).trim ();
				ImmediateEffectReference immediateEffect = parseEffectLine (line);
				effect.addElse (immediateEffect);
			} else {
				ImmediateEffectReference immediateEffect = parseEffectLine (line);
				effect.addOutput (immediateEffect);
			}
		}
		// At least one output is required, so a script with only conditions or only ELSE lines
		// throws with its source text.
		if (effect.outputs.isEmpty ()) {
			throw new RuntimeException ("Effect " + effectStr + " missing output");
		}
		return effect;
	}

	/**
	 * Same "name -> params" form as effect lines, but the name is resolved through TileEffectBank.
	 */
	public static TileEffectReference parseTileEffectLine (String line)
	{
		Tuple<String, Params> parsedEffectLine = parseActionLine (line);
		TileEffectReference tileEffect = new TileEffectReference ();
		tileEffect.type = TileEffectBank.instance.get (parsedEffectLine.x);
		tileEffect.params = parsedEffectLine.y;
		return tileEffect;
	}

	/**
	 * Splits the line with parseActionLine and resolves the name in ImmediateEffectBank as
	 * written, with no lowercasing.
	 */
	private static ImmediateEffectReference parseEffectLine (String line)
	{
		Tuple<String, Params> parsedEffectLine = parseActionLine (line);
		ImmediateEffectReference immediateEffect = new ImmediateEffectReference ();
		immediateEffect.type = ImmediateEffectBank.instance.get (parsedEffectLine.x);
		immediateEffect.params = parsedEffectLine.y;
		return immediateEffect;
	}

	/**
	 * Resolves the condition name through ConditionBank. flipped is left unset here and is set by
	 * the callers for NOT forms.
	 */
	private static ConditionReference parseConditionLine (String line)
	{
		Tuple<String, Params> parsedEffectLine = parseActionLine (line);
		Condition condition = ConditionBank.instance.get (parsedEffectLine.x);
		ConditionReference conditionReference = new ConditionReference ();
		conditionReference.type = condition;
		conditionReference.params = parsedEffectLine.y;
		return conditionReference;
	}
	//endregion

	//region Read Trigger
	private static final HashMap<String, TriggerDefinition> triggerDefinitionMap = new HashMap<> ();

	/**
	 * Parsed triggers are cached in the static triggerDefinitionMap, keyed by the full source
	 * string. Identical strings, even from different status effects, share one TriggerDefinition
	 * object, while strings that differ only in whitespace are parsed separately. Nothing in this
	 * class removes entries from the map.
	 */
	public static TriggerDefinition readTrigger (String triggerStr)
	{
		if (StringUtils.nullOrEmpty (triggerStr)) {
			return null;
		}
		TriggerDefinition existingDefinition = triggerDefinitionMap.get (triggerStr);
		if (existingDefinition != null) {
			return existingDefinition;
		}
		// Trigger scripts use these prefixes: KEY sets the key, WHEN sets the input, IF and AND
		// (optionally with NOT) add conditions, and THEN and ELSE add effects. Unlike effect
		// scripts, an unprefixed or unrecognized line is silently ignored, and StopOnEffectFail is
		// the only WITH flag read. Example: "KEY burn_tick;WHEN turn_start;THEN damage ->
		// amount:2".
		ArrayList<String> lines = StringUtils.split (triggerStr, ";");
		TriggerDefinition trigger = new TriggerDefinition ();
		for (String line : lines) {
			if (line.startsWith ("KEY")) {
				trigger.key = line.substring (3).trim ();
			} else if (line.startsWith ("WHEN")) {
				line = line.substring (4).trim ();
				TriggerInputReference triggerInputReference = parseWhenLine (line);
				trigger.setInput (triggerInputReference);
			} else if (line.startsWith ("WITH StopOnEffectFail")) {
				// The entire trigger exits if an effect fails
				trigger.stopOnEffectFail = true;
			} else if (line.startsWith ("AND NOT")) {
				line = line.substring (7).trim ();
				ConditionReference conditionReference = parseConditionLine (line);
				conditionReference.flipped = true;
				trigger.addCondition (conditionReference);
			} else if (line.startsWith ("IF NOT")) {
				line = line.substring (6).trim ();
				ConditionReference conditionReference = parseConditionLine (line);
				conditionReference.flipped = true;
				trigger.addCondition (conditionReference);
			} else if (line.startsWith ("IF")) {
				line = line.substring (2).trim ();
				ConditionReference conditionReference = parseConditionLine (line);
				trigger.addCondition (conditionReference);
			} else if (line.startsWith ("AND")) {
				line = line.substring (3).trim ();
				ConditionReference conditionReference = parseConditionLine (line);
				trigger.addCondition (conditionReference);
			} else if (line.startsWith ("THEN")) {
				line = line.substring (4).trim ();
				ImmediateEffectReference immediateEffect = parseEffectLine (line);
				trigger.addOutput (immediateEffect);
			} else if (line.startsWith ("ELSE")) {
				line = line.substring (4).trim ();
				ImmediateEffectReference immediateEffect = parseEffectLine (line);
				trigger.addElse (immediateEffect);
			}
		}
		// Validation runs after all lines are read: a key, an input and at least one output are
		// mandatory. A failing string is never cached, so each later call parses it again and
		// throws again.
		if (trigger.key == null) {
			throw new RuntimeException ("Trigger " + triggerStr + " missing key");
		}
		if (trigger.input == null) {
			throw new RuntimeException ("Trigger " + triggerStr + " missing type");
		}
		if (trigger.outputs.isEmpty ()) {
			throw new RuntimeException ("Trigger " + triggerStr + " missing output");
		}
		// Store trigger by string, not key
		triggerDefinitionMap.put (triggerStr, trigger);
		return trigger;
	}

	/**
	 * The WHEN name selects a factory from TriggerInputFactoryBank, and its params come from the
	 * text after "->".
	 */
	private static TriggerInputReference parseWhenLine (String line)
	{
		Tuple<String, Params> parsedTriggerLine = parseActionLine (line);
		TriggerInputReference triggerInputReference = new TriggerInputReference ();
		triggerInputReference.type = TriggerInputFactoryBank.instance.get (parsedTriggerLine.x);
		triggerInputReference.params = parsedTriggerLine.y;
		return triggerInputReference;
	}
	//endregion

	//region Read Action Line
	private static Tuple<String, Params> parseActionLine (String line)
	{
		// {{ }} fields are swapped for placeholders so their contents are not split as params
		HashMap<String, String> placeholders = new HashMap<> ();
		// Parses "name -> k:v, k:v". Each {{...}} span is first swapped for a numbered
		// placeholder, so commas, colons and arrows inside it are not split, and it is restored in
		// param values after readParams. "say -> text:{{a, b}}" becomes "say ->
		// text:PLACEHOLDER_0", parses to text=PLACEHOLDER_0, and ends as text={{a, b}}, with the
		// braces kept.
		StringBuilder modifiedLine = new StringBuilder (line);
		int complexFieldIndex = 0;
		String placeholder;
		// After each replacement, line holds the rewritten text and the next search starts just
		// past the inserted placeholder, so later spans are found at their shifted positions. A
		// "{{" with no "}}" after it throws.
		for (int startIndex = line.indexOf ("{{"); startIndex != -1; startIndex = line.indexOf ("{{", startIndex + placeholder.length ())) {
			int endIndex = line.indexOf ("}}", startIndex);
			if (endIndex == -1) {
				throw new RuntimeException ("Invalid line, unmatched {{ }} brackets.");
			}
			endIndex += 2;
			String complexField = line.substring (startIndex, endIndex);
			placeholder = "PLACEHOLDER_" + complexFieldIndex++;
			placeholders.put (placeholder, complexField);
			modifiedLine.replace (startIndex, endIndex, placeholder);
			line = modifiedLine.toString ();
		}
		// Only the first "->" matters. The key is the trimmed text before it, params come from the
		// second segment alone, and text after a further "->" outside braces is dropped. With no
		// "->", or with nothing after it, the params are empty.
		String[] parts = modifiedLine.toString ().split ("->");
		String triggerLineKey = parts[0].trim ();
		if (parts.length == 1) {
			return new Tuple<> (triggerLineKey, new Params ());
		}
		String paramsStr = parts[1].trim ();
		Params params = LoadUtil.readParams (paramsStr);
		// Replace placeholders with original complex fields
		for (Map.Entry<String, String> entry : placeholders.entrySet ()) {
			// Placeholders are restored only in values, so a {{ }} span inside a param name keeps
			// its placeholder text.
			for (Map.Entry<String, String> param : params.getList ()) {
				String value = param.getValue ();
				value = value.replace (entry.getKey (), entry.getValue ());
				param.setValue (value);
			}
		}
		return new Tuple<> (triggerLineKey, params);
	}
	//endregion

	//region READ PARAMS
	public static boolean readParam (String paramStr, Params params)
	{
		// negative lookbehind: split on ':' that is not preceded by a \
		String[] paramSegment = paramStr.split ("(?<!\\\\):");
		// Fewer than two segments means there is no unescaped colon, so the param is rejected.
		// Segments after the second are dropped: "k:a:b" gives value "a". Backslash escapes are
		// then removed, so url:a\:b gives key "url" and value "a:b", and "size: 3" keeps the value
		// " 3" with its leading space.
		if (paramSegment.length < 2) {
			// invalid param ignore it
			return false;
		}
		String paramKey = paramSegment[0].trim ().replaceAll ("\\\\(.)?", "$1");
		String paramValue = paramSegment[1].replaceAll ("\\\\(.)?", "$1"); // value is not trimmed
		params.add (paramKey, paramValue);
		return true;
	}

	/**
	 * Null or empty input gives empty Params. "a:1, b:2" splits into "a:1" and "b:2" before each
	 * piece goes to readParam. A piece without an unescaped ':' throws when failHard is true.
	 * Otherwise it is logged, skipped, and parsing continues with the next piece.
	 */
	public static Params readParams (String paramsStr, boolean failHard)
	{
		Params params = new Params ();
		if (paramsStr == null) {
			return params;
		}
		if (paramsStr.isEmpty ()) {
			return params;
		}
		// Split on commas not preceded by a \, dropping whitespace that follows them
		String[] paramParts = paramsStr.split ("(?<!\\\\),\\s*+");
		for (String paramPart : paramParts) {
			boolean parsedOk = readParam (paramPart, params);
			if (!parsedOk) {
				if (failHard) {
					throw new RuntimeException ("Invalid param '" + paramPart + "'. Params must contain a key and value.");
				} else {
					Logger.warning ("Invalid param '" + paramPart + "'.");
				}
			}
		}
		return params;
	}

	/**
	 * Strict form, used by action lines and room params: any malformed piece aborts with a
	 * RuntimeException.
	 */
	public static Params readParams (String paramsStr)
	{
		return readParams (paramsStr, true);
	}

	/**
	 * Lenient form: malformed pieces only produce a warning and are left out.
	 */
	public static Params readParamsSafe (String paramsStr)
	{
		return readParams (paramsStr, false);
	}
	//endregion

	public static SoundTable getSoundOrSoundTable (String key)
	{
		// Resolution order is: a sound table under exactly this key, then one under key + "_auto",
		// then a plain sound. For a plain sound "hit", a table "hit_auto" is built holding one
		// drop option with "hit" at weight 1, minimum 1 and maximum 1. That table is registered,
		// so a later call for "hit" finds it on the second lookup and returns the same table.
		// Null, empty or unknown keys return null.
		if (key == null) {
			return null;
		}
		if (StringUtils.nullOrEmpty (key)) {
			return null;
		}
		SoundTable soundTable = SoundTableBank.instance.getSafe (key);
		if (soundTable != null) {
			return soundTable;
		}
		String autoKey = key + "_auto";
		soundTable = SoundTableBank.instance.getSafe (autoKey);
		if (soundTable != null) {
			return soundTable;
		}
		SoundEffect sound = SoundBank.instance.getSafe (key);
		if (sound == null) {
			return null;
		}
		DropTableDropOption<String> soundOption = new DropTableDropOption<> ();
		soundOption.items = new ArrayList<> ();
		soundOption.items.add (key);
		soundOption.weight = 1.0D;
		soundOption.minimum = 1;
		soundOption.maximum = 1;
		SoundTable newSoundTable = new SoundTable ();
		newSoundTable.key = autoKey;
		newSoundTable.table = new DropTableLayer<> ();
		newSoundTable.table.dropOptions = new ArrayList<> ();
		newSoundTable.table.dropOptions.add (soundOption);
		SoundTableBank.instance.put (autoKey, newSoundTable);
		return newSoundTable;
	}

	/**
	 * Null XML yields a default AbilityUseTime rather than null. The type string is always
	 * converted, while the other fields overwrite defaults only when present. useSpeedStat stores
	 * the looked-up type, which can be null after a warning. The calculator is only checked
	 * against CalculatorBank and is stored as its key string.
	 */
	public static AbilityUseTime readUseTime (AbilityUseTimeXml abilityUseTimeXml)
	{
		AbilityUseTime abilityUseTime = new AbilityUseTime ();
		if (abilityUseTimeXml == null) {
			return abilityUseTime;
		}
		abilityUseTime.type = AbilityUseTimeType.fromString (abilityUseTimeXml.type);
		if (abilityUseTimeXml.multiplier != null) {
			abilityUseTime.multiplier = abilityUseTimeXml.multiplier;
		}
		if (abilityUseTimeXml.overrideTime != null) {
			abilityUseTime.overrideTime = abilityUseTimeXml.overrideTime;
		}
		if (abilityUseTimeXml.addTime != null) {
			abilityUseTime.addTime = abilityUseTimeXml.addTime;
		}
		if (abilityUseTimeXml.useSpeedStat != null) {
			StatModifierType useSpeedStat = StatModifierTypes.instance.getSafeWithWarning (abilityUseTimeXml.useSpeedStat);
			abilityUseTime.useSpeedStat = useSpeedStat;
		}
		if (abilityUseTimeXml.calculator != null) {
			CalculatorBank.instance.getSafeWithWarning (abilityUseTimeXml.calculator);
			abilityUseTime.calculator = abilityUseTimeXml.calculator;
		}
		return abilityUseTime;
	}

	/**
	 * Null yields null, so callers must handle the case of no XP gain. The skill is resolved
	 * through Skills.get, the amount and display fields are copied as given, and alwaysGive keeps
	 * its default unless set.
	 */
	public static AbilityXpGain readXpGain (XpGainXml xpGainXml)
	{
		if (xpGainXml == null) {
			return null;
		}
		AbilityXpGain xpGain = new AbilityXpGain ();
		xpGain.skill = Skills.get (xpGainXml.skill);
		xpGain.amount = xpGainXml.amount;
		xpGain.amountToDisplay = xpGainXml.amountToDisplay;
		xpGain.displayAmount = xpGainXml.displayAmount;
		if (xpGainXml.alwaysGive != null) {
			xpGain.alwaysGive = xpGainXml.alwaysGive;
		}
		return xpGain;
	}

	/**
	 * Null yields null, not an empty list. pos must hold at least two comma-separated numbers,
	 * read as x then y: "120, 45.5" gives x 120.0 and y 45.5. Fewer numbers throw
	 * IndexOutOfBoundsException, and extra ones are ignored.
	 */
	public static ArrayList<SkillTreePlacement> readSkillTreePlacements (SkillTreePlacementXml[] skillTreePlacementsXml)
	{
		if (skillTreePlacementsXml == null) {
			return null;
		}
		ArrayList<SkillTreePlacement> list = new ArrayList<> ();
		for (SkillTreePlacementXml skillTreePlacementXml : skillTreePlacementsXml) {
			SkillTreePlacement placement = new SkillTreePlacement ();
			placement.ability = AbilityBank.instance.get (skillTreePlacementXml.key);
			// Load position
			ArrayList<Double> positions = readItems (skillTreePlacementXml.pos, input -> Double.parseDouble (input));
			placement.x = positions.get (0);
			placement.y = positions.get (1);
			list.add (placement);
		}
		return list;
	}

	/**
	 * Null yields null. s and e are the start and end points in the same "x, y" form as node
	 * positions. The any/all ability lists are copied raw, while requires is parsed into a logic
	 * Condition.
	 */
	public static ArrayList<SkillTreeConnection> readSkillTreeConnections (SkillTreeConnectionXml[] skillTreeConnectionsXml)
	{
		if (skillTreeConnectionsXml == null) {
			return null;
		}
		ArrayList<SkillTreeConnection> list = new ArrayList<> ();
		for (SkillTreeConnectionXml skillTreeConnectionXml : skillTreeConnectionsXml) {
			SkillTreeConnection connection = new SkillTreeConnection ();
			ArrayList<Double> startPosition = readItems (skillTreeConnectionXml.s, input -> Double.parseDouble (input));
			connection.startX = startPosition.get (0);
			connection.startY = startPosition.get (1);
			// Load end position
			ArrayList<Double> endPosition = readItems (skillTreeConnectionXml.e, input -> Double.parseDouble (input));
			connection.endX = endPosition.get (0);
			connection.endY = endPosition.get (1);
			// Load requires
			connection.requiresAbilityAll = skillTreeConnectionXml.requiresAbilityAll;
			connection.requiresAbilityAny = skillTreeConnectionXml.requiresAbilityAny;
			if (skillTreeConnectionXml.requiredLevel != null) {
				connection.requiredLevel = skillTreeConnectionXml.requiredLevel;
			}
			if (skillTreeConnectionXml.requires != null) {
				connection.requires = abilityRequirement (skillTreeConnectionXml.requires);
			}
			list.add (connection);
		}
		return list;
	}

	/**
	 * Null yields null. Position and requirements are read as for connections, and north, east,
	 * south and west each take an expression parsed like requires; each stays unset when absent.
	 */
	public static ArrayList<SkillTreeNode> readSkillTreeNodes (SkillTreeNodeXml[] skillTreeNodesXml)
	{
		if (skillTreeNodesXml == null) {
			return null;
		}
		ArrayList<SkillTreeNode> list = new ArrayList<> ();
		for (SkillTreeNodeXml skillTreeNodeXml : skillTreeNodesXml) {
			SkillTreeNode node = new SkillTreeNode ();
			node.type = SkillTreeNodeType.get (skillTreeNodeXml.type);
			ArrayList<Double> position = readItems (skillTreeNodeXml.pos, input -> Double.parseDouble (input));
			node.x = position.get (0);
			node.y = position.get (1);
			// Load requires
			node.requiresAbilityAll = skillTreeNodeXml.requiresAbilityAll;
			node.requiresAbilityAny = skillTreeNodeXml.requiresAbilityAny;
			if (skillTreeNodeXml.requiredLevel != null) {
				node.requiredLevel = skillTreeNodeXml.requiredLevel;
			}
			if (skillTreeNodeXml.requires != null) {
				node.requires = abilityRequirement (skillTreeNodeXml.requires);
			}
			// Load connections
			if (skillTreeNodeXml.north != null) {
				node.north = abilityRequirement (skillTreeNodeXml.north);
			}
			if (skillTreeNodeXml.east != null) {
				node.east = abilityRequirement (skillTreeNodeXml.east);
			}
			if (skillTreeNodeXml.south != null) {
				node.south = abilityRequirement (skillTreeNodeXml.south);
			}
			if (skillTreeNodeXml.west != null) {
				node.west = abilityRequirement (skillTreeNodeXml.west);
			}
			list.add (node);
		}
		return list;
	}

	/**
	 * Parses the expression with ConditionParser. The anonymous factory turns each condition value
	 * the parser hands it into a SkillTreeAbilityCondition. A new factory and a new parser are
	 * built on every call.
	 */
	private static dalrovel.logic.Condition abilityRequirement (String requires)
	{
		ConditionFactory factory = new ConditionFactory ()
		{
			@Override
			public dalrovel.logic.Condition create (String conditionValue)
			{
				return new SkillTreeAbilityCondition (conditionValue);
			}
		};
		ConditionParser parser = new ConditionParser ();
		return parser.parse (requires, factory);
	}

	/**
	 * Null XML yields a default AllowedTargets, never null. Each flag and requiredTag overwrites
	 * the default only when present.
	 */
	public static AllowedTargets readAllowedTargets (AllowTargetsXml allowTargetsXml)
	{
		AllowedTargets allowedTargets = new AllowedTargets ();
		if (allowTargetsXml == null) {
			return allowedTargets;
		}
		if (allowTargetsXml.allowEmpty != null) {
			allowedTargets.allowEmpty = allowTargetsXml.allowEmpty;
		}
		if (allowTargetsXml.allowCreature != null) {
			allowedTargets.allowCreature = allowTargetsXml.allowCreature;
		}
		if (allowTargetsXml.allowPlayer != null) {
			allowedTargets.allowPlayer = allowTargetsXml.allowPlayer;
		}
		if (allowTargetsXml.requiredTag != null) {
			allowedTargets.requiredTag = allowTargetsXml.requiredTag;
		}
		return allowedTargets;
	}

	/**
	 * The shape is chosen by type name. square takes width and height, both defaulting to 1. cross
	 * takes thickness and length (default 1) and requiresAdjacentWall (default false).
	 * freeform1line takes length (default 3), shouldStopAtFirstTarget (default false) and a raw
	 * calculatedWidth string. Any other type throws UnsupportedOperationException. "square" with
	 * width:3 gives width 3 and the default height 1.
	 */
	public static TargetShape readTargetShape (String type, ParamXml[] paramsXml)
	{
		Params params = readParams (paramsXml);
		if (StringUtils.isEqual (type, "square")) {
			int width = params.getInt ("width", 1);
			int height = params.getInt ("height", 1);
			StatModifierType expandStat = null;
			String expandStatKey = params.getStr ("expandStat", null);
			if (expandStatKey != null) {
				expandStat = StatModifierTypes.instance.getSafeWithWarning (expandStatKey);
			}
			return new SquareTargetShape (width, height, expandStat);
		}
		if (StringUtils.isEqual (type, "cross")) {
			int thickness = params.getInt ("thickness", 1);
			int length = params.getInt ("length", 1);
			StatModifierType expandStat = null;
			String expandStatKey = params.getStr ("expandStat", null);
			if (expandStatKey != null) {
				// This branch resolves expandStat with a plain get, while the square branch uses
				// getSafeWithWarning.
				expandStat = StatModifierTypes.instance.get (expandStatKey);
			}
			boolean requiresAdjacentWall = params.getBoolean ("requiresAdjacentWall", false);
			return new CrossTargetShape (thickness, length, requiresAdjacentWall, expandStat);
		}
		if (StringUtils.isEqual (type, "freeform1line")) {
			int length = params.getInt ("length", 3);
			boolean shouldStopAtFirstTarget = params.getBoolean ("shouldStopAtFirstTarget", false);
			String calculatedWidth = params.getStr ("calculatedWidth", null);
			return new FreeForm1LineTargetShape (length, shouldStopAtFirstTarget, calculatedWidth);
		}
		throw new UnsupportedOperationException ();
	}

	/**
	 * Unlike most readers here, this one does not accept null: a null array throws
	 * NullPointerException in the loop. Each swap keeps the icon key and amount, and each icon is
	 * looked up in ImageBank with the result discarded.
	 */
	public static ArrayList<ItemIconSwap> loadItemIconSwaps (IconSwapXml[] itemSwapsXml)
	{
		ArrayList<ItemIconSwap> list = new ArrayList<> ();
		for (IconSwapXml itemSwapXml : itemSwapsXml) {
			ItemIconSwap itemSwap = new ItemIconSwap ();
			itemSwap.iconImageKey = itemSwapXml.icon;
			itemSwap.amount = itemSwapXml.amount;
			ImageBank.instance.getImage (itemSwapXml.icon);
			list.add (itemSwap);
		}
		return list;
	}

	/**
	 * Null gives white. The text is hex digits with no prefix, so "00ff00" becomes 65280, i.e.
	 * green. Integer.decode reads a signed int, so more than eight digits, or eight starting above
	 * 7, throw. That NumberFormatException is rewrapped as a RuntimeException naming the colour.
	 * Color(int) reads only the low 24 bits, so no alpha is taken.
	 */
	public static Color loadColor (String color)
	{
		if (color == null) {
			return Color.white;
		}
		String colorString = "0x" + color;
		int colorCode = 0;
		try {
			colorCode = Integer.decode (colorString);
		} catch (NumberFormatException ex) {
			throw new RuntimeException ("Failed to create color " + color);
		}
		return new Color (colorCode);
	}

	/**
	 * With cache setting Load, the list is read from the XML cache first, and the folder is
	 * scanned only if that returns null. With Create, the list obtained is stored in
	 * CacheLoadUtil.fileCache under the folder path. Any other setting just scans the folder.
	 */
	public static ArrayList<FileData> getFileList (String file)
	{
		ArrayList<FileData> fileList = null;
		if (GameSettings.cacheSetting == CacheSetting.Load) {
			ArrayList<FileData> fileCache = CacheLoadUtil.loadXmlFile (file, ArrayList.class);
			if (fileCache != null) {
				fileList = fileCache;
			}
			System.out.println ("Retrieved file list from cache.");
		}
		if (fileList == null) {
			fileList = FileUtils.getFilesInFolder (file);
		}
		if (GameSettings.cacheSetting == CacheSetting.Create) {
			CacheLoadUtil.fileCache.put (file, fileList);
		}
		System.out.println ("Loading " + fileList.size () + " files from " + file);
		return fileList;
	}

	/**
	 * Null gives an empty list. Each entry's type is converted through
	 * AbilityAttackSpecialModifierType.Get, and the amount is copied as given.
	 */
	public static ArrayList<AbilityAttackSpecialModifier> readSpecialModifiers (AttackSpecialModifierXml[] specialModifiersXml)
	{
		if (specialModifiersXml == null) {
			return new ArrayList<> ();
		}
		ArrayList<AbilityAttackSpecialModifier> specialModifiers = new ArrayList<> ();
		for (AttackSpecialModifierXml specialModifierXml : specialModifiersXml) {
			AbilityAttackSpecialModifier specialModifier = new AbilityAttackSpecialModifier ();
			specialModifier.type = AbilityAttackSpecialModifierType.Get (specialModifierXml.type);
			specialModifier.amount = specialModifierXml.amount;
			specialModifiers.add (specialModifier);
		}
		return specialModifiers;
	}

	/**
	 * Null returns the shared default set, and "all" in any case returns the shared all-sides set.
	 * Both are static objects handed out directly, so callers must not modify the result in those
	 * cases.
	 */
	public static EnumSet<AttackPlayerSide> parsePerTargetModifiersWhenToUse (String whenToUseStr)
	{
		if (whenToUseStr == null) {
			return AttackPerTargetModifier.whenToUseDefault;
		}
		whenToUseStr = whenToUseStr.trim ();
		if (StringUtils.isEqualIgnoreCase (whenToUseStr, "all")) {
			return AttackPerTargetModifier.whenToUseAll;
		}
		// Attack type (includes both attacker and defender info)
		String[] useStrs = whenToUseStr.split ("\\s*+,\\s*+");
		if (useStrs.length == 0) {
			Logger.warning ("Invalid per target modifiers uses '" + whenToUseStr + "'.");
			return AttackPerTargetModifier.whenToUseDefault;
		}
		EnumSet<AttackPlayerSide> whenToUse = EnumSet.noneOf (AttackPlayerSide.class);
		for (String useStr : useStrs) {
			if (StringUtils.isEqualIgnoreCase (useStr, "playerToPlayer")) {
				whenToUse.add (AttackPlayerSide.PlayerTargetsPlayer);
			} else if (StringUtils.isEqualIgnoreCase (useStr, "playerToNotPlayer")) {
				whenToUse.add (AttackPlayerSide.PlayerTargetsNotPlayer);
			} else if (StringUtils.isEqualIgnoreCase (useStr, "notPlayerToPlayer")) {
				whenToUse.add (AttackPlayerSide.NotPlayerTargetsPlayer);
			} else if (StringUtils.isEqualIgnoreCase (useStr, "notPlayerToNotPlayer")) {
				whenToUse.add (AttackPlayerSide.NotPlayerTargetsNotPlayer);
			} else {
				// Either side of the pair may be player, notPlayer or blank, and blank means both.
				// The -1 limit keeps an empty right side, so "player>" pairs player with both
				// defenders, and ">player" passes (player, player) and (notPlayer, player) to
				// AttackPlayerSide.parse. An invalid side skips only that entry, so if every entry
				// is invalid the result is an empty set.
				String[] parts = useStr.split ("\\s*+>\\s*+", -1);
				if (parts.length < 2) {
					Logger.warning ("Invalid per target modifiers use '" + useStr + "'.");
				} else {
					String attackerUseStr = parts[0];
					String defenderUseStr = parts[1];
					// Handle permutations
					ArrayList<String> attackerStrs = new ArrayList<> ();
					ArrayList<String> defenderStrs = new ArrayList<> ();
					if (attackerUseStr.isBlank ()) {
						attackerStrs.add ("player");
						attackerStrs.add ("notPlayer");
					} else if (StringUtils.isEqualIgnoreCase (attackerUseStr, "player")) {
						attackerStrs.add ("player");
					} else if (StringUtils.isEqualIgnoreCase (attackerUseStr, "notPlayer")) {
						attackerStrs.add ("notPlayer");
					} else {
						Logger.warning ("Invalid per target modifiers attacker use '" + attackerUseStr + "'.");
						continue;
					}
					if (defenderUseStr.isBlank ()) {
						defenderStrs.add ("player");
						defenderStrs.add ("notPlayer");
					} else if (StringUtils.isEqualIgnoreCase (defenderUseStr, "player")) {
						defenderStrs.add ("player");
					} else if (StringUtils.isEqualIgnoreCase (defenderUseStr, "notPlayer")) {
						defenderStrs.add ("notPlayer");
					} else {
						Logger.warning ("Invalid per target modifiers defender use '" + defenderUseStr + "'.");
						continue;
					}
					for (String attacker : attackerStrs) {
						for (String defender : defenderStrs) {
							whenToUse.add (AttackPlayerSide.parse (attacker, defender));
						}
					}
				}
			}
		}
		return whenToUse;
	}

	/**
	 * Null gives null. whenToUse, executeAgainst and applyTo keep the object's defaults when
	 * absent, while the three collections are always set, to empty lists when their XML is null.
	 */
	public static AttackPerTargetModifier readPerTargetModifiers (AttackPerTargetModifierXml perTargetModifiersXml)
	{
		if (perTargetModifiersXml == null) {
			return null;
		}
		AttackPerTargetModifier perTargetModifiers = new AttackPerTargetModifier ();
		String whenToUseStr = perTargetModifiersXml.whenToUse;
		if (whenToUseStr != null) {
			perTargetModifiers.whenToUse = parsePerTargetModifiersWhenToUse (whenToUseStr);
		}
		String executeAgainstStr = perTargetModifiersXml.executeAgainst;
		if (executeAgainstStr != null) {
			perTargetModifiers.executeAgainst = AttackSide.parse (executeAgainstStr);
		}
		String applyToStr = perTargetModifiersXml.applyTo;
		if (applyToStr != null) {
			perTargetModifiers.applyTo = AttackSide.parse (applyToStr);
		}
		perTargetModifiers.specialModifiers = readSpecialModifiers (perTargetModifiersXml.specialModifiers);
		perTargetModifiers.modifiers = readModifiers (perTargetModifiersXml.modifiers);
		perTargetModifiers.requirements = readRequirements (perTargetModifiersXml.requirements);
		return perTargetModifiers;
	}

	/**
	 * Null gives an empty list. The label is kept both raw and as LocalizableText, consumeOnUse is
	 * copied as given, and effects use the conditional script format.
	 */
	public static ArrayList<ItemAction> readItemActions (ItemActionXml[] itemActionsXml)
	{
		ArrayList<ItemAction> itemActions = new ArrayList<> ();
		if (itemActionsXml == null) {
			return itemActions;
		}
		for (ItemActionXml itemActionXml : itemActionsXml) {
			ItemAction itemAction = new ItemAction ();
			itemAction.label = itemActionXml.label;
			itemAction.labelText = LocalizableText.T (itemActionXml.label);
			itemAction.consumeOnUse = itemActionXml.consumeOnUse;
			itemAction.effects = readConditionalEffects (itemActionXml.effects);
			itemActions.add (itemAction);
		}
		return itemActions;
	}

	/**
	 * Null gives an empty list. The bank entry for a type acts as a factory: create builds a new
	 * modifier from this entry's params, so each XML entry gets its own instance. An unknown type
	 * throws.
	 */
	public static ArrayList<AttackModifier> readAttackModifiers (AttackModifierXml[] attackModifiers)
	{
		if (attackModifiers == null) {
			return new ArrayList<> ();
		}
		ArrayList<AttackModifier> modifiers = new ArrayList<> ();
		for (AttackModifierXml attackModifierXml : attackModifiers) {
			AttackModifier factory = AttackModifierBank.instance.getSafe (attackModifierXml.type);
			if (factory == null) {
				throw new RuntimeException ("Failed to find attack modifier " + attackModifierXml.type);
			}
			Params params = readParams (attackModifierXml.params);
			AttackModifier attackModifier = factory.create (params);
			modifiers.add (attackModifier);
		}
		return modifiers;
	}

	/**
	 * specialTargetingXml must not be null, and an empty or missing type is a hard error. The type
	 * string is stored as it is, without any lookup, and the params are read from the XML
	 * elements.
	 */
	public static MonsterAbilityDataSpecialTargeting readMonsterAbilitySpecialTargeting (MonsterAbilitySpecialTargetingXml specialTargetingXml)
	{
		MonsterAbilityDataSpecialTargeting specialTargeting = new MonsterAbilityDataSpecialTargeting ();
		if (StringUtils.nullOrEmpty (specialTargetingXml.type)) {
			throw new RuntimeException ("Monster ability specifies special targeting, but special targeting type is empty.");
		}
		specialTargeting.type = specialTargetingXml.type;
		specialTargeting.params = readParams (specialTargetingXml.params);
		return specialTargeting;
	}

	/**
	 * Null input gives an empty list. Otherwise the result always has exactly one
	 * ConditionalImmediateEffect with no conditions and all effects as outputs in their original
	 * order, even when the input list is empty.
	 */
	public static ArrayList<ConditionalImmediateEffect> convertToConditional (ArrayList<ImmediateEffectReference> immediateEffects)
	{
		ArrayList<ConditionalImmediateEffect> conditionalEffects = new ArrayList<ConditionalImmediateEffect> ();
		if (immediateEffects == null) {
			return conditionalEffects;
		}
		ConditionalImmediateEffect conditional = new ConditionalImmediateEffect ();
		conditionalEffects.add (conditional);
		for (ImmediateEffectReference effect : immediateEffects) {
			conditional.addOutput (effect);
		}
		return conditionalEffects;
	}
}
