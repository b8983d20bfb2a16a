/*
 * Shows the player's stats as a scrollable list grouped under category headers. refresh rebuilds
 * the content: it drops the previous stat children, asks getCategories for the visible stat types
 * grouped and sorted, then lays each group out top to bottom as a header followed by either text
 * rows or a grid of icon tiles, and finally stores the laid-out height for scrolling. Each created
 * element is added to childItems and also to one of three typed lists, which _drawPaneContents
 * walks to paint them with the current scroll offsets. Values are formatted when refresh runs and
 * do not update on their own.
 */
package dot.gui.sidepanes.stats;

import static dot.GameContextService.L;
import static dalrovel.Utils.uiScale;

import dot.GameContextService;
import dot.combat.StatSet;
import dot.data.StatDisplayType;
import dot.data.StatModifierCategory;
import dot.data.StatModifierType;
import dot.data.StatModifierTypes;
import dot.engine.component.StatsComponent;

import dalrovel.Tuple;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScrollPane;
import dalrovel.gui.UxElement;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

public class CharacterStats extends ScrollPane
{
	private final GameContextService	gameContext;
	private final ScreenInfo			screenInfo;
	
	/**
	 * Typed copies of the stat children, kept alongside childItems so drawing can reach them
	 * directly; refresh clears all three before rebuilding.
	 */
	private ArrayList<StatDisplay>				statItems;
	private ArrayList<StatIconDisplay>			statIconItems;
	private ArrayList<StatCategoryDisplay>		statCategoryItems;
	
	/**
	 * Height of the laid-out content returned by getContentsHeight; 100 until the first refresh
	 * replaces it.
	 */
	private int scrollHeight;
	
	public CharacterStats(GameContextService gameContext, ScreenInfo screenInfo, int x, int y, int width, int height)
	{
		super(x, y, width, height, null);
		showScrollBarAlways = false;
		drawBorder = false;
		this.gameContext = gameContext;
		this.screenInfo = screenInfo;
		
		statItems = new ArrayList<StatDisplay>();
		statIconItems = new ArrayList<StatIconDisplay>();
		statCategoryItems = new ArrayList<StatCategoryDisplay>();
		scrollHeight = 100;
	}
	
	@Override
	protected int getContentsHeight() 
	{
		if (gameContext == null) 
		{
			// This can be hit at initialization
			return 0;
		}
		return scrollHeight;
	}

	@Override
	protected void _drawPaneContents(Graphics2D g, int xOffset, int yOffset) 
	{
		GraphicsUtility.setRenderingTips(g);
		for(StatDisplay  item : statItems)
		{
			// Every child is flagged with setDrawOverride(true) when created and painted here
			// instead, each subtracting the pane's scroll offsets from its own position.
			item.overrideDraw(g, xOffset, yOffset);
		}
		
		for(StatIconDisplay item : statIconItems)
		{
			item.overrideDraw(g, xOffset, yOffset);
		}
		
		for(StatCategoryDisplay item : statCategoryItems)
		{
			item.overrideDraw(g, xOffset, yOffset);
		}
	}
	
	public void refresh()
	{
		// Iterating a clone keeps the loop independent of the removals made from the live list
		// below.
		@SuppressWarnings("unchecked")
		CopyOnWriteArrayList<UxElement> childItems = (CopyOnWriteArrayList<UxElement>)this.childItems.clone();
		
		// Remove all children stat displays
		statItems.clear();
		statIconItems.clear();
		statCategoryItems.clear();
		// Only stat rows, icon tiles and headers are hidden and removed; any other child of the
		// pane stays.
		for(UxElement childItem : childItems)
		{
			if (childItem instanceof StatDisplay)
			{
				childItem.setVisible(false);
				this.childItems.remove(childItem);
			}
			if (childItem instanceof StatIconDisplay)
			{
				childItem.setVisible(false);
				this.childItems.remove(childItem);
			}
			if (childItem instanceof StatCategoryDisplay)
			{
				childItem.setVisible(false);
				this.childItems.remove(childItem);
			}	
		}
		
		int x = shape.x;
		// Starting 16 above the pane top offsets most of the 18 added before the first header, so
		// the first header lands 2 scaled units below the top.
		int y = shape.y - uiScale(16);
		int yStart = y;
		int yPush = uiScale(18);
		
		ArrayList<Tuple<StatModifierCategory,ArrayList<StatModifierType>>> statCategories = getCategories();
		
		for(Tuple<StatModifierCategory, ArrayList<StatModifierType>> categorySet : statCategories)
		{
			y += yPush;
			StatModifierCategory category = categorySet.x;
			StatCategoryDisplay categoryItem = new StatCategoryDisplay(screenInfo, x, y, 
					shape.width - uiScale(100), category.descriptionText, gameContext);
			categoryItem.setDrawOverride(true);
			statCategoryItems.add(categoryItem);
			
			this.childItems.add(categoryItem);
			
			y += yPush; // Some extra space under the category items
			
			ArrayList<StatModifierType> statList = categorySet.y;
			// Categories flagged displayIcons get a three-per-row tile grid; the others get one
			// text line per stat.
			if (category.displayIcons)
			{
				y = displayStatListWithIcons(statList, x, y);
			}
			else
			{
				y = displayStatList(statList, x, y);
			}
		}
		
		// The trailing yPush is subtracted and 10 added as a bottom margin. At a scale where
		// uiScale returns its argument, one text category with two stats gives y - yStart = 18 +
		// 18 + 36 = 72, so scrollHeight = 72 - 18 + 10 = 64.
		scrollHeight = y - yStart;
		scrollHeight -= yPush;
		scrollHeight += uiScale(10);
		
		// Runs after scrollHeight is updated so the scroll range reflects the new content height.
		recalculateScroll();
	}
	
