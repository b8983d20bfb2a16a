/*
 * Builds static HTML wiki pages for status effects: one detail page for each named definition in
 * StatusEffectBank, one for each of a fixed list of wound classes, and a single categorized index
 * page, all rendered through FreeMarker templates via CreateWikiUtil. generateStatusEffectsPages
 * drives the run. Detail pages come first, then index entries for listable definitions, then wound
 * entries and pages. Finally the index collapses entries that share a name and groups them into
 * categories. Data moves between steps as string-keyed maps that the templates read, and icon,
 * tooltip and XML files are written as side effects along the way. Tooltip rendering reads the
 * player and statusEffectsService from GameContextService.serviceLocator, so that context must be
 * set up before the run. The static generatedKeys set is the only state kept across calls.
 */
package wiki;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.data.StatDisplayType;
import dot.data.StatModifier;
import dot.data.StatusEffect;
import dot.data.StatusEffectDefinition;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.data.statuseffects.StatusEffectBank;
import dot.data.statuseffects.TurnActiveStatusEffect;
import dot.data.statuseffects.wounds.BleedActiveStatusEffect;
import dot.data.statuseffects.wounds.BlightActiveStatusEffect;
import dot.data.statuseffects.wounds.BurnActiveStatusEffect;
import dot.data.statuseffects.wounds.CrippleActiveStatusEffect;
import dot.data.statuseffects.wounds.DecayActiveStatusEffect;
import dot.data.statuseffects.wounds.FrostbiteActiveStatusEffect;
import dot.data.statuseffects.wounds.InsanityActiveStatusEffect;
import dot.data.statuseffects.wounds.PoisonActiveStatusEffect;
import dot.data.statuseffects.wounds.SevereBleedActiveStatusEffect;
import dot.data.statuseffects.wounds.SunscorchActiveStatusEffect;
import dot.engine.component.Entity;
import dot.gui.statuseffects.StatusEffectTooltip;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.loading.xml.items.StatusEffectXml;
import dot.loading.xml.items.StatusEffectsXml;

import freemarker.template.Configuration;
import freemarker.template.Template;

import dalrovel.StringUtils;
import dalrovel.graphics.GraphicsUtility;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Generates wiki pages for status effects.
 * Creates an index page and individual detail pages for each status effect.
 */
public class CreateWikiStatusEffects {

	/**
	 * Collects, in insertion order and without duplicates, the key of each definition whose detail
	 * page call returned and of each wound whose entry and page were both built; being static, it
	 * keeps growing across repeated runs in one process.
	 */
	private static final LinkedHashSet<String> generatedKeys = new LinkedHashSet<>();
	
	/**
	 * Every named, non-null definition gets a detail page, even a hidden one. Only listable ones
	 * get an index entry, and with it an index icon and a tooltip image. The index page is built
	 * last so that it can see the wound entries as well.
	 */
	public static void generateStatusEffectsPages(Configuration cfg) {
		// Collect status effects
		List<StatusEffectDefinition> allEffects = StatusEffectBank.instance.items.values().stream()
			.filter(e -> e != null)
			.filter(e -> StringUtils.stringExists(e.name))
			.collect(Collectors.toList());
		
		// Both lists receive the very same entry map objects for listable definitions. Only
		// allIndexEntries also receives the wound entries, and that list is the one handed to
		// generateIndexPage.
		List<Map<String, Object>> indexEntries = new ArrayList<>();
		List<Map<String, Object>> allIndexEntries = new ArrayList<>();
		
		// Generate individual pages for ALL status effects (but only list non-hidden ones)
		for (StatusEffectDefinition effect : allEffects) {
			// The full list is passed so the page can link to other definitions that share this
			// one's display name.
			generateStatusEffectDetailPage(cfg, effect, allEffects);
			CreateWikiStatusEffects.generatedKeys.add(effect.key);
			
			// A hidden or wikihide-tagged effect still has the detail page written just above, so
			// it is reachable by its URL, but it gets no index entry and no tooltip image.
			if (isListable(effect)) {
				Map<String, Object> entry = createIndexEntry(effect);
				indexEntries.add(entry);
				allIndexEntries.add(entry);  // Also add to unfiltered list for generateIndexPage classification
			}
		}
		
		// Add wound status effects to the unfiltered list for classification
		addWoundStatusEffects(cfg, allIndexEntries);
		
		// Sorting uses lowercased names, so "apple" and "Banana" order as a, b regardless of case.
		indexEntries.sort(Comparator.comparing((Map<String, Object> e) -> ((String)e.get("name")).toLowerCase()));
		allIndexEntries.sort(Comparator.comparing((Map<String, Object> e) -> ((String)e.get("name")).toLowerCase()));
		
		// Generate index page with duplicates filtered out and categorized
		generateIndexPage(cfg, allIndexEntries);
	}
	
