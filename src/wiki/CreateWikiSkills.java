/*
 * Generates the skills section of a static HTML wiki from the game's loaded skill and ability
 * data. generateSkillsIndexPage is the entry point: it filters the skills and groups them into
 * four lists for the index page. It then calls generateSkillDetailPage for each listed skill,
 * which calls generateAbilityDetailPage for every root ability and for each upgrade reached
 * through getReplacer. Each page is a HashMap data model rendered by
 * CreateWikiUtil.processTemplate, with scaled icons written by CreateWikiUtil.writeImage into
 * images folders beside the page. Output depth sets the relative links: skills/, skills/<skill>/,
 * skills/<skill>/<ability>/ and an xml/ viewer below that, each one "../" deeper. The class keeps
 * no fields; it reads only the static game banks and services.
 */
package wiki;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.data.abilities.AbilityBank;
import dot.data.abilities.AbilityData;
import dot.data.abilities.AbilityTypes;
import dot.data.abilities.AbilityUseTime;
import dot.data.abilities.AbilityXpGain;
import dot.data.abilities.TileSelectionTarget;
import dot.data.requirements.Requirement;
import dot.data.skills.SkillData;
import dot.data.skills.Skills;
import dot.loading.xml.abilities.AbilitiesXml;
import dot.loading.xml.abilities.AbilityXml;

import freemarker.template.Configuration;

import dalrovel.StringUtils;
import dalrovel.graphics.GraphicsUtility;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * All members are static and nothing is stored between calls, so pages can be regenerated simply
 * by calling generateSkillsIndexPage again with a FreeMarker Configuration.
 */
