/*
 * Shows the loot window of one entity as a panel beside it, with a loot-all button and an item
 * list as child items. The constructor scales the pane, picks a placement, hooks the close action
 * and calls refresh, which rebuilds the children and redraws a cached image that _draw paints.
 * Placement candidates are scored on how far they cross the screen margin, and the best one sets
 * the pane's bounds. lootItem moves stacks from the loot component into the player inventory and
 * into lootedItems. On close, the condensed lootedItems are fired as one PlayerLootItemEvent, but
 * only if something was looted.
 */
package dot.gui.loot;

import dot.GameContextService;
import dot.Logger;
import dot.controls.KeyBindings;
import dot.controls.KeyboardNavigationGroup;
import dot.data.ImageBank;
import dot.data.items.ItemInteractionService;
import dot.data.items.ItemStack;
import dot.engine.component.ContainsLootComponent;
import dot.engine.component.Entity;
import dot.engine.component.FeatureComponent;
import dot.events.CameraMovedEvent;
import dot.events.KeyPressedEvent;
import dot.events.KeyReleasedEvent;
import dot.gui.ComplexButton;
import dot.gui.DefinedFonts;
import dot.gui.EntityRenderService;
import dot.gui.GuiUtils;
import dot.gui.Pane;
import dot.gui.PanelBuilder;
import dot.gui.loot.events.LootPaneLootAllEvent;
import dot.gui.loot.events.LootPaneLootItemRightClickedEvent;
import dot.gui.loot.events.LootPaneLootItemSelectedEvent;
import dot.items.IConsumes;
import dot.items.PlayerInventory;
import dot.services.placement.EntityPlacerService;

import dalrovel.ICommand;
import dalrovel.IUpdater;
import dalrovel.Utils;
import dalrovel.annotations.NotNull;
import dalrovel.camera.CameraManager;
import dalrovel.eventbus.EventBus;
import dalrovel.eventbus.EventReference;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.graphics.IDrawable;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.map.MapPosition;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * The context menu and control pane of the loot window of an entity or object.
 */
public class LootPane extends Pane implements ScreenSizeDependent, IDrawable, IUpdater, KeyboardNavigationGroup {
	/**
	 * The loot list behind this pane: lootItem removes stacks from it or shrinks them in place,
	 * and refresh condenses it.
	 */
	final ContainsLootComponent lootComponent;
	final Entity entity;
	private final GameContextService service;
	/**
	 * Stacks moved out while this pane is open; reported in one event when it closes.
	 */
	public ArrayList<ItemStack> lootedItems;
	private ComplexButton lootAllButton;
	public LootPaneItems lootItems;
	/**
	 * Set by lootItem; fireLootedItemsEvent sends nothing while it is false.
	 */
	public boolean didLoot;
	
	/**
	 * Panel, header and arrow as rendered by redraw, painted by _draw at the shape origin.
	 */
	private BufferedImage image;
	/**
	 * The chosen layout; drawArrow, redraw, addLootAllButton and refreshLootItems all read its
	 * direction, so it must be set before the first refresh.
	 */
	private Placement placement;
	
	/**
	 * Unscaled sizes; each use passes them through Utils.uiScale.
	 */
	public static final int DEFAULT_WIDTH = 350;
	public static final int DEFAULT_HEIGHT = 350;
	public static final int HEADER_HEIGHT = 60;
	public static final int SCREEN_BORDER_PADDING = 32;
	/**
	 * Strip added to the image on the side facing the entity to hold the arrow.
	 */
	public static final int ARROW_SPACE_SIZE = 16;
	public static final int ITEM_AREA_PADDING = 50;
	
	public enum Direction {
		Top, Right, Left, Bottom
	}
	
	/**
	 * One candidate position for the pane in screen pixels, for a single direction, together with
	 * the scores that compareTo ranks. It reads the outer pane's service, entity, loot items and
	 * scaled shape width.
	 */
	public class Placement extends Rectangle implements Comparable<Placement> {
		private static final long serialVersionUID = 20250312L;
		
