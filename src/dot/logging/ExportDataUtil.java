/*
 * Exports game data from the loaded banks (items, abilities, monsters, status effects, book texts
 * and skills) as console lines, CSV rows or text and wiki files, for use outside the game. Each
 * public method is a separate export: it reads a bank's static instance, filters and sorts with
 * streams, builds strings and then prints them or writes them to a relative path. The banks must
 * be populated before any export runs. The monster exports and the crafting XP export also need
 * GameContextService's service locator, because they create entities or ask services for computed
 * values. The only shared state touched is a monster definition's variation, which the monster
 * exports zero while creating an entity and then restore.
 */
package dot.logging;

import dot.GameContextService;
import dot.data.BookText;
import dot.data.BookTextBank;
import dot.data.DefinedStatModifiers;
import dot.data.StatModifier;
import dot.data.StatModifierType;
import dot.data.StatusEffectDefinition;
import dot.data.abilities.AbilityAttack;
import dot.data.abilities.AbilityBank;
import dot.data.abilities.AbilityData;
import dot.data.abilities.AbilityUnlockRequirementsData;
import dot.data.abilities.AbilityXpGain;
import dot.data.abilities.ItemUnlockData;
import dot.data.abilities.MonsterAbilityData;
import dot.data.debug.GameSettings;
import dot.data.items.ItemBank;
import dot.data.items.ItemBookInfo;
import dot.data.items.ItemData;
import dot.data.loottable.LootTable;
import dot.data.loottable.LootTableBank;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.data.requirements.Requirement;
import dot.data.skills.SkillData;
import dot.data.skills.Skills;
import dot.data.statuseffects.StatusEffectBank;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.loading.fileloader.ImagesFileLoader;

import dalrovel.FileUtils;
import dalrovel.StringUtils;
import dalrovel.map.MapPosition;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Holds only static export methods and two private helpers and keeps no fields, so the exports can
 * be called in any order once the banks are loaded.
 */
public class ExportDataUtil {

    /**
     * Prints one line per status effect in the bank with name, key, type and description. Values
     * are written as they are, unlike csvBook, which escapes the description.
     */
    public static void csvStatusEffectsItems() {
        List<StatusEffectDefinition> statusEffects = StatusEffectBank.instance.items.values().stream()
            .collect(Collectors.toList());

        for (StatusEffectDefinition statusEffect : statusEffects) {
            System.out.println(
                statusEffect.name + ", " +
                    statusEffect.key + ", " +
                    statusEffect.type + ", " +
                    statusEffect.description
            );
        }
    }

    public static void csvBook() {
        // The header columns must stay in the same order as the fields appended for each row
        // below, because the rows carry no labels.
        String line = "";
        line += "Key, ";
        line += "Title, ";
        line += "Level, ";
        line += "XP, ";
        line += "Mysticism, ";
        line += "Philosophy, ";
        line += "Worldlore, ";
        line += "BuyPrice, ";
        line += "SellPrice, ";
        line += "Faction, ";
        line += "Description";
        System.out.println(line);

        // Only items that have book info with a text object count as books, so later reads of
        // bookInfo fields need no null check.
        List<ItemData> books = ItemBank.instance.items.values().stream()
            .filter(x -> x.bookInfo != null)
            .filter(x -> x.bookInfo.bookText != null)
            .collect(Collectors.toList());

        for (ItemData book : books) {
            // The Level cell is the tooltip of the first requirement only. A book with no
            // requirements gets an empty cell.
            String levelRequirement = book.bookInfo.requirements.stream().map(x -> x.getTooltipText()).findFirst().orElse("");
            ArrayList<ImmediateEffectReference> bookRewards = book.bookInfo.rewards;
            // Each knowledge column takes the raw amount string of the first RewardKnowledge
            // reward whose type param matches. For example, a reward with type=mysticism and
            // amount=3 puts "3" in the Mysticism column, and with no match the cell stays empty.
            String philosophy = bookRewards.stream().filter(x -> x.type.key.equals("RewardKnowledge")).filter(x -> x.params.getStr("type", "").equals("philosophy")).map(x -> x.params.getStr("amount", "")).findFirst().orElse("");
            String mysticism = bookRewards.stream().filter(x -> x.type.key.equals("RewardKnowledge")).filter(x -> x.params.getStr("type", "").equals("mysticism")).map(x -> x.params.getStr("amount", "")).findFirst().orElse("");
            String worldlore = bookRewards.stream().filter(x -> x.type.key.equals("RewardKnowledge")).filter(x -> x.params.getStr("type", "").equals("worldlore")).map(x -> x.params.getStr("amount", "")).findFirst().orElse("");
            // Reading XP comes from the first RewardExperience reward whose skill param is
            // reading, again as the raw string.
            String experience = book.bookInfo.rewards.stream().filter(x -> x.type.key.equals("RewardExperience")).filter(x -> x.params.getStr("skill", "").equals("reading")).map(x -> x.params.getStr("xp", "")).findFirst().orElse("");

            // The header variable is reused as the row buffer and is reset on every book so that
            // rows do not accumulate.
            line = "";
            line += book.key + ", ";
            line += book.name + ", ";
            line += levelRequirement + ", ";
            line += experience + ", ";
            line += mysticism + ", ";
            line += philosophy + ", ";
            line += worldlore + ", ";
            line += book.priceDetails.buyPrice + ", ";
            line += book.priceDetails.sellPrice + ", ";
            // The empty Faction cell keeps the description in the eleventh column, matching the
            // header.
            line += ", ";
            // Only the description passes through escapeForCSV, so the other fields are printed as
            // they are.
            line += StringUtils.escapeForCSV(book.description);

            System.out.println(line);

        }

    }

    /**
     * Prints the debuffs of every attack of every monster ability in the same four-column layout
     * as csvStatusEffectsItems. A debuff used by several attacks is printed once for each attack,
     * so duplicate lines can appear.
     */
    public static void csvStatusEffectsMonsterDebuffs() {
        List<MonsterAbilityData> abilities = AbilityBank.instance.monsterAbilities.values().stream()
            .collect(Collectors.toList());

        for(MonsterAbilityData ability : abilities) {

            for(AbilityAttack attack : ability.attacks) {
                for(StatusEffectDefinition debuff : attack.debuffs) {
                    System.out.println(
                        debuff.name + ", " +
                            debuff.key + ", " +
                            debuff.type + ", " +
                            debuff.description
                    );
                }
            }

        }
    }