public class CreateWikiSkills
{
    /**
     * Generates the main skills index page
     */
    public static void generateSkillsIndexPage(Configuration cfg)
    {
        // Keys put in this map are the names the skills_index template reads; the same key set
        // (wikiRoot, currentPage, breadcrumbs and so on) recurs on the skill and ability pages
        // with only the depth-dependent values changed.
        HashMap<String, Object> dataModel = new HashMap<>();

        // Basic page info
        dataModel.put("wikiRoot", "../../");
        dataModel.put("currentPage", "skills");
        dataModel.put("currentPageParent", "skills");
        dataModel.put("currentPageTitle", "Skills");
        dataModel.put("pageTitle", "Skills - The Doors of Trithius");

        // Breadcrumbs
        ArrayList<Map<String, Object>> breadcrumbs = new ArrayList<>();
        // Each breadcrumb is a title/url pair with URLs relative to this page's directory; the
        // last entry has an empty url, which marks the page being viewed.
        HashMap<String, Object> homeMap = new HashMap<>();
        homeMap.put("title", "Home");
        homeMap.put("url", "../");
        breadcrumbs.add(homeMap);

        HashMap<String, Object> skillsMap = new HashMap<>();
        skillsMap.put("title", "Skills");
        skillsMap.put("url", "");
        breadcrumbs.add(skillsMap);

        dataModel.put("breadcrumbs", breadcrumbs);

        // Get all skills
        List<String> unreleasedSkills = Arrays.asList("polearms", "spears", "tridents", "halberds");

        // Only skills with a name and a large icon, and whose key is not in the unreleased list,
        // appear on the index or get detail pages. Because of the icon filter, the hasIcon=false
        // branch in createSkillMapForIndex is never reached from here.
        List<SkillData> allSkills = Skills.map.values().stream()
                .filter(skill -> skill.name != null)
                .filter(skill -> skill.largeIcon != null)
                .filter(skill -> !unreleasedSkills.contains(skill.key))
                .collect(Collectors.toList());

        // Categorize skills
        ArrayList<Map<String, Object>> combatSkills = new ArrayList<>();
        ArrayList<Map<String, Object>> magicSkills = new ArrayList<>();
        ArrayList<Map<String, Object>> craftingSkills = new ArrayList<>();
        ArrayList<Map<String, Object>> weaponMasterySkills = new ArrayList<>();

        // The branch order decides the category when flags overlap: weapon mastery is checked
        // before magic, and magic before the crafting key list. For example, a skill with both
        // isWeaponMastery and isMagicSkill set lands only in weapon mastery, and anything
        // unmatched falls through to combat.
        for (SkillData skill : allSkills)
        {
            Map<String, Object> skillMap = createSkillMapForIndex(skill);

            if (skill.isWeaponMastery)
            {
                weaponMasterySkills.add(skillMap);
            }
            else if (skill.isMagicSkill)
            {
                magicSkills.add(skillMap);
            }
            else if (isCraftingSkill(skill))
            {
                craftingSkills.add(skillMap);
            }
            else
            {
                combatSkills.add(skillMap);
            }
        }

        // Sort each category alphabetically
        combatSkills.sort(Comparator.comparing(s -> (String) s.get("name")));
        magicSkills.sort(Comparator.comparing(s -> (String) s.get("name")));
        craftingSkills.sort(Comparator.comparing(s -> (String) s.get("name")));

        // Order weapon mastery skills: blades, swords, axes, daggers, bludgeons, maces, staffs, flails, ranged, archery, arbalism, unarmed
        ArrayList<Map<String, Object>> orderedWeaponSkills = new ArrayList<>();
        // Weapon masteries are not sorted by name; they are laid out in a fixed order through one
        // variable per known key. A weapon mastery whose key is not one of these twelve is found
        // by the loop but never added, so it drops off the index page while still getting its own
        // detail page.
        Map<String, Object> blades = null, swords = null, axes = null, daggers = null;
        Map<String, Object> bludgeons = null, maces = null, staffs = null, flails = null;
        Map<String, Object> ranged = null, archery = null, arbalism = null, unarmed = null;

        // Find each skill by key
        for (Map<String, Object> skill : weaponMasterySkills)
        {
            // If two skills share a key, the one iterated later overwrites the earlier, and only
            // one of them is shown.
            String key = (String) skill.get("key");
            if (key.equals("blades"))
                blades = skill;
            else if (key.equals("swords"))
                swords = skill;
            else if (key.equals("axes"))
                axes = skill;
            else if (key.equals("daggers"))
                daggers = skill;
            else if (key.equals("bludgeons"))
                bludgeons = skill;
            else if (key.equals("maces"))
                maces = skill;
            else if (key.equals("staffs"))
                staffs = skill;
            else if (key.equals("flails"))
                flails = skill;
            else if (key.equals("ranged"))
                ranged = skill;
            else if (key.equals("archery"))
                archery = skill;
            else if (key.equals("arbalism"))
                arbalism = skill;
            else if (key.equals("unarmed"))
                unarmed = skill;
        }

        // Add in specified order with spacing
        if (blades != null)
            orderedWeaponSkills.add(blades);
        if (swords != null)
            orderedWeaponSkills.add(swords);
        if (axes != null)
            orderedWeaponSkills.add(axes);
        // A spacer is a map holding only isSpacer=true, with no key or name, so anything reading
        // the list must check isSpacer first. Spacers follow daggers, flails and arbalism only
        // when that skill exists; for example, without daggers there is no break between axes and
        // bludgeons.
        if (daggers != null)
        {
            orderedWeaponSkills.add(daggers);
            HashMap<String, Object> spacer1 = new HashMap<>();
            spacer1.put("isSpacer", true);
            orderedWeaponSkills.add(spacer1);
        }
        if (bludgeons != null)
            orderedWeaponSkills.add(bludgeons);
        if (maces != null)
            orderedWeaponSkills.add(maces);
        if (staffs != null)
            orderedWeaponSkills.add(staffs);
        if (flails != null)
        {
            orderedWeaponSkills.add(flails);
            HashMap<String, Object> spacer2 = new HashMap<>();
            spacer2.put("isSpacer", true);
            orderedWeaponSkills.add(spacer2);
        }
        if (ranged != null)
            orderedWeaponSkills.add(ranged);
        if (archery != null)
            orderedWeaponSkills.add(archery);
        if (arbalism != null)
        {
            orderedWeaponSkills.add(arbalism);
            HashMap<String, Object> spacer3 = new HashMap<>();
            spacer3.put("isSpacer", true);
            orderedWeaponSkills.add(spacer3);
        }
        if (unarmed != null)
            orderedWeaponSkills.add(unarmed);

        // The ordered list, spacers included, replaces the unordered one so that the data model
        // below receives the display order.
        weaponMasterySkills = orderedWeaponSkills;

        dataModel.put("combatSkills", combatSkills);
        dataModel.put("magicSkills", magicSkills);
        dataModel.put("craftingSkills", craftingSkills);
        dataModel.put("weaponMasterySkills", weaponMasterySkills);

        // Process template
        CreateWikiUtil.processTemplate(cfg, "skills_index.ftl", "skills/index.html", dataModel);

        // Generate individual skill pages
        for (SkillData skill : allSkills)
        {
            // Detail pages are generated for the same filtered list, so every index entry's "url"
            // (skill key plus "/") resolves to a page written here at skills/<key>/index.html.
            generateSkillDetailPage(cfg, skill);
        }
    }

    /**
     * Creates a skill map for the index page with all displayable info
     */
    private static Map<String, Object> createSkillMapForIndex(SkillData skill)
    {
        HashMap<String, Object> skillMap = new HashMap<>();

        skillMap.put("key", skill.key);
        skillMap.put("name", skill.name);
        skillMap.put("description", skill.description != null ? skill.description : "");
        // This URL is relative to skills/index.html and points at the directory holding the
        // skill's own index.html.
        skillMap.put("url", skill.key + "/");

        // Background color (only when an override is set)
        if (skill.colorOverride != null)
        {
            // getRGB returns packed ARGB; masking with 0xFFFFFF drops the alpha byte, and %06x
            // zero-pads to six lowercase hex digits. For example, Color(10, 20, 30) gives
            // 0xFF0A141E, masked to 0x0A141E, which becomes "#0a141e". Without an override, no
            // "color" key is set at all.
            skillMap.put("color", String.format("#%06x", skill.colorOverride.getRGB() & 0xFFFFFF));
        }

        // Text color
        Color lightColor = skill.getLightTextColor();
        // Uses the same ARGB-to-hex conversion as the background color, but this one is always
        // present.
        skillMap.put("textColor", String.format("#%06x", lightColor.getRGB() & 0xFFFFFF));

        // Icon (if exists)
        if (skill.largeIcon != null)
        {
            // The large icon is doubled in both dimensions, so a 32×32 icon is written as 64×64.
            // It is saved under skills/images, named by the skill key, and the template locates it
            // through iconKey.
            BufferedImage scaled = GraphicsUtility.scaleImageAlias(skill.largeIcon,
                skill.largeIcon.getWidth() * 2, skill.largeIcon.getHeight() * 2);
            CreateWikiUtil.writeImage("skills/images", scaled, skill.key);
            skillMap.put("hasIcon", true);
            skillMap.put("iconKey", skill.key);
        }
        else
        {
            skillMap.put("hasIcon", false);
        }

        return skillMap;
    }

