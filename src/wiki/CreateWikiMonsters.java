/*
 * Builds the monster section of a static wiki: a grouped index page, one detail page per monster,
 * an XML viewer page per monster, and icon images for monsters and traits. generateMonstersPage is
 * the entry point. It first writes the trait icons and fills the two static lookup maps. It then
 * sorts every visible monster from MonsterBank into a named group and places each group under one
 * of five fixed top-level categories before rendering monsters.ftl. Monsters in listed groups also
 * go through generateMonsterDetailPage, which gathers traits, abilities, modifiers and loot, then
 * calls serializeMonsterXml; icons come from getMonsterIcon, which tries sprites, animations and
 * built entities before drawing a placeholder.
 */
package wiki;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.ImageBank;
import dot.data.MonsterRenderMode;
import dot.data.StatModifier;
import dot.data.StatModifierType;
import dot.data.abilities.MonsterAbilityData;
import dot.data.alignment.AlignmentBank;
import dot.data.alignment.AlignmentData;
import dot.data.items.ItemData;
import dot.data.loottable.LootTable;
import dot.data.loottable.LootTableDropOption;
import dot.data.loottable.LootTableLayer;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.data.traits.MonsterTrait;
import dot.data.traits.MonsterTraitBank;
import dot.data.traits.TraitAssignmentUtil;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.loading.xml.monsters.MonsterXml;
import dot.loading.xml.monsters.MonstersXml;
import dot.render.AnimationContext;
import dot.render.systems.LayeredSprite;
import dot.render.systems.SpriteBuilderService;

import freemarker.template.Configuration;
import freemarker.template.Template;

