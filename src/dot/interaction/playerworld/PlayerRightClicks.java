/*
 * Handles right-clicks in the world view, choosing one action from the player's state, modifier
 * keys and debug settings. The checks run in a fixed order and each returns once it acts. While a
 * target is being chosen, the click cycles the targeting. While the player is moving, the click
 * cancels the move. Otherwise the click only acts in the Waiting state. There it either runs the
 * debug shift actions or shows an info box for the hovered creature or feature. With alt in debug
 * mode and no inspectable entity, it shows tile stats.
 */
package dot.interaction.playerworld;

import dot.GameContextService;
import dot.data.debug.GameSettings;
import dot.engine.component.Entity;
import dot.events.PlayerInputAttackEntityEvent;
import dot.events.PlayerInputCancelMoveEvent;
import dot.events.PlayerInputSelectCycleTargetEvent;
import dot.events.PlayerInputTalkSpecificEvent;
import dot.events.PlayerInputUseFeatureEvent;
import dot.events.WorldMouseRightClickEvent;
import dot.gui.CursorService;
import dot.gui.EntityHoverService;
import dot.gui.GuiCreationService;
import dot.interaction.dialog.TownDialogService;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.interaction.playerstate.PlayerState;
import dot.interaction.playerstate.PlayerStateService;
import dot.items.IConsumes;
import dot.mapregion.MapRegionService;
import dot.tilemap.TileMap;
import dot.visibility.PlayerVisionService;

import dalrovel.ISubscribes;
import dalrovel.camera.CameraManager;
import dalrovel.eventbus.EventBus;
import dalrovel.input.KeyHandler;
import dalrovel.input.MouseStatus;
import dalrovel.map.MapPosition;

/**
 * Shows info boxes for the entity under the cursor on right-click.
 * 
 */
public class PlayerRightClicks implements IConsumes<WorldMouseRightClickEvent>, ISubscribes {
	private static final long serialVersionUID = 7567476963866843149L;

	private final GameContextService service;

	public PlayerRightClicks(GameContextService service) {
		this.service = service;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(WorldMouseRightClickEvent.class, this);
	}

