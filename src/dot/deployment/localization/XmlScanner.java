/*
 * Walks game data XML files as generic Jackson trees, paired with typed objects read from the same
 * files, and registers the player-facing strings it finds as keys in each localization bundle. The
 * public process methods set the current package, drop that package's old usages and hand the tree
 * to processNode, which recurses through processObject and processArray, guided by the static
 * field tables. Text fields go through getLocalizableStrings, which may run lookup-driven
 * processors that parse effects, triggers, requirements or dynamic values, some of which first
 * load the game's data. The instance fields packageString, fieldPath and usageCounter carry the
 * state of one walk, so one scanner processes one file at a time.
 */
package dot.deployment.localization;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import dot.GameContextService;
import dot.camera.ZoomSettings;
import dot.data.debug.CacheSetting;
import dot.data.debug.GameSettings;
import dot.data.dynamicvalues.DynamicValueReplacer;
import dot.data.items.WeaponCategoryBank;
import dot.data.localization.LocalizationBundleBank;
import dot.data.requirements.AdjacentFeatureRequirement;
import dot.data.requirements.LocationRequirement;
import dot.data.requirements.SkillRequirement;
import dot.data.requirements.StatusEffectActiveRequirement;
import dot.data.requirements.StatusEffectNotActiveRequirement;
import dot.data.requirements.WeaponAbilityRequirement;
import dot.data.requirements.WeaponCategoryAbilityRequirement;
import dot.gui.shared.LayoutAbilityIcons;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.interaction.notification.NotificationService;
import dot.interaction.triggers.input.TriggerInputFactoryBank;
import dot.loading.Loadable;
import dot.loading.fileloader.LoadOutsCompleteFileLoader;
import dot.loading.fileloader.MonsterAbilitiesFileLoader;
import dot.loading.loaders.LoadMainMenuModule;
import dot.loading.loaders.LoadModules;
import dot.loading.loaders.LoadMusicModule;
import dot.loading.loaders.LoadPreloadFiles;
import dot.loading.loaders.LoadSkillsPreLoad;
import dot.loading.loaders.LoadSoundModule;
import dot.loading.loaders.LoadUtil;
import dot.loading.loaders.LoadingContext;
import dot.loading.loaders.TempCleanup;
import dot.loading.xml.abilities.AbilitiesXml;
import dot.loading.xml.abilities.MonsterAbilitiesXml;
import dot.loading.xml.abilities.MonsterAbilityXml;
import dot.loading.xml.alignment.AlignmentsXml;
import dot.loading.xml.animations.AnimationsXml;
import dot.loading.xml.bookText.BookTextsXml;
import dot.loading.xml.damagetypes.DamageTypesXml;
import dot.loading.xml.datafile.DataFileXml;
import dot.loading.xml.dreams.DreamsXml;
import dot.loading.xml.dungeonRoomPlacements.RoomPackagesXml;
import dot.loading.xml.dungeons.DungeonPackageXml;
import dot.loading.xml.dungeons.DungeonsXml;
import dot.loading.xml.dungeons.RoomSelectionsXml;
import dot.loading.xml.enchantments.EnchantmentsXml;
import dot.loading.xml.encounterPackages.EncounterPackagesXml;
import dot.loading.xml.encounters.EncountersXml;
import dot.loading.xml.events.EventXml;
import dot.loading.xml.features.FeaturesXml;
import dot.loading.xml.floors.FloorXml;
import dot.loading.xml.gameText.GameTextsXml;
import dot.loading.xml.images.ImagesXml;
import dot.loading.xml.itemTypes.ItemTypesXml;
import dot.loading.xml.items.ItemListsXml;
import dot.loading.xml.items.ItemsXml;
import dot.loading.xml.items.StatusEffectsXml;
import dot.loading.xml.loadouts.LoadoutsXml;
import dot.loading.xml.loottables.LootTablesXml;
import dot.loading.xml.mapgenEventDefinitions.MapgenEventDefinitionsXml;
import dot.loading.xml.mapgenInstructions.MapgenInstructionsXml;
import dot.loading.xml.monsterTraits.MonsterTraitsXml;
import dot.loading.xml.monsters.MonstersXml;
import dot.loading.xml.musicpackages.MusicPackagesXml;
import dot.loading.xml.musictracks.MusicTracksXml;
import dot.loading.xml.overworldEvents.OverworldEventsXml;
import dot.loading.xml.recipes.RecipesXml;
import dot.loading.xml.reputation.ReputationEffectsXml;
import dot.loading.xml.reputation.ReputationZonesXml;
import dot.loading.xml.requirements.RequirementXml;
import dot.loading.xml.skills.SkillXml;
import dot.loading.xml.skills.SkillsXml;
import dot.loading.xml.sounds.AbilitySoundPacksXml;
import dot.loading.xml.sounds.MonsterSoundPacksXml;
import dot.loading.xml.sounds.SoundTablesXml;
import dot.loading.xml.sounds.SoundsXml;
import dot.loading.xml.sounds.WeaponSoundPacksXml;
import dot.loading.xml.spritebodyparts.SpriteBodypartsXml;
import dot.loading.xml.sprites.SpritesXml;
import dot.loading.xml.stances.StancesXml;
import dot.loading.xml.stats.StatCategoriesXml;
import dot.loading.xml.stats.StatsXml;
import dot.loading.xml.walls.WallXml;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Tuple;
import dalrovel.Utils;
import dalrovel.localization.LocalizationService;
import dalrovel.localization.LocalizationUsage;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import static dalrovel.Utils.NOT_IMPLEMENTED_YET;
import static java.util.Map.entry;

/**
 * a class to scan xml files and extract string data for localization
 */
public class XmlScanner {


	/**
	 * Package name of the file being walked, which is its path without the first element; it is
	 * stamped on each LocalizationUsage and used to clear that file's old usages before a walk.
	 */
	private String packageString;
	/**
	 * Stack of field names from the root down to the object being walked; processObject pushes a
	 * name before recursing and pops it after. The joined path goes into each usage, so a name
	 * read in an item reached through items and then item is recorded with path items:item.
	 */
	private final ArrayList<String> fieldPath = new ArrayList<>();
	/**
	 * Ordinal of the next string within the outermost text-bearing object or array being walked,
	 * with -1 meaning none is open. The first text-bearing level sets it to 0, nested levels keep
	 * counting from there, and the opening level puts it back to -1 when done, so for a repeated
	 * item element the count runs on across all the items.
	 */
	private int usageCounter;