    /**
     * Generates an individual skill detail page
     */
    private static void generateSkillDetailPage(Configuration cfg, SkillData skill)
    {
        // Builds the page at skills/<key>/index.html. Writing a page for each ability in the
        // skill's upgrade chains is a side effect of this call.
        HashMap<String, Object> dataModel = new HashMap<>();

        // Basic page info
        dataModel.put("wikiRoot", "../../../");
        dataModel.put("currentPage", "skills");
        dataModel.put("currentPageParent", "skills");
        dataModel.put("currentPageTitle", skill.name);
        dataModel.put("pageTitle", skill.name + " - Skills - The Doors of Trithius");

        // Breadcrumbs
        ArrayList<Map<String, Object>> breadcrumbs = new ArrayList<>();
        HashMap<String, Object> homeMap = new HashMap<>();
        homeMap.put("title", "Home");
        homeMap.put("url", "../../");
        breadcrumbs.add(homeMap);

        HashMap<String, Object> skillsMap = new HashMap<>();
        skillsMap.put("title", "Skills");
        skillsMap.put("url", "../");
        breadcrumbs.add(skillsMap);

        HashMap<String, Object> skillMap = new HashMap<>();
        skillMap.put("title", skill.name);
        skillMap.put("url", "");
        breadcrumbs.add(skillMap);

        dataModel.put("breadcrumbs", breadcrumbs);

        // Skill info
        HashMap<String, Object> skillData = new HashMap<>();
        skillData.put("key", skill.key);
        skillData.put("name", skill.name);
        skillData.put("description", skill.description != null ? skill.description : "");

        if (skill.largeIcon != null)
        {
            BufferedImage scaled = GraphicsUtility.scaleImageAlias(skill.largeIcon,
                skill.largeIcon.getWidth() * 2, skill.largeIcon.getHeight() * 2);
            // A second copy of the same scaled icon goes into the skill's own images folder,
            // because this page sits one directory deeper than the index and reads images beside
            // itself.
            CreateWikiUtil.writeImage("skills/" + skill.key + "/images", scaled, skill.key);
            skillData.put("iconKey", skill.key);
        }

        // Get all abilities for this skill
        ArrayList<AbilityData> abilities = AbilityBank.instance.getForSkill(skill.key);

        // Filter to only show root abilities (those with no unlockInfo.replaces) that have an icon
        List<AbilityData> rootAbilities = abilities.stream()
                .filter(ability -> ability.unlockInfo == null || ability.unlockInfo.replaces == null)
                .filter(ability -> ability.icon != null && !ability.icon.isEmpty())
                .collect(Collectors.toList());

        // The table lists only root abilities that have a non-empty icon. Upgrades get their own
        // pages through the replacer walk below but no table rows, and an upgrade is never reached
        // if its root lacks an icon.
        ArrayList<Map<String, Object>> abilityList = new ArrayList<>();

        for (AbilityData ability : rootAbilities)
        {
            // The row map is built before the pages are generated, so writing the table's icon
            // does not depend on the detail page succeeding.
            Map<String, Object> abilityMap = createAbilityMapForTable(ability, skill);
            abilityList.add(abilityMap);

            // Generate the root ability page
            generateAbilityDetailPage(cfg, ability, skill);

            // Generate pages for all upgraded versions in the chain (but don't add to table)
            AbilityData replacer = ability.getReplacer();
            // Follows getReplacer until it returns null, writing one page per upgrade under the
            // same skill directory. The loop assumes the chain ends; a chain that loops back on
            // itself would never terminate.
            while (replacer != null)
            {
                generateAbilityDetailPage(cfg, replacer, skill);
                replacer = replacer.getReplacer();
            }
        }

        // Sort abilities alphabetically
        abilityList.sort(Comparator.comparing(a -> (String) a.get("name")));

        // Sorting happens after all pages are written, so it affects only row order in the table,
        // not which pages exist.
        skillData.put("abilities", abilityList);
        dataModel.put("skill", skillData);

        // Process template
        CreateWikiUtil.processTemplate(cfg, "skill_detail.ftl", "skills/" + skill.key + "/index.html", dataModel);
    }

