/*
 * Scrollable list of tradeable stacks for one side of a shop screen, the shop's stock or the
 * player's goods depending on isShop. Construction wraps each tradeable stack in a ShopItem and
 * diverts the rest into a caller-supplied list. Each gatherItems call filters by category,
 * refreshes read state and weights, and prices every item from the shop's price list, the player's
 * haggling total and the shop's global modifier. It also totals moved items into valueDifference
 * and sorts moved items first. createItemButton builds buttons from those prices and wires clicks
 * to bus events that differ per side.
 */
package dot.gui.shop;

import static dot.deployment.localization.JavaScanner.M;
import static dot.items.PlayerInventorySortType.Favorite;
import static dot.items.PlayerInventorySortType.Name;
import static dot.items.PlayerInventorySortType.Price;
import static dot.items.PlayerInventorySortType.Type;
import static dot.items.PlayerInventorySortType.Weight;
import static dalrovel.Utils.toArrayList;
import static java.util.function.Function.identity;

import dot.GameContextService;
import dot.data.items.ItemData;
import dot.data.items.ItemFilterCategory;
import dot.data.items.ItemInteractionService;
import dot.data.items.ItemStack;
import dot.data.shops.ShopInventory;
import dot.data.shops.ShopItemPrice;
import dot.data.shops.ShopPriceModifier;
import dot.data.statinterceptors.ItemStatInterceptorType;
import dot.engine.component.Entity;
import dot.gui.inventory.ScrollableStackItems;
import dot.gui.shop.events.ShopLeftClickPlayerItemEvent;
import dot.gui.shop.events.ShopLeftClickShopItemEvent;
import dot.gui.shop.events.ShopRightClickPlayerItemEvent;
import dot.gui.shop.events.ShopRightClickShopItemEvent;
import dot.items.ItemStatService;
import dot.items.PlayerInventory;
import dot.items.PlayerInventorySortType;
import dot.render.Redrawable;