	/*
	handling for comments and such specifics
	 */
	private static final Map<String, String> valueDescriptionMap = Map.of(
			"Big Chest_::_storage", "A storage container.",
			"Big Silver Chest_::_storage", "A storage container.",
			"Bloodwood Chest_::_storage", "A storage container.",
			"Chest_::_storage", "A storage container.",
			"Crypt Chest_::_storage", "A storage container.",
			"Desert Chest_::_storage", "A storage container.",
			"Gold Chest_::_storage", "A storage container.",
			"Yep it's a chest._::_storage", "Refers to a chest in the sense of a storage container."
	);
	/**
	 * Translator note for every string taken from a given type.field pair, keyed the same way as
	 * the processor maps; pairs not listed get an empty description. A string holding the _::_
	 * separator takes its description from valueDescriptionMap instead.
	 */
	private static final Map<String, String> fieldDescriptionMap = Map.ofEntries(
			entry("ability.description", "Description of an ability."),
			entry("ability.name", "Name of an ability."),
			entry("ability.tagline", "Tagline text of an ability."),
			entry("bookText.subtitle", "Subtitle of a book."),
			entry("bookText.text", "Text of a book."),
			entry("bookText.title", "Title of a book."),
			entry("debuff.name", "Name of a status effect."),
			entry("dream.text", "Description of a dream."),
			entry("enchantment.name", "Name of an enchantment."),
			entry("feature.name", "Name of a feature, a structure or a general thing."),
			entry("gameText.text", "Miscellaneous game text."),
			entry("gameText.title", "Title of a miscellaneous game text."),
			entry("item.actionText", "Description of an action of an item."),
			entry("item.description", "Description of an item."),
			entry("item.findInstruction", "Instruction on how to find or acquire an item."),
			entry("item.name", "Name of an item."),
			entry("item.tagline", "Tagline text of an item."),
			entry("loadout.description", "Description of a new game starting character background."),
			entry("loadout.name", "Name of a new game starting character background."),
			entry("monster.description", "Description of a creature, a monster, an NPC, a structure or an army."),
			entry("monster.name", "Name of a creature, a monster, an NPC, a structure or an army."),
			entry("monsterAbility.name", "Name of a creature's ability."),
			entry("overworldEvent.text", "Notification text of an overworld event."),
			entry("recipe.description", "Description of a recipe."),
			entry("recipe.instructions", "Instructions of a recipe."),
			entry("recipe.name", "Name of a recipe."),
			entry("recipe.tagline", "Tagline text of a recipe."),
			entry("reputationEffect.description", "Description of a reputation effect."),
			entry("reputationEffect.tooltip", "Tooltip text of a reputation effect."),
			entry("reputationTier.name", "Name of a reputation tier."),
			entry("shop.name", "Name of a shop."),
			entry("skill.description", "Description of a skill."),
			entry("skill.name", "Name of a skill."),
			entry("skill.passiveDescription", "Description of the main passive effect of a skill."),
			entry("statCategory.description", "Description of a stat category."),
			entry("stat.description", "Description of a stat, though it's more like a name for the stat currently."),
			entry("stat.tooltip", "Tooltip text of a stat, explaining the stat."),
			entry("statusEffect.description", "Description of a status effect."),
			entry("statusEffect.name", "Name of a status effect."),
			entry("trait.description", "Description of a trait."),
			entry("trait.name", "Name of a trait."),
			entry("weaponBonus.name", "Name of a weapon bonus, a permanent inherent property of a weapon, similar to an enchantment."));
	/**
	 * Field names skipped wherever they appear, at any depth and also under the root, before any
	 * descent or text extraction, so these data categories are never walked.
	 */
	private static final Set<String> ignoreFieldSet = Set.of(
			"abilitySoundPacks",
			"animation",
			"animations",
			"calculators",
			"encounter",
			"encounters",
			"encounterPackage",
			"encounterPackages",
			"floor",
			"image",
			"images",
			"itemLists",
			"lootTable",
			"lootTables",
			"mapgenEventDefinition",
			"mapgenEventDefinitions",
			"monsterBehaviors",
			"monsterSoundPacks",
			"musicPackage",
			"musicPackages",
			"musicTracks",
			"roomPackage",
			"roomPackages",
			"roomSelection",
			"roomSelections",
			"roomWeightLists",
			"sounds",
			"soundTables",
			"sprite",
			"sprites",
			"spriteBodypart",
			"spriteBodyparts",
			"stance",
			"stances",
			"stanceSprites",
			"wall",
			"weaponSoundPacks");
	/**
	 * Which object types are descended into and through which child fields: a set limits descent
	 * to those fields, while a null value descends into every field. Types absent from this map
	 * are not descended into at all, though their text fields can still be read; only the root
	 * call, with a null type key, walks every field. The type key is the element name the object
	 * was reached under, such as item under items, not a class name.
	 */
	private static final Map<String, Set<String>> parseFieldMap = Utils.mapOf(
			Utils.entry("ability", Set.of(
					"attacks",
					"extraTexts",
					"immediateInfo", // requires nested node "effects" and such
					"passiveInfo",
					"perkInfo",
					"stanceInfo",
					"statusEffects",
					"targetInfo",
					"toggleInfo")),
			Utils.entry("abilities", null),
			Utils.entry("alignments", null),
			Utils.entry("attack", Set.of(
					"selfEffects",
					"targetEffects",
					"debuffs")),
			Utils.entry("attacks", null),
			Utils.entry("bookTexts", null),
			Utils.entry("damageTypes", null),
			Utils.entry("dataFile", null),
			Utils.entry("datafile", null),
			Utils.entry("debuff", Set.of("turnEffects")),
			Utils.entry("debuffs", null),
			Utils.entry("dreams", null),
			Utils.entry("dungeon", Set.of("displayInfo")),
			Utils.entry("dungeons", null),
			Utils.entry("dungeonPackage", null),
			Utils.entry("enchantments", null),
			Utils.entry("feature", Set.of("interaction")),
			Utils.entry("features", null),
			Utils.entry("gameTexts", null),
			Utils.entry("immediateInfo", Set.of(
					"effects",
					"xpGain")),
			Utils.entry("interaction", Set.of("effects")),
			Utils.entry("item", Set.of(
					"bookInfo",
					"identifyInfo",
					"itemActions",
					"statusEffects")),
			Utils.entry("itemAction", Set.of("effects")),
			Utils.entry("itemActions", Set.of("itemAction")),
			Utils.entry("items", null),
			Utils.entry("itemTypes", null),
			Utils.entry("lesson", Set.of(
					"autoLearn",
					"itemLearn")),
			Utils.entry("lessons", null),
			Utils.entry("loadouts", null),
			Utils.entry("mapFeatures", null),
			Utils.entry("mapgenInstruction", Set.of("events")),
			Utils.entry("mapgenInstructions", null),
			Utils.entry("monster", Set.of("deathEffects")),
			Utils.entry("monsterAbilities", null),
			Utils.entry("monsterAbility", Set.of(
					"attacks",
					"selfEffects")),
			Utils.entry("monsters", null),
			Utils.entry("overworldEvents", null),
			Utils.entry("passiveInfo", Set.of("triggers")),
			Utils.entry("recipes", null),
			Utils.entry("reputationEffects", null),
			Utils.entry("reputationTiers", null),
			Utils.entry("reputationZone", Set.of("reputationTiers")),
			Utils.entry("reputationZones", null),
			Utils.entry("shops", null),
			Utils.entry("skills", null),
			Utils.entry("stanceInfo", Set.of(
					"triggers",
					"xpGain")),
			Utils.entry("statCategories", null),
			Utils.entry("stats", null),
			Utils.entry("statusEffect", Set.of(
					"onAttackedEffects",
					"triggers")),
			Utils.entry("statusEffects", null),
			Utils.entry("targetInfo", Set.of(
					"postTargetEffects",
					"xpGain")),
			Utils.entry("toggleInfo", Set.of(
					"triggers",
					"xpGain")),
			Utils.entry("traits", null),
			Utils.entry("weaponBonuses", null));
	/**
	 * Fields of each object type whose values become localizable strings, keyed the same way as
	 * parseFieldMap. A type listed here opens the usage counter when it is the first text-bearing
	 * level reached. A field can be both descended into and read as text, as monsterAbility is
	 * under monsterAbilities.
	 */
	private static final Map<String, Set<String>> textFieldMap = Map.ofEntries(
			entry("ability", Set.of(
					"description", "name", "requirements", "subType", "tagline")),
			entry("alignment", Set.of("name")),
			entry("autoLearn", Set.of("description")),
			entry("bookInfo", Set.of("requirements")),
			entry("bookText", Set.of("subtitle", "text", "title")),
			entry("damageType", Set.of("key")),
			entry("deathEffects", Set.of("deathEffect")),
			entry("displayInfo", Set.of(
					"description", "displayFaction", "size")),
			entry("debuff", Set.of("description", "name")),
			entry("dream", Set.of("text")),
			entry("effects", Set.of("effect")),
			entry("enchantment", Set.of("name", "type")),
			entry("events", Set.of("event")),
			entry("extraTexts", Set.of("extraText")),
			entry("feature", Set.of("description", "name")),
			entry("gameText", Set.of("text", "title")),
			entry("identifyInfo", Set.of("consumeText")),
			entry("interaction", Set.of("immediateEffects")),
			entry("item", Set.of(
					"actionText", "description", "findInstruction", "immediateEffects", "name", "tagline")),
			entry("itemAction", Set.of("label")),
			entry("itemLearn", Set.of("description")),
			entry("itemType", Set.of("name")),
			entry("lesson", Set.of("name")),
			entry("loadout", Set.of("description", "lootDescription", "name", "selectPerks", "warning")),
			entry("monster", Set.of("defaultAttackName", "description", "name")),
			entry("monsterAbilities", Set.of("monsterAbility")),
			entry("monsterAbility", Set.of("name", "nonTargetEffect")),
			entry("onAttackedEffects", Set.of("onAttackedEffect")),
			entry("overworldEvent", Set.of("text")),
			entry("perkInfo", Set.of("type")),
			entry("postTargetEffects", Set.of("postTargetEffect")),
			entry("recipe", Set.of("description", "instructions", "name", "tagline")),
			entry("reputationEffect", Set.of("category", "description", "tooltip")),
			entry("reputationTier", Set.of("description", "name")),
			entry("selfEffects", Set.of("effect")),
			entry("shop", Set.of("name")),
			entry("skill", Set.of("description", "name", "passiveDescription")),
			entry("stat", Set.of("description", "statusDescription", "tooltip")),
			entry("statCategory", Set.of("description")),
			entry("statusEffect", Set.of("actionText", "description", "name", "type")),
			entry("targetEffects", Set.of("effect")),
			entry("toggleInfo", Set.of("actionText", "description")),
			entry("trait", Set.of("description", "name")),
			entry("triggers", Set.of("trigger")),
			entry("turnEffects", Set.of("turnEffect")),
			entry("weaponBonus", Set.of("name")),
			entry("xpGain", Set.of("displayAmount")));