		public final Direction direction;
		/**
		 * How far y moved when the panel was clamped, so drawArrow can still aim the arrow at the
		 * same anchor.
		 */
		public int arrowHeightShift = 0;
		/**
		 * Item rows that fit in the height; itemCountDeficit is how many do not.
		 */
		public int itemCountEffective;
		public int itemCountDeficit;
		public int overlapVertical;
		public int overlapHorizontal;
		/**
		 * Distance in pixels between the panel's vertical center and the screen's vertical center;
		 * the last tie-breaker.
		 */
		public int nonCentrality;
		
		public Placement(Direction direction) {
			super();
			
			this.direction = direction;
			// Width is taken from the already scaled pane shape and must be set before resize,
			// because resize centers and offsets x by it.
			width = shape.width;
			
			resize();
		}
		
		/**
		 * Works out height first, then an anchor point next to the entity for this direction,
		 * clamps side placements vertically, and finally fills in the overlap scores. For a
		 * feature 3 tiles wide with tileSize 32, the Top anchor moves right by (3-1)*32/2 = 32 px
		 * so it sits at the footprint's center.
		 */
		private void resize() {
			setHeight();
			
			// Find the default position anchor:
			GameContextService service = LootPane.this.service;
			CameraManager cameraManager = service.cameraManager;
			EntityRenderService entityRenderService = service.entityRenderService;
			Entity entity = LootPane.this.entity;
			int featureWidth = 1, featureHeight = 1;
			FeatureComponent featureComponent = entity.featureComponent;
			if (featureComponent != null) {
				featureWidth = featureComponent.feature.width;
				featureHeight = featureComponent.feature.height;
			}
			int tileSize = cameraManager.tileSize;
			MapPosition entityPosition = entity.getMapPosition();
			
			// For Right and Bottom the origin is pulled back by this strip, because redraw puts
			// the arrow strip before the panel on those sides.
			int arrowSpace = Utils.uiScale(ARROW_SPACE_SIZE);
			int xBase, yBase;
			if (direction == Direction.Top) {
				xBase = cameraManager.convertTileToPixelX(entityPosition.x + 0.5) + (featureWidth - 1)*tileSize/2;
				yBase = cameraManager.convertTileToPixelY(entityPosition.y - 0.35) + entityRenderService.getSpriteOverheadOffset(entity);
				x = xBase - Utils.half(width);
				y = yBase - height;
			} else if (direction == Direction.Right) {
				xBase = cameraManager.convertTileToPixelX(entityPosition.x + 1.35) + (featureWidth - 1)*tileSize - arrowSpace;
				yBase = cameraManager.convertTileToPixelY(entityPosition.y + 0.5) + (featureHeight - 1)*tileSize/2;
				x = xBase;
				y = yBase - Utils.half(height);
			} else if (direction == Direction.Left) {
				xBase = cameraManager.convertTileToPixelX(entityPosition.x - 0.35);
				yBase = cameraManager.convertTileToPixelY(entityPosition.y + 0.5) + (featureHeight - 1)*tileSize/2;
				x = xBase - width;
				y = yBase - Utils.half(height);
			} else {
				xBase = cameraManager.convertTileToPixelX(entityPosition.x + 0.5) + (featureWidth - 1)*tileSize/2;
				yBase = cameraManager.convertTileToPixelY(entityPosition.y + 1.35) + (featureHeight - 1)*tileSize - arrowSpace;
				x = xBase - Utils.half(width);
				y = yBase;
			}
			
			// Find out if the pane fits on screen; if not, shift the y KEEPING the arrow pointing at the same point.
			int screenWidth = service.gameStateManager.getScreenWidth();
			int screenHeight = service.gameStateManager.getScreenHeight();
			int screenBorderPadding = Utils.uiScale(SCREEN_BORDER_PADDING);
			int xRightBorder = screenWidth - screenBorderPadding;
			int yBottomBorder = screenHeight - screenBorderPadding;
			
			// Only side panels are clamped. minExtent is half the arrow width, so the panel still
			// covers the arrow at the anchor. Example: y = 10, padding 32, yBase 100, minExtent 8
			// gives y = min(32, 92) = 32 and arrowHeightShift = -22, which moves the arrow back up
			// by as much as the panel moved down.
			if (direction == Direction.Right || direction == Direction.Left) {
				int minExtent = 0;
				BufferedImage arrowRaw = ImageBank.instance.getImageSafe("loot_arrow");
				if (arrowRaw != null) {
					minExtent = Utils.uiScale((arrowRaw.getWidth() + 1)/2);
				}
				
				if (y < screenBorderPadding) {
					int yBefore = y;
					int yMax = yBase - minExtent;
					y = Math.min(screenBorderPadding, yMax);
					arrowHeightShift = yBefore - y;
				} else if (y + height > yBottomBorder) {
					int yBefore = y;
					int yMin = yBase + minExtent - height;
					y = Math.max(yBottomBorder - height, yMin);
					arrowHeightShift = yBefore - y;
				}
			}
			
			// Get the overlapping amount over the border.
			int leftOverlap = Math.max(screenBorderPadding - x, 0);
			int rightOverlap = Math.max(x + width - xRightBorder, 0);
			int topOverlap = Math.max(screenBorderPadding - y, 0);
			int bottomOverlap = Math.max(y + height - yBottomBorder, 0);
			
			// Calculate the maxima.
			overlapHorizontal = Math.max(leftOverlap, rightOverlap);
			overlapVertical = Math.max(topOverlap, bottomOverlap);
			
			// Calculate the vertical distance to the screen center.
			nonCentrality = Math.abs(y + height/2 - screenHeight/2);
		}
		
