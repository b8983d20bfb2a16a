/*
 * Lists the player's unlocked recipes under collapsible category headers in a scrolling pane and
 * hands the clicked recipe to a details pane. refresh rebuilds the filtered recipe list and adds
 * any headers and entries not yet present. It then lays everything out top to bottom and updates
 * the scroll range. Each entry carries a craftability condition and a click action that clears the
 * list selection and selects the recipe, or one of its options, in the details pane. When no
 * recipe passes the filter, a station-specific message is drawn in place of the entries.
 */
package dot.gui.crafting.recipes;

import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.data.debug.GameSettings;
import dot.data.recipes.CraftingCategoryType;
import dot.data.recipes.PlayerRecipes;
import dot.data.recipes.Recipe;
import dot.gui.DefinedFonts;
import dot.gui.DefinedUIConstants;
import dot.gui.PanelBuilder;
import dot.gui.itemlist.ItemListCategory;
import dot.gui.itemlist.ItemListCategoryItem;
import dot.interaction.recipes.RecipeService;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScrollPane;
import dalrovel.gui.UxElement;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

public class RecipePaneRecipeList extends ScrollPane {

    private final CraftingStationType station;
    /**
     * Entries per category key. Neither this map nor the header map is cleared on refresh, so
     * entries persist between refreshes and are matched by recipe key to avoid adding them twice.
     */
    private final HashMap<String, ArrayList<ItemListCategoryItem>> craftingItems;
    private final HashMap<String, ItemListCategory> craftingCategories;
    private final RecipePaneRecipeDetails recipePaneRecipeDetails;
    private final GameContextService service;
    private int contentHeight;
    private ArrayList<Recipe> showRecipes;

    /**
     * When true, every unlocked recipe is listed whatever its station.
     */
    private boolean showAll;

    public RecipePaneRecipeList(
            int x,
            int y,
            int width,
            int height,
            GameContextService service,
            CraftingStationType station,
            RecipePaneRecipeDetails recipePaneRecipeDetails,
            boolean showAll) {
        super(x, y, width, height, null);

        this.service = service;
        this.station = station;
        this.recipePaneRecipeDetails = recipePaneRecipeDetails;

        this.drawBorder = false;
        this.showAll = showAll;

        this.scrollSpeed = 2;

        this.craftingItems = new HashMap<>();
        this.craftingCategories = new HashMap<>();

        this.refresh();
    }

    private void refreshItems() {
        final PlayerRecipes playerRecipes = this.service.playerRecipes;


        this.showRecipes = new ArrayList<>();
        for (Recipe recipe : playerRecipes.unlockedRecipes) {
            if (this.showAll == true) {
                showRecipes.add(recipe);
            } else {
                // Brewing and cooking list only their own recipes, and the workbench also takes
                // recipes with no station; any other station type lets every recipe through.
                if (this.station == CraftingStationType.Brewing) {
                    if (recipe.station != CraftingStationType.Brewing) {
                        continue;
                    }
                } else if (this.station == CraftingStationType.Cooking) {
                    if (recipe.station != CraftingStationType.Cooking) {
                        continue;
                    }
                } else if (this.station == CraftingStationType.Workbench) {
                    if (recipe.station != CraftingStationType.Workbench && recipe.station != CraftingStationType.None) {
                        continue;
                    }
                }

                showRecipes.add(recipe);
            }
        }


        if (GameSettings.recipeShowSorted) {
            // Sorts by localized name, so the order follows the current language, ignoring case.
            showRecipes.sort(Comparator.comparing(r -> GameContextService.L(r.nameText), StringUtils.caseInsensitiveComparator));
        }

        for (var recipe: showRecipes) {

            final CraftingCategoryType category = recipe.craftingCategory;
            // A category header is created the first time one of its recipes is seen; it is added
            // to the children and stored under the same key.
            ArrayList<ItemListCategoryItem> list = this.craftingItems.get(category.key);
            if (list == null) {
                list = new ArrayList<ItemListCategoryItem>();
                this.craftingItems.put(category.key, list);


                // Clicking a header calls refresh, so the whole list is laid out again.
                ICommand categoryClick = () -> this.refresh();

                ItemListCategory categoryItem = new ItemListCategory(
                        this.shape.x,
                        this.shape.y,
                        categoryClick,
                        this.shape,
                        category.name);

                this.childItems.add(categoryItem);
                this.craftingCategories.put(category.key, categoryItem);
            }

            // A recipe already listed under its category is skipped; split option entries all
            // share the recipe key, so the whole set is added only once.
            ItemListCategoryItem exists = list.stream().filter(x -> x.key.equals(recipe.key)).findFirst().orElse(null);
            if (exists != null) {
                continue;
            }

            // Example: with splitting on, a recipe with 3 options gets entries for indices 0, 1
            // and 2, titled option 1 to 3. A one-option recipe, or any recipe when splitting is
            // off, gets a single entry with index -1, so the details pane shows all of its
            // options.
            if (GameSettings.recipeShowOptionsSplit && recipe.craftingOptions.size() > 1) {
                for (int i = 0; i < recipe.craftingOptions.size(); i++) {
                    ItemListCategoryItem item = this.createListItem(recipe, i);

                    list.add(item);
                    this.childItems.add(item);
                }
            } else {
                ItemListCategoryItem item = this.createListItem(recipe);

                list.add(item);
                this.childItems.add(item);
            }
        }
    }