	/*
	handling for processing internal text data
	 */


	/// Collects the texts referenced by dynamic value parameters while a text is parsed
	private static ArrayList<String> resolveTextList = new ArrayList<>();
	/**
	 * Parameter names of a dynamic value whose values are readable text and so are collected for
	 * translation alongside the text that contains them.
	 */
	private static String[] resolveParamKeys = new String[]{
			"he",
			"pluralize",
			"she",
			"text"};
	/**
	 * Resolver registered for the dynamic value types in the static block below. It only copies
	 * the text-bearing parameters into resolveTextList and returns null;
	 * processorWithDynamicReplacer reads the collected texts and does not use the value returned
	 * from execute.
	 */
	private static String resolve(Params params) {
		for (String resolveParamKey : resolveParamKeys) {
			String paramValue = params.getStr(resolveParamKey, null);
			if(paramValue != null) {
				resolveTextList.add(paramValue);
			}
		}
		return null;
	}
	/// end of specific resolve handling


	private static final DynamicValueReplacer dynamicValueParser = new DynamicValueReplacer(
			GameContextService.serviceLocator);

	static {
		// Dynamic value type names that can carry text parameters; two camel-case names are
		// lowercased here so that every registered name is lowercase like the others.
		String[] types = new String[]{
				"abilityStatusCooldown".toLowerCase(),
				"behavior_data",
				"calculator",
				"conditional",
				"cooldown",
				"dynamic",
				"global_flag",
				"HeShe".toLowerCase(),
				"stat",
				"upgrade_text"};
		// Each type gets the same collecting resolver; this block comes after the declaration of
		// dynamicValueParser, so the parser already exists when the block runs.
		for (String type : types) {
			dynamicValueParser.registerResolver(type, XmlScanner::resolve);
		}
	}

	/**
	 * Maps an effect type to the names of its parameters that hold player-facing text. The
	 * immutable map is copied into a HashMap so the static block below can replace each value
	 * through Entry.setValue. Effect type keys stay case-sensitive, and only the parameter names
	 * are lowercased.
	 */
	private static final Map<String, Set<String>> textEffectMap = new HashMap<>(Map.ofEntries(
			entry("ApplyFoodRot", Set.of("text")),
			entry("ApplyItemCurse", Set.of("text")),
			entry("ApplyStatusEffect", Set.of("textThey", "textYou")),
			entry("ApplyStatusEffectAoE", Set.of("textThey", "textYou")),
			entry("ApplyStatusEffectToAttacker", Set.of("textThey", "textYou")),
			entry("ApplyStatusEffectToDefender", Set.of("textThey", "textYou")),
			entry("ApplyStatusToArea", Set.of("description")),
			entry("DealTrueDamage", Set.of("message")),
			entry("DisarmEquipment", Set.of("text")),
			entry("EmptyEffect", Set.of("text")),
			entry("give_player_item", Set.of("message")),
			entry("GiveReputation", Set.of("reason")),
			entry("initiate_dialog", Set.of("name")),
			entry("RemoveBleed", Set.of("failMessage")),
			entry("RemoveWound", Set.of("type")),
			entry("RewardExperience", Set.of("reason")),
			entry("RewardExperienceTier", Set.of("reason")),
			entry("OverheadText", Set.of("text")),
			entry("PlayerHarvestsFeature", Set.of("critFailureText")),
			entry("ShowSelfDialog", Set.of("text")),
			entry("write_log", Set.of("text")),
			entry("write_log2", Set.of("text"))));
	static {
		// Lowercases each parameter name set once at class load, because processorImmediateEffects
		// lowercases parameter types before the lookup; for ApplyStatusEffect, textThey and
		// textYou become textthey and textyou.
		for(Map.Entry<String, Set<String>> entry : textEffectMap.entrySet()) {
			var value = entry.getValue().stream()
					.map(String::toLowerCase)
					.collect(Collectors.toUnmodifiableSet());
			entry.setValue(value);
		}
	}