    /**
     * Creates an ability map for the table display on skill pages
     */
    private static Map<String, Object> createAbilityMapForTable(AbilityData ability, SkillData skill)
    {
        // Produces one table row; values are display strings, with "-" standing in for an absent
        // cost or cooldown so every row fills every column.
        HashMap<String, Object> abilityMap = new HashMap<>();

        abilityMap.put("key", ability.key);
        abilityMap.put("name", ability.name);

        // Process description to restore color formatting (no highlighting)
        String processedDescription = CreateWikiUtil.processAbilityDescriptionNoHighlight(ability.description);
        abilityMap.put("description", processedDescription);

        String processedTagline = CreateWikiUtil.processAbilityDescriptionNoHighlight(ability.tagLine);
        abilityMap.put("tagline", processedTagline);

        // Ability type
        abilityMap.put("type", ability.type != null ? ability.type.name : "Unknown");

        // Determine if this is a passive ability
        boolean isPassive = ability.type != null && ability.type.name.equals("Passive");

        // Energy cost - "-" when there is none
        abilityMap.put("energyCost", ability.energyCost > 0 ? String.valueOf((int)ability.energyCost) : "-");

        // Energy cost is cast to int, so a fractional cost is truncated. For example, 12.7 shows
        // "12", and a cost such as 0.5 passes the > 0 test but shows "0". Cooldown is shown as
        // stored, and zero or negative values become "-".
        abilityMap.put("cooldown", ability.cooldown > 0 ? String.valueOf(ability.cooldown) : "-");
        // This path is relative to the skill page and matches the directory
        // generateAbilityDetailPage writes for this ability.
        abilityMap.put("url", ability.key + "/");

        // Ability icon
        if (ability.icon != null)
        {
            // getImageSafe may return null for a missing image, which is treated the same as
            // having no icon. Ability icons are scaled with nearest-neighbour, unlike the skill
            // icons above.
            BufferedImage iconImage = ImageBank.instance.getImageSafe(ability.icon);
            if (iconImage != null)
            {
                BufferedImage scaled = GraphicsUtility.scaleImageNearestNeighbor(iconImage,
                    iconImage.getWidth() * 2, iconImage.getHeight() * 2);
                CreateWikiUtil.writeImage("skills/" + skill.key + "/images", scaled, ability.key);
                abilityMap.put("hasIcon", true);
                abilityMap.put("iconKey", ability.key);
            }
            else
            {
                abilityMap.put("hasIcon", false);
            }
        }
        else
        {
            abilityMap.put("hasIcon", false);
        }

        // Check if this ability has upgrades (more than just itself in the chain)
        int upgradeCount = ability.getReplaceCount();
        // upgradeCount is only set when hasUpgrades is true, so a reader must check hasUpgrades
        // before using it. A count of 3 means the root plus two upgrades.
        if (upgradeCount > 1)
        {
            abilityMap.put("hasUpgrades", true);
            abilityMap.put("upgradeCount", upgradeCount);
        }
        else
        {
            abilityMap.put("hasUpgrades", false);
        }

        return abilityMap;
    }