    /**
     * Writes abilities.txt with one key=value block per ability. It uses the same selection and
     * field rules as wikiAbilities but no wiki syntax.
     */
    public static void abilities() {
        // Keeps abilities that replace nothing, are not perks and belong to a skill, then sorts
        // them by skill key. The skill filter must come before the sort, because the comparator
        // reads p1.skill.key.
        List<AbilityData> abilities = AbilityBank.instance.abilities.values().stream()
                // Remove items that are replaced by other items
                .filter(x -> x.unlockInfo == null || x.unlockInfo.replaces == null)
                // Remove perks
                .filter(x -> x.perkInfo == null)
                .filter(x -> x.skill != null)
                .sorted((p1, p2) -> StringUtils.compare(p1.skill.key, p2.skill.key))
                .collect(Collectors.toList());

        // The whole text is built first and written once after the loop. An exception while
        // building therefore means no file is created.
        String text = "";

        for (AbilityData ability : abilities) {
            text += "Name: " + ability.name;
            text += "\nType: " + ability.type.name;
            if (ability.skill != null) {
                text += "\nSkill: " + ability.skill.name;
            }

            // The energy line appears only for a fixed cost above zero. Abilities with a dynamic
            // energy cost never show it.
            if (ability.dynamicEnergyCost == null && ability.energyCost > 0) {
                text += "\nEnergy=" + ability.energyCost + " energy";
            }
            // Passive ability types get no cooldown line.
            if (!ability.type.isPassive) {
                text += "\nCooldown=" + ability.cooldown + " turn cooldown";
            }

            // When unlock requirements exist, required points are always written, the level only
            // when it is positive, and prerequisite abilities only when a requirement tree is set.
            ItemUnlockData unlockInfo = ability.unlockInfo;
            if (unlockInfo != null) {
                AbilityUnlockRequirementsData unlockRequirements = unlockInfo.unlockRequirements;
                if (unlockRequirements != null) {
                    text += "\nReq_Points=" + unlockRequirements.requiredPoints;
                    if (unlockRequirements.requiredLevel > 0) {
                        text += "\nReq_Level=" + unlockRequirements.requiredLevel;
                    }
                    if (unlockRequirements.requires != null) {
                        // The tree's wikiPrint text goes through stripStartAndEnd with the
                        // parenthesis pair before it is written.
                        String requirementText = unlockRequirements.requires.wikiPrint();
                        requirementText = StringUtils.stripStartAndEnd(requirementText, "(", ")");
                        text += "\nReq_Abilities=" + requirementText;
                    }
                }
            }

            ArrayList<Requirement> requirements = ability.requirements;
            if (requirements != null && !requirements.isEmpty()) {
                // Parameter requirements are joined into one line. The separator follows every
                // entry except the last, so three requirements give "a, b, c".
                StringBuilder textBuilder = new StringBuilder(text).append("\nParameter_Req=");
                for (int i = 0; i < requirements.size(); i++) {
                    Requirement requirement = requirements.get(i);
                    String requirementText = requirement.getWikiText();
                    requirementText = StringUtils.stripStartAndEnd(requirementText, "(", ")");
                    textBuilder.append(requirementText);
                    if (i < requirements.size() - 1) {
                        textBuilder.append(", ");
                    }
                }
                text = textBuilder.toString();
            }

            // Tagline
            if (ability.tagLine != null) {
                text += "\nTagline=" + ability.tagLine;
            }

            // Add description
            if (ability.description != null) {
                // The [n] and [p] markup tags become one and two newlines, and every pipe
                // character is removed from the description.
                String description = ability.description;
                description = description.replace("[n]", "\n");
                description = description.replace("[p]", "\n\n");
                description = description.replace("|", "");
                text += "\nDescription=" + description;
            }

            // A blank line separates the ability blocks.
            text += "\n\n";
        }

        File file = new File("abilities.txt");
        // An IOException is rethrown unchecked, so a failed write propagates to the caller.
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(file))) {
            bw.write(text);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes wiki_abilities.txt with one case per ability for a wiki #switch parser function,
     * keyed by ability name. Each case holds an inner switch on the template's second parameter
     * that selects one field such as Skill or Cooldown.
     */
    public static void wikiAbilities() {
        List<AbilityData> abilities = AbilityBank.instance.abilities.values().stream()
            // Remove items that are replaced by other items
            .filter(x -> x.unlockInfo == null || x.unlockInfo.replaces == null)
            // Remove perks
            .filter(x -> x.perkInfo == null)
            .filter(x -> x.skill != null)
            .sorted((p1, p2) -> StringUtils.compare(p1.skill.key, p2.skill.key))
            .collect(Collectors.toList());

        String text = "";

        for (AbilityData ability : abilities) {
            // Opens the case "|Name= {{#switch: {{{2}}}". The "|#default = }}" appended at the end
            // of the loop body closes it, so every path through the body must reach that line or
            // the markup stays unbalanced.
            text += "|" + ability.name + "= {{#switch: {{{2}}}";

            text += "\n|Active=" + ability.type.name;
            // The key is lower-cased for the wiki, while the other fields keep their case.
            text += "\n|Key=" + ability.key.toLowerCase();
            if (ability.skill != null) {
                text += "\n|Skill=" + ability.skill.name;
            }

            if (ability.dynamicEnergyCost == null && ability.energyCost > 0) {
                text += "\n|Energy=" + ability.energyCost + " energy";
            }
            if (!ability.type.isPassive) {
                text += "\n|Cooldown=" + ability.cooldown + " turn cooldown";
            }


            ItemUnlockData unlockInfo = ability.unlockInfo;
            if (unlockInfo != null) {
                AbilityUnlockRequirementsData unlockRequirements = unlockInfo.unlockRequirements;
                if (unlockRequirements != null) {
                    // The field names here differ from abilities(): Required_Points,
                    // Required_Level and Required_Abilities.
                    text += "\n|Required_Points=" + unlockRequirements.requiredPoints;
                    if (unlockRequirements.requiredLevel > 0) {
                        text += "\n|Required_Level=" + unlockRequirements.requiredLevel;
                    }
                    if (unlockRequirements.requires != null) {
                        String requirementText = unlockRequirements.requires.wikiPrint();
                        requirementText = StringUtils.stripStartAndEnd(requirementText, "(", ")");
                        text += "\n|Required_Abilities=" + requirementText;
                    }
                }
            }

            ArrayList<Requirement> requirements = ability.requirements;
            if (requirements != null && !requirements.isEmpty()) {
                // Requirements are joined with ", " exactly as in abilities(), under the
                // Parameter_Requires field.
                StringBuilder textBuilder = new StringBuilder(text).append("\n|Parameter_Requires=");
                for (int i = 0; i < requirements.size(); i++) {
                    Requirement requirement = requirements.get(i);
                    String requirementText = requirement.getWikiText();
                    requirementText = StringUtils.stripStartAndEnd(requirementText, "(", ")");
                    textBuilder.append(requirementText);
                    if (i < requirements.size() - 1) {
                        textBuilder.append(", ");
                    }
                }
                text = textBuilder.toString();
            }

            // Tagline
            if (ability.tagLine != null) {
                text += "\n|Tagline=" + ability.tagLine;
            }

            // Add description
            if (ability.description != null) {
                String description = ability.description;
                description = description.replace("[p]", "\n\n");
                description = description.replace("[n]", "\n");
                // Pipes are removed because a raw | inside the switch would begin a new case and
                // cut the description short.
                description = description.replace("|", "");

                // Every occurrence of the ability's own name in its description is wrapped in
                // [[...]], turning it into a wiki link.
                description = description.replace(ability.name, "[[" + ability.name + "]]");

                text += "\n|Description=" + description;
            }

            // The empty default case ends the inner switch and closes the braces opened for this
            // ability.
            text += "\n|#default = }}";

            text += "\n\n";
        }

        File file = new File("wiki_abilities.txt");
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(file))) {
            bw.write(text);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Prints the key, skill key (empty when there is none), type key and XP gain for each ability
     * that replaces nothing and has no passive data, sorted by name.
     */
    public static void csvAbilityXp() {
        List<AbilityData> abilities = AbilityBank.instance.abilities.values().stream()
                // Remove items that are replaced by other items
                .filter(x -> x.unlockInfo == null || x.unlockInfo.replaces == null)
                // Remove passives
                .filter(x -> x.passive == null)
                .sorted((p1, p2) -> StringUtils.compare(p1.name, p2.name))
                .collect(Collectors.toList());

        for (AbilityData ability : abilities) {
            // The XP stays 0 when getXpGain returns null, so every selected ability still gets a
            // row.
            double xp = 0;
            AbilityXpGain xpGain = ability.getXpGain();
            if (xpGain != null) {
                xp = xpGain.amount;
            }

            String skill = "";
            if(ability.skill != null) {
                skill = ability.skill.key;
            }
            System.out.println(ability.key + ", " + skill + ", " + ability.type.key + ", " + xp);
        }

    }


    /**
     * Prints a labelled block for every ability in the bank, replacements and passives included,
     * sorted by name. Null fields print as "null".
     */
    public static void gptAbilityInfo() {
        List<AbilityData> abilities = AbilityBank.instance.abilities.values().stream()
                .sorted((p1, p2) -> StringUtils.compare(p1.name, p2.name))
                .collect(Collectors.toList());

        for (AbilityData ability : abilities) {
            System.out.println("NAME: " + ability.name);
            System.out.println("KEY: " + ability.key);
            System.out.println("TYPE: " + ability.type.name);

            // ENERGY COST
            System.out.println("ENERGY COST: " + ability.energyCost);
            System.out.println("COOL DOWN:" + ability.cooldown);

            // Tagline
            System.out.println("TAGLINE: " + ability.tagLine);

            // Abilities without unlock requirements print placeholder lines, so every block
            // carries the same labels.
            if (ability.unlockInfo != null && ability.unlockInfo.unlockRequirements != null) {
                System.out.println("REQUIRED LEVEL: " + ability.unlockInfo.unlockRequirements.requiredLevel);
                System.out.println("POINT COST: " + ability.unlockInfo.unlockRequirements.requiredPoints);
            } else {
                System.out.println("REQUIRED LEVEL: 0 (or N/A)");
                System.out.println("POINT COST: 0 (or N/A)");
            }

            // Add description
            System.out.println("DESCRIPTION\n" + ability.description);

            System.out.println("\n\n");

        }

    }

    /**
     * Counts abilities by distinct name. groupingBy collects abilities that share a name into
     * lists and only the first of each list is kept, so three entries named alike count once. The
     * grouping map has no defined order, so the printed names come out unordered.
     */
    public static void countAbility() {
        List<AbilityData> abilities = AbilityBank.instance.abilities.values().stream()
                .collect(Collectors.groupingBy(x -> x.name))
                .values().stream().map(x -> x.get(0)).collect(Collectors.toList());

        for(AbilityData ability : abilities) {
            System.out.println(ability.name);
        }
        System.out.println("Ability: " + abilities.size());
        // The active and passive counts are taken over the deduplicated list, so together they
        // equal the printed total.
        System.out.println("Active: " + abilities.stream().filter(x -> !x.type.isPassive).count());
        System.out.println("Passives: " + abilities.stream().filter(x -> x.type.isPassive).count());
    }

    /**
     * Writes abilities.csv without a header. The columns are key, type key, skill key or "none",
     * quoted description, required level and required points, for every ability that replaces
     * nothing.
     */
    public static void listAbilities() {
        List<AbilityData> abilities = AbilityBank.instance.abilities.values().stream()
                // Remove items that are replaced by other items
                .filter(x -> x.unlockInfo == null || x.unlockInfo.replaces == null)
                .sorted((p1, p2) -> StringUtils.compare(p1.name, p2.name))
                .collect(Collectors.toList());

        // FileWriter truncates an existing file. An IOException is only printed, so the method
        // returns normally even when the file is incomplete.
        try (FileWriter writer = new FileWriter("abilities.csv")) {
            for (AbilityData ability : abilities) {

                writer.append(ability.key).append(",");
                writer.append(ability.type.key).append(",");
                if (ability.skill == null) {
                    writer.append("none").append(",");
                } else {
                    writer.append(ability.skill.key).append(",");
                }

                // Paragraph tags become spaces through replaceParagraphTags, then one special
                // character is removed.
                String desc = StringUtils.replaceParagraphTags(ability.description, " ");
                desc = desc.replaceAll("\u2b83", "");
                // Inner quotes are doubled and the whole field is wrapped in quotes, the usual CSV
                // escaping, so commas and quotes in a description stay within one cell.
                desc = desc.replaceAll("\"", "\"\"");
                desc = "\"" + desc + "\"";

                writer.append(desc).append(",");

                // Two empty cells keep six columns per row when there is no unlock data or no
                // unlock requirements.
                if (ability.unlockInfo == null) {
                    writer.append(",");
                    writer.append(",");
                } else {
                    AbilityUnlockRequirementsData unlockRequirements = ability.unlockInfo.unlockRequirements;
                    if (unlockRequirements != null) {
                        writer.append(String.valueOf(unlockRequirements.requiredLevel)).append(",");
                        writer.append(String.valueOf(unlockRequirements.requiredPoints)).append(",");
                    } else {
                        writer.append(",");
                        writer.append(",");
                    }
                }
                writer.append("\n");
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Prints each skill's name, followed by that skill's non-replacement abilities sorted by name
     * with type, description, cost and tagline.
     */
    public static void listAbilityBySkill() {

        List<SkillData> skills = Skills.map.values().stream().collect(Collectors.toList());

        for (SkillData skill : skills) {

            System.out.println(skill.name);

            // Abilities are matched to the skill by reference, so only abilities that point at the
            // same SkillData objects stored in Skills.map are listed.
            List<AbilityData> abilities = AbilityBank.instance.abilities.values().stream()
                .filter(x -> x.skill == skill)
                // Remove items that are replaced by other items
                .filter(x -> x.unlockInfo == null || x.unlockInfo.replaces == null)
                .sorted((p1, p2) -> StringUtils.compare(p1.name, p2.name))
                .collect(Collectors.toList());

            for (AbilityData ability : abilities) {
                String desc = StringUtils.replaceParagraphTags(ability.description, " ");
                desc = desc.replaceAll("\u2b83", "");
                System.out.println("\n" + ability.type.key + " | " + ability.name);

                System.out.print(desc);
                // The cost suffix appears only when energy or cooldown is positive. For energy 3
                // and cooldown 0 it reads " (3en, 0cd)".
                if (ability.energyCost > 0 || ability.cooldown > 0) {
                    System.out.print(" (" + ability.energyCost + "en, " + ability.cooldown + "cd)");
                }

                System.out.println();
                // The tagline gets its own line only when it is neither null nor empty.
                if (!StringUtils.nullOrEmpty(ability.tagLine)) {
                    System.out.println(ability.tagLine);
                }
            }

            System.out.println("\n");

        }

    }


    /**
     * Writes monsters.txt with the name, level, description, life and every nonzero defined stat
     * of each monster that has an alignment. The stats are read from a freshly created entity
     * rather than the raw definition.
     */
    public static void listMonsterStats() {

        List<Monster> toPrint = MonsterBank.instance.items.values().stream()
                .filter(x -> x.alignment != null)
                .collect(Collectors.toList());

        String text = "";
        for (Monster item : toPrint) {
            Entity monster = null;
            // Variation is set to 0 during creation so the entity has unvaried stats. It is
            // restored on both the failure and the success path, leaving the bank's definition as
            // it was.
            Float before = item.variation;
            item.variation = 0f;

            try {
                // The entity is created at map position (0, 0) with a null third argument. Any
                // exception skips that monster.
                monster = GameContextService.serviceLocator.entityCreationService.monster(
                        item,
                        new MapPosition(0, 0),
                        null);
            } catch(Exception e) {
                item.variation = before;
                continue;
            }
            item.variation = before;

            text += "\n\n" + item.name + "\n";
            if (item.level != null) {
                text += "Level: " + item.level + "\n";
            }
            if (item.description != null) {
                text += "Description: " + item.description + "\n";
            }

            // Life comes from the entity's life component when it has one, otherwise from the
            // definition's life field.
            if (monster.lifeComponent != null) {
                text += "Life: " + monster.lifeComponent.getTotalLife() + "\n";
            } else {
                text += "Life: " + item.life + "\n";
            }

            // Iterates all defined stat types and skips zero totals, so each monster lists only
            // the stats it actually has.
            for (StatModifierType stat : DefinedStatModifiers.getList()) {
                double value = monster.statsComponent.getTotal(stat);
                if (value == 0) {
                    continue;
                }
                text += printMonsterStat(stat, monster);
            }

        }
        FileUtils.writeToFile("monsters.txt", text);
    }

    /**
     * Prints CSV meant for pasting into a spreadsheet. A header row is followed by one row per
     * monster with a level, and the rows mix raw stat values with formulas that refer to other
     * cells of the same row by column letter.
     */
    public static void listMonsters() {
        String text = "";
        text += "Name,";
        text += "Level,";
        text += "Score,";
        text += "Defense,";
        text += "Offense,";
        text += "Mobility,";
        text += "Life,";
        text += "Speed,";
        text += "Dodge,";
        text += "Phys Res,";
        text += "Pro,";
        text += "Heal,";
        text += "Min D,";
        text += "Max D,";
        text += "Armor Pen,";
        text += "Acc,";
        text += "AS,";
        text += "Crit,";
        text += "Repeat,";
        text += "Stun,";
        text += "Bleed,";
        text += "Poison,";
        text += "Cripple,";
        text += "HP Diff,";
        // The second Score header is column Y, where the score formula sits. Column C is filled
        // with =Y<row>, so both show the same value.
        text += "Score,";
        text += "Hit Calc,";
        System.out.println(text);

        // c holds the spreadsheet row number. It starts at 1 for the header and is incremented
        // before each monster, so the first data row refers to row 2. It is decremented when
        // entity creation fails, so the row numbers stay consecutive.
        int c = 1;
        for (Monster item : MonsterBank.instance.items.values()) {
            if (item.level == null) {
                continue;
            }

            c++;
            Entity monster = null;
            Float before = item.variation;
            // The same variation handling as listMonsterStats: zeroed during creation and restored
            // on both paths.
            item.variation = 0f;

            try {
                monster = GameContextService.serviceLocator.entityCreationService.monster(
                        item,
                        new MapPosition(0, 0),
                        null);
            } catch(Exception e) {
                item.variation = before;
                c--;
                continue;
            }

            item.variation = before;

            text = item.name + ",";
            text += item.level + ",";
            text += "=Y" + c + ",";
            // Defense (D) uses G Life, I Dodge, J Phys Res, K Pro and L Heal. For life 100, dodge
            // 0.1, phys res 0.5, pro 35 and heal 2 it gives 100 + 10 + 100 + 100 + 10 + 10 = 330.
            text += String.format("=G%d + (G%d * I%d) + (G%d * (J%d/0.5)) + (G%d * (K%d/35)) + (G%d * L%d * 0.05) + (L%d*5),", c, c, c, c, c, c, c, c, c, c);
            // Offense (E) scales the Hit Calc average in Z by armor pen O, crit R, attack speed
            // Q/100, repeat S times two, bleed U, poison V, cripple W and stun T times two, then
            // multiplies the sum by accuracy P.
            text += String.format("=(Z%d + (Z%d * O%d) + (Z%d * R%d) + (Z%d * (Q%d/100)) + (Z%d * S%d * 2) + (Z%d * U%d) + (Z%d * V%d) + (Z%d * W%d) + (Z%d * T%d *2)) * P%d,", c, c, c, c, c, c, c, c, c, c, c, c, c, c, c, c, c, c);
            // Mobility (F) is move speed in column H minus 100, so a speed of 120 gives 20.
            text += String.format("=H%d-100,", c);

            // Life fills column G, with the same fallback to the definition as in
            // listMonsterStats.
            if (monster.lifeComponent != null) {
                text += monster.lifeComponent.getTotalLife() + ",";
            } else {
                text += item.life + ",";
            }
            // The sixteen stat cells fill columns H to W in header order. The formulas address
            // them by letter, so this order and the header must change together.
            text += monster.statsComponent.getTotal(DefinedStatModifiers.MoveSpeed) + ",";
            text += monster.statsComponent.getTotal(DefinedStatModifiers.Dodge) + ",";
            text += monster.statsComponent.getTotal(DefinedStatModifiers.PhysicalResist) + ",";
            text += monster.statsComponent.getTotal(DefinedStatModifiers.Protection) + ",";
            text += monster.statsComponent.getTotal(DefinedStatModifiers.OnTurnHealthGain) + ",";

            text += monster.statsComponent.getTotal(DefinedStatModifiers.MinimumDamage) + ",";
            text += monster.statsComponent.getTotal(DefinedStatModifiers.MaximumDamage) + ",";
            text += monster.statsComponent.getTotal(DefinedStatModifiers.ArmorPen) + ",";
            text += monster.statsComponent.getTotal(DefinedStatModifiers.Accuracy) + ",";
            text += monster.statsComponent.getTotal(DefinedStatModifiers.AttackSpeed) + ",";
            text += monster.statsComponent.getTotal(DefinedStatModifiers.CritChance) + ",";
            text += monster.statsComponent.getTotal(DefinedStatModifiers.RepeatAttackChance) + ",";
            text += monster.statsComponent.getTotal(DefinedStatModifiers.StunChance) + ",";
            text += monster.statsComponent.getTotal(DefinedStatModifiers.BleedChance) + ",";
            text += monster.statsComponent.getTotal(DefinedStatModifiers.PoisonChance) + ",";
            text += monster.statsComponent.getTotal(DefinedStatModifiers.CrippleChance) + ",";
            // HP Diff (X) is life minus ten per level, so level 5 with 80 life gives 30. Score (Y)
            // is ((Defense * 0.2) + Offense) * (1 + Mobility/200) * 0.15.
            text += String.format("=G%d - (B%d * 10),", c, c);
            text += String.format("=((D%d * 0.2) + E%d) * (1 + (F%d/200)) * 0.15,", c, c, c);
            // Hit Calc (Z) is the mean of minimum and maximum damage, so 4 and 6 give 5.
            text += String.format("=((M%d+N%d)/2),", c, c);

            System.out.println(text);
        }
    }

    /**
     * Prints the keys of items that have repair info but report tier 0.
     */
    public static void listItemsMissingTier() {
        // Missing Tier
        System.out.println("Missing Tier");
        for (ItemData item : ItemBank.instance.items.values()) {

            if (item.repairInfo == null) {
                continue;
            }

            if (item.getTier() != 0) {
                continue;
            }

            System.out.println(item.key);

        }
    }

    /**
     * Writes weapons.csv without a header, one row per item whose type has a weapon category. The
     * row holds name, description, skills, level, hand count, tags, ten stat values, weight and
     * buy price.
     */
    public static void weaponExport() {

        List<ItemData> items = ItemBank.instance.items.values().stream()
                .filter(x -> x.itemType.weaponCategory != null)
                .collect(Collectors.toList());

        String text = "";

        for (ItemData item : items) {

            String data = item.name + ", ";
            // The description is wrapped in quotes but inner quotes are not doubled.
            data += "\"" + item.description + "\", ";
            // The skill cell reads "category skill - associated skill". Both skills must be set
            // for every weapon type, since they are read without a null check.
            data += item.itemType.weaponCategory.skill.name + " - " + item.itemType.associatedSkill.name + ", ";
            data += item.levelRequirement + ", ";
            data += item.twoHand ? "2h, " : "1h, ";
            // The tags are joined with commas inside quotes, so they stay in one CSV cell.
            data += "\"" + String.join(",", item.tags) + "\", ";

            // Each stat cell holds the first matching modifier amount from getStat, or 0.0 when
            // the weapon lacks that stat.
            data += getStat(item.modifiers, DefinedStatModifiers.MinimumDamage) + ",";
            data += getStat(item.modifiers, DefinedStatModifiers.MaximumDamage) + ",";
            data += getStat(item.modifiers, DefinedStatModifiers.AttackSpeed) + ",";
            data += getStat(item.modifiers, DefinedStatModifiers.ArmorPen) + ",";
            data += getStat(item.modifiers, DefinedStatModifiers.CritChance) + ",";
            data += getStat(item.modifiers, DefinedStatModifiers.BleedChance) + ",";
            data += getStat(item.modifiers, DefinedStatModifiers.StunChance) + ",";
            data += getStat(item.modifiers, DefinedStatModifiers.KnockbackChance) + ",";
            data += getStat(item.modifiers, DefinedStatModifiers.Dodge) + ",";
            data += getStat(item.modifiers, DefinedStatModifiers.Accuracy) + ",";
            data += item.weight + ",";

            // When price details are missing the row simply ends after the weight cell.
            data += item.priceDetails == null
                ? ""
                : item.priceDetails.buyPrice + ",";

            text += data + "\n";

        }

        File file = new File("weapons.csv");
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(file))) {
            bw.write(text);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Print basic weapon stuff
     */
    public static void listWeapons() {

        // Only weapon items whose type key equals "dagger" are selected, and each is printed as
        // "name - description".
        List<ItemData> items = ItemBank.instance.items.values().stream()
            .filter(x -> x.itemType.weaponCategory != null)
            .filter(x -> Objects.equals(x.itemType.key, "dagger"))
            .collect(Collectors.toList());

        String text = "";

        for (ItemData item : items) {

            String data = item.name + " - ";
            data += item.description;

            data = data + "\n";

            text += data;
        }

        System.out.println(text);

    }



    /**
     * Writes items_xp.csv with the bolster, repair and salvage XP and effort of every repairable
     * item, sorted by bolster XP from highest to lowest.
     */
    public static void listItemsCraftingXp() {
        HashMap<String, Float> itemXPMap = new HashMap<>();
        for (ItemData item : ItemBank.instance.items.values()) {
            if (item.repairInfo == null) {
                continue;
            }

            // The XP and effort figures come from the bolster, repair and salvage services, so the
            // service locator must be initialised first.
            float bolsterXp = GameContextService.serviceLocator.bolsterService.getRewardXp(item);
            double bolsterEffort = GameContextService.serviceLocator.bolsterService.getBolsterEffort(item);

            float repairXp = GameContextService.serviceLocator.repairService.getRewardXp(item);
            double repairEffort = GameContextService.serviceLocator.repairService.getRepairEffort(item);

            float salvageXp = GameContextService.serviceLocator.salvageService.getRewardXp(item);

            String data = item.key + ", ";
            data += bolsterXp + ", ";
            data += bolsterEffort + ", ";
            data += repairXp + ", ";
            data += repairEffort + ", ";
            data += salvageXp;

            // The map key is the whole output row and the value is the bolster XP used for
            // sorting. Rows stay distinct because each one starts with the item key.
            itemXPMap.put(data, bolsterXp);
        }

        // Sort by bolster XP, descending
        Map<String, Float> sortedMap = new LinkedHashMap<>();
        // Entries are copied in descending bolster XP into a LinkedHashMap, whose insertion order
        // then sets the line order in the file. Items with equal XP have no guaranteed order among
        // themselves.
        itemXPMap.entrySet().stream()
                .sorted(Map.Entry.<String, Float>comparingByValue().reversed())
                .forEachOrdered(x -> sortedMap.put(x.getKey(), x.getValue()));

        File file = new File("items_xp.csv");
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(file))) {
            String data = "Item, ";
            data += "Bolster XP, ";
            data += "Bolster Effort, ";
            data += "Repair XP, ";
            data += "Repair Effort, ";
            data += "Salvage XP";
            // The header is written once before the sorted rows. An IOException is only printed.
            bw.write(data);

            bw.newLine();

            for (Map.Entry<String, Float> entry : sortedMap.entrySet()) {
                bw.write(entry.getKey());
                bw.newLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Prints the name, type key and sell price of every item. Items without price details get two
     * empty cells instead of the price.
     */
    public static void listItemPrices() {
        Collection<ItemData> amount = ItemBank.instance.items.values();
        int size = amount.size();

        for (ItemData item : ItemBank.instance.items.values()) {
            String text = item.name + ",";
            text += item.itemType.key + ",";

            if (item.priceDetails == null) {
                text += ",";
                text += ",";
            } else {
                text += item.priceDetails.sellPrice + ",";
            }

            System.out.println(text);

        }
    }

    /**
     * Lists items that have at least one TyrosAttunement or EnaliaAttunement modifier, with weight
     * and standard price. Items with a null modifier list are filtered out first.
     */
    public static void listAttunedItems() {
        List<ItemData> items = ItemBank.instance.items.values().stream()
                .filter(x -> x.modifiers != null)
                .filter(x -> x.modifiers.stream()
                        .filter(y -> y.type == DefinedStatModifiers.TyrosAttunement || y.type == DefinedStatModifiers.EnaliaAttunement)
                        .count() > 0)
                .collect(Collectors.toList());

        String text = "Attuned Items";
        System.out.println(text);
        for (ItemData item : items) {
            text = item.name + "\n";
            text += "Weight: " + item.weight + "\n";
            // The price line and its trailing blank line appear only when price details exist.
            if (item.priceDetails != null) {
                text += "Price: " + item.priceDetails.standardPrice + "\n\n";
            }

            System.out.println(text);
            System.out.println("\n\n\n\n");
        }
    }

    /**
     * Writes itemlist.csv with a header and one row per item: name, key, type name, weight, sell
     * and buy price, and escaped description.
     */
    public static void listItems() {
        ItemBank.instance.items.values();

        String text = "Name, Key, Type, Weight, Sell Price, Buy Price, Description\n";

        for (ItemData item : ItemBank.instance.items.values()) {
            text += item.name + ",";
            text += item.key + ",";
            // Items without a type get an empty type cell, so the columns stay aligned.
            if (item.itemType == null) {
                text += ",";
            } else {
                text += item.itemType.name + ",";
            }
            text += item.weight + ",";

            // Two empty cells stand in for the sell and buy prices when an item has no price
            // details.
            if (item.priceDetails == null) {
                text += ",";
                text += ",";
            } else {
                text += item.priceDetails.sellPrice + ",";
                text += item.priceDetails.buyPrice + ",";
            }

            // Only the description is escaped for CSV. Each row ends with a comma before the
            // newline.
            text += StringUtils.escapeForCSV(item.description) + ",\n";
        }

        FileUtils.overwriteToFile("itemlist.csv", text);
    }

    /**
     * Writes data-exports/itemlist.txt with one readable block per item, sorted by type name and
     * then by item name.
     */
    public static void listItemsAI() {
        String text = "";

        // Sort by type first, then by name within each type
        List<ItemData> items = ItemBank.instance.items.values().stream()
                .sorted((item1, item2) -> {
                    // Items without a type sort under "Unknown". String.compareTo is
                    // case-sensitive, so upper-case names sort before lower-case ones.
                    String type1 = item1.itemType == null ? "Unknown" : item1.itemType.name;
                    String type2 = item2.itemType == null ? "Unknown" : item2.itemType.name;
                    int typeCompare = type1.compareTo(type2);
                    if (typeCompare != 0) {
                        return typeCompare;
                    }
                    return item1.name.compareTo(item2.name);
                })
                .collect(Collectors.toList());

        // Format items with line breaks
        for (ItemData item : items) {
            text += item.name + "\n";

            if (item.itemType == null) {
                text += "Unknown type" + "\n";
            } else {
                text += item.itemType.name + "\n";
            }

            text += "Key: " + item.key + "\n";

            // The sell price falls back to 0 when an item has no price details, so the line still
            // shows "0g".
            int sellPrice = item.priceDetails != null ? item.priceDetails.sellPrice : 0;
            text += sellPrice + "g, " + item.weight + " weight\n";

            text += item.description + "\n";

            text += "\n"; // Extra line break to separate items
        }

        FileUtils.overwriteToFile("data-exports/itemlist.txt", text);
    }

    /**
     * Prints each food item's name, type key, effect duration, per-turn health, per-turn energy
     * and prices.
     */
    public static void listItemFood() {
        Collection<ItemData> amount = ItemBank.instance.items.values();
        int size = amount.size();

        for (ItemData item : ItemBank.instance.items.values()) {
            if (!item.isFood()) {
                continue;
            }

            String text = item.name + ",";
            text += item.itemType.key + ",";

            // Find the first status effect
            StatusEffectDefinition statusEffect = item.statusEffects.get(0);
            // Only the first status effect is read. A null entry skips the item.
            if (statusEffect == null) {
                continue;
            }

            int turns = statusEffect.turns;
            text += turns + ",";

            // Per-turn health and energy come from the first modifier of each type and print as 0
            // when absent. For example, a 10-turn effect with OnTurnHealthGain 2 gives "10,2,0,".
            StatModifier hp = statusEffect.modifiers.stream()
                    .filter(x -> x.type == DefinedStatModifiers.OnTurnHealthGain)
                    .findFirst()
                    .orElse(null);
            if (hp == null) {
                text += "0,";
            } else {
                text += hp.amount + ",";
            }

            StatModifier energy = statusEffect.modifiers.stream()
                    .filter(x -> x.type == DefinedStatModifiers.OnTurnEnergyRecovery)
                    .findFirst()
                    .orElse(null);
            if (energy == null) {
                text += "0,";
            } else {
                text += energy.amount + ",";
            }

            // The prices are read without a null check, so every food item must have price
            // details.
            text += item.priceDetails.buyPrice + ",";
            text += item.priceDetails.sellPrice + ",";

            System.out.println(text);

        }
    }

    /**
     * Writes one wiki page file per lore book item, with a heading, optional subtitle, the book
     * text and a tag line.
     */
    public static void outputBooksForWiki() {
        for (ItemData item : ItemBank.instance.items.values()) {
            if (!item.isType("LoreBook")) {
                continue;
            }

            ItemBookInfo bookInfo = item.bookInfo;
            // Lore books without book info are skipped.
            if (bookInfo == null) continue;

            String text = "";

            // When the book text has no title, one is derived from its key with titleParse.
            String title = bookInfo.bookText.title;
            if (title == null) {
                title = StringUtils.titleParse(bookInfo.bookText.key);
            }

            text += "====== " + title + " ======\n\n";
            if (bookInfo.bookText.subtitle != null) {
                text += bookInfo.bookText.subtitle + "\n\n";
            }

            String bookText = bookInfo.bookText.text;
            // The [p] and [n] markup tags become blank lines and line breaks in the page body.
            bookText = bookText.replace("[p]", "\n\n");
            bookText = bookText.replace("[n]", "\n");
            text += bookText + "\n\n";

            // Every page ends with the same tag markup, so all exported books fall under one tag.
            text += "{{tag>[books]}}";

            // Each book gets its own file under books/, named from the book text key, so a key of
            // intro produces books/book_intro.txt. Rerunning the export overwrites earlier files.
            String fileName = "book_" + bookInfo.bookText.key + ".txt";
            FileUtils.overwriteToFile("books/" + fileName, text);
        }
    }


    /**
     * Prints one semicolon-separated line per lore book with its name, requirements, rewards and
     * buy price.
     */
    public static void listBooks() {
        Collection<ItemData> amount = ItemBank.instance.items.values();
        int size = amount.size();

        for (ItemData item : ItemBank.instance.items.values()) {
            if (!item.isType("LoreBook")) {
                continue;
            }

            String text = item.name + ";";

            ItemBookInfo bookInfo = item.bookInfo;

            // Every requirement becomes "requires <tooltip>;", so a book can have several of these
            // cells.
            for (Requirement requirement : bookInfo.requirements) {
                text += "requires " + requirement.getTooltipText() + ";";
            }

            // A single reward can add both parts: an amount above 0 adds "<amount> <type>;", with
            // the type defaulting to unknown, and an xp above 0 adds "xp <n>;". For example,
            // amount=5 and type=philosophy gives "5 philosophy;".
            for (ImmediateEffectReference reward : bookInfo.rewards) {
                ImmediateEffect rewardType = reward.type;
                int amount2 = reward.params.getInt("amount", 0);
                if (amount2 > 0) {
                    text += amount2 + " " + reward.params.getStr("type", "unknown") + ";";
                }
                int xp = reward.params.getInt("xp", 0);
                if (xp > 0) {
                    text += "xp " + xp + ";";
                }
            }

            // The buy price follows "gold value" directly, for example "gold value40;".
            text += "gold value" + item.priceDetails.buyPrice + ";\n";

            System.out.println(text);
        }
    }

    /**
     * Formats one stat line as "description: value" plus a newline, or returns an empty string
     * when the entity's total for that stat is 0.
     */
    private static String printMonsterStat(StatModifierType stat, Entity monster) {
        double value = monster.statsComponent.getTotal(stat);
        if (value == 0) {
            return "";
        }

        return stat.description + ": " + value + "\n";
    }

    /**
     * Prints each distinct target type among abilities that have a target, in first-seen order of
     * the bank's entry set.
     */
    public static void listAbilityTypes() {
        List<String> types = AbilityBank.instance.abilities.entrySet().stream()
                .map(x -> x.getValue())
                .filter(x -> x.target != null)
                .map(x -> x.target.type.toString())
                .distinct()
                .collect(Collectors.toList());

        types.forEach(x -> System.out.println(x));
    }

    /**
     * Returns the amount of the first modifier of the given type, or 0.0 when none matches.
     * Further modifiers of the same type are not added, so for [MinimumDamage 3, MinimumDamage 2]
     * it returns 3.
     */
    private static double getStat(ArrayList<StatModifier> modifiers, StatModifierType stat) {
        return modifiers.stream()
                .filter(x -> x.type == stat)
                .map(x -> x.amount)
                .findFirst()
                .orElse(0.0);
    }

    /**
     * Throws unless the femaleArmorCheck debug setting is on. Otherwise it writes each note from
     * the image loader's checklist to femaleArmorList.txt, one note per line.
     */
    public static void femaleArmorCheck() {
        if (!GameSettings.femaleArmorCheck) {
            throw new RuntimeException("Female armor output requires debug setting femaleArmorCheck enabled");
        }
        String text = "";
        for(String note : ImagesFileLoader.femaleArmorChecklist) {
            text += note + "\n";
        }
        FileUtils.overwriteToFile("femaleArmorList.txt", text);
    }

    /**
     * Writes weapon_usage.txt listing, for each weapon grouped by category and type, which
     * humanoid monsters can carry it. A monster qualifies through body data or a "human" tag, must
     * have a level, and must not have "civilian" or "adventurer" in its key.
     */
    public static void exportWeaponUsage() {
        ItemBank itemBank = ItemBank.instance;
        MonsterBank monsterBank = MonsterBank.instance;
        LootTableBank lootTableBank = LootTableBank.instance;

        // Get all weapons
        List<ItemData> weapons = itemBank.items.values().stream()
            .filter(x -> x.itemType.weaponCategory != null)
            .collect(Collectors.toList());

        // Get all humanoid monsters
        List<Monster> humanoidMonsters = monsterBank.items.values().stream()
            .filter(x -> x.bodyData != null ||
                (x.tags != null && x.tags.contains("human")))
            .filter(x -> x.level != null)
            .filter(x -> !x.key.contains("civilian"))
            .filter(x -> !x.key.contains("adventurer"))
            .collect(Collectors.toList());

        // Organize weapons by meta category, then sub category (preserving key-based order)
        LinkedHashMap<String, LinkedHashMap<String, ArrayList<ItemData>>> weaponMetaCategoryMap = new LinkedHashMap<>();

        // Groups weapons by weapon category key and then by item type key. LinkedHashMap keeps the
        // order in which each key is first met while iterating the bank.
        for (ItemData weapon : weapons) {
            String metaCategoryKey = weapon.itemType.weaponCategory.key;  // Use weaponCategory for parent, key for sub
            String subCategoryKey = weapon.itemType.key;

            if (!weaponMetaCategoryMap.containsKey(metaCategoryKey)) {
                weaponMetaCategoryMap.put(metaCategoryKey, new LinkedHashMap<>());
            }

            LinkedHashMap<String, ArrayList<ItemData>> subCategoryMap = weaponMetaCategoryMap.get(metaCategoryKey);
            if (!subCategoryMap.containsKey(subCategoryKey)) {
                subCategoryMap.put(subCategoryKey, new ArrayList<>());
            }

            subCategoryMap.get(subCategoryKey).add(weapon);
        }

        // Store monster usage for each weapon
        HashMap<String, ArrayList<String>> weaponUsageMap = new HashMap<>();

        // Track which monsters use which weapons from loadouts
        for (Monster monster : humanoidMonsters) {
            // Check regular loadouts
            if (monster.loadouts != null) {
                // Every weapon in each fixed loadout records the monster key. One monster can be
                // recorded several times, and the duplicates are removed at output.
                for (ArrayList<ItemData> loadout : monster.loadouts) {
                    for (ItemData itemData : loadout) {
                        if (itemData.itemType != null && itemData.itemType.weaponCategory != null) {
                            if (!weaponUsageMap.containsKey(itemData.key)) {
                                weaponUsageMap.put(itemData.key, new ArrayList<>());
                            }
                            weaponUsageMap.get(itemData.key).add(monster.key);
                        }
                    }
                }
            }

            // Check the loadout loot table
            if (monster.loadoutLootTable != null) {
                // The loadout loot table is looked up in the bank by key. Every item it can
                // produce counts as used, whatever its chance.
                LootTable lootTable = lootTableBank.get(monster.loadoutLootTable.key);
                if (lootTable != null) {
                    ArrayList<ItemData> possibleItems = lootTable.getAllPossibleItems();
                    for (ItemData itemData : possibleItems) {
                        if (itemData.itemType != null && itemData.itemType.weaponCategory != null) {
                            if (!weaponUsageMap.containsKey(itemData.key)) {
                                weaponUsageMap.put(itemData.key, new ArrayList<>());
                            }
                            weaponUsageMap.get(itemData.key).add(monster.key);
                        }
                    }
                }
            }
        }

        // Build the output text
        String text = "";

        // Iterate through meta categories in key insertion order
        for (Map.Entry<String, LinkedHashMap<String, ArrayList<ItemData>>> metaEntry : weaponMetaCategoryMap.entrySet()) {
            // Keys are shown with the first letter upper-cased, so sword becomes Sword.
            // substring(0, 1) requires a non-empty key.
            String metaCategoryKey = metaEntry.getKey();
            LinkedHashMap<String, ArrayList<ItemData>> subCategoryMap = metaEntry.getValue();

            // Capitalize first letter of meta category
            String metaCategoryName = metaCategoryKey.substring(0, 1).toUpperCase() + metaCategoryKey.substring(1);
            text += metaCategoryName + "\n\n";

            // Iterate through sub categories in key insertion order
            for (Map.Entry<String, ArrayList<ItemData>> subEntry : subCategoryMap.entrySet()) {
                String subCategoryKey = subEntry.getKey();
                ArrayList<ItemData> subCategoryWeapons = subEntry.getValue();

                // Capitalize first letter of sub category
                String subCategoryName = subCategoryKey.substring(0, 1).toUpperCase() + subCategoryKey.substring(1);
                text += subCategoryName + "\n";

                // Sort weapons by level within sub category
                List<ItemData> sortedWeapons = subCategoryWeapons.stream()
                    .sorted(Comparator.comparingInt(x -> x.levelRequirement))
                    .collect(Collectors.toList());

                // The weapons were ordered by level requirement just above. Stream sorting is
                // stable, so weapons with equal levels keep their bank order.
                for (ItemData weapon : sortedWeapons) {
                    String weaponName = weapon.name;
                    int weaponLevel = weapon.levelRequirement;
                    String weaponKey = weapon.key;

                    ArrayList<String> usingMonsters = weaponUsageMap.get(weaponKey);

                    // Weapons with no recorded user are marked UNUSED instead of showing an empty
                    // list.
                    if (usingMonsters == null || usingMonsters.isEmpty()) {
                        text += weaponName + ", lvl " + weaponLevel + " - UNUSED\n";
                    } else {
                        // Remove duplicates and join with commas
                        List<String> uniqueMonsters = usingMonsters.stream()
                            .distinct()
                            .collect(Collectors.toList());
                        // distinct keeps the first occurrence of each monster key, so the names
                        // appear in the order they were recorded.
                        text += weaponName + ", lvl " + weaponLevel + " - Used by " + String.join(", ", uniqueMonsters) + "\n";
                    }
                }

                text += "\n";  // Line spacing after each sub category
            }

            text += "\n";  // Line spacing after each meta category
        }

        // Write to file
        FileUtils.overwriteToFile("weapon_usage.txt", text);

        System.out.println("Weapon usage data exported to weapon_usage.txt");
    }

    /**
     * Writes books_full.txt with the key, title, optional subtitle and raw text of every entry in
     * the book text bank, separated by a line of 80 equals signs. Unlike outputBooksForWiki,
     * markup tags are left as they are and no item is needed.
     */
    public static void booksFull() {
        StringBuilder text = new StringBuilder();

        // Iterate through all books in the bank with their keys
        for (Map.Entry<String, BookText> entry : BookTextBank.instance.items.entrySet()) {
            String bookKey = entry.getKey();
            BookText bookText = entry.getValue();

            text.append("Key: " + bookKey + "\n");
            text.append("Title: " + bookText.title + "\n");
            // The subtitle line is skipped when the subtitle is null or empty, while the title is
            // always written, even as "null".
            if (bookText.subtitle != null && !bookText.subtitle.isEmpty()) {
                text.append("Subtitle: " + bookText.subtitle + "\n");
            }
            text.append("\n\n");

            // Add full book text
            text.append(bookText.text + "\n");

            // Separator between books
            text.append("\n" + "=".repeat(80) + "\n\n");
        }

        // Write to file
        FileUtils.overwriteToFile("books_full.txt", text.toString());

        System.out.println("Books data exported to books_full.txt");
    }

}