	/**
	 * Text processors for plain text fields, looked up first by type.field and then by the bare
	 * field name. Each returns every string to localize for the value, and the original text is
	 * among them only if the processor adds it itself.
	 */
	private static final Map<String, Function<String, List<String>>> processorMap = Map.ofEntries(
			entry("ability.description", XmlScanner::processorWithDynamicReplacer),
			entry("ability.subType", subType -> {
				// A subtype value is replaced by the display string LayoutAbilityIcons derives
				// from it, so only that string is localized, not the raw subtype.
				var subTypeString = LayoutAbilityIcons.getSubTypeString(subType);
				return List.of(subTypeString);
			}),
			entry("deathEffects.deathEffect", XmlScanner::processorEffect),
			entry("effects.effect", XmlScanner::processorEffect),
			entry("extraTexts.extraText", XmlScanner::processorWithDynamicReplacer),
			entry("monster.description", XmlScanner::processorWithDynamicReplacer),
			entry("monsterAbility.nonTargetEffect", XmlScanner::processorEffect),
			entry("onAttackedEffects.onAttackedEffect", XmlScanner::processorEffect),
			entry("postTargetEffects.postTargetEffect", XmlScanner::processorEffect),
			entry("selfEffects.effect", XmlScanner::processorEffect),
			entry("statusEffect.actionText", XmlScanner::processorWithDynamicReplacer),
			entry("targetEffects.effect", XmlScanner::processorEffect),
			entry("triggers.trigger", XmlScanner::processorTrigger),
			entry("turnEffects.turnEffect", XmlScanner::processorEffect)
							);

	/**
	 * Processors that build LocalizableStrings themselves, so their results keep the key and
	 * description from LocalizableString.traitType instead of the field description.
	 */
	private static final Map<String, Function<String, List<LocalizableString>>> processorExtraMap = Map.of(
			"loadout.selectPerks", selectPerks -> LoadOutsCompleteFileLoader.readPerks(selectPerks).stream()
					.map(loadoutPerkOption -> LocalizableString.traitType(loadoutPerkOption.type)).toList(),
			"perkInfo.type", type -> {
				var localizableString = LocalizableString.traitType(type);
				return List.of(localizableString);
			});

	/// These functions have access to both the nodes and the JacksonXml annotated objects (the object will have specific field names)

	private static final Map<String, BiFunction<JsonNode, Object, List<String>>> jsonProcessorMap = Map.of(
			"ability.requirements", XmlScanner::processorRequirements,
			"bookInfo.requirements", XmlScanner::processorRequirements,
			"events.event", XmlScanner::processorEvent,
			"interaction.immediateEffects", XmlScanner::processorImmediateEffects,
			"item.immediateEffects", XmlScanner::processorImmediateEffects,
			"monsterAbility", (key, xml) -> {
				// A monster ability written without a name gets the name
				// MonsterAbilitiesFileLoader derives for it, so that derived name is still
				// localized. A named ability yields nothing here, because its name field is
				// already read through textFieldMap.
				var result = new ArrayList<String>();
				var monsterAbilityXml = (MonsterAbilityXml) xml;
				if (monsterAbilityXml.name == null) {
					var name = MonsterAbilitiesFileLoader.getMonsterAbilityName(monsterAbilityXml);
					result.add(name);
				}
				return result;
			}
							);

	/**
	 * Maps a root element name to the typed class read alongside the tree; the lookup uses the
	 * first field under the wrapper. A null class, as for lessons, marks a known root that is
	 * walked by tree only, with no typed object for the JSON processors. Some singular and plural
	 * names map to the same class.
	 */
	public static final Map<String, Class<?>> xmlClassMap = Utils.mapOf(
			Utils.entry("abilities", AbilitiesXml.class),
			Utils.entry("abilitySoundPacks", AbilitySoundPacksXml.class),
			Utils.entry("alignments", AlignmentsXml.class),
			Utils.entry("animations", AnimationsXml.class),
			Utils.entry("bookTexts", BookTextsXml.class),
			Utils.entry("damageTypes", DamageTypesXml.class),
			Utils.entry("dataFile", DataFileXml.class),
			Utils.entry("dreams", DreamsXml.class),
			Utils.entry("dungeon", DungeonsXml.class),
			Utils.entry("dungeonPackage", DungeonPackageXml.class),
			Utils.entry("dungeons", DungeonsXml.class),
			Utils.entry("enchantments", EnchantmentsXml.class),
			Utils.entry("encounterPackages", EncounterPackagesXml.class),
			Utils.entry("encounters", EncountersXml.class),
			Utils.entry("features", FeaturesXml.class),
			Utils.entry("floor", FloorXml.class),
			Utils.entry("gameTexts", GameTextsXml.class),
			Utils.entry("images", ImagesXml.class),
			Utils.entry("itemLists", ItemListsXml.class),
			Utils.entry("items", ItemsXml.class),
			Utils.entry("itemTypes", ItemTypesXml.class),
			Utils.entry("lessons", null),
			Utils.entry("loadouts", LoadoutsXml.class),
			Utils.entry("lootTables", LootTablesXml.class),
			Utils.entry("mapgenEventDefinitions", MapgenEventDefinitionsXml.class),
			Utils.entry("mapgenInstructions", MapgenInstructionsXml.class),
			Utils.entry("monsterAbilities", MonsterAbilitiesXml.class),
			Utils.entry("monsterSoundPacks", MonsterSoundPacksXml.class),
			Utils.entry("monsters", MonstersXml.class),
			Utils.entry("musicPackages", MusicPackagesXml.class),
			Utils.entry("musicTracks", MusicTracksXml.class),
			Utils.entry("overworldEvents", OverworldEventsXml.class),
			Utils.entry("recipes", RecipesXml.class),
			Utils.entry("reputationEffects", ReputationEffectsXml.class),
			Utils.entry("reputationZones", ReputationZonesXml.class),
			Utils.entry("roomPackages", RoomPackagesXml.class),
			Utils.entry("roomSelection", RoomSelectionsXml.class),
			Utils.entry("roomSelections", RoomSelectionsXml.class),
			Utils.entry("skill", SkillXml.class),
			Utils.entry("skills", SkillsXml.class),
			Utils.entry("sounds", SoundsXml.class),
			Utils.entry("soundTables", SoundTablesXml.class),
			Utils.entry("spriteBodyparts", SpriteBodypartsXml.class),
			Utils.entry("sprites", SpritesXml.class),
			Utils.entry("stances", StancesXml.class),
			Utils.entry("statCategories", StatCategoriesXml.class),
			Utils.entry("stats", StatsXml.class),
			Utils.entry("statusEffects", StatusEffectsXml.class),
			Utils.entry("traits", MonsterTraitsXml.class),
			Utils.entry("wall", WallXml.class),
			Utils.entry("weaponSoundPacks", WeaponSoundPacksXml.class)

													   );