    /**
     * Generates an individual ability detail page
     */
    private static void generateAbilityDetailPage(Configuration cfg, AbilityData ability, SkillData skill)
    {
        // Builds the page at skills/<skill>/<ability>/index.html, along with its icon, its tooltip
        // image and its XML viewer page. It is called once for each root and once for each
        // upgrade.
        HashMap<String, Object> dataModel = new HashMap<>();

        // Basic page info
        dataModel.put("wikiRoot", "../../../../");
        dataModel.put("currentPage", "skills");
        dataModel.put("currentPageParent", "skills");
        dataModel.put("currentPageTitle", ability.name);
        dataModel.put("pageTitle", ability.name + " - " + skill.name + " - The Doors of Trithius");

        // Breadcrumbs
        ArrayList<Map<String, Object>> breadcrumbs = new ArrayList<>();
        HashMap<String, Object> homeMap = new HashMap<>();
        homeMap.put("title", "Home");
        homeMap.put("url", "../../../");
        breadcrumbs.add(homeMap);

        HashMap<String, Object> skillsMap = new HashMap<>();
        skillsMap.put("title", "Skills");
        skillsMap.put("url", "../../");
        breadcrumbs.add(skillsMap);

        HashMap<String, Object> skillMap = new HashMap<>();
        skillMap.put("title", skill.name);
        skillMap.put("url", "../");
        breadcrumbs.add(skillMap);

        HashMap<String, Object> abilityBreadcrumb = new HashMap<>();
        abilityBreadcrumb.put("title", ability.name);
        abilityBreadcrumb.put("url", "");
        breadcrumbs.add(abilityBreadcrumb);

        dataModel.put("breadcrumbs", breadcrumbs);

        // Ability info
        HashMap<String, Object> abilityData = new HashMap<>();
        abilityData.put("key", ability.key);
        abilityData.put("name", ability.name);

        // Process description to restore color formatting (no highlighting)
        String processedDescription = CreateWikiUtil.processAbilityDescriptionNoHighlight(ability.description);
        abilityData.put("description", processedDescription);

        String processedTagline = CreateWikiUtil.processAbilityDescriptionNoHighlight(ability.tagLine);
        abilityData.put("tagline", processedTagline);

        // Get the ability type
        abilityData.put("type", ability.type != null ? ability.type.name : "Unknown");

        // Get upgrade level (if this ability replaces another)
        AbilityData replaces = ability.getReplaces();
        if (replaces != null)
        {
            // Calculate level by counting the chain
            int level = 1;
            // The level counts the steps back to the root, starting at 1 for the ability itself.
            // For example, if C replaces B and B replaces A, C's loop runs twice, giving level 3
            // and " (III)". Roots skip this block and get a null upgradeLevel.
            AbilityData current = ability;
            while (current.getReplaces() != null)
            {
                current = current.getReplaces();
                level++;
            }
            abilityData.put("upgradeLevel", " (" + toRoman(level) + ")");
        }
        else
        {
            abilityData.put("upgradeLevel", null);
        }

        // Energy cost (only when there is a cost)
        if (ability.energyCost > 0)
        {
            // Unlike the table's "-", a zero or negative cost leaves the energyCost key absent, so
            // the page can omit the row.
            abilityData.put("energyCost", String.valueOf((int)ability.energyCost));
        }

        // Time cost - use game logic to determine actual use time
        String timeCostDisplay = getTimeCostDisplay(ability);
        // A null result covers passive and toggle abilities as well as abilities with no target or
        // use time; in each case the timeCost key is left out.
        if (timeCostDisplay != null)
        {
            abilityData.put("timeCost", timeCostDisplay);
        }

        // Cooldown
        abilityData.put("cooldown", ability.cooldown > 0 ? String.valueOf(ability.cooldown) + " turns" : "None");

        // Skill info
        abilityData.put("skillKey", skill.key);
        // The skill key and name let the ability page link back to its parent skill.
        abilityData.put("skillName", skill.name);

        // Icon
        if (ability.icon != null)
        {
            // This is a third copy of the ability icon, this time in the ability's own images
            // folder. If the image cannot be loaded, iconKey is simply not set.
            BufferedImage iconImage = ImageBank.instance.getImageSafe(ability.icon);
            if (iconImage != null)
            {
                BufferedImage scaled = GraphicsUtility.scaleImageNearestNeighbor(iconImage,
                    iconImage.getWidth() * 2, iconImage.getHeight() * 2);
                CreateWikiUtil.writeImage("skills/" + skill.key + "/" + ability.key + "/images", scaled, ability.key);
                abilityData.put("iconKey", ability.key);
            }
        }

        // Generate tooltip image
        java.awt.image.BufferedImage tooltipImage = CreateWikiUtil.getAbilityTooltip(ability);
        // The tooltip is written next to the icon as <abilityKey>_tooltip. hasTooltip is set to
        // true without checking the image.
        CreateWikiUtil.writeImage("skills/" + skill.key + "/" + ability.key + "/images", tooltipImage, ability.key + "_tooltip");
        abilityData.put("hasTooltip", true);

        // Requirements (if any)
        if (ability.requirements != null && !ability.requirements.isEmpty())
        {
            // Each requirement with non-null tooltip text becomes "Requires " followed by that
            // text, converted through string concatenation. Requirements without text are skipped,
            // and if none remain the key is left out entirely.
            ArrayList<String> requirements = new ArrayList<>();

            for (Requirement req : ability.requirements)
            {
                dalrovel.localization.LocalizableText tooltipText = req.getTooltipTextText();
                if (tooltipText != null)
                {
                    requirements.add("Requires " + tooltipText);
                }
            }

            if (!requirements.isEmpty())
            {
                abilityData.put("requirements", requirements);
            }
        }

        // XP Gain
        AbilityXpGain xpGain = ability.getXpGain();
        if (xpGain != null && xpGain.skill != null)
        {
            // Math.round rounds halves up, so an amount of 7.5 shows "8 <skill name> XP". Gains
            // with no skill attached are not shown.
            long roundedXp = Math.round(xpGain.amount);
            abilityData.put("xpGain", roundedXp + " " + xpGain.skill.name + " XP");
        }

        // Replaces/Replaced By
        AbilityData replacesOriginal = ability.getReplaces();
        // These two maps give neighbour links within the upgrade chain. A root has no "replaces"
        // entry, and the last upgrade has no "replacedBy" entry.
        if (replacesOriginal != null)
        {
            HashMap<String, Object> replacesMap = new HashMap<>();
            replacesMap.put("key", replacesOriginal.key);
            replacesMap.put("name", replacesOriginal.name);
            abilityData.put("replaces", replacesMap);
        }

        AbilityData replacer = ability.getReplacer();
        if (replacer != null)
        {
            HashMap<String, Object> replacerMap = new HashMap<>();
            replacerMap.put("key", replacer.key);
            replacerMap.put("name", replacer.name);
            abilityData.put("replacedBy", replacerMap);
        }

        // Ability Progression (full upgrade chain)
        List<Map<String, Object>> abilityProgression = buildAbilityProgression(ability);
        // An empty list means the chain has only one ability, so no progression table is added.
        if (!abilityProgression.isEmpty())
        {
            abilityData.put("abilityProgression", abilityProgression);
        }

        // Serialize ability XML
        boolean xmlCreated = serializeAbilityXml(ability.key, skill.key);
        // The viewer page is written by the call above before this page renders. xmlFilePath is
        // the ability directory relative to the wiki root, and the viewer lives in its xml/
        // folder.
        if (xmlCreated)
        {
            // Add path to the ability's output directory (relative to the wiki root)
            abilityData.put("xmlFilePath", "skills/" + skill.key + "/" + ability.key);
        }

        dataModel.put("ability", abilityData);

        // Process template
        CreateWikiUtil.processTemplate(cfg, "ability_detail.ftl", "skills/" + skill.key + "/" + ability.key + "/index.html", dataModel);
    }

