/*
 * Lays out one skill's abilities and recipes as rows of icons, grouped under titled sub-type
 * headings, adds each icon as a child of the given UI element, and returns the next free y
 * position. execute rescales the spacing fields and then calls drawCategories. drawCategories
 * collects the unlocked and discovered items, plus bank entries with autoDiscover 0 when
 * showUndiscoveredSkills is set, groups them by sorted sub-type, and orders each group with sort
 * and sortItem. drawCategory wraps the icons into rows and builds a HotbarIcon or RecipeIcon for
 * each. The public flags are read during layout, so they must be set before execute runs.
 */
package dot.gui.shared;

import dot.GameContextService;
import dot.data.abilities.AbilityBank;
import dot.data.abilities.AbilityData;
import dot.data.abilities.AbilityUnlockRequirementsData;
import dot.data.abilities.AbilityWrapper;
import dot.data.abilities.ItemUnlockData;
import dot.data.recipes.Recipe;
import dot.data.recipes.RecipeBank;
import dot.data.skills.SkillData;
import dot.gui.DefinedFonts;
import dot.gui.hotbar.HotbarIcon;
import dot.gui.hotbar.hotbarcontent.UnlockAbilityHotbarIconContent;
import dot.gui.sidepanes.skilldetails.RecipeIcon;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class LayoutAbilityIcons {
    private final GameContextService service;

    /**
     * When true, setDrawOverride(true) is called on every icon created; the constructor sets it to
     * true.
     */
    public boolean isScrollable;
    /**
     * These four spacing values are replaced by uiScale results on every execute call, so the
     * initializers only apply before the first layout.
     */
    private int padding = 22;
    private int setPadding = 30;
    private int setTitlePadding = 6;
    private int iconPaddingVertical = 9;

    /**
     * When set, bank entries with autoDiscover 0 are merged into the discovered lists, so they
     * show as discovered even if the player has not found them.
     */
    public boolean showUndiscoveredSkills;

    /**
     * Copied onto each created icon's disableInteraction and disableHighlights flags.
     */
    public boolean disableInteraction;

    public LayoutAbilityIcons(GameContextService service) {
        this.service = service;
        this.isScrollable = true;
    }

    /**
     * yAt is the baseline for the first category title. If the skill has no categorized items, yAt
     * comes back unchanged.
     */
    public int execute(SkillData skill, UxConcreteElement element, Graphics2D g, int xPush, int yIconPush, int yAt) {
        padding = Utils.uiScale(22);
        setPadding = Utils.uiScale(30);
        setTitlePadding = Utils.uiScale(6);
        iconPaddingVertical = Utils.uiScale(9);

        yAt = drawCategories(g, element,
                xPush, yIconPush, yAt,
                skill);
        return yAt;

    }

    /**
     * Each digit followed by an underscore is removed, so "1_light_armor" becomes "light_armor".
     * The remaining underscores become spaces ("light armor") before StringUtils.titleParse is
     * applied.
     */
    public static String getSubTypeString(String category) {
        String title = category.replaceAll("[0-9]_","");
        title = title.replace("_", " ");
        title = StringUtils.titleParse(title);
        return title;
    }

    private int drawCategories(Graphics2D g, UxConcreteElement element,
                               int xPush, int yIconPush, int yAt,
                               SkillData skill) {
        // Skill matching uses reference identity, so only items that hold this exact SkillData
        // instance are kept.
        ArrayList<AbilityData> discoveredAbilities = service.playerAbilities.discoveredAbilities.stream()
                .filter(x -> x.skill == skill)
                .collect(Collectors.toCollection(ArrayList::new));
        ArrayList<AbilityData> unlockedAbilities = service.playerAbilities.unlockedAbilities.stream()
                .filter(x -> x.skill == skill)
                .collect(Collectors.toCollection(ArrayList::new));

        ArrayList<Recipe> discoveredRecipes = service.playerRecipes.discoveredRecipes.stream()
                .filter(x -> x.skill == skill)
                .collect(Collectors.toCollection(ArrayList::new));
        ArrayList<Recipe> unlockedRecipes = service.playerRecipes.unlockedRecipes.stream()
                .filter(x -> x.skill == skill)
                .collect(Collectors.toCollection(ArrayList::new));

        // Preview entries that are already discovered or unlocked are removed first, so no item
        // appears twice in the discovered list.
        if (showUndiscoveredSkills) {
            var previewAbilities = addPreviewAbilities(skill);
            previewAbilities.removeIf(x -> discoveredAbilities.contains(x));
            previewAbilities.removeIf(x -> unlockedAbilities.contains(x));
            discoveredAbilities.addAll(previewAbilities);
        }

        if (showUndiscoveredSkills) {
            var previewRecipes = addPreviewRecipes(skill);
            previewRecipes.removeIf(x -> discoveredRecipes.contains(x));
            previewRecipes.removeIf(x -> unlockedRecipes.contains(x));
            discoveredRecipes.addAll(previewRecipes);
        }

        ArrayList<AbilityData> allAbilityList = new ArrayList<>();
        allAbilityList.addAll(unlockedAbilities);
        allAbilityList.addAll(discoveredAbilities);

        ArrayList<Recipe> alLRecipeList = new ArrayList<>();
        alLRecipeList.addAll(unlockedRecipes);
        alLRecipeList.addAll(discoveredRecipes);

        // Duplicate recipes are collapsed using equals before their sub-types are gathered.
        alLRecipeList = alLRecipeList.stream().distinct()
                .collect(Collectors.toCollection(ArrayList::new));

        // Items with a null subType add no category, and the per-category filters below match on
        // subType, so such items are not drawn.
        List<String> abilityCategories = allAbilityList.stream()
                .filter(x -> x.subType != null)
                .map(x -> x.subType)
                .collect(Collectors.toList());

        List<String> recipeCategories = alLRecipeList.stream()
                .filter(x -> x.subType != null)
                .map(x -> x.subType)
                .collect(Collectors.toList());

        ArrayList<String> allCategories = new ArrayList<>();
        allCategories.addAll(abilityCategories);
        allCategories.addAll(recipeCategories);
        // Categories are sorted by their raw strings, so a leading number controls the order:
        // "1_b" comes before "2_a" even though the titles read "b" and "a".
        allCategories = allCategories.stream().distinct()
                .sorted((x, y) -> x.compareTo(y))
                .collect(Collectors.toCollection(ArrayList::new));

        for (String category : allCategories) {
            String title = getSubTypeString(category);


            List<Recipe> _learnedRecipes = unlockedRecipes.stream()
                    .filter(x -> StringUtils.isEqual(x.subType, category))
                    .collect(Collectors.toList());

            // Discovered entries that replace another item are left out here. Learned entries are
            // kept even when they replace something.
            List<Recipe> _discoveredRecipes = discoveredRecipes.stream()
                    .filter(x -> x.unlockInfo.replaces == null)
                    .filter(x -> StringUtils.isEqual(x.subType, category))
                    .collect(Collectors.toList());

            List<AbilityData> _learnedAbilities = unlockedAbilities.stream()
                    .filter(x -> StringUtils.isEqual(x.subType, category))
                    .collect(Collectors.toList());

            List<AbilityData> _discoveredAbilities = discoveredAbilities.stream()
                    .filter(x -> x.unlockInfo.replaces == null)
                    .filter(x -> StringUtils.isEqual(x.subType, category))
                    .collect(Collectors.toList());

            // Recipes and abilities share one list, which is why it is typed as Object and ordered
            // by sort rather than by a typed comparator.
            ArrayList<Object> learned = new ArrayList<>();
            learned.addAll(_learnedRecipes);
            learned.addAll(_learnedAbilities);
            learned.addAll(_discoveredRecipes);
            learned.addAll(_discoveredAbilities);

            learned = learned.stream()
                    .sorted((x, y) -> sort(x, y))
                    .collect(Collectors.toCollection(ArrayList::new));

            // Each category draws below the previous one, so yAt is passed along from call to
            // call.
            yAt = drawCategory(g, element, learned,
                    xPush, yIconPush, yAt, category,
                    skill, title,
                    discoveredAbilities, unlockedAbilities,
                    discoveredRecipes, unlockedRecipes);
        }
        return yAt;
    }

    /**
     * Only recipes with unlockInfo present and autoDiscover equal to 0 are returned.
     */
    private ArrayList<Recipe> addPreviewRecipes(SkillData skill) {
        return RecipeBank.instance.items.values().stream()
                .filter(x-> x.skill == skill)
                .filter(x-> x.unlockInfo != null)
                .filter(x-> x.unlockInfo.autoDiscover == 0)
                .collect(Collectors.toCollection(ArrayList::new));
    }

    private ArrayList<AbilityData> addPreviewAbilities(SkillData skill) {
        return AbilityBank.instance.abilities.values().stream()
                .filter(x-> x.skill == skill)
                .filter(x-> x.unlockInfo != null)
                .filter(x-> x.unlockInfo.autoDiscover == 0)
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * For an ability, the root of its replaces chain supplies both the unlock data and the name,
     * so an upgrade sorts where its base would. Any other type keeps a null unlock and an empty
     * name.
     */
    private int sort(Object x, Object y) {

        ItemUnlockData xItem = null;
        ItemUnlockData yItem = null;
        String xName = "";
        String yName = "";

        if (x instanceof AbilityData) {
            AbilityData abilityData = (AbilityData)x;
            abilityData = abilityData.getReplacesRoot();
            xItem = abilityData.unlockInfo;
            xName = abilityData.name;
        }
        if (x instanceof Recipe) {
            Recipe recipeData = (Recipe)x;
            xItem = recipeData.unlockInfo;
            xName = recipeData.name;
        }

        if (y instanceof AbilityData) {
            AbilityData abilityData = (AbilityData)y;
            abilityData = abilityData.getReplacesRoot();
            yItem = abilityData.unlockInfo;
            yName = abilityData.name;
        }
        if (y instanceof Recipe) {
            Recipe recipeData = (Recipe)y;
            yItem = recipeData.unlockInfo;
            yName = recipeData.name;
        }


        return sortItem(xItem, xName, yItem, yName);
    }

    /**
     * Order of keys: missing unlock data or requirements first, then the knowledge-based maximum,
     * then sortHint, then max(level, points), then name. Example: x needs level 5 and 3 worldlore
     * points, y needs level 2 and no knowledge; xMax = 5 and yMax = 2, so x sorts after y.
     */
    private int sortItem(
            ItemUnlockData x, String xName,
            ItemUnlockData y, String yName) {
        // If x has no requirements, it sorts first unless y also has none; in that case the two
        // are ordered by name.
        if (x == null) return (y == null || y.unlockRequirements == null) ? xName.compareTo(yName) : -1;
        AbilityUnlockRequirementsData xUnlock = x.unlockRequirements;
        if (xUnlock == null) return (y == null || y.unlockRequirements == null) ? xName.compareTo(yName) : -1;
        // Here x has requirements, so a y without unlock data or requirements sorts before it.
        if (y == null) return 1;
        AbilityUnlockRequirementsData yUnlock = y.unlockRequirements;
        if (yUnlock == null) return 1;

        int xKnowledge = xUnlock.mysticismPoints + xUnlock.worldlorePoints + xUnlock.philosophyPoints;
        int yKnowledge = yUnlock.mysticismPoints + yUnlock.worldlorePoints + yUnlock.philosophyPoints;

        // The knowledge step applies only if either item needs knowledge points. The total is
        // compared against level and points, and the largest of the three is used.
        if (xKnowledge > 0 || yKnowledge > 0) {

            int xMax = Math.max(xUnlock.requiredLevel, xUnlock.requiredPoints);
            int yMax = Math.max(yUnlock.requiredLevel, yUnlock.requiredPoints);
            xMax = Math.max(xMax, xKnowledge);
            yMax = Math.max(yMax, yKnowledge);

            int result = Integer.compare(xMax, yMax);
            if (result != 0) return result;
        }

        // sortHint breaks ties only when both items define one; if either lacks it, the comparison
        // falls through to cost.
        if (x.sortHint != null && y.sortHint != null) {
            if (!x.sortHint.equals(y.sortHint)) {
                return Integer.compare(x.sortHint, y.sortHint);
            }
        }

        int xCost = Math.max(xUnlock.requiredLevel, xUnlock.requiredPoints);
        int yCost = Math.max(yUnlock.requiredLevel, yUnlock.requiredPoints);
        if (xCost != yCost) return Integer.compare(xCost, yCost);
        return xName.compareTo(yName);
    }

    /**
     * Returns the y just past the last icon row plus setPadding. An empty list draws nothing, not
     * even the title.
     */
    private int drawCategory(Graphics2D g,
                             UxConcreteElement element,
                             ArrayList<Object> items,
                             int xPush, int yIconPush, int yAt,
                             String subType, SkillData skill,
                             String title, ArrayList<AbilityData> discoveredAbilities,
                             ArrayList<AbilityData> unlockedAbilities, ArrayList<Recipe> discoveredRecipes,
                             ArrayList<Recipe> unlockedRecipes) {
        Rectangle shape = element.shape;

        if (items.isEmpty()) return yAt;

        g.setFont(Utils.uiScale(DefinedFonts.Text16));
        g.setColor(Color.WHITE);
        g.drawString(GameContextService.L(title), xPush + padding + 1, yAt);
        yAt += setTitlePadding;

        int iconPadding = Utils.uiScale(4);
        int iconSize = Utils.uiScale(42);

        int xAt = shape.x + padding + xPush;

        // maxWidth is an absolute right edge, capped at shape.x plus 400 scaled units however wide
        // the element is.
        int maxWidth = (shape.x + shape.width) - padding;
        if (maxWidth > ((shape.x) + Utils.uiScale(400))) {
            maxWidth = ((shape.x) + Utils.uiScale(400));
        }

        // The start is moved back one slot because the loop advances before placing. With shape.x
        // 10, padding 22, xPush 0 and slot 46, xAt goes from 32 to -14, and the first placed icon
        // lands at 32.
        xAt -= iconSize + iconPadding;

        for (Object item : items) {

            if (item instanceof AbilityData ability) {
                // A skipped ability returns before the advance, so it leaves no gap in the row.
                if (replacementUnlocked(ability, unlockedAbilities)) continue;
            }

            xAt += iconSize + iconPadding;
            // A wrapped row starts at shape.x + padding, without xPush. It moves down by one icon
            // height plus iconPaddingVertical.
            if (xAt + iconSize >= maxWidth) {
                xAt = shape.x + padding;
                yAt += iconSize + iconPaddingVertical;
            }

            if (item instanceof AbilityData abilityData) {
                AbilityWrapper abilityWrapper = service.abilityService.getWrapper(abilityData);
                HotbarIcon abilityIcon = new HotbarIcon(xAt, yAt + yIconPush, service, false, null);
                abilityIcon.disableInteraction = disableInteraction;

                if (isScrollable) abilityIcon.setDrawOverride(true);

                // The first discovered ability whose unlockInfo.replaces is this ability is handed
                // to the icon content. The list searched includes any preview entries.
                var replacer =  discoveredAbilities.stream().filter(x-> x.unlockInfo.replaces == abilityData).findFirst().orElse(null);
                var isUnlocked = unlockedAbilities.contains(item);

                UnlockAbilityHotbarIconContent content =
                        new UnlockAbilityHotbarIconContent(service, isUnlocked,
                                abilityWrapper, replacer);
                content.disableHighlights = disableInteraction;
                abilityIcon.content = content;

                element.childItems.add(abilityIcon);
            } else if (item instanceof Recipe recipe) {
                RecipeIcon recipeIcon = new RecipeIcon(service, xAt, yAt + yIconPush, recipe);
                if (isScrollable) recipeIcon.setDrawOverride(true);
                recipeIcon.isUnlocked = unlockedRecipes.contains(item);
                recipeIcon.hasRequirements = service.playerExperienceService.hasRequirements(recipe);
                recipeIcon.disableInteraction = disableInteraction;
                recipeIcon.disableHighlights = disableInteraction;

                // showFaded is only set for unlocked recipes; it is true when recipeService
                // reports no special requirements.
                if (unlockedRecipes.contains(recipe)) {
                    recipeIcon.showFaded = !service.recipeService.hasSpecialRequirements(recipe);
                }

                element.childItems.add(recipeIcon);
            }
        }


        // The extra iconSize accounts for the height of the last row, since yAt still marks that
        // row's top.
        return yAt + iconSize + setPadding;
    }

    /**
     * Follows getReplacer from the ability until it returns null, collecting every later upgrade
     * but not the ability itself. Returns true if any of them is unlocked, so an ability is hidden
     * once any of its upgrades is owned.
     */
    private boolean replacementUnlocked(AbilityData ability, ArrayList<AbilityData> unlockedAbilities) {
        // Replacement, check if player has replacement instead
        var current = ability;
        var replacers = new ArrayList<AbilityData>();
        while (true) {
            current = current.getReplacer();
            if (current == null) break;
            replacers.add(current);
        }
        boolean replacementUnlocked = unlockedAbilities.stream().anyMatch(x -> replacers.contains(x));
        if (replacementUnlocked) {
            return true;
        }
        return false;
    }
}