	/*
	processor value conversions
	 */

	private static void loadIfRequired() {
		// requires loading requirements and various data files to process certain types of string data
		if (!TriggerInputFactoryBank.instance.items.isEmpty()) {
			// A non-empty set of trigger input factories is the sign that game data is already in
			// memory, so later calls return at once.
			return;
		}

		// Sets up a fresh GameContextService and LoadingContext, with their own localization
		// service and zoom settings and with caching set to Ignore, for the loaders below.
		GameSettings.cacheSetting = CacheSetting.Ignore;
		GameContextService service = new GameContextService();
		LoadingContext context = new LoadingContext(service);
		service.localizationService = new LocalizationService(service);
		service.zoomSettings = new ZoomSettings();

		Loadable[] loadables = new Loadable[]{
				new TempCleanup(),
				new LoadMainMenuModule(),
				new LoadPreloadFiles(),
				new LoadSoundModule(),
				new LoadMusicModule(),
				new LoadSkillsPreLoad(),
				new LoadModules()};
		// Starts the loaders one by one in the listed order, from TempCleanup first to LoadModules
		// last.
		for (var loadable : loadables) {
			loadable.start(context);
		}
	}

	/**
	 * Collects the text parameters of already parsed effect references. Effects whose type has no
	 * textEffectMap entry, and parameters not named there, are skipped. textThey and textYou
	 * values are converted by NotificationService into their notification formats, and other
	 * listed parameters are kept verbatim.
	 */
	private static List<String> processEffects(List<ImmediateEffectReference> effects) {
		var result = new ArrayList<String>();
		for (var effectReference : effects) {
			var paramNames = textEffectMap.get(effectReference.type.key);
			if (paramNames == null) {
				continue;
			}
			var params = effectReference.params.getList();
			for (var param : params) {
				var paramType = param.getKey();
				var text = param.getValue();
				if (!paramNames.contains(paramType)) {
					continue;
				}
				// The comparison ignores case so that the lowercased names in textEffectMap still
				// select the right format.
				if (StringUtils.isEqualIgnoreCase(paramType, "textThey")) {
					var formatString = NotificationService.toEffectTheyFormat(text);
					result.add(formatString);
				} else if (StringUtils.isEqualIgnoreCase(paramType, "textYou")) {
					var formatString = NotificationService.toEffectYouFormat(text);
					result.add(formatString);
				} else {
					result.add(text);
				}
			}
		}
		return result;
	}
	/**
	 * Parses a conditional effect string with LoadUtil once game data is loaded, and gathers texts
	 * from both the outputs and the else actions, so a message shown only on the else branch is
	 * still localized.
	 */
	private static List<String> processorEffect(String effect) {
		loadIfRequired();
		var conditional = LoadUtil.readConditionalEffect(effect);

		var effects = new ArrayList<ImmediateEffectReference>();
		effects.addAll(conditional.outputs);
		effects.addAll(conditional.elseActions);
		return processEffects(effects);
	}
	/**
	 * Works like processorEffect for a trigger definition: texts from the outputs come first,
	 * followed by those from the else actions.
	 */
	private static List<String> processorTrigger(String trigger) {
		loadIfRequired();
		var triggerDefinition = LoadUtil.readTrigger(trigger);
		var result = processEffects(triggerDefinition.outputs);
		var resultMore = processEffects(triggerDefinition.elseActions);
		result.addAll(resultMore);
		return result;
	}


	/**
	 * Returns the text itself followed by each text parameter found in its dynamic values.
	 * resolveTextList is shared static state that is cleared before execute and read straight
	 * after, so the collected values belong only to this text and calls must not overlap.
	 */
	private static List<String> processorWithDynamicReplacer(String text) {
		var result = Utils.arrayListOf(text);
		resolveTextList.clear();
		dynamicValueParser.execute(text);
		for (String resolveText : resolveTextList) {
			// Collected parameter texts are normalized with standardMultiline before being added,
			// while the original text at the head of the list is left unchanged.
			String normalizedText = StringUtils.standardMultiline(resolveText);
			result.add(normalizedText);
		}
		return result;
	}



	/**
	 * A string to localize: string is the full key written to the bundles, value is the text to
	 * translate and description is the translator note. Key and value differ only when the key
	 * carries a _::_ qualifier.
	 */
	private record LocalizableString(
			String string, String value, String description) {

		/**
		 * Splits at the first _::_ only. A plain text such as Chest becomes both key and value,
		 * with the field description. Chest_::_storage keeps the full key, takes Chest as its
		 * value and replaces the field description with "A storage container." from
		 * valueDescriptionMap.
		 */
		public static LocalizableString of(String string, String description) {

			String[] parts = string.split("_::_", 2);
			if (parts.length <= 1) {
				return new LocalizableString(string, string, description);
			}

			var value = parts[0];
			// The description is looked up by the full qualified string, not by the value before
			// the separator.
			var valueDescription = valueDescriptionMap.get(string);
			if (!StringUtils.stringExists(valueDescription)) {
				NOT_IMPLEMENTED_YET();
			}

			return new LocalizableString(string, value, valueDescription);
		}

		/**
		 * Builds a qualified key for a trait type, so the same word used elsewhere gets a separate
		 * entry. For a type Hardy the key is Hardy_::_trait, the value is Hardy, and the
		 * description frames the word as an adjective before trait.
		 */
		public static LocalizableString traitType(String traitType) {
			var key = traitType + "_::_trait";
			var description = "As in \"%1$s trait\", \"%1$s\" in the sense of an adjective for \"trait\".\n".formatted(
					traitType);
			return new LocalizableString(key, traitType, description);
		}
	}