	@Override
	public void consumeEvent(WorldMouseRightClickEvent event) {
		PlayerStateService playerStateService = service.playerStateService;
		CursorService cursorService = service.cursorService;
		EntityHoverService entityHoverService = service.entityHoverService;
		PlayerVisionService playerVisionService = service.playerVisionService;
		GuiCreationService guiCreationService = service.guiCreationService;
		MapRegionService mapRegionService = service.mapRegionService;
		CameraManager cameraManager = service.cameraManager;
		Entity player = service.player;
		TileMap activeMap = service.activeMap;
		KeyHandler keyHandler = service.keyHandler;
		MouseStatus mouseStatus = service.mouseStatus;
		TownDialogService townDialogService = service.townDialogService;
		NotificationService notificationService = service.notificationService;

		// If the player is choosing a target, a right-click cycles the target selection.
		if (playerStateService.inState(PlayerState.PlayerWaitingForTarget)) {
			// This check comes before the movement check, so targeting takes precedence over
			// cancelling movement.
			EventBus.fire(new PlayerInputSelectCycleTargetEvent());
			return;
		}

		// Cancel player movement.
		if (playerStateService.inState(PlayerState.PlayerMoving, PlayerState.World, PlayerState.WorldCleanup)) {
			// Right-clicks in any of these three states stop the move and do nothing else.
			EventBus.fire(new PlayerInputCancelMoveEvent());
			return;
		}

		// Unmodified right-clicks can only be used when player has their attention on the world.
		if (!playerStateService.inState(PlayerState.Waiting)) return;

		// Shift-Right click on a tile = teleport player. Shift-Right click on a monster = talk or attack; on a feature = use.
		if (GameSettings.debugMode && GameSettings.developerMode && keyHandler.shift) {
			cursorService.setAsNormal();

			Entity hoverEntity = entityHoverService.hoverEntity;
			if (hoverEntity != null) {
				// An entity counts as a feature here only if it has a feature component and no
				// stats component. An entity with both is handled as a creature below.
				boolean isFeature = hoverEntity.featureComponent != null && hoverEntity.statsComponent == null;
				if (isFeature) {
					EventBus.fire(new PlayerInputUseFeatureEvent(hoverEntity, true));
					return;
				}

				boolean isCreature = hoverEntity.statsComponent != null;
				if (isCreature) {
					// Friendly creatures get a talk event and all other creatures get an attack.
					// Both come straight from the click, with no range check.
					if (townDialogService.isDialogFriendly(hoverEntity)) {
						EventBus.fire(new PlayerInputTalkSpecificEvent(hoverEntity));
					} else {
						EventBus.fire(new PlayerInputAttackEntityEvent(hoverEntity));
					}
					return;
				}
			}

			// The casts truncate the pixel-to-tile results, so 3.7 becomes tile 3.
			int tileX = (int)cameraManager.convertPixelToTileX(mouseStatus.mouse_x);
			int tileY = (int)cameraManager.convertPixelToTileY(mouseStatus.mouse_y);
			// On a non-walkable tile nothing moves, and the click falls through to the inspect
			// code below.
			if (activeMap.isWalkable(tileX, tileY)) {
				MapPosition currentPosition = player.getMapPosition();
				// The old cell is cleared using the position read before the player's coordinates
				// are overwritten, then the player is put into the new cell.
				activeMap.occupied[currentPosition.x][currentPosition.y] = null;
				activeMap.occupied[tileX][tileY] = player;
				player.mapSpatialComponent.position.x = tileX;
				player.mapSpatialComponent.position.y = tileY;
				// The camera's last center is moved to the new tile along with the player.
				cameraManager.lastCenterX = tileX;
				cameraManager.lastCenterY = tileY;
				// After the jump, the map region is updated first, then field of view and visible
				// entities are refreshed.
				mapRegionService.updateEntityRegion(player);
				playerVisionService.refreshFieldOfView();
				playerVisionService.refreshVisibleEntities();
				return;
			}
		}

		// Right-click on a creature or feature to inspect it.
		Entity hoverEntity = entityHoverService.hoverEntity;
		if (hoverEntity != null) {
			// Creatures are checked before features, so an entity matching both shows the creature
			// info box.
			if (hoverEntity.isCreature()) {
				// Alt in debug mode replaces the info box with the raw entity stats. This needs
				// only debugMode, unlike the shift branch, which also needs developerMode.
				if (GameSettings.debugMode && keyHandler.alt) {
					cursorService.setAsNormal();
					guiCreationService.showEntityStats(hoverEntity);
				} else {
					guiCreationService.showCreatureInfoBox(hoverEntity);
				}
				return;
			}
			
			if (hoverEntity.isFeature()) {
				if (GameSettings.debugMode && keyHandler.alt) {
					cursorService.setAsNormal();
					guiCreationService.showEntityStats(hoverEntity);
				} else {
					guiCreationService.showFeatureInfoBox(hoverEntity);
				}
				return;
			}
		}

		// Show debug stats if in alt-mode and not hovering over entity. 
		if (GameSettings.debugMode && keyHandler.alt) {
			// These are reached when nothing is hovered or the hovered entity is neither creature
			// nor feature. The tile coordinates stay as doubles here rather than being truncated
			// as in the shift branch.
			double tileX = cameraManager.convertPixelToTileX(mouseStatus.mouse_x);
			double tileY = cameraManager.convertPixelToTileY(mouseStatus.mouse_y);
			MapPosition position = new MapPosition(tileX, tileY);

			if (activeMap.isInBounds(position)) {
				cursorService.setAsNormal();
				guiCreationService.showTileStats(position);
			} else {
				// Out-of-bounds clicks only produce a warning notification, and the cursor is left
				// as it is.
				notificationService.addMessage("Tile " + position.x + ", " + position.y + " is out of bounds.", NotificationType.Warning);
			}
		}
	}
}