		/**
		 * Height is header plus padding plus whole item rows of 27 scaled px, leaving out the 8 px
		 * gap after the last row. At scale 1 with a 600 px screen, maxHeight is 536 and itemMax is
		 * (536-110+8)/27 = 16. Five items give 110+135-8 = 237 px, and no items leave 110 px. At
		 * least one row is always allowed.
		 */
		private void setHeight() {
			int screenHeight = service.gameStateManager.getScreenHeight();
			int screenBorderPadding = Utils.uiScale(SCREEN_BORDER_PADDING);
			int maxHeight = screenHeight - screenBorderPadding*2;
			height = Utils.uiScale(ITEM_AREA_PADDING) + Utils.uiScale(HEADER_HEIGHT);
			
			// We want a whole number of items in, calculate that.
			int itemHeight = Utils.uiScale(27);
			int itemShift = Utils.uiScale(8);
			int itemMax = Math.max ( (maxHeight - height + itemShift)/itemHeight, 1);
			int itemCount = lootComponent.items.size();
			int itemCountEffective = Math.min(itemMax, itemCount);
			if (itemCountEffective > 0) {
				height += itemCountEffective*itemHeight - itemShift;
			}
			this.itemCountEffective = itemCountEffective;
			this.itemCountDeficit = itemCount - itemCountEffective;
		}
		
		/* Internals */
		
		@Override
		public int compareTo(@NotNull Placement another) {
			int vertical = overlapVertical - another.overlapVertical;
			if (vertical != 0) return vertical;
			int horizontal = overlapHorizontal - another.overlapHorizontal;
			if (horizontal != 0) return horizontal;
			return nonCentrality - another.nonCentrality;
		}
		
		/* Utilities */
		
		/**
		 * Whether the pane is placed to the left or right side of the entity.
		 */
		public boolean isToTheSide() {
			// Side placements widen the image instead of making it taller.
			return direction == Direction.Right || direction == Direction.Left;
		}
	}
	
	/* Constructors */
	
	public LootPane(ContainsLootComponent lootComponent, GameContextService service, Entity entity) {
		super(new Rectangle(0, 0, DEFAULT_WIDTH, DEFAULT_HEIGHT));
		
		// Apply GUI scaling.
		shape.width = Utils.uiScale(shape.width);
		shape.height = Utils.uiScale(shape.height);
		
		this.lootComponent = lootComponent;
		this.alwaysConsumeMouseEvent = true;
		this.didLoot = false;
		this.entity = entity;
		this.service = service;
		this.lootedItems = new ArrayList<>();
		
		choosePlacement();
		// Runs when the pane closes, whether or not the loot was emptied.
		onCloseExtend(() -> fireLootedItemsEvent());
		refresh();
	}
	
	/* Basic operations */
	