    public void deselectListItems() {
        PanelBuilder.listDeselect(this.childItems);

    }

    private ItemListCategoryItem createListItem(Recipe recipe, int craftingOptionIndex) {
        LocalizableText title = recipe.nameText;

        // Index -1 keeps the plain recipe name.
        if (craftingOptionIndex >= 0) {
            title = LocalizableText.T("%1$s (option %2$s)",
                            GameContextService.LocalizationDescription.__description__("%1$s is the name of the recipe, e.g. \"Antidote\".\n\n" +
                                    "%2$s is the ordinal number of the recipe crafting option, e.g. \"1\".\n\n" +
                                    "E.g. \"Antidote (option 1)\".\n"),
                            title,
                            craftingOptionIndex + 1
                    );
        }



        // Takes the service from its caller and asks whether this recipe, with this option index,
        // can be crafted at this station.
        ICondition condition = service -> {
            RecipeService recipeService = service.recipeService;
            return recipeService.canCraftRecipe(recipe, this.station, craftingOptionIndex);
        };

        ICommand onClick = () -> {
            // Deselecting first clears the previous highlight before the details pane switches to
            // the new recipe.
            this.deselectListItems();
            this.recipePaneRecipeDetails.selectRecipe(recipe, craftingOptionIndex);
        };



        ItemListCategoryItem item = new ItemListCategoryItem(
                this.shape.x,
                this.shape.y,
                this.service,
                title,
                condition,
                onClick,
                this.shape
        );
        item.key = recipe.key;

        return item;
    }

    private ItemListCategoryItem createListItem(Recipe recipe) {
        return createListItem(recipe, -1);
    }

    /**
     * Places a header at yPosition and, unless it is collapsed, stacks its entries below,
     * returning the next free y; an empty category is hidden and takes no space. Each non-empty
     * category rewrites contentHeight, so the last one laid out sets it. Example: shape.y 100, a
     * 30-pixel header and two 40-pixel entries end at y 210, giving a height of 110 plus 30
     * scaled.
     */
    private int recalculateCategory(
            ItemListCategory category,
            ArrayList<ItemListCategoryItem> items,
            int yPosition) {

        if (items.isEmpty()) {
            category.setVisible(false);
            return yPosition;
        }

        category.shape.y = yPosition;
        yPosition += category.shape.height;

        if (category.isCollapsed) {
            for (ItemListCategoryItem item : items) {
                item.setVisible(false);

            }
        } else {
            for (ItemListCategoryItem item : items) {
                item.setVisible(true);
                item.shape.y = yPosition;
                yPosition += item.shape.height;
            }
        }

        this.contentHeight = yPosition - this.shape.y + Utils.uiScale(30);

        return yPosition;
    }

    public void refresh() {
        this.refreshItems();

        int yPosition = this.shape.y;

        // HashMap iteration order decides the order of the categories on screen, separately from
        // any sorting of the recipes.
        for (var category: this.craftingCategories.entrySet()) {

            var items = this.craftingItems.get(category.getKey());

            yPosition = this.recalculateCategory(category.getValue(), items, yPosition);

            for (var item: items) {
                item.refresh();
            }
        }

        PanelBuilder.listRefreshHighlight(this.childItems);




        // The scroll range follows the contentHeight set during layout.
        this.recalculateScroll();
    }



    @Override
    protected int getContentsHeight() {
        return this.contentHeight;
    }

    @Override
    protected void _drawPaneContents(Graphics2D g, int xStart, int yStart) {
        final PlayerRecipes playerRecipes = this.service.playerRecipes;

        GraphicsUtility.setRenderingTips(g);

        // refreshItems, which the constructor runs, fills showRecipes, so it is set before any
        // draw; the message is placed at a fixed padding, without the scroll offset.
        if (this.showRecipes.isEmpty()) {
            g.setColor(Color.white);
            g.setFont(Utils.uiScale(DefinedFonts.Text16));

            int padding = DefinedUIConstants.getScaledContentAreaPadding();

            if (this.station == CraftingStationType.Cooking) {
                g.drawString(GameContextService.L("No known cooking recipes"), padding, padding);
            } else if (this.station == CraftingStationType.Brewing) {
                g.drawString(GameContextService.L("No known brewing recipes"), padding, padding);
            } else if (this.station == CraftingStationType.Workbench) {
                g.drawString(GameContextService.L("No known workbench recipes"), padding, padding);
            } else {
                g.drawString(GameContextService.L("No known recipes"), padding, padding);
            }

            return;
        }



        // Iterates a copy so that children changing childItems during drawing do not disturb the
        // loop.
        var clonedList = new ArrayList<UxElement>(this.childItems);
        for (UxElement item : clonedList) {
            item.overrideDraw(g, xStart, yStart);
        }

    }

    @Override
    protected void _scrolled(int scrollAmount) {
        
    }
}
