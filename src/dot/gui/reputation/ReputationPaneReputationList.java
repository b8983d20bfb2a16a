/*
 * Lists the player's faction reputations in a scrolling pane, grouped under category headers, and
 * passes a click on an entry to the details pane. initializeList builds one item per entry in
 * reputationMap. It skips factions missing from FactionBank, and hidden ones whose discovery flag
 * is not set. It then groups the items by category text and adds one header per group.
 * GuiUtils.recalculateListHeight lays these out and gives the scroll height. getSelected and
 * selectItem let a caller save and restore the selection by faction id string.
 */
package dot.gui.reputation;

import dot.GameContextService;
import dot.factions.Faction;
import dot.factions.FactionBank;
import dot.gui.DefinedFonts;
import dot.gui.DefinedUIConstants;
import dot.gui.GuiUtils;
import dot.gui.itemlist.ItemListCategory;
import dot.gui.itemlist.ItemListCategoryItem;
import dot.services.reputation.FactionReputation;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScrollPane;
import dalrovel.gui.UxElement;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

public class ReputationPaneReputationList extends ScrollPane
{

  private final GameContextService service;
  private ReputationPaneReputationDetails reputationPaneReputationDetails;
  /**
   * Keyed by the category's LocalizableText, so grouping relies on its equals and hashCode;
   * HashMap iteration order also decides the header order.
   */
  private HashMap<LocalizableText, ArrayList<ItemListCategoryItem>> categoryItemBuckets;
  private ArrayList<ItemListCategory> categories;
  private int contentHeight;

  public ReputationPaneReputationList(int x, int y, int width, int height,
      ReputationPaneReputationDetails reputationPaneReputationDetails,
      GameContextService service)
  {
    super(x, y, width, height, null);
    drawBorder = false;
    this.reputationPaneReputationDetails = reputationPaneReputationDetails;
    this.service = service;
    initializeList();
  }

  public void initializeList()
  {
    var globalDataService = service.globalDataService;
    // Fetch all unlocked reputations
    List<FactionReputation> reputations = service.reputationService.reputationMap.values().stream()
        .collect(Collectors.toList());

    // Go through the list of discovered reputations and group them by category
    categoryItemBuckets = new HashMap<>();
    categories = new ArrayList<ItemListCategory>();
    for (FactionReputation reputation : reputations)
    {
      Faction matching = FactionBank.instance.getSafe(reputation.factionId);
      if (matching == null)
      {
        continue;
      }
      if (matching.isHidden)
      {
        // A hidden faction is listed only once the global boolean named by its key plus
        // "_discovered" is true.
        String flagName = matching.key + "_discovered";
        boolean isDiscovered = globalDataService.getBoolean(flagName);
        if (!isDiscovered)
        {
          continue;
        }
      }

      ItemListCategoryItem item = createListItem(reputation, matching.nameText);
      childItems.add(item);
      LocalizableText categoryNameText = getCategory(matching);
      ArrayList<ItemListCategoryItem> itemList = categoryItemBuckets.computeIfAbsent(
          categoryNameText, key -> new ArrayList<>());
      itemList.add(item);
    }
    ReputationPaneReputationList parent = this;
    // A header click recomputes the layout height, so the scroll range follows the list.
    ICommand categoryClick = () ->
    {
      parent.recalculateHeights();
    };

    categories.clear();
    for (var category : categoryItemBuckets.entrySet())
    {
      ItemListCategory questCategory = new ItemListCategory(shape.x, shape.y, categoryClick,
          shape, category.getKey());
      questCategory.shape.width = shape.width - 10;
      childItems.add(questCategory);
      categories.add(questCategory);
    }

    recalculateHeights();
  }

  /**
   * Sorts factions by key prefix: keys starting with "blood" go under Monsters and all others
   * under Humans; a null faction gives Other.
   */
  private LocalizableText getCategory(Faction matching)
  {
    if (matching == null)
    {
      return LocalizableText.T("Other");
    }
    if (matching.key.startsWith("blood"))
    {
      return LocalizableText.T("Monsters");
    }
    return LocalizableText.T("Humans");
  }

  @SuppressWarnings("null")
  private void recalculateHeights()
  {
    contentHeight = GuiUtils.recalculateListHeight(this, categoryItemBuckets, categories);
  }

  @SuppressWarnings("null")
  private ItemListCategoryItem createListItem(FactionReputation reputation, LocalizableText title)
  {
    // Clears isSelected on every list item, then hands this reputation to the details pane, which
    // redraws for it.
    ICommand onClick = () ->
    {
      for (UxElement control : childItems)
      {
        if (control instanceof ItemListCategoryItem item)
        {
          item.isSelected = false;
        }
      }
      reputationPaneReputationDetails.selectReputation(reputation);
    };
    ItemListCategoryItem item = new ItemListCategoryItem(shape.x, shape.y, service, title, null,
        onClick,
        shape);
    // The faction id as text is the key that selectItem and getSelected match on.
    item.key = "" + reputation.factionId;
    item.shape.width = shape.width - 10;
    return item;
  }

  @Override
  protected int getContentsHeight()
  {
    // The scroll range comes from the last recalculateHeights.
    return contentHeight;
  }

  @SuppressWarnings("null")
  @Override
  protected void _drawPaneContents(Graphics2D g, int xStart, int yStart)
  {
    GraphicsUtility.setRenderingTips(g);
    if (childItems.isEmpty())
    {
      g.setColor(Color.white);
      g.setFont(Utils.uiScale(DefinedFonts.Text16));
      int padding = DefinedUIConstants.getScaledContentAreaPadding();
      g.drawString(GameContextService.L("No reputations"), padding, padding);
      return;
    }

    // Draw the child images from a copy of the list, since drawing may modify it
    ArrayList<UxElement> clonedList = new ArrayList<>(childItems);
    for (UxElement item : clonedList)
    {
      item.overrideDraw(g, xStart, yStart);
    }
  }

  public void selectItem(String lastSelected)
  {
    // Searches every category group for the item whose key equals the saved id; a null id or no
    // match does nothing.
    if (lastSelected == null)
    {
      return;
    }
    ItemListCategoryItem item = categoryItemBuckets.values().stream()
        .flatMap(x -> x.stream())
        .filter(x -> x.key != null)
        .filter(x -> x.key.equals(lastSelected))
        .findFirst().orElse(null);
    if (item != null)
    {
      item.selectItem();
    }
  }

  public String getSelected()
  {
    // Returns the key of the first item flagged as selected, or null when no item is.
    for (UxElement control : childItems)
    {
      if (control instanceof ItemListCategoryItem item && item.isSelected)
      {
        return item.key;
      }
    }
    return null;

  }
}