	private void fireLootedItemsEvent() {
		ItemInteractionService itemInteractionService = service.itemInteractionService;
		if ( !didLoot ) return;
		if ( lootedItems.isEmpty() ) return;
		
		itemInteractionService.condenseStack(lootedItems);
		EventBus.fire(new PlayerLootItemEvent(lootedItems, entity));
		
	}
	
	/**
	 * Top is kept if it fits. If not, the side on the player's side is tried, and the opposite
	 * side is tried too if that one also overlaps. The result replaces Top only if compareTo ranks
	 * it strictly lower. Bottom is tried last, only while the best candidate still overlaps. Ties
	 * keep the earlier candidate.
	 */
	public void choosePlacement() {
		// Start with the default placement, on top.
		boolean toTheRight;
		Direction firstSide, secondSide;
		Placement placement = new Placement(Direction.Top);
		
		if (placement.overlapHorizontal > 0 || placement.overlapVertical > 0) {
			// First, try to place from the side, where the player is.
			// If the player is at the same x, use the direction the player last faced.
			Entity player = service.player;
			MapPosition playerPosition = player.getMapPosition();
			MapPosition entityPosition = entity.getMapPosition();
			// A player left of the entity gives Right first. With equal x, the player's last
			// facing decides.
			if (playerPosition.x != entityPosition.x)
				toTheRight = playerPosition.x < entityPosition.x;
			else toTheRight = player.spriteDirectionComponent.lastDirectionRight;
			
			if (toTheRight) {
				firstSide = Direction.Right;
				secondSide = Direction.Left;
			} else {
				firstSide = Direction.Left;
				secondSide = Direction.Right;
			}
			
			Placement placementSide = new Placement(firstSide);
			
			if (placementSide.overlapHorizontal > 0 || placementSide.overlapVertical > 0) {
				// If this side fails to fit, try the other side and keep the better one.
				Placement placementAnother = new Placement(secondSide);
				if (placementAnother.compareTo(placementSide) < 0) {
					placementSide = placementAnother;
				}
			}
			if (placementSide.compareTo(placement) < 0) {
				placement = placementSide;
			}
		}
		
		if (placement.overlapHorizontal > 0 || placement.overlapVertical > 0) {
			Placement placementBottom = new Placement(Direction.Bottom);
			if (placementBottom.compareTo(placement) < 0) {
				placement = placementBottom;
			}
		}
		
		// Set the locations.
		this.placement = placement;
		// Copies the candidate's height too, so the pane's height follows the item count.
		this.shape.setBounds(this.placement);
	}
	
	/**
	 * Rebuilds from scratch: children are cleared, the loot items are refreshed for identification
	 * and read state and condensed, then the button and the item list are re-added and the image
	 * is redrawn.
	 */
	public void refresh() {
		ItemInteractionService itemInteractionService = service.itemInteractionService;
		childItems.clear();
		itemInteractionService.refreshItemIdentification(lootComponent.items);
		itemInteractionService.refreshItemRead(lootComponent.items);
		itemInteractionService.condenseStack(lootComponent.items);
		addLootAllButton();
		refreshLootItems();
		redraw();
	}
	
	@Override
	protected List<EventReference<?>> getEventHandlers() {
		return EventReference.listOf(
			CameraMovedEvent.class, LootPaneInteraction.cameraMoved(this),
			LootPaneLootItemSelectedEvent.class, LootPaneInteraction.itemSelected(this),
			LootPaneLootItemRightClickedEvent.class, LootPaneInteraction.itemRightClicked(this),
			LootPaneLootAllEvent.class, LootPaneInteraction.lootAll(this),
            KeyPressedEvent.class, LootPaneInteraction.keyPressed(this),
            KeyReleasedEvent.class, (IConsumes<KeyReleasedEvent>) this::keyboardKeyReleased
		);
	}
	