import dalrovel.eventbus.EventBus;
import dalrovel.localization.LocalizableText;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class ShopPaneItems extends ScrollableStackItems<ShopItem, ShopItemButton> implements Redrawable {

	/**
	 * True when the list shows the shop's own stock; decides which price applies and which click
	 * events fire.
	 */
	private final boolean isShop;
	private final ShopInventory shop;
	private final LocalizableText currencyText;
	/**
	 * Sum of the prices of every moved item the shop has a price for, reset and recomputed on each
	 * gatherItems call whatever the current filter.
	 */
	public int valueDifference;

	public ShopPaneItems(GameContextService service, ArrayList<ItemStack> tradeableItems, ArrayList<ItemStack> nonTradeableItems, ShopInventory shop,
			LocalizableText currencyText, boolean isShop, int x, int y, int width, int height, ArrayList<PlayerInventorySortType> sortTypes) {
		// Wrapping runs before super, so the base class receives ShopItems; the nonTradeable list
		// is filled as a side effect.
		super(service, initializeShopItems(tradeableItems, nonTradeableItems, shop), x, y, width, height, false);
		this.textIfEmpty = M("No tradeables in selected category");
		this.sortTypes = sortTypes;
		// Hands the shop-specific comparator map, which includes price sorting, to the base class.
		super.sortMap = sortMap;
		this.currencyText = currencyText;
		this.isShop = isShop;
		this.shop = shop;
		refresh();
	}
	
	public ShopPaneItems(GameContextService service, ArrayList<ItemStack> initialItems, ShopInventory shop,
			LocalizableText currencyText, boolean isShop, int x, int y, int width, int height, ArrayList<PlayerInventorySortType> sortTypes) {
		// With a null list, untradeable items are dropped rather than collected.
		this(service, initialItems, null, shop, currencyText, isShop, x, y, width, height, sortTypes);
	}


	/**
	 * Tradeable items keep their input order; a null nonTradeableItems list discards the
	 * untradeable ones.
	 */
	protected static ArrayList<ShopItem> initializeShopItems(ArrayList<ItemStack> items, ArrayList<ItemStack> nonTradeableItems, ShopInventory shop) {
		ArrayList<ShopItem> shopItems = new ArrayList<>();
		for (ItemStack item : items) {
			if (shop.isTradeable(item)) {
				shopItems.add(new ShopItem(item));
			} else {
				if (nonTradeableItems!= null) {
					nonTradeableItems.add(item);
				}
			}
		}
		return shopItems;
	}
	
	@Override
	protected ArrayList<ShopItem> gatherItems() {
		ItemInteractionService itemInteractionService = service.itemInteractionService;
		ItemStatService itemStatService = service.itemStatService;
		Entity player = service.player;
		PlayerInventory playerInventory = service.playerInventory;
		ArrayList<ShopItem> items = this.items;
		if (this.filter != ItemFilterCategory.All) {
			// Moved items pass the filter whatever their category, so their value still counts
			// toward valueDifference.
			items = items.stream().filter(itemStack -> itemStack.itemData.itemType.filterCategory == this.filter || itemStack.isMoved).collect(toArrayList());
		}
		
		itemInteractionService.refreshItemRead(items);
		
		playerInventory.refreshWeightModifiers(items);
		
		for (ItemStack item : items) {			
			item.recalculateWeight();
		}
		
		ArrayList<ShopItem> shopItems = new ArrayList<>();
		valueDifference = 0;
		
		double haggling = player.statsComponent.getTotal("haggling");
		HashMap<String, ShopItemPrice> priceList = shop.priceList;
		ShopPriceModifier priceModifier = shop.shop.globalPriceModifier;
		for (ShopItem itemStack : items) {
			ItemData itemData = itemStack.itemData;
			String itemKey = itemData.key;
			ShopItemPrice shopItemDetails = priceList.get(itemKey);
			if (shopItemDetails == null) {
				//the shop has no price for this item, don't show.
				continue;
			}
			ShopItemPrice.priceResult prices = shopItemDetails.getPrices(haggling, priceModifier, itemStack);
			int playerPrice = (int) itemStatService.applyStatInterceptors(itemStack, prices.playerPrice, null, ItemStatInterceptorType.PlayerPrice);
			int shopPrice = (int) itemStatService.applyStatInterceptors(itemStack, prices.shopPrice, null, ItemStatInterceptorType.ShopPrice);
			
			// Forces playerPrice strictly below shopPrice, e.g. 12 against 10 becomes 9 against
			// 10; a shopPrice of 0 gives -1, which the next check lifts to 0.
			if (playerPrice >= shopPrice) {
				playerPrice = shopPrice - 1;
			}
			if (playerPrice < 0) {
				playerPrice = 0;
			}
			if (shopPrice < 0) {
				shopPrice = 0;
			}
			
			// XOR picks the price: unmoved shop stock and moved player items use shopPrice, while
			// moved shop stock and unmoved player items use playerPrice.
			int priceEach = isShop ^ itemStack.isMoved?shopPrice:playerPrice;
			// Stack total, e.g. amount 5 at 9 each gives 45.
			int price = priceEach * itemStack.amount;
			
			itemStack.priceEach = priceEach;
			itemStack.price = price;
			
			// Moved items always add to the total, but those outside the selected category are
			// then left out of the shown list.
			if (itemStack.isMoved) {
				valueDifference += price;
				if (this.filter != ItemFilterCategory.All && this.filter != itemData.itemType.filterCategory) {
					continue;
				}
			}
			
			shopItems.add(itemStack);
		}

		// Falls back to the base class defaults when no sort types are chosen.
		ArrayList<PlayerInventorySortType> sortTypes = this.sortTypes.isEmpty()?defaultSortTypes:this.sortTypes;
		
		Comparator<ShopItem> itemComparator = PlayerInventorySortType.comparator(sortTypes, sortMap);
		
		// Reversing the boolean ordering puts moved items (true) first, then the chosen sort types
		// decide.
		Comparator<ShopItem> comparator = Comparator.comparing(ShopItem::getIsMoved).reversed().thenComparing(itemComparator);
		
		shopItems.sort(comparator);
		
		return shopItems;
	}

	private final static ArrayList<PlayerInventorySortType> defaultSortTypes = ScrollableStackItems.defaultSortTypes;
	/**
	 * Favorite, type, name and weight reuse ItemStack comparators on the ShopItem itself; Price
	 * uses the descending ShopItem comparator, which reads the price set in gatherItems.
	 */
	private final static EnumMap<PlayerInventorySortType, Comparator<ShopItem>> sortMap = new EnumMap<>(Map.of(
			Favorite, Comparator.comparing(identity(), ItemStack.favouriteComparator ),
			Type, Comparator.comparing(identity(), ItemStack.typeComparator ),
			Name, Comparator.comparing(identity(), ItemStack.nameComparator ),
			Weight, Comparator.comparing(identity(), ItemStack.weightComparator ),
			Price, ShopItem.priceComparator));
	
	@Override
	protected ShopItemButton createItemButton(int xAt, int yAt, ShopItem itemStack, BufferedImage icon) {
		ShopItemButton itemButton = new ShopItemButton(
				xAt,
				yAt,
				itemEntryWidth,
				service,
				currencyText,
				itemStack,
				icon,
				null,
				null,
				itemStack.price,
				itemStack.priceEach);
		
		if (isShop) {
			itemButton.leftClickAction = () -> EventBus.fire(new ShopLeftClickShopItemEvent(itemButton));
			itemButton.rightClickAction = () -> EventBus.fire(new ShopRightClickShopItemEvent(itemButton));
		} else {
			itemButton.leftClickAction = () -> EventBus.fire(new ShopLeftClickPlayerItemEvent(itemButton));
			itemButton.rightClickAction = () -> EventBus.fire(new ShopRightClickPlayerItemEvent(itemButton));
		}
		// A modified click does the same as a left click.
		itemButton.modifiedClickAction = itemButton.leftClickAction;
		itemButton.keyboardIdentityWrapper = keyboardIdentityWrapper;
		return itemButton;
		
	}

}