	/**
	 * Maps one requirement to the params that hold displayable text, chosen by the concrete class
	 * LoadUtil builds from it: a feature key, a location, status names, skill names passed through
	 * titleParse, or weapon names. Any other requirement type yields an empty list.
	 */
	private static List<String> process(RequirementXml requirementXml) {
		var params = LoadUtil.readParams(requirementXml.params);
		var requirement = LoadUtil.readRequirement(requirementXml);
		if (requirement instanceof AdjacentFeatureRequirement) {
			return List.of(params.getStr("key"));
		} else if (requirement instanceof LocationRequirement) {
			return List.of(params.getStr("location"));
		} else if (requirement instanceof SkillRequirement skillRequirement) {
			var result = skillRequirement.anySkills.stream()
					.map(item -> StringUtils.titleParse(item.x))
					.toList();
			return result;
		} else if (requirement instanceof StatusEffectActiveRequirement) {
			return List.of(params.getStr("status_name"));
		} else if (requirement instanceof StatusEffectNotActiveRequirement) {
			return List.of(params.getStr("status_name"));
		} else if (requirement instanceof WeaponAbilityRequirement) {
			// The weapon name is kept as written and is added again in lowercase when that
			// differs; for Sword the result is Sword and sword, while for sword it is only sword.
			var weaponStr = params.getStr("weapon");
			var weaponStrLower = weaponStr.toLowerCase();
			var result = Utils.arrayListOf(weaponStr);
			if (!StringUtils.isEqual(weaponStr, weaponStrLower)) {
				result.add(weaponStrLower);
			}
			return result;
		} else if (requirement instanceof WeaponCategoryAbilityRequirement) {
			// For a weapon category, the written name is looked up in lowercase in
			// WeaponCategoryBank, and the category's own key is added when it differs from the
			// written text.
			var weaponStr = params.getStr("weapon");
			var weaponCategory = WeaponCategoryBank.instance.getSafe(weaponStr.toLowerCase());
			var weaponCategoryKey = weaponCategory.key;
			var result = Utils.arrayListOf(weaponStr);
			if (!StringUtils.isEqual(weaponStr, weaponCategoryKey)) {
				result.add(weaponCategoryKey);
			}
			return result;
		}
		return List.of();
	}

	/**
	 * Only add_npc events carry text here: each of their params whose type is name, in any case,
	 * is returned, and every other event type yields nothing.
	 */
	private static List<String> process(EventXml eventXml) {
		if (StringUtils.isEqualIgnoreCase(eventXml.type, "add_npc")) {
			var result = new ArrayList<String>();
			for (var param : eventXml.params) {
				if (StringUtils.isEqualIgnoreCase(param.type, "name")) {
					result.add(param.value);
				}
			}
			return result;
		}
		return List.of();
	}

	/// These functions have access to both the nodes and the JacksonXml annotated objects (the object will have specific field names)

	private static List<String> processorRequirements(JsonNode requirements, Object xml) {
		// The typed value is one RequirementXml, or an array when the element repeats; the results
		// from an array are joined in element order.
		if (xml instanceof RequirementXml requirementXml) {
			return process(requirementXml);
		} else if (xml instanceof RequirementXml[] requirementXmls) {
			var result = new ArrayList<String>();
			for (var requirementXml : requirementXmls) {
				var partialResult = process(requirementXml);
				result.addAll(partialResult);
			}
			return result;
		}
		return NOT_IMPLEMENTED_YET();
	}
	/**
	 * Uses the same dispatch as processorRequirements, for one or several EventXml objects.
	 */
	private static List<String> processorEvent(JsonNode event, Object xml) {
		if (xml instanceof EventXml eventXml) {
			return process(eventXml);
		} else if (xml instanceof EventXml[] eventXmls) {
			var result = new ArrayList<String>();
			for (var eventXml : eventXmls) {
				var partialResult = process(eventXml);
				result.addAll(partialResult);
			}
			return result;
		}
		return NOT_IMPLEMENTED_YET();
	}
	/**
	 * Works on the JSON tree only and never reads the typed object. For an object node it gathers
	 * the exitAction and immediateEffect children, each of which may be one object or an array,
	 * and extracts text parameters the way processEffects does.
	 */
	private static List<String> processorImmediateEffects(JsonNode immediateEffects, Object xml) {
		if (immediateEffects instanceof ArrayNode arrayNode) {
			return NOT_IMPLEMENTED_YET();
		} else if (immediateEffects instanceof ObjectNode objectNode) {
			var result = new ArrayList<String>();
			var effects = new ArrayList<ObjectNode>();

			{
				// A missing child reads as null and is passed over.
				JsonNode[] effectNodes = new JsonNode[]{
						objectNode.get("exitAction"),
						objectNode.get("immediateEffect")};
				for (JsonNode effectNode : effectNodes) {
					if (effectNode instanceof ObjectNode effectObjectNode) {
						effects.add(effectObjectNode);
					} else if (effectNode instanceof ArrayNode effectArrayNode) {
						effectArrayNode.forEach(node -> effects.add((ObjectNode) node));
					} else if (effectNode != null) {
						NOT_IMPLEMENTED_YET();
					}
				}
			}

			// An effect without params has no text to read.
			for (var effect : effects) {
				if (!effect.has("params")) {
					continue;
				}
				// The effect type is taken as written and matched case-sensitively against the
				// textEffectMap keys, unlike the parameter names.
				var effectType = effect.get("type").textValue();

				var params = new ArrayList<ObjectNode>();
				{
					// A single param element reads as an object and repeated ones read as an
					// array; both are flattened into one list.
					var paramNode = effect.get("params").get("param");
					if (paramNode instanceof ObjectNode paramObjectNode) {
						params.add(paramObjectNode);
					} else if (paramNode instanceof ArrayNode paramArrayNode) {
						paramArrayNode.forEach(node -> params.add((ObjectNode) node));
					} else {
						NOT_IMPLEMENTED_YET();
					}
				}

				var paramNames = textEffectMap.get(effectType);
				if (paramNames == null) {
					continue;
				}
				for (var param : params) {
					var paramType = param.get("type").textValue().toLowerCase(); // lowercase to match the lowercased names in textEffectMap
					if (!paramNames.contains(paramType)) {
						continue;
					}
					var text = param.path("").textValue(); // full text is stored in empty field
					// A param with nothing under the empty field has no text and is skipped.
					if (text == null) {
						continue;
					}

					if (StringUtils.isEqualIgnoreCase(paramType, "textThey")) {
						var formatString = NotificationService.toEffectTheyFormat(text);
						result.add(formatString);
					} else if (StringUtils.isEqualIgnoreCase(paramType, "textYou")) {
						var formatString = NotificationService.toEffectYouFormat(text);
						result.add(formatString);
					} else {
						result.add(text);
					}
				}
			}
			return result;
		}
		return NOT_IMPLEMENTED_YET();
	}




	/*
	process
	 */