	/**
	 * Wounds are not read from StatusEffectBank; each listed class is instantiated reflectively
	 * and always indexed, with no isListable check. A failure for one class is logged and skipped,
	 * and the loop goes on with the next class.
	 */
	private static void addWoundStatusEffects(Configuration cfg, List<Map<String, Object>> allIndexEntries) {
		// List of all wound status effect classes
		List<Class<? extends ActiveStatusEffect>> woundClasses = Arrays.asList(
			BleedActiveStatusEffect.class,
			BlightActiveStatusEffect.class,
			BurnActiveStatusEffect.class,
			CrippleActiveStatusEffect.class,
			DecayActiveStatusEffect.class,
			FrostbiteActiveStatusEffect.class,
			InsanityActiveStatusEffect.class,
			PoisonActiveStatusEffect.class,
			SevereBleedActiveStatusEffect.class,
			SunscorchActiveStatusEffect.class
		);
		
		for (Class<? extends ActiveStatusEffect> woundClass : woundClasses) {
			try {
				// Needs a no-argument constructor. Without one, getDeclaredConstructor throws
				// NoSuchMethodException, which the catch below turns into a logged skip.
				ActiveStatusEffect woundEffect = woundClass.getDeclaredConstructor().newInstance();
				
				// Create an index entry for the unfiltered list (used for classification)
				Map<String, Object> entry = createWoundIndexEntry(woundEffect);
				// The entry is added before the detail page is built, so if page generation
				// throws, the index still lists the wound but its key is not recorded in
				// generatedKeys.
				allIndexEntries.add(entry);
				
				// Generate detail page for the wound status effect
				generateWoundDetailPage(cfg, woundEffect);
				CreateWikiStatusEffects.generatedKeys.add(woundEffect.key);
			}
			catch (Exception e) {
				System.err.println("Failed to create wound status effect: " + woundClass.getSimpleName());
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds the same map shape as createIndexEntry, but with the type fixed to the capitalized
	 * word "wound". categorizeStatusEffects compares that type case-insensitively against "Wound",
	 * which routes every wound into the Wounds category.
	 */
	private static Map<String, Object> createWoundIndexEntry(ActiveStatusEffect effect) {
		Map<String, Object> entry = new HashMap<>();
		entry.put("key", effect.key);
		entry.put("name", effect.name);
		entry.put("type", StringUtils.capitalizeString("wound"));
		entry.put("description", processDescription(effect.description));
		// Relative to statuseffects/index.html, "key/" resolves to the folder where the detail
		// page writes statuseffects/key/index.html.
		entry.put("url", effect.key + "/");
		
		// Add icon and tooltip
		CreateWikiStatusEffects.addIcon(effect, entry, "statuseffects/images");
		boolean tooltipGenerated = CreateWikiStatusEffects.saveWoundTooltip(effect);
		entry.put("hasTooltip", tooltipGenerated);
		
		return entry;
	}
	
	/**
	 * Mirrors generateStatusEffectDetailPage for wound instances, but leaves out action text,
	 * turns, alternatives and the XML viewer, and always supplies an empty tag list.
	 */
	private static void generateWoundDetailPage(Configuration cfg, ActiveStatusEffect effect) {
		Map<String, Object> dataModel = new HashMap<>();
		// Detail pages sit one folder deeper than the index page, hence one more "../" here than
		// the index's "../../".
		dataModel.put("wikiRoot", "../../../");
		dataModel.put("currentPage", "statuseffects");
		dataModel.put("currentPageParent", "statuseffects");
		dataModel.put("currentPageTitle", effect.name);
		dataModel.put("pageTitle", effect.name + " - Status Effects - The Doors of Trithius");
		
		// Build breadcrumbs
		List<Map<String, Object>> breadcrumbs = new ArrayList<>();
		
		Map<String, Object> home = new HashMap<>();
		home.put("title", "Home");
		// From statuseffects/key/ the Home link goes up two folders, while the index page itself
		// needs only one.
		home.put("url", "../../");
		breadcrumbs.add(home);
		
		Map<String, Object> statusEffectsIndex = new HashMap<>();
		statusEffectsIndex.put("title", "Status Effects");
		statusEffectsIndex.put("url", "../");
		breadcrumbs.add(statusEffectsIndex);
		
		Map<String, Object> self = new HashMap<>();
		self.put("title", effect.name);
		// An empty URL marks the breadcrumb for the page being viewed.
		self.put("url", "");
		breadcrumbs.add(self);
		dataModel.put("breadcrumbs", breadcrumbs);
		
		// Build status effect data
		Map<String, Object> effectData = new HashMap<>();
		effectData.put("key", effect.key);
		effectData.put("name", effect.name);
		effectData.put("type", StringUtils.capitalizeString("wound"));
		effectData.put("description", processDescription(effect.description));
		CreateWikiStatusEffects.addIcon(effect, effectData, "statuseffects/" + effect.key + "/images");
		effectData.put("allowMany", effect.allowMany);
		
		// Add modifiers
		List<Map<String, Object>> modifiers = CreateWikiStatusEffects.buildModifiers(effect);
		// The modifiers key is left out entirely when there are none, so the template sees it as
		// absent rather than as an empty list.
		if (!modifiers.isEmpty()) {
			effectData.put("modifiers", modifiers);
		}
		
		// Wounds don't have tags
		effectData.put("tags", new ArrayList<>());
		
		// Wounds don't have XML serialization
		effectData.put("hasXml", false);
		
		// The template reads every effect field under this one statusEffect map.
		dataModel.put("statusEffect", effectData);
		
		// Process template and write HTML
		CreateWikiUtil.processTemplate(cfg, "status_effect_detail.ftl", 
			"statuseffects/" + effect.key + "/index.html", dataModel);
	}
	
	/**
	 * Renders the wound's tooltip at position (0, 0) for the global player and saves it as
	 * "<key>_tooltip" in the shared images folder. It returns false when the image is null or on
	 * any exception, so a bad tooltip costs only that image, not the run.
	 */
	private static boolean saveWoundTooltip(ActiveStatusEffect effect) {
		try {
			GameContextService service = GameContextService.serviceLocator;
			Entity player = service.player;
			
			StatusEffectTooltip tooltip = new StatusEffectTooltip(0, 0, service, player, effect, null);
			// refresh renders the tooltip and must come before reading tooltip.image.
			tooltip.refresh();
			
			BufferedImage tooltipImage = tooltip.image;
			if (tooltipImage == null) {
				System.err.println("Tooltip image is null for wound: " + effect.key);
				return false;
			}
			
			CreateWikiUtil.writeImage("statuseffects/images", tooltipImage, effect.key + "_tooltip");
			return true;
		}
		catch (Exception e) {
			System.err.println("Failed to generate tooltip for wound status effect: " + effect.key + " - " + e.getMessage());
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * An effect is listable unless it is flagged hidden or carries the "wikihide" tag; either
	 * condition alone excludes it.
	 */
	private static boolean isListable(StatusEffectDefinition effect) {
		// Exclude hidden status effects
		if (effect.isHidden) {
			return false;
		}
		
		// Exclude status effects tagged with "wikihide"
		if (effect.hasTag("wikihide")) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Writes statuseffects/index.html after first collapsing same-named entries and then grouping
	 * the survivors into categories.
	 */
	private static void generateIndexPage(Configuration cfg, List<Map<String, Object>> indexEntries) {
		Map<String, Object> dataModel = new HashMap<>();
		dataModel.put("wikiRoot", "../../");
		dataModel.put("currentPage", "statuseffects");
		dataModel.put("currentPageParent", "statuseffects");
		dataModel.put("currentPageTitle", "Status Effects");
		dataModel.put("pageTitle", "Status Effects - The Doors of Trithius");
		
		// Build breadcrumbs
		List<Map<String, Object>> breadcrumbs = new ArrayList<>();
		
		Map<String, Object> home = new HashMap<>();
		home.put("title", "Home");
		// The index page is one folder shallower than detail pages, so Home is a single level up.
		home.put("url", "../");
		breadcrumbs.add(home);
		
		Map<String, Object> self = new HashMap<>();
		self.put("title", "Status Effects");
		self.put("url", "");
		breadcrumbs.add(self);
		dataModel.put("breadcrumbs", breadcrumbs);
		
		// Filter out duplicates and sort
		List<Map<String, Object>> filteredEntries = CreateWikiStatusEffects.filterDuplicates(indexEntries);
		
		// Categorize status effects
		List<Map<String, Object>> categories = CreateWikiStatusEffects.categorizeStatusEffects(filteredEntries);
		
		// The template receives only the category list; each category holds its own sorted items.
		dataModel.put("statusEffectCategories", categories);
		
		// Process template and write HTML
		CreateWikiUtil.processTemplate(cfg, "status_effects_index.ftl", 
			"statuseffects/index.html", dataModel);
	}
	
	/**
	 * Keeps one entry per exact display name. Entries are first ordered by lowercased key, so a
	 * key that is a prefix of another comes first. For example, "frostbite" and "frostbite2", both
	 * named "Frostbite", keep "frostbite". Name matching is case-sensitive, so "Frostbite" and
	 * "frostbite" would both survive. A wound and a definition with the same name compete in the
	 * same way.
	 */
	private static List<Map<String, Object>> filterDuplicates(List<Map<String, Object>> indexEntries) {
		Set<String> seenNames = new HashSet<>();
		List<Map<String, Object>> filtered = new ArrayList<>();
		
		// Sort by key so shorter keys (e.g., "frostbite") come before longer ones (e.g., "frostbite2")
		List<Map<String, Object>> sortedEntries = new ArrayList<>(indexEntries);
		// A copy is sorted so the caller's list order is left untouched.
		sortedEntries.sort(Comparator.comparing((Map<String, Object> e) -> ((String)e.get("key")).toLowerCase()));
		
		for (Map<String, Object> entry : sortedEntries) {
			String name = (String)entry.get("name");
			
			// Keep only the first occurrence of each name (which will be the shorter key)
			if (!seenNames.contains(name)) {
				seenNames.add(name);
				filtered.add(entry);
			}
		}
		
		// Sort alphabetically
		filtered.sort(Comparator.comparing((Map<String, Object> e) -> ((String)e.get("name")).toLowerCase()));
		
		// The result is in lowercased name order, ready for categorization.
		return filtered;
	}
	
	/**
	 * The first matching rule wins: wound type, then the enchantment keys, trap keys, common rules
	 * and curse type, and anything left becomes an ability. For example, a curse-typed
	 * "slowed_long" lands in Common, because the slowed prefix is checked before the curse type.
	 * Key sets match exactly, while the staggered and slowed rules match by prefix.
	 */
	private static List<Map<String, Object>> categorizeStatusEffects(List<Map<String, Object>> indexEntries) {
		// Define which status effects belong to which category
		Set<String> trapsKeys = Set.of("hexed", "burned_ground", "teleportation_sickness", "sapped");
		Set<String> commonKeys = Set.of("status_stunned", "friendly", "stealth_flee");
		Set<String> enchantmentKeys = Set.of("grit_enchantment", "trusted_movement_enchantment", 
		                                      "giant_slaying_enchantment", "giant_slayer");
		
		// Categorize each entry
		List<Map<String, Object>> traps = new ArrayList<>();
		List<Map<String, Object>> common = new ArrayList<>();
		List<Map<String, Object>> curses = new ArrayList<>();
		List<Map<String, Object>> wounds = new ArrayList<>();
		List<Map<String, Object>> enchantments = new ArrayList<>();
		List<Map<String, Object>> abilities = new ArrayList<>();
		
		for (Map<String, Object> entry : indexEntries) {
			String key = (String)entry.get("key");
			String name = (String)entry.get("name");
			String type = (String)entry.get("type");
			
			// Check if it's a wound
			if ("Wound".equalsIgnoreCase(type)) {
				wounds.add(entry);
				continue;
			}
			
			// Check against predefined sets and special cases
			if (enchantmentKeys.contains(key)) {
				enchantments.add(entry);
			}
			else if (trapsKeys.contains(key)) {
				traps.add(entry);
			}
			else if (commonKeys.contains(key) || key.startsWith("staggered") || key.startsWith("slowed") ||
			         "At Peace".equalsIgnoreCase(name)) {
				common.add(entry);
			}
			else if ("curse".equalsIgnoreCase(type)) {
				curses.add(entry);
			}
			else {
				// Default to abilities for all other status effects
				abilities.add(entry);
			}
		}
		
		// Sort each category alphabetically
		traps.sort(Comparator.comparing((Map<String, Object> e) -> ((String)e.get("name")).toLowerCase()));
		// Each category is ordered by lowercased name, the same ordering used for the index
		// entries elsewhere.
		common.sort(Comparator.comparing((Map<String, Object> e) -> ((String)e.get("name")).toLowerCase()));
		curses.sort(Comparator.comparing((Map<String, Object> e) -> ((String)e.get("name")).toLowerCase()));
		wounds.sort(Comparator.comparing((Map<String, Object> e) -> ((String)e.get("name")).toLowerCase()));
		enchantments.sort(Comparator.comparing((Map<String, Object> e) -> ((String)e.get("name")).toLowerCase()));
		abilities.sort(Comparator.comparing((Map<String, Object> e) -> ((String)e.get("name")).toLowerCase()));
		
		// Build final list of categories
		List<Map<String, Object>> categories = new ArrayList<>();
		
		// Categories are appended in the fixed order Wounds, Common, Enchantments, Traps, Curses,
		// Abilities, and any empty one is skipped so the page shows no empty heading.
		if (!wounds.isEmpty()) {
			Map<String, Object> woundsCategory = new HashMap<>();
			woundsCategory.put("key", "wounds");
			woundsCategory.put("name", "Wounds");
			woundsCategory.put("items", wounds);
			categories.add(woundsCategory);
		}
		
		if (!common.isEmpty()) {
			Map<String, Object> commonCategory = new HashMap<>();
			commonCategory.put("key", "common");
			commonCategory.put("name", "Common");
			commonCategory.put("items", common);
			categories.add(commonCategory);
		}
		
		if (!enchantments.isEmpty()) {
			Map<String, Object> enchantmentsCategory = new HashMap<>();
			enchantmentsCategory.put("key", "enchantments");
			enchantmentsCategory.put("name", "Enchantments");
			enchantmentsCategory.put("items", enchantments);
			categories.add(enchantmentsCategory);
		}
		
		if (!traps.isEmpty()) {
			Map<String, Object> trapsCategory = new HashMap<>();
			trapsCategory.put("key", "traps");
			trapsCategory.put("name", "Traps");
			trapsCategory.put("items", traps);
			categories.add(trapsCategory);
		}
		
		if (!curses.isEmpty()) {
			Map<String, Object> cursesCategory = new HashMap<>();
			cursesCategory.put("key", "curses");
			cursesCategory.put("name", "Curses");
			cursesCategory.put("items", curses);
			categories.add(cursesCategory);
		}
		
		if (!abilities.isEmpty()) {
			Map<String, Object> abilitiesCategory = new HashMap<>();
			abilitiesCategory.put("key", "abilities");
			abilitiesCategory.put("name", "Abilities");
			abilitiesCategory.put("items", abilities);
			categories.add(abilitiesCategory);
		}
		
		return categories;
	}
	
	/**
	 * Builds the map used for one index row and, as side effects, writes the index-sized icon and
	 * renders the tooltip image; hasTooltip tells the template whether "<key>_tooltip" exists.
	 */
	private static Map<String, Object> createIndexEntry(StatusEffectDefinition effect) {
		Map<String, Object> entry = new HashMap<>();
		entry.put("key", effect.key);
		entry.put("name", effect.name);
		entry.put("type", StringUtils.capitalizeString(effect.type));
		entry.put("description", processDescription(effect.description));
		// This URL is relative to the index page and points at the effect's detail folder.
		entry.put("url", effect.key + "/");
		
		// Add icon
		CreateWikiStatusEffects.addIcon(effect, entry, "statuseffects/images");
		
		// Generate tooltip using the real tooltip system
		boolean tooltipGenerated = CreateWikiStatusEffects.saveStatusEffectTooltip(effect);
		entry.put("hasTooltip", tooltipGenerated);
		
		return entry;
	}
	
	/**
	 * Fills the detail template for one definition. The returned flag reports whether the XML
	 * viewer was produced, and that viewer is written before the page itself.
	 */
	private static boolean generateStatusEffectDetailPage(Configuration cfg, StatusEffectDefinition effect,
	                                                       List<StatusEffectDefinition> allEffects) {
		Map<String, Object> dataModel = new HashMap<>();
		dataModel.put("wikiRoot", "../../../");
		dataModel.put("currentPage", "statuseffects");
		dataModel.put("currentPageParent", "statuseffects");
		dataModel.put("currentPageTitle", effect.name);
		dataModel.put("pageTitle", effect.name + " - Status Effects - The Doors of Trithius");
		
		// Build breadcrumbs
		List<Map<String, Object>> breadcrumbs = new ArrayList<>();
		
		Map<String, Object> home = new HashMap<>();
		home.put("title", "Home");
		home.put("url", "../../");
		breadcrumbs.add(home);
		
		Map<String, Object> statusEffectsIndex = new HashMap<>();
		statusEffectsIndex.put("title", "Status Effects");
		statusEffectsIndex.put("url", "../");
		breadcrumbs.add(statusEffectsIndex);
		
		Map<String, Object> self = new HashMap<>();
		self.put("title", effect.name);
		self.put("url", "");
		breadcrumbs.add(self);
		dataModel.put("breadcrumbs", breadcrumbs);
		
		// Build status effect data
		Map<String, Object> effectData = new HashMap<>();
		effectData.put("key", effect.key);
		effectData.put("name", effect.name);
		effectData.put("type", StringUtils.capitalizeString(effect.type));
		effectData.put("description", processDescription(effect.description));
		// Each detail page gets its own images folder, separate from the shared index images.
		CreateWikiStatusEffects.addIcon(effect, effectData, "statuseffects/" + effect.key + "/images");
		
		// Add action text if present
		if (StringUtils.stringExists(effect.actionText)) {
			// Action text goes through the same description processing as the main description.
			effectData.put("actionText", processDescription(effect.actionText));
		}
		
		// Add turns if present
		if (effect.hasTurns && effect.turns > 0) {
			effectData.put("turns", effect.turns);
		}
		
		effectData.put("allowMany", effect.allowMany);
		
		// Add modifiers
		List<Map<String, Object>> modifiers = CreateWikiStatusEffects.buildModifiers(effect);
		if (!modifiers.isEmpty()) {
			effectData.put("modifiers", modifiers);
		}
		
		// Add tags
		if (effect.tags != null && !effect.tags.isEmpty()) {
			// The tags are copied into a fresh list before being handed to the template.
			effectData.put("tags", new ArrayList<>(effect.tags));
		}
		
		// Find alternatives (same name, different key)
		List<Map<String, Object>> alternatives = CreateWikiStatusEffects.findAlternatives(effect, allEffects);
		if (!alternatives.isEmpty()) {
			effectData.put("alternatives", alternatives);
		}
		
		// Serialize XML
		boolean hasXml = CreateWikiStatusEffects.serializeStatusEffectXml(effect.key);
		effectData.put("hasXml", hasXml);
		
		dataModel.put("statusEffect", effectData);
		
		// Process template and write HTML
		CreateWikiUtil.processTemplate(cfg, "status_effect_detail.ftl", 
			"statuseffects/" + effect.key + "/index.html", dataModel);
		
		return hasXml;
	}
	
	/**
	 * Collects the other definitions whose display name exactly equals this one's, skipping the
	 * effect's own key and any that are not listable, sorted by lowercased key. A hidden effect's
	 * page can therefore still link to its visible namesakes, but never the reverse.
	 */
	private static List<Map<String, Object>> findAlternatives(StatusEffectDefinition effect,
	                                                           List<StatusEffectDefinition> allEffects) {
		List<Map<String, Object>> alternatives = new ArrayList<>();
		
		// Find other status effects with the same name but different keys
		for (StatusEffectDefinition otherEffect : allEffects) {
			// Skip self
			if (otherEffect.key.equals(effect.key)) {
				continue;
			}
			
			// Check if names match
			if (otherEffect.name.equals(effect.name)) {
				// Only include listable alternatives
				if (isListable(otherEffect)) {
					Map<String, Object> alt = new HashMap<>();
					alt.put("key", otherEffect.key);
					alt.put("name", otherEffect.name);
					// The link goes up one level from this effect's folder into the sibling
					// effect's folder.
					alt.put("url", "../" + otherEffect.key + "/");
					alternatives.add(alt);
				}
			}
		}
		
		// Sort alphabetically by key
		alternatives.sort(Comparator.comparing((Map<String, Object> a) -> ((String)a.get("key")).toLowerCase()));
		
		return alternatives;
	}
	
	/**
	 * Turns each modifier with a non-null type into an amount string and a description, and skips
	 * modifiers whose type is null. The amount is formatted by the stat's display type and gets a
	 * "+" prefix when positive and not formatted to an empty string; if the format gives "5" for
	 * 5.0, the page shows "+5". Zero and negative amounts get no prefix.
	 */
	private static List<Map<String, Object>> buildModifiers(StatusEffectDefinition effect) {
		List<Map<String, Object>> modifiers = new ArrayList<>();
		
		if (effect.modifiers == null) {
			return modifiers;
		}
		
		// Process each modifier
		for (StatModifier modifier : effect.modifiers) {
			if (modifier.type != null) {
				double amount = modifier.amount;
				String amountStr = StatDisplayType.format(modifier.type.displayType, amount);
				if (amount > 0 && !amountStr.isEmpty()) {
					amountStr = "+" + amountStr;
				}
				
				// Use statusDescription if available, otherwise use regular description
				String description = modifier.type.statusDescription != null ? 
					modifier.type.statusDescription : modifier.type.description;
				
				Map<String, Object> modifierMap = new HashMap<>();
				modifierMap.put("amount", amountStr);
				modifierMap.put("description", description);
				modifiers.add(modifierMap);
			}
		}
		
		return modifiers;
	}
	
	/**
	 * Same logic as the definition overload, applied to an instantiated effect such as a wound.
	 */
	private static List<Map<String, Object>> buildModifiers(ActiveStatusEffect effect) {
		List<Map<String, Object>> modifiers = new ArrayList<>();
		
		if (effect.modifiers == null) {
			return modifiers;
		}
		
		// Process each modifier
		for (StatModifier modifier : effect.modifiers) {
			if (modifier.type != null) {
				double amount = modifier.amount;
				String amountStr = StatDisplayType.format(modifier.type.displayType, amount);
				if (amount > 0 && !amountStr.isEmpty()) {
					amountStr = "+" + amountStr;
				}
				
				// Use statusDescription if available, otherwise use regular description
				String description = modifier.type.statusDescription != null ? 
					modifier.type.statusDescription : modifier.type.description;
				
				Map<String, Object> modifierMap = new HashMap<>();
				modifierMap.put("amount", amountStr);
				modifierMap.put("description", description);
				modifiers.add(modifierMap);
			}
		}
		
		return modifiers;
	}
	
	/**
	 * Sets hasIcon to false when the icon name is missing or ImageBank has no image for it.
	 * Otherwise it writes the icon doubled in size, e.g. 16x16 to 32x32, under the effect's key in
	 * the given folder, and sets iconKey so the template can name the file.
	 */
	private static void addIcon(StatusEffectDefinition effect, Map<String, Object> target, String imagePath) {
		if (!StringUtils.stringExists(effect.icon)) {
			target.put("hasIcon", false);
			return;
		}
		
		BufferedImage image = ImageBank.instance.getImageSafe(effect.icon);
		if (image == null) {
			target.put("hasIcon", false);
			return;
		}
		
		// Scale up pixel art icons 2x using nearest neighbor interpolation
		image = GraphicsUtility.scaleImageNearestNeighbor(image, image.getWidth() * 2, image.getHeight() * 2);
		
		// Write image to output
		CreateWikiUtil.writeImage(imagePath, image, effect.key);
		target.put("hasIcon", true);
		target.put("iconKey", effect.key);
	}
	
	/**
	 * Identical to the definition overload, for StatusEffect instances.
	 */
	private static void addIcon(StatusEffect effect, Map<String, Object> target, String imagePath) {
		if (!StringUtils.stringExists(effect.icon)) {
			target.put("hasIcon", false);
			return;
		}
		
		BufferedImage image = ImageBank.instance.getImageSafe(effect.icon);
		if (image == null) {
			target.put("hasIcon", false);
			return;
		}
		
		// Scale up pixel art icons 2x using nearest neighbor interpolation
		image = GraphicsUtility.scaleImageNearestNeighbor(image, image.getWidth() * 2, image.getHeight() * 2);
		
		// Write image to output
		CreateWikiUtil.writeImage(imagePath, image, effect.key);
		target.put("hasIcon", true);
		target.put("iconKey", effect.key);
	}

	/**
	 * Identical to the other overloads, for instantiated effects such as wounds.
	 */
	private static void addIcon(ActiveStatusEffect effect, Map<String, Object> target, String imagePath) {
		if (!StringUtils.stringExists(effect.icon)) {
			target.put("hasIcon", false);
			return;
		}
		
		BufferedImage image = ImageBank.instance.getImageSafe(effect.icon);
		if (image == null) {
			target.put("hasIcon", false);
			return;
		}
		
		// Scale up pixel art icons 2x using nearest neighbor interpolation
		image = GraphicsUtility.scaleImageNearestNeighbor(image, image.getWidth() * 2, image.getHeight() * 2);
		
		// Write image to output
		CreateWikiUtil.writeImage(imagePath, image, effect.key);
		target.put("hasIcon", true);
		target.put("iconKey", effect.key);
	}
	
	/**
	 * Every description and action text on these pages goes through this one helper, which uses
	 * the no-highlight processing.
	 */
	private static String processDescription(String description) {
		return CreateWikiUtil.processAbilityDescriptionNoHighlight(description);
	}
	
	/**
	 * Serialize a status effect to an XML file and generate an HTML viewer page.
	 * Returns true if XML file was created.
	 */
	private static boolean serializeStatusEffectXml(String key) {
		// Writes the cached XML for the key and a viewer page for it. The XML is wrapped in a
		// one-element StatusEffectsXml so the file has the same structure as a multi-effect file.
		// With no cached XML it returns false and writes nothing; any exception is logged and also
		// yields false.
		try {
			StatusEffectXml statusEffectXml = CreateWikiUtil.findCachedXml(key, StatusEffectXml.class);
			
			if (statusEffectXml == null) {
				return false;
			}
			
			String basePath = CreateWikiUtil.getBaseOutputPath();
			String outputPath = basePath + File.separator + "statuseffects" + File.separator + key;
			// The layout is <base>/statuseffects/<key>/xml/, one folder below the detail page.
			File xmlDir = new File(outputPath + File.separator + "xml");
			
			// Create directory if it doesn't exist
			if (!xmlDir.exists()) {
				// mkdirs also creates the statuseffects/<key> parent folders, since this runs
				// before the detail page is written.
				xmlDir.mkdirs();
			}
			
			// Write as StatusEffectsXml wrapper (single status effect)
			File outputFile = new File(xmlDir + File.separator + key + ".xml");
			
			// Create a wrapper to match the expected structure for deserialization
			StatusEffectsXml wrapper = new StatusEffectsXml();
			wrapper.statusEffects = new StatusEffectXml[] { statusEffectXml };
			
			StringUtils.writeXml(outputFile.getAbsolutePath(), wrapper);
			
			// Read the XML file back
			String xmlContent = Files.readString(outputFile.toPath());
			
			// Add links to status effect keys
			xmlContent = CreateWikiStatusEffects.addStatusEffectLinks(xmlContent);
			
			// Generate HTML viewer page
			Map<String, Object> dataModel = new HashMap<>();
			// The status effect key is passed to the viewer under the name abilityKey.
			dataModel.put("abilityKey", key);
			dataModel.put("xmlContent", xmlContent);
			// The viewer sits four folders below the wiki root, one deeper than the detail page.
			dataModel.put("wikiRoot", "../../../../");
			
			// A separate configuration loads templates from src/wiki/templates, a path taken
			// relative to the process's working directory.
			Configuration cfg = new Configuration(Configuration.VERSION_2_3_32);
			cfg.setDirectoryForTemplateLoading(new File("src/wiki/templates"));
			Template template = cfg.getTemplate("xml_viewer.ftl");
			
			File htmlFile = new File(xmlDir + File.separator + "index.html");
			// try-with-resources closes the file even if template processing throws; the exception
			// then reaches the catch below and the method returns false.
			try (FileWriter writer = new FileWriter(htmlFile)) {
				template.process(dataModel, writer);
			}
			
			return true;
		} catch (Exception e) {
			System.err.println("Failed to serialize XML for status effect: " + key);
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Generates a tooltip for a status effect using the real tooltip system.
	 * Returns true if tooltip was generated, false otherwise.
	 */
	private static boolean saveStatusEffectTooltip(StatusEffectDefinition effect) {
		try {
			// Get context and player
			GameContextService service = GameContextService.serviceLocator;
			Entity player = service.player;
			
			// Convert the definition to a TurnActiveStatusEffect
			StatusEffectsService statusEffectsService = service.statusEffectsService;
			StatusEffect copyOf = new StatusEffect(effect);
			TurnActiveStatusEffect activeEffect = statusEffectsService.wikiCreateActiveStatusEffect(copyOf);
			
			// A null active effect means no tooltip can be rendered; it is logged rather than
			// thrown.
			if (activeEffect == null) {
				System.err.println("wikiCreateActiveStatusEffect returned null for: " + effect.key);
				return false;
			}
			
			// Create tooltip using the real tooltip system
			StatusEffectTooltip tooltip = new StatusEffectTooltip(0, 0, service, player, activeEffect, null);
			
			// Render the tooltip
			tooltip.refresh();
			
			// Get the tooltip image
			BufferedImage tooltipImage = tooltip.image;
			
			if (tooltipImage == null) {
				System.err.println("Tooltip image is null for: " + effect.key);
				return false;
			}
			
			// Write tooltip to the status effects images folder
			CreateWikiUtil.writeImage("statuseffects/images", tooltipImage, effect.key + "_tooltip");
			
			return true;
		} catch (Exception e) {
			System.err.println("Failed to generate tooltip for status effect: " + effect.key + " - " + e.getMessage());
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Add links to status effect keys in XML content.
	 */
	private static String addStatusEffectLinks(String xmlContent) {
		// Status effect actions that reference status effect keys
		List<String> statusEffectActions = Arrays.asList(
			"RemoveStatusEffect",
			"ApplyStatusEffect",
			"ApplyStatusEffectAoe",
			"ApplyStatusEffectToDefender",
			"ApplyStatusEffectToEntityWhoAttackedPlayer",
			"ReduceStatusEffect",
			"CleanseStatusEffects",
			"ExtendStatusEffect"
		);
		
		// Process each line to add links
		String[] lines = xmlContent.split("\n");
		// split drops trailing empty strings, so a newline at the very end of the content does not
		// come back after the join.
		List<String> result = new ArrayList<>();
		
		for (String line : lines) {
			boolean hasStatusEffectAction = false;
			// The labeled break stops scanning once any action name matches, since one match is
			// enough to mark the line.
			from_statuses:
			for (String action : statusEffectActions) {
				if (line.contains(action)) {
					hasStatusEffectAction = true;
					break from_statuses;
				}
			}
			
			if (hasStatusEffectAction) {
				// Mark all key:value references with link markers
				line = line.replaceAll("key:([a-zA-Z0-9_-]+)", "key:«LINK:$1»");
			}
			
			result.add(line);
		}
		
		// The lines are rejoined with "\n" in their original order.
		return String.join("\n", result);
	}
}