    /**
     * Keys are matched exactly against this fixed list. It is only consulted for skills that are
     * neither weapon masteries nor magic.
     */
    private static boolean isCraftingSkill(SkillData skill)
    {
        // Skills that are primarily about crafting/gathering/support
        List<String> craftingSkills = Arrays.asList(
            "alchemy", "cooking", "medicine", "enchanting", "botany", "quartermastery"
        );

        return craftingSkills.contains(skill.key);
    }

    /**
     * Writes the ability's cached XML definition to skills/<skill>/<ability>/xml/<ability>.xml,
     * reads it back, marks status-effect keys, and renders xml_viewer.ftl to index.html in the
     * same folder. Returns false when no cached XML exists or when any step throws, and the caller
     * then leaves out xmlFilePath.
     */
    private static boolean serializeAbilityXml(String abilityKey, String skillKey)
    {
        try
        {
            // Try to find the cached AbilityXml
            AbilityXml abilityXml = findCachedAbilityXml(abilityKey, skillKey);

            if (abilityXml == null)
            {
                System.err.println("Could not find cached XML for ability: " + abilityKey + " in skill: " + skillKey);
                return false;
            }

            // Create output directory
            String basePath = CreateWikiUtil.getBaseOutputPath();
            // The path is assembled with File.separator under the base output path, matching the
            // web path "skills/<skill>/<ability>" that the caller stores.
            String outputPath = basePath + File.separator + "skills" + File.separator + skillKey + File.separator + abilityKey;
            java.io.File outputDir = new java.io.File(outputPath);
            if (!outputDir.exists())
            {
                // The boolean result of mkdirs is not checked; if the folder cannot be made, the
                // later write fails and ends up in the catch block.
                outputDir.mkdirs();
            }

            // Create xml subdirectory
            java.io.File xmlDir = new java.io.File(outputPath + File.separator + "xml");
            if (!xmlDir.exists())
            {
                xmlDir.mkdirs();
            }

            java.io.File outputFile = new java.io.File(xmlDir + File.separator + abilityKey + ".xml");

            // Create AbilitiesXml wrapper and write to file using game's built-in serialization
            AbilitiesXml abilitiesWrapper = new AbilitiesXml();
            // Wrapping the one ability in a single-element array means the file holds exactly this
            // ability, in the same root structure the abilities serializer writes.
            abilitiesWrapper.abilities = new AbilityXml[] { abilityXml };
            StringUtils.writeXml(outputFile.getAbsolutePath(), abilitiesWrapper);

            // Read the generated XML file
            String xmlContent = java.nio.file.Files.readString(outputFile.toPath());

            // Add clickable links to status effects
            xmlContent = addStatusEffectLinks(xmlContent);

            // Create template data for syntax-highlighted viewer
            HashMap<String, Object> dataModel = new HashMap<>();
            // xmlContent holds raw XML text with «LINK:…» markers inserted by
            // addStatusEffectLinks; it is passed to the template without further changes.
            dataModel.put("abilityKey", abilityKey);
            dataModel.put("xmlContent", xmlContent);
            // There are five levels up because the viewer sits at
            // skills/<skill>/<ability>/xml/index.html.
            dataModel.put("wikiRoot", "../../../../../");  // Go up from xml subdirectory

            // Process template
            freemarker.template.Configuration cfg = new freemarker.template.Configuration(freemarker.template.Configuration.VERSION_2_3_32);
            // Template loading here uses its own Configuration with a folder path relative to the
            // working directory, so generation must run from the project root for xml_viewer.ftl
            // to be found.
            cfg.setDirectoryForTemplateLoading(new java.io.File("src/wiki/templates"));
            freemarker.template.Template template = cfg.getTemplate("xml_viewer.ftl");

            // Write HTML file
            java.io.File htmlFile = new java.io.File(xmlDir + File.separator + "index.html");
            // try-with-resources closes the writer even if template processing throws. FileWriter
            // encodes with the platform's default charset.
            try (java.io.FileWriter writer = new java.io.FileWriter(htmlFile))
            {
                template.process(dataModel, writer);
            }

            return true;
        }
        catch (Exception e)
        {
            // Every failure, whether I/O, serialization or template, is logged and turned into
            // false. This lets the remaining abilities keep generating instead of stopping the
            // whole run.
            System.err.println("Failed to serialize XML for ability: " + abilityKey);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The cache lookup uses only the ability key and the AbilityXml type; the skill key takes no
     * part in it.
     */
    private static AbilityXml findCachedAbilityXml(String abilityKey, String skillKey)
    {
        // Look up the ability in the XML cache
        return CreateWikiUtil.findCachedXml(abilityKey, dot.loading.xml.abilities.AbilityXml.class);
    }
    
    /**
     * Builds the ability progression chain for display
     * Goes from the base ability down to the most upgraded version
     */
    private static List<Map<String, Object>> buildAbilityProgression(AbilityData currentAbility)
    {
        // Returns one row per ability in the chain, from root to final upgrade, no matter where in
        // the chain currentAbility sits.
        ArrayList<Map<String, Object>> progression = new ArrayList<>();

        // Find the root ability (the one that doesn't replace anything)
        AbilityData root = currentAbility;
        // Walks back to the root through getReplaces. Like the forward walk, this assumes the
        // chain has no cycle.
        while (root.getReplaces() != null)
        {
            root = root.getReplaces();
        }

        // Build progression from top (root) to bottom (most upgraded)
        AbilityData current = root;
        AbilityData prevAbility = null;
        // The level starts at 1 for the root, and only levels above 1 get a numeral. For example,
        // a chain A→B→C is displayed as "A", "B II", "C III".
        int level = 1;

        while (current != null)
        {
            HashMap<String, Object> abilityMap = new HashMap<>();

            abilityMap.put("key", current.key);
            abilityMap.put("name", current.name);
            abilityMap.put("level", level);
            // Keys are compared rather than object identity, so the row for the page's own ability
            // is flagged.
            abilityMap.put("isCurrent", current.key.equals(currentAbility.key));

            // Display name with roman numeral
            String displayName = current.name;
            if (level > 1)
            {
                displayName = current.name + " " + toRoman(level);
            }
            abilityMap.put("displayName", displayName);

            // Get description and apply formatting
            String description = CreateWikiUtil.processAbilityDescription(current.description);
            // Progression rows use processAbilityDescription, the highlighting variant, while the
            // page's main description uses the NoHighlight variant.
            String tagline = CreateWikiUtil.processAbilityDescription(current.tagLine);

            abilityMap.put("description", description);
            abilityMap.put("tagline", tagline);

            // Get ability service for calculated values
            GameContextService gameContext = GameContextService.serviceLocator;
            dot.gui.abilities.AbilityService abilityService = gameContext.abilityService;

            // Prepare values for this ability
            String energyCost = current.energyCost > 0 ? String.valueOf((int)current.energyCost) : null;
            String timeCost = getTimeCostDisplay(current);
            // These are the unwrapped display values. Energy and time may be null meaning absent,
            // but cooldown is always a string, with "-" for none.
            String cooldown = current.cooldown > 0 ? String.valueOf(current.cooldown) : "-";

            // Calculate deltas if this is not the first in the chain (highlight changes from previous)
            if (prevAbility != null)
            {
                // Each later row is compared with the previous one using freshly computed,
                // unwrapped strings, and changed values are wrapped in a bold purple span. Energy
                // and time are compared only when both sides have a value, so going from no cost
                // to a cost is not highlighted. Cooldown compares "-" too, so going from none to 5
                // is highlighted.
                String prevEnergyCost = prevAbility.energyCost > 0 ? String.valueOf((int)prevAbility.energyCost) : null;
                String prevTimeCost = getTimeCostDisplay(prevAbility);
                String prevCooldown = prevAbility.cooldown > 0 ? String.valueOf(prevAbility.cooldown) : "-";

                // Highlight differences in purple
                if (energyCost != null && prevEnergyCost != null && !energyCost.equals(prevEnergyCost))
                {
                    energyCost = "<span style=\"color: #c084fc; font-weight: bold;\">" + energyCost + "</span>";
                }
                if (timeCost != null && prevTimeCost != null && !timeCost.equals(prevTimeCost))
                {
                    timeCost = "<span style=\"color: #c084fc; font-weight: bold;\">" + timeCost + "</span>";
                }
                if (!cooldown.equals(prevCooldown))
                {
                    cooldown = "<span style=\"color: #c084fc; font-weight: bold;\">" + cooldown + "</span>";
                }
            }

            // If this is the first ability and it has upgrades, show what's coming next as baseline
            AbilityData nextAbility = current.getReplacer();
            // The root row compares forward with the next row, so both ends of a change are
            // marked. For example, with cooldowns of 10 then 8, both "10" and "8" are highlighted.
            // Only the root has a null prevAbility, so the two blocks never both run for the same
            // row and never wrap twice.
            if (prevAbility == null && nextAbility != null)
            {
                String nextEnergyCost = nextAbility.energyCost > 0 ? String.valueOf((int)nextAbility.energyCost) : null;
                String nextTimeCost = getTimeCostDisplay(nextAbility);
                String nextCooldown = nextAbility.cooldown > 0 ? String.valueOf(nextAbility.cooldown) : "-";

                // Highlight what changes in the next level
                if (energyCost != null && nextEnergyCost != null && !energyCost.equals(nextEnergyCost))
                {
                    energyCost = "<span style=\"color: #c084fc; font-weight: bold;\">" + energyCost + "</span>";
                }
                if (timeCost != null && nextTimeCost != null && !timeCost.equals(nextTimeCost))
                {
                    timeCost = "<span style=\"color: #c084fc; font-weight: bold;\">" + timeCost + "</span>";
                }
                if (!cooldown.equals(nextCooldown))
                {
                    cooldown = "<span style=\"color: #c084fc; font-weight: bold;\">" + cooldown + "</span>";
                }
            }

            // Only add energy and time costs when they have values
            if (energyCost != null)
            {
                // Energy and time keys are left out when they have no value, while cooldown is
                // always present.
                abilityMap.put("energyCost", energyCost);
            }
            if (timeCost != null)
            {
                abilityMap.put("timeCost", timeCost);
            }
            abilityMap.put("cooldown", cooldown);

            progression.add(abilityMap);
            
            // Move to next in chain
            prevAbility = current;
            // Advancing through getReplacer matches the chain order used by
            // generateSkillDetailPage, so row levels line up with the page upgrade levels.
            current = current.getReplacer();
            level++;
        }

        // Only return progression if there's more than one ability (otherwise it's not really a "progression")
        return progression.size() > 1 ? progression : new ArrayList<>();
    }
    
    /**
     * Gets the time cost display for an ability
     */
    private static String getTimeCostDisplay(AbilityData ability)
    {
        // Passive and toggle abilities have no time cost
        if (ability.type != null && (ability.type == AbilityTypes.Passive || ability.type == AbilityTypes.Toggle))
            return null;

        // Without a target or a use time, the method falls through to the final null, and no time
        // cost is shown.
        TileSelectionTarget targetInfo = ability.target;
        if (targetInfo != null && targetInfo.useTime != null)
        {
            AbilityUseTime useTime = targetInfo.useTime;
            // A Stat type whose useSpeedStat is null skips the Stat branch and ends up in the last
            // branch, which computes a fixed time.
            dot.data.abilities.AbilityUseTimeType type = useTime.type;

            // Weapon-based timing
            if (type == dot.data.abilities.AbilityUseTimeType.Weapon)
                return "Weapon Speed";
            // Stat-based timing
            else if (type == dot.data.abilities.AbilityUseTimeType.Stat && useTime.useSpeedStat != null)
                return useTime.useSpeedStat.description + " Stat";
            // Override timing
            else if (type == dot.data.abilities.AbilityUseTimeType.Override)
                return String.valueOf(useTime.overrideTime);
            // Fixed timing - use game's service to get actual calculated value
            else
            {
                // This branch relies on GameContextService.serviceLocator and its abilityService
                // being set up before the wiki is generated. A computed time of 0 or less is shown
                // as "10".
                GameContextService gameContext = GameContextService.serviceLocator;
                dot.gui.abilities.AbilityService abilityService = gameContext.abilityService;
                int time = abilityService.getAbilityUseTime(ability);
                if (time <= 0)
                    time = 10;  // Default fallback
                return String.valueOf(time);
            }
        }
        return null;
    }
    
    /**
     * Converts a number to Roman numerals
     */
    private static String toRoman(int number)
    {
        // Only 1 through 10 map to numerals. Any other value, including 0, negatives and 11 or
        // more, comes back as decimal digits, so level 11 is displayed as " (11)".
        if (number == 1) return "I";
        if (number == 2) return "II";
        if (number == 3) return "III";
        if (number == 4) return "IV";
        if (number == 5) return "V";
        if (number == 6) return "VI";
        if (number == 7) return "VII";
        if (number == 8) return "VIII";
        if (number == 9) return "IX";
        if (number == 10) return "X";
        return String.valueOf(number); // Fallback for larger numbers
    }

    /**
     * Adds clickable links to status effect keys in ability XML
     */
    private static String addStatusEffectLinks(String xmlContent)
    {
        // List of ability action tags that reference status effects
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

        // Split into lines and process
        String[] lines = xmlContent.split("\n");
        // Lines come from splitting on "\n". String.split drops trailing empty strings, so
        // trailing newlines are lost when the lines are rejoined.
        java.util.List<String> result = new java.util.ArrayList<>();

        for (String line : lines)
        {
            boolean hasStatusEffectAction = false;

            // Check if line contains any status effect action
            for (String action : statusEffectActions)
            {
                // contains is a substring test, so a line qualifies if any action name appears
                // anywhere in it. "ApplyStatusEffect" alone would already match the Aoe and
                // ToDefender forms.
                if (line.contains(action))
                {
                    hasStatusEffectAction = true;
                    break;
                }
            }

            // Only lines that name an action are rewritten, so a key on a different line from its
            // action tag is not linked. Every "key:" match on a qualifying line is wrapped; for
            // example, "key:burning" becomes "key:«LINK:burning»". The match stops at the first
            // character that is not a letter, digit, underscore or hyphen, so "key:a.b" links only
            // "a".
            if (hasStatusEffectAction)
            {
                // Wrap each key:value value in a link marker: key:«LINK:value»
                line = line.replaceAll("key:([a-zA-Z0-9_-]+)", "key:«LINK:$1»");
            }

            result.add(line);
        }

        // Rejoining with "\n" keeps every line's content unchanged apart from the inserted
        // markers.
        return String.join("\n", result);
    }
}