	public void process(Collection<Path> xmlFilePaths, HashMap<String, Tuple<Long, Long>> fileChangeMap) throws IOException {

		// Every file passed in enters this set whether it changed or not, so retainXmlUsages below
		// receives the packages of unchanged files as well as those processed in this run.
		HashSet<String> completePackageSet = new HashSet<>();
		for (var xmlFilePath : xmlFilePaths) {
			var xmlFileFile = xmlFilePath.toFile();

			var pathNameCount = xmlFilePath.getNameCount();
			var packagePath = xmlFilePath.subpath(1, pathNameCount);
			var packageString = packagePath.toString();
			completePackageSet.add(packageString);

			// With a change map, a file is processed only when it has no entry or its size or
			// modification time differs from the recorded pair; the new pair is stored, keyed by
			// the full path string, before processing. A null map processes every file.
			if (fileChangeMap != null) {
				var size = xmlFileFile.length();
				var time = xmlFileFile.lastModified();

				var xmlFilePathStr = xmlFilePath.toString();
				var processedSizeTime = fileChangeMap.get(xmlFilePathStr);
				boolean isChanged = processedSizeTime == null || processedSizeTime.x != size ||
						processedSizeTime.y != time;
				if (!isChanged) {
					continue;
				}

				fileChangeMap.put(xmlFilePathStr, new Tuple<>(size, time));
			}
			this.process(xmlFilePath, packageString);
		}

		// each pack (usually) must be read in completely, so afterward all data that was not updated can be cleared
		{
			// Any localization value that loses usages marks its whole bundle as updated.
			var localizationBundles = LocalizationBundleBank.instance.items.values();
			for (var localizationBundle : localizationBundles) {
				var localizationValues = localizationBundle.localizationDataMap.values();
				for (var localizationValue : localizationValues) {
					var clearedAny = localizationValue.retainXmlUsages(completePackageSet);
					if (clearedAny) {
						localizationBundle.wasUpdated = true;
					}
				}
			}
		}

	}

	/**
	 * Walks one file. packageString, fieldPath and usageCounter are instance state read throughout
	 * the recursion, so they are reset first.
	 */
	public void process(Path xmlFilePath, String packageString) throws IOException {
		this.packageString = packageString;

		fieldPath.clear();
		usageCounter = -1;

		// Drops the usages this package recorded in any bundle before the walk, so strings removed
		// from the file lose this package's usages while the walk adds back the current ones.
		LocalizationBundleBank.instance.items.values().stream()
				.flatMap(bundle -> bundle.localizationDataMap.values().stream())
				.forEach(localizationValue -> localizationValue.clearUsages(this.packageString));

		String xml = Files.readString(xmlFilePath);
		// Wrapping the content makes the file's real root element a named field of the tree,
		// because the tree reader drops the outermost element's name; that name is then used to
		// find the typed class.
		String wrappedXml = "<wrapper>" + xml + "</wrapper>";

		JsonNode nodeData = StringUtils.xmlMapper.readTree(wrappedXml);

		// A file with several root elements gets the class of the first one.
		String field = nodeData.fieldNames().next();
		Class<?> xmlClass = xmlClassMap.get(field);
		if (!xmlClassMap.containsKey(field)) {
			NOT_IMPLEMENTED_YET();
		}
		Object xmlData = null;
		// The typed object is read from the original file, not from the wrapped text, and stays
		// null for roots mapped to null.
		if (xmlClass != null) {
			xmlData = StringUtils.readXml(xmlFilePath, xmlClass);
		}

		// The walk starts at the wrapper with a null type key, so processObject descends into
		// every root field; accessXml can return the typed object itself for the root field when
		// its root annotation names that element.
		this.processNode(null, nodeData, xmlData);
	}





	/**
	 * Finds the typed counterpart of a tree field inside the typed object, so that the tree and
	 * the typed object can be walked in step. A null object gives null, a one-element array is
	 * unwrapped and searched, and any other array is returned whole to be paired by index. An
	 * object whose root annotation names the field is itself the counterpart.
	 */
	public static Object accessXml(String fieldKey, Object xmlObject) {
		if (xmlObject == null) {
			return null;
		}

		Class<?> xmlClass = xmlObject.getClass();
		if (xmlClass.isArray()) {
			var xmlArray = (Object[]) xmlObject;
			if (xmlArray.length != 1) {
				return xmlObject;
			}
			return accessXml(fieldKey, xmlArray[0]);
		}
		var rootAnnotation = xmlClass.getAnnotation(JacksonXmlRootElement.class);
		if (rootAnnotation != null && rootAnnotation.localName().equalsIgnoreCase(fieldKey)) {
			return xmlObject;
		}
		try {
			// Looks up a field of exactly that name declared on the class itself and reads it
			// reflectively; inherited fields are not found this way.
			Field xmlField = xmlClass.getDeclaredField(fieldKey);
			return xmlField.get(xmlObject);
		} catch (NoSuchFieldException noSuchFieldException) {
			// accessed field may use some annotation name
			var xmlFields = xmlClass.getDeclaredFields();
			// Failing that, a declared field whose JacksonXmlProperty local name matches while
			// ignoring case is used, for fields whose Java name differs from the element name.
			for (Field xmlField : xmlFields) {
				var propertyAnnotation = xmlField.getAnnotation(JacksonXmlProperty.class);
				if (propertyAnnotation != null && propertyAnnotation.localName().equalsIgnoreCase(fieldKey)) {
					try {
						return xmlField.get(xmlObject);
					} catch (Exception exception) {
						throw new RuntimeException(exception);
					}
				}
			}
		} catch (Exception exception) {
			throw new RuntimeException(exception);
		}
		// none of these methods could access the field, assuming this name has no corresponding xml
		return xmlObject;
	}

	/**
	 * Dispatches on the kind of node, passing the type key and the typed counterpart through
	 * unchanged.
	 */
	public void processNode(String typeKey, JsonNode node, Object xml) throws JsonProcessingException {
		if (node.isObject()) {
			this.processObject(typeKey, (ObjectNode) node, xml);
		} else if (node.isArray()) {
			this.processArray(typeKey, (ArrayNode) node, xml);
		} else if (node.isTextual()) {
			// textual nodes are handled by the owning object's text fields
		} else {
			Utils.NOT_IMPLEMENTED_YET();
		}
	}