	/**
	 * Coordinates are inside the cached image. The arrow is rotated by quarter turns to face the
	 * entity and overlaps the panel by 5 scaled px. For side panels it is moved by
	 * arrowHeightShift. Nothing is drawn if the image is missing.
	 */
	private void drawArrow(Graphics2D g, int xAt, int yAt) {
		Direction direction = placement.direction;
		int arrowHeightShift = placement.arrowHeightShift;
		BufferedImage arrow = ImageBank.instance.getImageUIScaledAliasSafe("loot_arrow");
		if (arrow == null) return;
		int xArrow, yArrow;
		// Get the arrow's location.
		if (direction == Direction.Top) {
			xArrow = (int) Math.round( (shape.width - arrow.getWidth())/2.0 );
			yArrow = shape.height - Utils.uiScale(5);
		} else if (direction == Direction.Right) {
			arrow = GraphicsUtility.quadrantRotateImage(arrow, 1);
			xArrow = xAt + Utils.uiScale(5) - arrow.getWidth();
			yArrow = (int) Math.round( (shape.height - arrow.getHeight())/2.0 ) + arrowHeightShift;
		} else if (direction == Direction.Left) {
			arrow = GraphicsUtility.quadrantRotateImage(arrow, -1);
			xArrow = shape.width - Utils.uiScale(5);
			yArrow = (int) Math.round( (shape.height - arrow.getHeight())/2.0 ) + arrowHeightShift;
		} else { // Bottom
			arrow = GraphicsUtility.quadrantRotateImage(arrow, 2);
			xArrow = (int) Math.round( (shape.width - arrow.getWidth())/2.0 );
			yArrow = yAt + Utils.uiScale(5) - arrow.getHeight();
		}
		g.drawImage(arrow, xArrow, yArrow, null);
	}
	
	/**
	 * The image is larger than the shape by the arrow strip. For Right and Bottom the panel is
	 * drawn after the strip via xAt/yAt; for Top and Left the strip comes after the panel.
	 */
	private void redraw() {
		// Init:
		int width = shape.width, height = shape.height;
		int arrowSpace = Utils.uiScale(ARROW_SPACE_SIZE);
		Direction direction = placement.direction;
		if (placement.isToTheSide()) {
			width += arrowSpace;
		} else {
			height += arrowSpace;
		}
		
		BufferedImage image = GraphicsUtility.getCompatibleImage(width, height, 6);
		Graphics2D g = image.createGraphics();
		GraphicsUtility.setRenderingTips(g);
		
		// Calculate the top-left pixel:
		int xAt = 0, yAt = 0;
		if (direction == Direction.Right) {
			xAt = arrowSpace;
		} else if (direction == Direction.Bottom) {
			yAt = arrowSpace;
		}
		
		// Fill it with a panel.
		BufferedImage backgroundImage = PanelBuilder.getPanelContentArea(shape.width, shape.height);
		g.drawImage(backgroundImage, xAt, yAt, null);
		
		// Draw the header.
		String name = GameContextService.L(lootComponent.nameText);
		GuiUtils.drawTitleNoLine(g, name, xAt, yAt, shape.width);
		
		// Draw the "empty" label.
		if (lootComponent.items.isEmpty()) {
			g.setColor(Color.WHITE);
			g.setFont(Utils.uiScale(DefinedFonts.Text16));
			// The label's baseline sits at the bottom of the header area.
			g.drawString(GameContextService.L("Empty"), xAt + Utils.uiScale(12), yAt + Utils.uiScale(HEADER_HEIGHT));
		}
		
		// Draw the arrow on top.
		drawArrow(g, xAt, yAt);
		
		// Fade, assign:
		image = GraphicsUtility.fadeImage(image, 0.85f);
		this.image = image;
	}
	
	/* ScreenSizeDependent implementation */
	
	@Override
	public void resize() {
		placement.resize();
		shape.setBounds(placement);
		move(shape.x, shape.y);
		refresh();
	}
	
	/* Internal operations */
	