import dalrovel.StringUtils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.graphics.SpriteImage;
import dalrovel.map.MapPosition;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class CreateWikiMonsters {
    /**
     * Maps a monster key to a group name, and entries here win over tag and alignment grouping. It
     * is filled by setupCustomOverrides on each page build; put replaces equal keys, so repeated
     * builds do not grow it.
     */
    private static final Map<String, String> monsterGroupOverrides;
    /**
     * Maps a group name to the tags that select it, and is filled through addTagBasedGroup. As a
     * HashMap its iteration order is unspecified, which matters only when a monster carries tags
     * of more than one group.
     */
    private static final Map<String, List<String>> tagBasedGroups;

    static {
        monsterGroupOverrides = new HashMap<String,String>(); //key, group name
        tagBasedGroups = new HashMap<>(); //group name, tags
    }

    /**
     * Writes one icon per trait into images/traits, with the trait key as the file name. A trait
     * whose icon key is null, empty or not resolved by ImageBank gets a generated letter tile
     * instead, so each looked-up trait still gets an image file.
     */
    private static void saveTraitIcons() {
        System.out.println("Saving trait icons...");
        CreateWikiUtil.createDirectory("images/traits");
        for (MonsterTrait traitData : MonsterTraitBank.instance.items.values()) {
            // Looks the trait up again by key; an entry whose lookup returns null is skipped and
            // no image is written for it.
            MonsterTrait trait = MonsterTraitBank.instance.get(traitData.key);
            if (trait != null) {
                BufferedImage iconImage = null;
                if (trait.icon != null && !trait.icon.isEmpty()) {
                    iconImage = ImageBank.instance.getImageSafe(trait.icon);
                }
                if (iconImage == null) {
                    // Falls back to the key when the trait has no name, so the placeholder has a
                    // string to hash and draw.
                    iconImage = createPlaceholderTraitIcon(trait.name != null ? trait.name : trait.key);
                }
                CreateWikiUtil.writeImage("images/traits", iconImage, trait.key);
            }
        }
    }
    /**
     * Draws a 24 by 24 tile coloured from the name's hash, with the first letter centred on it.
     * Each channel takes a different slice of the hash, mapped into 55..254, so equal names give
     * equal colours. For example "A" hashes to 65, which gives red 65 % 200 + 55 = 120, and green
     * and blue 0 + 55 = 55.
     */
    private static BufferedImage createPlaceholderTraitIcon(String traitName) {
        BufferedImage icon = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = icon.createGraphics();
        int hash = traitName.hashCode();
        Color bgColor = new Color(
                Math.abs(hash) % 200 + 55,
                Math.abs(hash / 100) % 200 + 55,
                Math.abs(hash / 10000) % 200 + 55
        );
        g2d.setColor(bgColor);
        g2d.fillRect(0, 0, 24, 24);
        g2d.setColor(Color.BLACK);
        // The outline uses 23 rather than 24 because drawRect spans width plus one pixel; this
        // keeps the border inside the image.
        g2d.drawRect(0, 0, 23, 23);
        g2d.setColor(Color.BLACK);
        g2d.setFont(new Font("SansSerif", Font.BOLD, 16));
        // An empty name gives a question mark, so there is one glyph to measure and draw.
        String letter = traitName.length() > 0 ? traitName.substring(0, 1).toUpperCase() : "?";
        FontMetrics fm = g2d.getFontMetrics();
        // Centres the glyph horizontally by its advance width.
        int x = (24 - fm.stringWidth(letter)) / 2;
        // drawString takes the baseline, so the text box is centred vertically and then moved down
        // by the ascent.
        int y = (24 - fm.getHeight()) / 2 + fm.getAscent();
        g2d.drawString(letter, x, y);
        // Releases the graphics context; the image itself stays usable.
        g2d.dispose();
        return icon;
    }
    /**
     * Entry point for the monster index. Order matters: trait icons are written first, the
     * override and tag maps are filled before any monster is grouped, and categories exist before
     * groups are attached to their sets lists. Any exception after the trait icons are saved is
     * caught and printed, and in that case monsters/index.html is not written.
     */
    public static void generateMonstersPage(Configuration cfg) {
        saveTraitIcons();
        try {
            HashMap<String, Object> dataModel = new HashMap<>();
            // Relative links to the wiki root and home for the index page. The detail page adds
            // one more "../" to both.
            dataModel.put("wikiRoot", "../../");
            dataModel.put("currentPage", "monsters");
            dataModel.put("currentPageParent", "monsters");
            dataModel.put("currentPageTitle", "Monsters");
            dataModel.put("pageTitle", "Monsters - The Doors of Trithius");
            dataModel.put("pageId", "monsters");
            ArrayList<Map<String, Object>> breadcrumbs = new ArrayList<>();
            HashMap<String, Object> homeMap = new HashMap<>();
            homeMap.put("title", "Home");
            homeMap.put("url", "../");
            breadcrumbs.add(homeMap);

            HashMap<String, Object> monstersMap = new HashMap<>();
            monstersMap.put("title", "Monsters");
            monstersMap.put("url", "");
            breadcrumbs.add(monstersMap);
            dataModel.put("breadcrumbs", breadcrumbs);
            // Must run before the grouping loop, as must the Dream tag group added next.
            setupCustomOverrides();
            addTagBasedGroup("Dream", Arrays.asList("dream"));
            // LinkedHashMap keeps insertion order, which becomes the order the categories appear
            // on the page.
            LinkedHashMap<String, Map<String, Object>> monsterCategories = new LinkedHashMap<>();
            createCategory(monsterCategories, "monsters", "Monsters", "");
            createCategory(monsterCategories, "human_factions", "Human Factions", "");
            createCategory(monsterCategories, "monster_factions", "Monster Factions", "");
            createCategory(monsterCategories, "bandits", "Bandits", "");
            createCategory(monsterCategories, "other", "Other", "");
            // Each top-level category lists its group names in display order. A name here must
            // match exactly the name the grouping loop produces, including alignment display
            // names, or that group falls through to Other.
            LinkedHashMap<String, List<String>> categoryDefinitions = new LinkedHashMap<>();
            categoryDefinitions.put("monsters", Arrays.asList("Wildlife", "Eto", "Ogre", "Tyros", "Ghost", "Undead", "Darkling", "Dream"));
            categoryDefinitions.put("human_factions", Arrays.asList("Greenhaven", "Aridax", "Stonewardens", "Leafborn"));
            categoryDefinitions.put("monster_factions", Arrays.asList("Gremlin", "Temple", "Stormbringers", "Wizard", "Blood", "Nyserium", "Streeal"));
            categoryDefinitions.put("bandits", Arrays.asList("Bandit", "Eagle Clan", "Blackwood Marauders", "Barren Outcasts", "Cragwolf Outlaws"));
            // Keys containing overworld, and monsters tagged structure or wikihide, never appear
            // in the index and never get a detail page.
            List<Monster> allMonsters = MonsterBank.instance.items.values().stream().filter(x->!x.key.contains("overworld")).filter(x->!x.tags.contains("structure")).filter(x->!x.tags.contains("wikihide")).collect(Collectors.toList());
            HashMap<String, List<Monster>> monstersByAlignmentName = new HashMap<>();
            // Group precedence is an explicit override, then the first matching tag group, then
            // the alignment's display name (or the raw alignment key when the bank has no name for
            // it), and otherwise Other. For example, decay_root goes to Streeal by override
            // whatever its alignment is.
            for (Monster monster : allMonsters) {
                String groupName = "Other";
                if (monsterGroupOverrides.containsKey(monster.key)) {
                    groupName = monsterGroupOverrides.get(monster.key);
                } else {
                    String tagBasedGroup = findTagBasedGroup(monster);
                    if (tagBasedGroup != null) {
                        groupName = tagBasedGroup;
                    } else if (monster.alignment != null) {
                        AlignmentData alignmentData = AlignmentBank.instance.getSafe(monster.alignment);
                        groupName = (alignmentData != null && alignmentData.name != null) ? alignmentData.name : monster.alignment;
                    }
                }
                // City-aligned monsters are folded into the Other group instead of getting a set
                // of their own.
                if (Objects.equals(groupName, "City")) {
                    groupName = "Other";
                }
                if (!monstersByAlignmentName.containsKey(groupName)) {
                    monstersByAlignmentName.put(groupName, new ArrayList<>());
                }
                monstersByAlignmentName.get(groupName).add(monster);
            }
            // Walks the fixed categories in definition order. Groups with no monsters are skipped,
            // so no empty sets are produced.
            for (Map.Entry<String, List<String>> mainCategoryEntry : categoryDefinitions.entrySet()) {
                String mainCategoryKey = mainCategoryEntry.getKey();
                List<String> subCategories = mainCategoryEntry.getValue();
                Map<String, Object> mainCategory = monsterCategories.get(mainCategoryKey);
                if (mainCategory == null) continue;
                // Unchecked cast; it holds because createCategory stores an ArrayList under sets.
                List<Map<String, Object>> categorySets = (List<Map<String, Object>>) mainCategory.get("sets");
                for (String subCategoryName : subCategories) {
                    if (!monstersByAlignmentName.containsKey(subCategoryName)) continue;
                    List<Monster> monsters = monstersByAlignmentName.get(subCategoryName);
                    // Sorts the group's list in place, lowest level first. List.sort is stable, so
                    // monsters with equal levels keep their bank order.
                    monsters.sort(Comparator.comparingInt(Monster::getLevelNullIsZero));
                    // Derives a key for the set: "Eagle Clan" becomes "eagle_clan", and
                    // apostrophes are dropped.
                    String safeKey = subCategoryName.toLowerCase().replace(" ", "_").replace("'", "");
                    HashMap<String, Object> subCategory = new HashMap<>();
                    subCategory.put("key", safeKey);
                    subCategory.put("name", subCategoryName);
                    subCategory.put("description", "");
                    ArrayList<Map<String, Object>> monsterItems = new ArrayList<>();
                    for (Monster monster : monsters) {
                        HashMap<String, Object> monsterMap = new HashMap<>();
                        monsterMap.put("key", monster.key);
                        monsterMap.put("name", monster.name);
                        monsterMap.put("level", monster.getLevelString());
                        monsterMap.put("life", String.valueOf(monster.life));
                        monsterMap.put("speed", String.valueOf(monster.speed));
                        // Each stat comes from the first modifier of that type; getStat decides
                        // how a zero or missing value renders.
                        monsterMap.put("protection", getStat(monster, DefinedStatModifiers.Protection));
                        monsterMap.put("health_gain", getStat(monster, DefinedStatModifiers.OnTurnHealthGain));
                        monsterMap.put("minimum_damage", getStat(monster, DefinedStatModifiers.MinimumDamage));
                        monsterMap.put("maximum_damage", getStat(monster, DefinedStatModifiers.MaximumDamage));
                        monsterMap.put("armor_pen", getStat(monster, DefinedStatModifiers.ArmorPen));
                        monsterMap.put("range", getStat(monster, DefinedStatModifiers.Range));
                        monsterMap.put("accuracy", getStat(monster, DefinedStatModifiers.Accuracy));
                        monsterMap.put("attack_speed", getStat(monster, DefinedStatModifiers.AttackSpeed));
                        monsterMap.put("crit", getStat(monster, DefinedStatModifiers.CritChance));
                        monsterMap.put("dodge", getStat(monster, DefinedStatModifiers.Dodge));
                        monsterMap.put("physical_resist", getStat(monster, DefinedStatModifiers.PhysicalResist));
                        monsterMap.put("on_hit", getOnHitEffects(monster));
                        BufferedImage monsterIcon = getMonsterIcon(monster);
                        // The icon file is named by monster key, and the template finds it through
                        // the icon field set next.
                        CreateWikiUtil.writeImage("monsters/images", monsterIcon, monster.key);
                        monsterMap.put("icon", monster.key);
                        monsterItems.add(monsterMap);
                        // Only monsters in defined groups reach this call, which writes the detail
                        // page and the XML viewer.
                        generateMonsterDetailPage(cfg, monster);
                    }
                    subCategory.put("items", monsterItems);
                    categorySets.add(subCategory);
                    // Removing the placed group leaves only unclaimed groups in the map for the
                    // Other category below.
                    monstersByAlignmentName.remove(subCategoryName);
                }
            }
            // Every group no category claimed, including the literal Other group, becomes its own
            // set under Other, ordered by String natural order of the group name.
            Map<String, Object> otherCategory = monsterCategories.get("other");
            if (otherCategory != null && !monstersByAlignmentName.isEmpty()) {
                List<Map<String, Object>> categorySets = (List<Map<String, Object>>) otherCategory.get("sets");
                ArrayList<String> remainingAlignments = new ArrayList<>(monstersByAlignmentName.keySet());
                Collections.sort(remainingAlignments);
                for (String alignmentName : remainingAlignments) {
                    List<Monster> monsters = monstersByAlignmentName.get(alignmentName);
                    monsters.sort(Comparator.comparingInt(Monster::getLevelNullIsZero));
                    // Same key derivation as above, so "Eagle Clan" would still become
                    // "eagle_clan".
                    String safeKey = alignmentName.toLowerCase().replace(" ", "_").replace("'", "");
                    HashMap<String, Object> subCategory = new HashMap<>();
                    subCategory.put("key", safeKey);
                    subCategory.put("name", alignmentName);
                    subCategory.put("description", "");
                    ArrayList<Map<String, Object>> monsterItems = new ArrayList<>();
                    for (Monster monster : monsters) {
                        HashMap<String, Object> monsterMap = new HashMap<>();
                        monsterMap.put("key", monster.key);
                        monsterMap.put("name", monster.name);
                        monsterMap.put("level", monster.getLevelString());
                        monsterMap.put("life", String.valueOf(monster.life));
                        monsterMap.put("speed", String.valueOf(monster.speed));
                        monsterMap.put("protection", getStat(monster, DefinedStatModifiers.Protection));
                        monsterMap.put("health_gain", getStat(monster, DefinedStatModifiers.OnTurnHealthGain));
                        monsterMap.put("minimum_damage", getStat(monster, DefinedStatModifiers.MinimumDamage));
                        monsterMap.put("maximum_damage", getStat(monster, DefinedStatModifiers.MaximumDamage));
                        monsterMap.put("armor_pen", getStat(monster, DefinedStatModifiers.ArmorPen));
                        monsterMap.put("range", getStat(monster, DefinedStatModifiers.Range));
                        monsterMap.put("accuracy", getStat(monster, DefinedStatModifiers.Accuracy));
                        monsterMap.put("attack_speed", getStat(monster, DefinedStatModifiers.AttackSpeed));
                        monsterMap.put("crit", getStat(monster, DefinedStatModifiers.CritChance));
                        monsterMap.put("dodge", getStat(monster, DefinedStatModifiers.Dodge));
                        monsterMap.put("physical_resist", getStat(monster, DefinedStatModifiers.PhysicalResist));
                        monsterMap.put("on_hit", getOnHitEffects(monster));
                        BufferedImage monsterIcon = getMonsterIcon(monster);
                        CreateWikiUtil.writeImage("monsters/images", monsterIcon, monster.key);
                        monsterMap.put("icon", monster.key);
                        monsterItems.add(monsterMap);
                    }
                    subCategory.put("items", monsterItems);
                    categorySets.add(subCategory);
                }
            }
            // The template receives the categories as a plain list in the insertion order above; a
            // category with no sets is still included.
            ArrayList<Map<String, Object>> categoriesList = new ArrayList<>();
            for (Map<String, Object> category : monsterCategories.values()) {
                categoriesList.add(category);
            }
            dataModel.put("monsterCategories", categoriesList);
            // Rendered only after every set is filled, so the page reflects all groups.
            CreateWikiUtil.processTemplate(cfg, "monsters.ftl", "monsters/index.html", dataModel);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the data model for one monster's page at monsters/<key>/index.html and then writes
     * its XML viewer. The optional sections traits, abilities, statModifiers and onHitEffects are
     * added only when non-empty, so the template must treat them as possibly absent. loot is
     * always present but may be an empty map. Exceptions are caught here, so one failing monster
     * does not stop the index build.
     */
    private static void generateMonsterDetailPage(Configuration cfg, Monster monster) {
        try {
            HashMap<String, Object> dataModel = new HashMap<>();
            dataModel.put("wikiRoot", "../../../");
            dataModel.put("currentPage", "monsters");
            dataModel.put("currentPageParent", "monsters");
            dataModel.put("currentPageTitle", monster.name);
            dataModel.put("pageTitle", monster.name + " - Monsters - The Doors of Trithius");
            dataModel.put("pageId", "monster_" + monster.key);
            ArrayList<Map<String, Object>> breadcrumbs = new ArrayList<>();
            HashMap<String, Object> homeMap = new HashMap<>();
            homeMap.put("title", "Home");
            homeMap.put("url", "../../");
            breadcrumbs.add(homeMap);
            
            HashMap<String, Object> monstersMap = new HashMap<>();
            monstersMap.put("title", "Monsters");
            monstersMap.put("url", "../");
            breadcrumbs.add(monstersMap);
            
            HashMap<String, Object> monsterMap = new HashMap<>();
            monsterMap.put("title", monster.name);
            monsterMap.put("url", "");
            breadcrumbs.add(monsterMap);
            dataModel.put("breadcrumbs", breadcrumbs);
            HashMap<String, Object> monsterData = new HashMap<>();
            monsterData.put("key", monster.key);
            monsterData.put("name", monster.name);
            // Null text fields become empty strings so the template never meets nulls, and numeric
            // fields are turned into text.
            monsterData.put("description", monster.description != null ? monster.description : "");
            monsterData.put("level", monster.getLevelString());
            monsterData.put("life", String.valueOf(monster.life));
            monsterData.put("speed", String.valueOf(monster.speed));
            monsterData.put("range", String.valueOf(monster.range));
            monsterData.put("lineofsight", String.valueOf(monster.lineofsight));
            monsterData.put("variation", String.valueOf(monster.variation));
            monsterData.put("defaultAttackName", monster.defaultAttackName != null ? monster.defaultAttackName : "");
            // Same alignment lookup as the grouping loop, but with Unknown shown when the monster
            // has no alignment.
            String alignmentName = "Unknown";
            if (monster.alignment != null) {
                AlignmentData alignmentData = AlignmentBank.instance.getSafe(monster.alignment);
                alignmentName = (alignmentData != null && alignmentData.name != null) ? alignmentData.name : monster.alignment;
            }
            monsterData.put("alignment", alignmentName);
            // Traits come from TraitAssignmentUtil, and each key is resolved through
            // MonsterTraitBank. A key the bank does not know is shown by its raw key, with a blank
            // icon and description.
            List<String> allTraits = TraitAssignmentUtil.getTraits(monster);
            if (!allTraits.isEmpty()) {
                List<Map<String, String>> traitsList = new ArrayList<>();
                for (String traitKey : allTraits) {
                    Map<String, String> traitData = new HashMap<>();
                    traitData.put("key", traitKey);
                    MonsterTrait trait = MonsterTraitBank.instance.get(traitKey);
                    if (trait != null) {
                        traitData.put("name", trait.name);
                        traitData.put("icon", trait.icon);
                        traitData.put("description", trait.description);

                    } else {
                        traitData.put("name", traitKey);
                        traitData.put("icon", "");
                        traitData.put("description", "");
                    }
                    traitsList.add(traitData);
                }
                monsterData.put("traits", traitsList);
            }
            if (monster.abilities != null && !monster.abilities.isEmpty()) {
                ArrayList<String> abilities = new ArrayList<>();
                // Only the ability keys are passed on to the template.
                for (MonsterAbilityData ability : monster.abilities) {
                    abilities.add(ability.key);
                }
                monsterData.put("abilities", abilities);
            }
            if (monster.modifiers != null && !monster.modifiers.isEmpty()) {
                ArrayList<Map<String, Object>> statModifiers = new ArrayList<>();
                for (StatModifier modifier : monster.modifiers) {
                    HashMap<String, Object> modMap = new HashMap<>();
                    // Each modifier shows its type description and its amount formatted by that
                    // same type.
                    modMap.put("type", modifier.type.description);
                    modMap.put("value", modifier.type.getFormattedText(modifier.amount, false, false));
                    statModifiers.add(modMap);
                }
                monsterData.put("statModifiers", statModifiers);
            }
            if (monster.onHitEffects != null && !monster.onHitEffects.isEmpty()) {
                ArrayList<Map<String, Object>> effects = new ArrayList<>();
                for (ImmediateEffectReference effect : monster.onHitEffects) {
                    HashMap<String, Object> effectMap = new HashMap<>();
                    effectMap.put("type", effect.type.key);
                    // Each effect shows only its type key; value is always the fixed text
                    // "(effect)".
                    effectMap.put("value", "(effect)");
                    effects.add(effectMap);
                }
                monsterData.put("onHitEffects", effects);
            }
            // Never null; it is an empty map when there is no loot table or the table has no
            // layers.
            Map<String, Object> lootData = processLootTableData(monster);
            monsterData.put("loot", lootData);
            // The icon is produced again and written under the same file name the index uses.
            BufferedImage monsterIcon = getMonsterIcon(monster);
            CreateWikiUtil.writeImage("monsters/images", monsterIcon, monster.key);
            monsterData.put("icon", monster.key);
            dataModel.put("monster", monsterData);
            String monsterFolderPath = "monsters/" + monster.key;
            // The folder must exist before the template writes index.html into it.
            CreateWikiUtil.createDirectory(monsterFolderPath);
            CreateWikiUtil.processTemplate(cfg, "monster_detail.ftl", monsterFolderPath + "/index.html", dataModel);
            // Runs after the page is written. serializeMonsterXml reports and swallows its own
            // failures, so the page stays in place if it fails.
            serializeMonsterXml(monster);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the monster's cached XML definition, wrapped as a one-element monsters list, to
     * monsters/<key>/xml/<key>.xml. It then reads the file back and embeds the text in an HTML
     * viewer page beside it. It returns false, after printing to stderr, when no cached XML exists
     * or any step throws, and true once both files are written.
     */
    private static boolean serializeMonsterXml(Monster monster) {
        try {
            MonsterXml monsterXml = findCachedMonsterXml(monster.key);
            if (monsterXml == null) {
                System.err.println("Could not find cached XML for monster: " + monster.key);
                return false;
            }
            String basePath = CreateWikiUtil.getBaseOutputPath();
            String outputPath = basePath + File.separator + "monsters" + File.separator + monster.key;
            File outputDir = new File(outputPath);
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
            // mkdirs creates any missing parents, so the xml folder can be made even when the page
            // folder is absent.
            File xmlDir = new File(outputPath + File.separator + "xml");
            if (!xmlDir.exists()) {
                xmlDir.mkdirs();
            }
            File outputFile = new File(xmlDir + File.separator + monster.key + ".xml");
            MonstersXml monstersWrapper = new MonstersXml();
            // Wraps the single definition in the collection type, so the written file's root is
            // that type and it holds just this monster.
            monstersWrapper.monsters = new MonsterXml[] { monsterXml };
            StringUtils.writeXml(outputFile.getAbsolutePath(), monstersWrapper);
            // Reads back the file just written, so the viewer shows exactly what writeXml
            // produced.
            String xmlContent = Files.readString(outputFile.toPath());
            HashMap<String, Object> dataModel = new HashMap<>();
            // The field is named abilityKey but carries the monster key here.
            dataModel.put("abilityKey", monster.key);
            dataModel.put("xmlContent", xmlContent);
            // The viewer sits one folder deeper than the detail page, hence four levels up.
            dataModel.put("wikiRoot", "../../../../");
            // Uses its own FreeMarker configuration, loading templates from src/wiki/templates
            // relative to the working directory, separate from the cfg passed to the other pages.
            Configuration cfg = new Configuration(Configuration.VERSION_2_3_32);
            cfg.setDirectoryForTemplateLoading(new File("src/wiki/templates"));
            Template template = cfg.getTemplate("xml_viewer.ftl");
            File htmlFile = new File(xmlDir + File.separator + "index.html");
            // try-with-resources closes the writer even when template processing throws.
            try (FileWriter writer = new FileWriter(htmlFile)) {
                template.process(dataModel, writer);
            }
            return true;
        } catch (Exception e) {
            System.err.println("Failed to serialize XML for monster: " + monster.key);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Delegates to CreateWikiUtil's cache lookup keyed by monster key; the caller treats null as
     * not found.
     */
    private static MonsterXml findCachedMonsterXml(String monsterKey) {
        return CreateWikiUtil.findCachedXml(monsterKey, MonsterXml.class);
    }

    /**
     * Converts a loot table into template data: one entry per layer with percentage chances, plus
     * a flat notableDrops list of items whose option has under a 10 percent chance.
     */
    private static Map<String, Object> processLootTableData(Monster monster) {
        Map<String, Object> lootData = new HashMap<>();
        LootTable lootTable = monster.lootTable;
        if (lootTable == null) {
            return lootData;
        }
        if (monster.lootTable.layers.isEmpty()) { 
            return lootData;
        }
        List<Map<String, Object>> layersList = new ArrayList<>();
        for (int layerIndex = 0; layerIndex < lootTable.layers.size(); layerIndex++) {
            LootTableLayer layer = lootTable.layers.get(layerIndex);
            Map<String, Object> layerData = new HashMap<>();
            // Layers are numbered from 1 for display.
            layerData.put("index", layerIndex + 1);
            List<Map<String, Object>> optionsList = new ArrayList<>();
            // Chances are relative to the sum of weights within this layer only.
            double totalWeight = layer.dropOptions.stream().mapToDouble(opt -> opt.weight).sum();
            for (LootTableDropOption dropOption : layer.dropOptions) {
                Map<String, Object> optionData = new HashMap<>();
                // For example, weights 3 and 1 give 75.0% and 25.0%. The text form has one
                // decimal, and the raw double is kept for the notable-drop test below.
                double percentage = (dropOption.weight / totalWeight) * 100;
                optionData.put("chance", String.format("%.1f", percentage) + "%");
                optionData.put("rawChance", percentage); 
                // An option whose reference key is nothing shows as an explicit empty result. It
                // has no items, so it never counts as notable.
                if (dropOption.reference != null && dropOption.reference.key.equals("nothing")) {
                    optionData.put("isNothing", true);
                    optionData.put("items", new ArrayList<>());
                    optionsList.add(optionData);
                    continue;
                }
                List<Map<String, Object>> itemsList = new ArrayList<>();
                if (dropOption.items != null && !dropOption.items.isEmpty()) {
                    for (ItemData item : dropOption.items) {
                        Map<String, Object> itemData = new HashMap<>();
                        itemData.put("name", item.name);
                        itemData.put("key", item.key);
                        itemData.put("category", CreateWikiUtil.determineItemCategory(item));
                        // Quantity display: differing bounds give a range such as 2-5; equal
                        // bounds above one give a single number; a fixed amount of one gives
                        // neither field.
                        if (dropOption.minimum != dropOption.maximum) {
                            itemData.put("quantityRange", dropOption.minimum + "-" + dropOption.maximum);
                        } else if (dropOption.minimum > 1) {
                            itemData.put("quantity", dropOption.minimum);
                        }
                        
                        itemsList.add(itemData);
                    }
                }
                optionData.put("items", itemsList);
                optionsList.add(optionData);
            }
            layerData.put("options", optionsList);
            layersList.add(layerData);
        }
        lootData.put("layers", layersList);
        List<Map<String, Object>> notableDrops = new ArrayList<>();
        // Second pass, over the data built above rather than over the table.
        for (Map<String, Object> layer : layersList) {
            List<Map<String, Object>> options = (List<Map<String, Object>>) layer.get("options");
            for (Map<String, Object> option : options) {
                // Unboxes the percentage stored as rawChance.
                double chance = (Double) option.get("rawChance");
                List<Map<String, Object>> items = (List<Map<String, Object>>) option.get("items");
                // Example: weight 1 out of a layer total of 20 is 5.0%, so each of that option's
                // items becomes a notable drop.
                if (chance < 10.0 && items != null && !items.isEmpty()) {
                    for (Map<String, Object> item : items) {
                        // Copies the item map, so adding chance does not change the entry in the
                        // layer list.
                        Map<String, Object> notableDrop = new HashMap<>(item);
                        notableDrop.put("chance", option.get("chance"));
                        notableDrops.add(notableDrop);
                    }
                }
            }
        }
        lootData.put("notableDrops", notableDrops);
        // This point is reached only with at least one layer, so hasLoot is true whenever the key
        // exists.
        lootData.put("hasLoot", !layersList.isEmpty());
        
        return lootData;
    }

    /**
     * Returns the first group with any tag the monster carries, or null when none match. When
     * several groups match, which one wins depends on HashMap iteration order.
     */
    private static String findTagBasedGroup(Monster monster) {
        for (Map.Entry<String, List<String>> entry : tagBasedGroups.entrySet()) {
            String groupName = entry.getKey();
            List<String> groupTags = entry.getValue();
            for (String tag : groupTags) {
                if (monster.tags.contains(tag)) {
                    return groupName;
                }
            }
        }
        return null;
    }
    /**
     * Fixed key-to-group assignments. A group named here must also appear in categoryDefinitions
     * to be placed under that category; otherwise it lands under Other.
     */
    private static void setupCustomOverrides() {
        setMonsterGroupOverride("mermo", "Gremlin");
        setMonsterGroupOverride("decay_root", "Streeal");
        setMonsterGroupOverride("duudahl", "Streeal");
        setMonsterGroupOverride("keepers_seeker","Leafborn");
        setMonsterGroupOverride("keepers_steward","Leafborn");
        setMonsterGroupOverride("magic_mushroom","Other");
    }
    /**
     * Stores a copy of the tag list; a second call with the same group name replaces the earlier
     * tags.
     */
    public static void addTagBasedGroup(String groupName, List<String> tags) {
        tagBasedGroups.put(groupName, new ArrayList<>(tags));
    }
    private static void setMonsterGroupOverride(String monsterKey, String groupName) {
        monsterGroupOverrides.put(monsterKey, groupName);
    }
    /**
     * Each category starts with an empty mutable sets list, which generateMonstersPage later casts
     * and fills. Reusing a key replaces the whole category.
     */
    private static void createCategory(Map<String, Map<String, Object>> categories, String key, String name, String description) {
        HashMap<String, Object> category = new HashMap<>();
        category.put("key", key);
        category.put("name", name);
        category.put("description", description);
        category.put("sets", new ArrayList<>());
        categories.put(key, category);
    }
    /**
     * Formats one stat for the index table from the first modifier of that type. A missing
     * modifier and an explicit zero both render as blank, except attack speed, which then shows
     * the monster's base speed. modifiers must be non-null because it is streamed without a check.
     */
    private static String getStat(Monster monster, StatModifierType stat) {
        Double amount = monster.modifiers.stream().filter(x -> x.type == stat).map(x -> x.amount).findFirst().orElse(0d);
        if (amount == 0) {
            if (stat == DefinedStatModifiers.AttackSpeed) {
                return "" + monster.speed;
            }
            return "";
        }
        return stat.getFormattedText(amount, false, false);
    }
    /**
     * Checks the eight on-hit stats in a fixed order and formats each positive value with its
     * type's text. The results are joined with <br>, so the output is an HTML fragment, or an
     * empty string when none apply. Only the first modifier of each type counts, and zero or
     * negative values are left out.
     */
    private static String getOnHitEffects(Monster monster) {
        List<StatModifierType> onHitStats = Arrays.asList(DefinedStatModifiers.BurnChance, DefinedStatModifiers.PoisonChance, DefinedStatModifiers.BleedChance, DefinedStatModifiers.CrippleChance, DefinedStatModifiers.FrostbiteChance, DefinedStatModifiers.BlightChance, DefinedStatModifiers.EnergyDrain, DefinedStatModifiers.StunChance);
        List<String> effects = new ArrayList<>();
        for (StatModifierType statType : onHitStats) {
            double value = monster.modifiers.stream().filter(mod -> mod.type == statType).mapToDouble(mod -> mod.amount).findFirst().orElse(0.0);
            if (value > 0) {
                effects.add(statType.getFormattedText(value, true, false));
            }
        }
        if (effects.isEmpty()) {
            return "";
        }
        return String.join("<br>", effects);
    }
    /**
     * Picks an icon source in this order: a direct sprite, then the first animation frame, then a
     * body built from bodyData, then a drawn placeholder. A wake render mode, when present,
     * replaces the sprite key with its right sprite, or otherwise the animation key. Building an
     * entity goes through GameContextService.serviceLocator, so game services must be set up
     * before this runs.
     */
    public static BufferedImage getMonsterIcon(Monster monster) {
        GameContextService service = GameContextService.serviceLocator;
        EntityCreationService entityCreationService = service.entityCreationService;
        SpriteBuilderService spriteBuilderService = service.spriteBuilderService;
        SpriteImage sprite = null;
        // The right-facing sprite key is preferred; the left one is used only when no right key is
        // set.
        String spriteKey = monster.rightSpriteImageKey != null ? monster.rightSpriteImageKey : monster.leftSpriteImageKey;
        String animationKey = monster.animationKey;
        if (monster.renderModes != null && monster.renderModes.containsKey("wake")) {
            MonsterRenderMode renderMode = monster.renderModes.get("wake");
            if (renderMode != null) {
                if (renderMode.rightSprite != null) {
                    spriteKey = renderMode.rightSprite.key;
                } else if (renderMode.animation != null) {
                    animationKey = renderMode.animation.key;
                }
            }
        }
        sprite = ImageBank.instance.getSpriteImageSafe(spriteKey);
        if (sprite != null) {
            // With loadouts or a loadout loot table, the plain sprite is replaced by the right
            // image of a layered sprite built from a new entity at position 0,0.
            if (monster.loadouts != null || monster.loadoutLootTable != null) {
                Entity entity = entityCreationService.monster(monster, new MapPosition(0, 0), -1);
                LayeredSprite layeredSprite = spriteBuilderService.execute(entity, entity.spriteBodyComponent);
                sprite = layeredSprite.rightImage;
                return getMonsterIconFromSprite(sprite);
            }
            return getMonsterIconFromSprite(sprite);
        }
        AnimationContext animationContext = ImageBank.instance.getAnimationSafe(animationKey);
        if (animationContext != null) {
            sprite = animationContext.getFirstFrameSprite();
            if (sprite != null) {
                return getMonsterIconFromSprite(sprite);
            }
        }
        // A monster with only body data is rendered the same way, through a built entity and its
        // layered right image.
        if (monster.bodyData != null) {
            Entity entity = entityCreationService.monster(monster, new MapPosition(0, 0), -1);
            LayeredSprite layeredSprite = spriteBuilderService.execute(entity, entity.spriteBodyComponent);
            sprite = layeredSprite.rightImage;
            return getMonsterIconFromSprite(sprite);
        }
        return defaultMonsterIcon(monster);
    }
    /**
     * Uses the first frame only and doubles it with nearest-neighbour scaling so pixels stay
     * sharp; a 16 by 16 frame becomes 32 by 32.
     */
    private static BufferedImage getMonsterIconFromSprite(SpriteImage sprite) {
        BufferedImage image = sprite.images[0];
        return GraphicsUtility.scaleImageNearestNeighbor(image, image.getWidth()*2, image.getHeight()*2);
    }
    /**
     * Draws a 48 by 48 grey tile with the monster's capitalised initial, or a blank space when the
     * name is null or empty.
     */
    private static BufferedImage defaultMonsterIcon(Monster monster) {
        int width = 48;
        int height = 48;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(128, 128, 128));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.BLACK);
        // width - 1 and height - 1 keep the one-pixel outline inside the image.
        g.drawRect(0, 0, width - 1, height - 1);
        g.setColor(Color.WHITE);
        g.setFont(new Font("Arial", Font.BOLD, 20));
        String initial = " ";
            if (monster.name != null && !monster.name.isEmpty()) {
                initial = monster.name.substring(0,1).toUpperCase();
            }
        FontMetrics metrics = g.getFontMetrics();
        int x = (width - metrics.stringWidth(initial)) / 2;
        // Centres the text box vertically and converts to a baseline, as in the trait placeholder.
        int y = (height - metrics.getHeight()) / 2 + metrics.getAscent();
        g.drawString(initial, x, y);
        g.dispose();
        return image;
    }
}