	/**
	 * Turns one text field into the strings to register. An array node, from a repeated element,
	 * is split, and each element is handled together with the typed element at the same index. For
	 * a single node, processors are looked up in three maps, JSON, text and extra, by type.field
	 * first and then by the bare field name. Every processor that applies contributes; if none
	 * applies, the loaded text is the only string. A field with neither text nor a JSON processor
	 * yields an empty list.
	 */
	public static List<LocalizableString> getLocalizableStrings(
			String typeKey, String fieldKey, JsonNode fieldValue, Object fieldXml) {
		if (fieldValue instanceof ArrayNode fieldValueArray) {
			var fieldXmlArray = (Object[]) fieldXml;
			if (fieldValueArray.size() != fieldXmlArray.length) {
				NOT_IMPLEMENTED_YET();
			}
			var result = new ArrayList<LocalizableString>();
			for (int i = 0; i < fieldValueArray.size(); i++) {
				var nodeValue = fieldValueArray.get(i);
				var xmlValue = fieldXmlArray[i];
				var fieldValueResult = getLocalizableStrings(typeKey, fieldKey, nodeValue, xmlValue);
				result.addAll(fieldValueResult);
			}
			return result;
		}

		var result = new ArrayList<LocalizableString>();

		var processorKey = typeKey + "." + fieldKey;
		boolean processorFlag = false;
		String fieldText = fieldValue.textValue();
		// The strings from the processors share this description unless LocalizableString.of
		// overrides it from a _::_ qualifier.
		String fieldDescription = fieldDescriptionMap.getOrDefault(processorKey, "");

		BiFunction<JsonNode, Object, List<String>> jsonProcessor = jsonProcessorMap.get(processorKey);
		if (jsonProcessor == null) {
			jsonProcessor = jsonProcessorMap.get(fieldKey);
		}
		if (jsonProcessor != null) {
			// A one-item list reads as a single node while its typed object is still a
			// one-element array, which is unwrapped as accessXml does.
			if (fieldXml instanceof Object[] fieldXmlArray && fieldXmlArray.length == 1) {
				fieldXml = fieldXmlArray[0];
			}
			// JSON processors run even when the node has no text of its own, as for
			// immediateEffects elements that hold only children.
			var jsonResult = jsonProcessor.apply(fieldValue, fieldXml).stream()
					.map(processedString -> LocalizableString.of(processedString, fieldDescription))
					.toList();
			result.addAll(jsonResult);
			processorFlag = true;
		}

		// Blank or missing text skips the text processors and returns whatever the JSON processor
		// gathered.
		if (fieldText != null && !fieldText.isBlank()) {
			// The raw node text passes through loadXmlString first, and the processors and the
			// fallback all receive the loaded form.
			String localizableString = StringUtils.loadXmlString(fieldText);

			Function<String, List<String>> processor = processorMap.get(processorKey);
			if (processor == null) {
				processor = processorMap.get(fieldKey);
			}
			if (processor != null) {
				var processorResult = processor.apply(localizableString).stream()
						.map(processedString -> LocalizableString.of(processedString, fieldDescription))
						.toList();
				result.addAll(processorResult);
				processorFlag = true;
			}

			Function<String, List<LocalizableString>> processorExtra = processorExtraMap.get(processorKey);
			if (processorExtra == null) {
				processorExtra = processorExtraMap.get(fieldKey);
			}
			if (processorExtra != null) {
				var extraResult = processorExtra.apply(localizableString);
				result.addAll(extraResult);
				processorFlag = true;
			}

			// Once any processor has run, the raw text is not added separately; processors that
			// want it, such as processorWithDynamicReplacer, put it in their own list.
			if (processorFlag) {
				return result;
			}

			return List.of(LocalizableString.of(localizableString, fieldDescription));
		}
		return result;
	}
	/**
	 * Walks the fields of one object in document order: each field is first descended into if the
	 * type allows it, then read as text if the type lists it, so strings found deeper inside a
	 * field are counted before the field's own text.
	 */
	public void processObject(String typeKey, ObjectNode node, Object xml) throws JsonProcessingException {
		boolean isParseType = true;
		boolean isTextType = false;
		Set<String> parseFieldSet = null;
		Set<String> textFieldSet = null;
		// A null type key occurs only at the wrapper, where every field is descended into and none
		// is read as text.
		if (typeKey != null) {
			isParseType = parseFieldMap.containsKey(typeKey);
			isTextType = textFieldMap.containsKey(typeKey);
			parseFieldSet = parseFieldMap.get(typeKey);
			textFieldSet = textFieldMap.get(typeKey);
		}
		boolean usageStart = usageCounter < 0 && isTextType;
		if (usageStart) {
			usageCounter = 0;
		}

		Iterator<Entry<String, JsonNode>> fieldIterator = node.fields();
		while (fieldIterator.hasNext()) {
			Entry<String, JsonNode> field = fieldIterator.next();
			String fieldKey = field.getKey();
			JsonNode fieldValue = field.getValue();
			// The typed counterpart is resolved before the ignore check and is handed both to the
			// recursion and to the text extraction.
			Object fieldXml = accessXml(fieldKey, xml);

			if (ignoreFieldSet.contains(fieldKey)) {
				continue;
			}

			if (isParseType) {
				// A null set from parseFieldMap allows every child field.
				if (parseFieldSet == null || parseFieldSet.contains(fieldKey)) {
					if (!parseFieldMap.containsKey(fieldKey) && !textFieldMap.containsKey(fieldKey)) {
						NOT_IMPLEMENTED_YET();
					}
					// The name is pushed only around the recursion, so the text fields of this
					// object are recorded with the path to the object, without the field itself.
					fieldPath.add(fieldKey);
					processNode(fieldKey, fieldValue, fieldXml);
					fieldPath.remove(fieldPath.size() - 1);
				}
			}


			if (textFieldSet != null && textFieldSet.contains(fieldKey)) {

				List<LocalizableString> localizableValues = getLocalizableStrings(typeKey, fieldKey, fieldValue, fieldXml);
				if (localizableValues == null) {
					continue;
				}

				for (var localizableValue : localizableValues) {
					// Prints the location and each string to standard output as it is registered.
					System.out.println(packageString + " / " + fieldPath + " / " + fieldKey + ":");
					System.out.println("  " + localizableValue.string);
					// The unit scope is the type key with an xml. prefix, such as xml.item, and is
					// passed for both scope arguments.
					String localizationUnitScope = "xml." + typeKey;
					var description = StringUtils.normalizeMultiline(localizableValue.description, 100, 75);
					var usage = new LocalizationUsage(packageString, String.join(":", fieldPath), typeKey, usageCounter, fieldKey, localizationUnitScope, localizationUnitScope, description);

					// Every bundle receives the same key, value, description and usage, so a
					// string found once is registered in each bundle.
					LocalizationBundleBank.instance.items.values().forEach(bundle -> bundle.updateKey(localizableValue.string, localizableValue.value, description, usage));

					// The counter advances once per string, so two strings from one field, such as
					// a text and one of its dynamic value parameters, get consecutive ordinals.
					usageCounter++;
				}
			}
		}

		// Only the level that opened the counter resets it, so the count keeps running across
		// sibling objects inside the same outer level.
		if (usageStart) {
			usageCounter = -1;
		}

	}

	/**
	 * Walks array elements with the same type key, pairing each element with the typed element at
	 * the same index, or with null when there is no typed array. An array of a text-bearing type
	 * opens the usage counter itself, so all its elements share one running count.
	 */
	public void processArray(String typeKey, ArrayNode node, Object xml) throws JsonProcessingException {
		boolean usageStart = usageCounter < 0 && typeKey != null
				&& textFieldMap.containsKey(typeKey);
		if (usageStart) {
			usageCounter = 0;
		}

		var xmlArray = (Object[]) xml;
		if (xmlArray != null && node.size() != xmlArray.length) {
			NOT_IMPLEMENTED_YET();
		}

		for (int i = 0; i < node.size(); i++) {
			JsonNode nodeValue = node.get(i);
			Object xmlValue = null;
			if (xmlArray != null) {
				xmlValue = xmlArray[i];
			}
			this.processNode(typeKey, nodeValue, xmlValue);
		}

		if (usageStart) {
			usageCounter = -1;
		}
	}
}