	/**
	 * Lays out icon tiles left to right, three per row, after 5 units of padding, and returns the
	 * y just below the grid. statList is sorted in place by the stat types' natural order.
	 */
	private int displayStatListWithIcons(ArrayList<StatModifierType> statList, int x, int y)
	{
		StatsComponent stats = gameContext.player.statsComponent;
		statList.sort(null);
		int xStart = x + uiScale(6);
		x = xStart;
		
		y += uiScale(5); // Some padding
		
		int added = 0;
		for(StatModifierType statType : statList)
		{
			double total = stats.getTotal(statType);
			String value = StatDisplayType.format(statType.displayType, total);
			
			String text = "";
			text += value;
			added++;
			
			StatIconDisplay childItem = new StatIconDisplay(
				screenInfo, x, y, text, statType, gameContext);
			x += childItem.shape.width + uiScale(5);
			
			// After every third tile x returns to the row start and y moves down one tile height
			// plus a 5 unit gap.
			if (added % 3 == 0)
			{
				x = xStart;
				y += childItem.shape.height + uiScale(5);
			}
			
			childItem.setDrawOverride(true);
			statIconItems.add(childItem);

			childItems.add(childItem);
		}
		// A partly filled last row has not moved y yet, so the tile height (29, as in
		// StatIconDisplay's constructor) plus the gap is added here; with 4 stats the wrap after
		// the third tile and this step give two rows, while with 3 the wrap alone covers the
		// single row.
		if (added % 3 != 0)
		{
			int statIconDisplay = uiScale(29);
			y += statIconDisplay + uiScale(5);
		}
		y += -uiScale(3); // Some padding

		return y;
	}
	
	/**
	 * Adds one text row per stat, indented 10, each 18 scaled units below the last, and returns
	 * the y after the final row; statList is sorted in place.
	 */
	private int displayStatList(ArrayList<StatModifierType> statList, int x, int y)
	{
		int yPush = uiScale(18);
		StatsComponent stats = gameContext.player.statsComponent;
		statList.sort(null);
		for(StatModifierType statType : statList)
		{
			double total = stats.getTotal(statType);
			String value = StatDisplayType.format(statType.displayType, total);
			
			String text = L(statType.descriptionText);
			// A stat whose formatted value is empty shows only its localized label, without the
			// colon.
			if (!value.equals("")) { text += ": "; }
			text += value;
			
			StatDisplay childItem = new StatDisplay(screenInfo, x + uiScale(10), y, 
				shape.width - uiScale(100), text, statType, gameContext);
			y += yPush;
			
			childItem.setDrawOverride(true);
			statItems.add(childItem);
			childItems.add(childItem);
		}
		
		return y;
	}
	
	/**
	 * Groups the player's stat types by category, skipping those with no category, those not shown
	 * on the character sheet, and, unless alwaysShow is set, those whose total and base are both
	 * zero. Groups are matched by category key, so the category object of the first stat seen in a
	 * group becomes its header; groups are then sorted by the categories' natural order.
	 */
	private ArrayList<Tuple<StatModifierCategory, ArrayList<StatModifierType>>> getCategories()
	{
		StatsComponent stats = gameContext.player.statsComponent;
		ArrayList<Tuple<StatModifierCategory,ArrayList<StatModifierType>>> statCategories 
			= new ArrayList<Tuple<StatModifierCategory, ArrayList<StatModifierType>>>();

		for(StatModifierType statType : StatModifierTypes.instance.map.values())
		{
			if (statType.category != null && statType.showInCharacterSheet)
			{
				if (!statType.alwaysShow) {
					double total = stats.getTotal(statType);	
					StatSet stat = stats.get(statType);
					if (total == 0 && stat.base == 0)
					{
						continue;
					}
				}
					
				ArrayList<StatModifierType> categoryItems = null;
				
				// TODO Replace with Contains
				Optional<Tuple<StatModifierCategory, ArrayList<StatModifierType>>> matching = 
					statCategories.stream()
				    .filter(x -> x.x.key.equals(statType.category.key))
				    .findFirst();
				if (matching.isEmpty())
				{
					categoryItems = new ArrayList<StatModifierType>();
					statCategories.add(new Tuple<StatModifierCategory, ArrayList<StatModifierType>>(
						statType.category, categoryItems));
				}
				else
				{
					categoryItems = matching.get().y;
				}
				categoryItems.add(statType);
			}
		}
		
		statCategories.sort(Comparator.comparing((categoryTuple) -> categoryTuple.x));
		return statCategories;
	}
}