	private void addLootAllButton() {
		KeyBindings keyBindings = service.keyBindings;
		String text = keyBindings.printKey(GameContextService.L("Loot all"), "uiPrimary");
		if (lootComponent.items.isEmpty())
			text = keyBindings.printKey(GameContextService.L("Close"), "uiPrimary");
		
		ICommand lootCommand = () -> {
			EventBus.fire(new LootPaneLootAllEvent());
		};
		this.lootAllButton = new ComplexButton(service, shape.x, shape.y, text, lootCommand);
		
		Rectangle lootAllButtonShape = lootAllButton.shape;
		GuiUtils.styleStandardButton(lootAllButton, Utils.uiScale(lootAllButtonShape.width) );
		
		int margin = Utils.uiScale(10);
		lootAllButtonShape.x = shape.x + shape.width - lootAllButtonShape.width  - margin;
		lootAllButtonShape.y = shape.y + shape.height - lootAllButtonShape.height - margin;
		
		int arrowSpace = Utils.uiScale(ARROW_SPACE_SIZE);
		Direction direction = placement.direction;
		if (direction == Direction.Right) {
			lootAllButtonShape.x += arrowSpace;
		} else if (direction == Direction.Bottom) {
			lootAllButtonShape.y += arrowSpace;
		}
		
		childItems.add(lootAllButton);
	}
	
	/* Multi-child-item operations */
	
	@Override
	public LootPaneItems keyboardDelegate() {
		return lootItems;
	}
	
	/**
	 * The list starts 15 px from the panel's left and 50 px from its top, leaving 15 px on both
	 * sides. Its height is the number of visible rows from the placement, so rows beyond
	 * itemCountEffective are not given space.
	 */
	public void refreshLootItems() {
		// Get the top-left pixel:
		int x = shape.x + Utils.uiScale(15);
		int y = shape.y + Utils.uiScale(50);
		
		// Shift the top-left pixel to an arrow side if needed:
		int arrowSpace = Utils.uiScale(ARROW_SPACE_SIZE);
		Direction direction = placement.direction;
		if (direction == Direction.Right) {
			x += arrowSpace;
		} else if (direction == Direction.Bottom) {
			y += arrowSpace;
		}
		
		int itemHeight = Utils.uiScale(27);
		int itemPaneWidth = shape.width - Utils.uiScale(30);
		int itemPaneHeight = placement.itemCountEffective * itemHeight
			- Utils.uiScaleHalfDown(1);
		lootItems = new LootPaneItems(service, lootComponent.items, x, y, itemPaneWidth, itemPaneHeight);
		
		childItems.add(lootItems);
	}
	
	/* IUpdater implementation */
	
	@Override
	public void update(double delta) {
		this.fade = GuiUtils.updateFade(this.fade, delta);
	}
	
	/* Drawable implementation */
	
	@Override
	protected void _draw(Graphics2D g) {
		GuiUtils.drawFade(g, service, fade);
		if (image != null) {
			g.drawImage(image, shape.x, shape.y, null);
		}
	}
	
	/* Main looting method */
	
	public void lootItem(ItemStack itemStack, int amount) {
		EntityPlacerService entityPlacerService = service.entityPlacerService;
		PlayerInventory playerInventory = service.playerInventory;
		
		// Sanity check:
		if (itemStack == null) {
			Logger.warning("Item to loot is not specified.");
			return;
		} else if (amount <= 0) {
			Logger.warning("Trying to loot non-positive amount of items, " + amount + " of " + itemStack + ".");
			return;
		}
		
		// See if we loot some or all of the stack.
		ArrayList<ItemStack> lootItems = lootComponent.items;
		ItemStack lootedStack;
		if (amount >= itemStack.amount) {
			if (amount > itemStack.amount) {
				Logger.warning("Trying to loot more items than present, " + amount + " of " + itemStack + ".");
			}
			lootedStack = itemStack;
			boolean itemStackIsOurs = lootItems.remove(itemStack);
			if (!itemStackIsOurs) {
				Logger.warning("Trying to loot non-loot item stack " + itemStack + ".");
				return;
			}
		} else {
			lootedStack = itemStack.copy(amount);
			itemStack.amount -= amount;
		}
		
		// Add it all!
		didLoot = true; // for the end event
		lootedItems.add(lootedStack);
		playerInventory.addItem(lootedStack, false);
		// Emptying the loot closes the pane, which sends the looted event, and removes the entity
		// when the component asks for it. Otherwise only the item list refreshes, so the pane
		// image and height stay as they were.
		if (lootItems.isEmpty()) {
			if (lootComponent.killWhenEmpty) {
				entityPlacerService.removeEntity(entity);
			}
			close();
		} else {
			// The field is the item-list child; the local lootItems above is the loot component's
			// list.
			this.lootItems.refresh();
		}
	}
	
}
