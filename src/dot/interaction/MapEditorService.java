/*
 * Runs an in-game map editor with three mutually exclusive placement modes (wall, floor, feature)
 * whose state lives in this service between calls. An enable method picks a mode and item, reveals
 * the whole map and moves the player into the MapEdit state. clickTile then sends each click to
 * the handler for the current mode, and hoverTile keeps a single highlighted tile.
 * exitPlacementMode writes the edited room to a text file as code snippets, using coordinates
 * relative to the room the player stands in, and returns the player to Waiting.
 */
package dot.interaction;

import dot.DungeonRenderSharedData;
import dot.EntityCreationService;
import dot.GameContextService;
import dot.engine.EntityManager;
import dot.engine.component.AnimationRenderComponent;
import dot.engine.component.Entity;
import dot.engine.component.ImageRenderComponent;
import dot.gui.GuiCreationService;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.interaction.playerstate.PlayerState;
import dot.interaction.playerstate.PlayerStateService;
import dot.mapgen3.Feature;
import dot.mapgen3.PlacedRoom;
import dot.mapgen3.patterns.PlaceableFeature;
import dot.mapregion.MapRegionService;
import dot.render.floors.FloorTexture;
import dot.render.floors.FloorTextureBank;
import dot.render.walls.WallTexture;
import dot.services.placement.EntityPlacerService;
import dot.sound.SoundService;
import dot.tilemap.TileMap;
import dot.tilemap.TileMapService;
import dot.visibility.PlayerVisionService;

import dalrovel.FileUtils;
import dalrovel.Utils;
import dalrovel.camera.CameraManager;
import dalrovel.graphics.AnimationFrame;
import dalrovel.input.KeyHandler;
import dalrovel.input.KeyboardInputService;
import dalrovel.input.MouseStatus;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Shared editor state: the current mode, the selected item for each mode, the anchor tile for
 * shift-filling floors, the highlighted tile and the last placed feature entity.
 */
public class MapEditorService {
	private final GameContextService service;

	/**
	 * None means no editing is active; each enable method refuses to switch from a different mode
	 * that is not None, so a mode must be exited first.
	 */
	enum PlacementMode {
		None,
		Wall,
		Feature,
		Floor
	}

	/**
	 * Decides which handler clickTile runs and what exitPlacementMode exports.
	 */
	private PlacementMode placementMode;

	public MapEditorService(GameContextService service) {
		this.service = service;
		placementMode = PlacementMode.None;
		previouslySelectedFeatures = new HashSet<Feature>();
	}

	/**
	 * The floor picker is shown in None, Floor and Feature modes; only Wall mode blocks it.
	 */
	public void FloorPickerTriggered() {
		GuiCreationService guiCreationService = service.guiCreationService;

		if (placementMode != PlacementMode.Wall) {
			guiCreationService.showFloorPicker();
		}
	}

	private WallTexture wallTextureSelected;
	private MapPosition highlightTile;
	private FloorTexture floorTextureSelected;
	/**
	 * Anchor for shift-click floor filling; it is set to the last floor tile painted.
	 */
	private MapPosition firstFloorTileClicked;
	private Feature featurePlaceItem;
	/**
	 * Grows by one entry for each distinct feature passed to enableFeaturePlacement; re-selecting
	 * a feature adds nothing because it is a set.
	 */
	public Set<Feature> previouslySelectedFeatures;

	/**
	 * Removes what is under the mouse cursor: every entity at that tile that has a feature
	 * component, or, only when there are none, the wall on that tile. One call never removes both.
	 */
	public void deleteFeature() {
		EntityPlacerService entityPlacerService = service.entityPlacerService;
		CameraManager cameraManager = service.cameraManager;
		MapRegionService mapRegionService = service.mapRegionService;
		MouseStatus mouseStatus = service.mouseStatus;
		TileMap activeMap = service.activeMap;

		int mouseX = mouseStatus.mouse_x;
		int mouseY = mouseStatus.mouse_y;

		int tileX = (int) cameraManager.convertPixelToTileX(mouseX);
		int tileY = (int) cameraManager.convertPixelToTileY(mouseY);

		// The pixel-to-tile conversion can land outside the map, and the array accesses below need
		// in-bounds indices.
		if (!activeMap.isInBounds(tileX, tileY)) {
			return;
		}

		List<Entity> entities = mapRegionService.getEntitiesAtPosition(tileX, tileY).stream()
				.filter(x -> x.featureComponent != null)
				.collect(Collectors.toList());

		if (!entities.isEmpty()) {
			for (Entity entity : entities) {
				entityPlacerService.removeEntity(entity);
			}

			// Returning here keeps a wall on the same tile intact until a second call.
			return;
		}

		// Or, check if there is a wall to remove
		boolean hasWall = activeMap.wallDisplayType[tileX][tileY] > 0;

		if (hasWall) {
			activeMap.wallDisplayType[tileX][tileY] = 0;
			// The tile becomes passable together with losing its wall; updateVisibleJunction then
			// redraws how neighbouring walls join around the gap.
			activeMap.isBlocked[tileX][tileY] = false;
			service.tileMapService.updateVisibleJunction(activeMap, tileX, tileY);
		}
	}

	// Last feature placed, whose sprite alignment can be shifted in X or Y.
	private Entity lastPlacedFeature;

	/**
	 * Nudges the sprite offset of lastPlacedFeature by the given pixel deltas, y first and then x.
	 * Every animation frame is shifted by the same amount so animated and static rendering stay
	 * aligned. Each message shows the new value followed by the original and current offsets, e.g.
	 * originalOffset.y 8 shifted by -2 prints "New y-alignment: 6 (8, 6)".
	 */
	public void shiftSpriteAlignment(int x, int y) {
		NotificationService notificationService = service.notificationService;

		// Only the feature most recently placed in this service can be shifted, and only while
		// still in Feature mode.
		if (placementMode != PlacementMode.Feature) {
			notificationService.addMessage("Place a feature first.", NotificationType.Warning);
			return;
		}

		if (lastPlacedFeature == null) {
			notificationService.addMessage("Place a feature first.", NotificationType.Warning);
			return;
		}

		ImageRenderComponent imageComponent = lastPlacedFeature.imageRenderComponent;

		if (imageComponent == null) {
			notificationService.addMessage("Feature is not an image.", NotificationType.Warning);
			return;
		}

		if (y != 0) {
			imageComponent.imageOffset.y += y;

			if (lastPlacedFeature.animationRenderComponent != null) {
				ArrayList<AnimationFrame> frames = lastPlacedFeature.animationRenderComponent.getFrames();

				for (AnimationFrame frame : frames) {
					frame.sprite.offsetPixelsY += y;
				}
			}

			notificationService.addMessage("New y-alignment: " + imageComponent.imageOffset.y
					+ " (" + imageComponent.originalOffset.y + ", " + imageComponent.imageOffset.y + ")");
		}

		if (x != 0) {
			imageComponent.imageOffset.x += x;

			if (lastPlacedFeature.animationRenderComponent != null) {
				ArrayList<AnimationFrame> frames = lastPlacedFeature.animationRenderComponent.getFrames();

				for (AnimationFrame frame : frames) {
					frame.sprite.offsetPixelsX += x;
				}
			}

			notificationService.addMessage("New x-alignment: " + imageComponent.imageOffset.x
					+ " (" + imageComponent.originalOffset.x + ", " + imageComponent.imageOffset.x + ")");

		}
	}

	/**
	 * Unlike the floor and wall variants, this checks the player state before storing the mode.
	 * Called outside Waiting or MapEdit, it changes nothing.
	 */
	public void enableFeaturePlacement(Feature feature) {
		TileMap activeMap = service.activeMap;
		PlayerStateService playerStateService = service.playerStateService;
		NotificationService notificationService = service.notificationService;

		if (placementMode != PlacementMode.None && placementMode != PlacementMode.Feature) {
			notificationService.addMessage("Exit current placement mode first.", NotificationType.Warning);
			return;
		}

		if (!playerStateService.inState(PlayerState.Waiting) && !playerStateService.inState(PlayerState.MapEdit)) {
			return;
		}

		placementMode = PlacementMode.Feature;
		featurePlaceItem = feature;

		if (activeMap != null) {
			// Marks every tile explored so the editor can see and click the whole map.
			activeMap.setAllExplored();
		}

		playerStateService.setState(PlayerState.MapEdit);

		notificationService.addMessage("feature: " + feature.key, NotificationType.Standard);

		// Maintain list of previously selected features.
		previouslySelectedFeatures.add(feature);
	}

	/**
	 * Creates a feature entity at the clicked tile, places it, plays a sound, marks it discovered
	 * and refreshes vision. It then overwrites exportedFeatures.txt with a single line for this
	 * feature. If the player is outside a room, the feature stays placed but nothing is written.
	 */
	private void placeFeature(GameContextService service, MapPosition position, Feature feature) {
		EntityCreationService entityCreationService = service.entityCreationService;
		EntityPlacerService entityPlacerService = service.entityPlacerService;
		SoundService soundService = service.soundService;
		NotificationService notificationService = service.notificationService;
		PlayerVisionService playerVisionService = service.playerVisionService;
		Entity player = service.player;
		TileMap activeMap = service.activeMap;

		PlaceableFeature placeableFeature = new PlaceableFeature(feature);
		Entity placeFeature = entityCreationService.feature(placeableFeature, position);
		// Stored before anything else so shiftSpriteAlignment can adjust this entity right after
		// placement.
		this.lastPlacedFeature = placeFeature;

		entityPlacerService.placeSimpleEntity(placeFeature);
		soundService.playSound("chest_close_7");

		// Mark the placed feature as discovered.
		placeFeature.mapSpatialComponent.isDiscovered = true;

		// Refreshing after isDiscovered is set lets the new entity show up at once.
		playerVisionService.refreshVisibleEntities();

		MapPosition playerPosition = player.getMapPosition();
		PlacedRoom activeRoom = activeMap.getRoom(playerPosition.x, playerPosition.y);

		if (activeRoom == null) {
			notificationService.addMessage("Failed to place feature. Player is not inside a room.");
			return;
		}

		// Export placed feature to file.
		StringBuilder exportString = new StringBuilder();
		addFeatureString(exportString, placeFeature, activeRoom);

		FileUtils.overwriteToFile("exportedFeatures.txt", exportString.toString());
	}

	/**
	 * Collects all feature entities inside the player's room, sorted by key, and writes one line
	 * each. A blank line is added before each new key group, including before the first because
	 * lastKey starts as null. A null file name becomes a timestamped name.
	 */
	public void exportAllFeatures(String exportFileName) {
		NotificationService notificationService = service.notificationService;
		Entity player = service.player;
		TileMap activeMap = service.activeMap;

		MapPosition playerPosition = player.getMapPosition();
		PlacedRoom activeRoom = activeMap.getRoom(playerPosition.x, playerPosition.y);

		if (activeRoom == null) {
			notificationService.addMessage("Failed to export features. Player is not inside a room.");
			return;
		}

		// Sorting by key is what lets the loop below group identical features with a single
		// separator per key.
		List<Entity> features = EntityManager.instance.getEntities().stream()
				.filter(x -> x.featureComponent != null)
				.filter(x -> activeRoom.contains(x.getMapPosition()))
				.sorted(Comparator.comparing(x -> x.featureComponent.feature.key))
				.collect(Collectors.toList());

		// Export all features to file.
		String lastKey = null;
		StringBuilder exportString = new StringBuilder();

		for (Entity feature : features) {
			String key = feature.featureComponent.feature.key;

			if (!key.equals(lastKey)) {
				exportString.append("\n");
			}

			addFeatureString(exportString, feature, activeRoom);
			lastKey = key;
		}

		if (exportFileName == null) {
			String timeStamp = Utils.getTimeStamp();
			exportFileName = "exportedAllFeatures_" + timeStamp + ".txt";
		}

		FileUtils.writeToFile(exportFileName, exportString.toString());
	}

	/**
	 * Appends one line of placement code with coordinates relative to the room origin. For
	 * example, a room at (10, 4) and a feature at (13, 6) give relX 3 and relY 2, producing
	 * PlacementRequest.placeFeature("key").atLocation(3, 2).applyTo(map.tileReservation, room);.
	 */
	private void addFeatureString(StringBuilder exportString, Entity feature, PlacedRoom activeRoom) {
		MapPosition position = feature.getMapPosition();
		int roomX = activeRoom.position.x;
		int roomY = activeRoom.position.y;
		int relX = position.x - roomX;
		int relY = position.y - roomY;
		String key = feature.featureComponent.feature.key;
		// Keys starting with "door" are written as map.addDoor calls instead of placement
		// requests.
		boolean requiresMapPlacement = key.startsWith("door");

		if (requiresMapPlacement) {
			exportString.append("map.addDoor(new MapPosition(" +
					"room.position.x + " + relX + ", room.position.y + " + relY + "));" + "\n");
			return;
		}

		exportString.append("PlacementRequest" + "");
		exportString.append(".placeFeature(\"" + key + "\")");
		exportString.append(".atLocation(" + relX + ", " + relY + ")");
		exportString.append(".applyTo(map.tileReservation, room);" + "\n");
	}

	/**
	 * The mode and texture are stored, and messages shown, before the player-state check. When the
	 * player is neither Waiting nor in MapEdit, Floor mode is set but the state is not switched,
	 * and clickTile ignores clicks until the state is MapEdit.
	 */
	public void enableFloorPlacement(FloorTexture item) {
		NotificationService notificationService = service.notificationService;

		if (placementMode != PlacementMode.None && placementMode != PlacementMode.Floor) {
			notificationService.addMessage("Exit current placement mode first.", NotificationType.Warning);
			return;
		}

		String messageText = GameContextService.L("Floor placement mode entered. Floor type '%1$s' selected.",
				GameContextService.LocalizationDescription.__description__("%1$s is the floor type, e.g. \"temple_crystal\"."),
				item.key);

		notificationService.addMessage(messageText, NotificationType.Standard);

		notificationService.addMessage("Click to place.", NotificationType.Standard);
		notificationService.addMessage("Press escape to exit placement mode.", NotificationType.Standard);

		TileMap activeMap = service.activeMap;
		PlayerStateService playerStateService = service.playerStateService;

		placementMode = PlacementMode.Floor;
		floorTextureSelected = item;

		if (!playerStateService.inState(PlayerState.Waiting) && !playerStateService.inState(PlayerState.MapEdit)) {
			return;
		}

		if (activeMap != null) {
			activeMap.setAllExplored();
		}

		playerStateService.setState(PlayerState.MapEdit);
	}

	/**
	 * Same flow as enableFloorPlacement: the mode and texture are stored even if the player state
	 * check then returns early without entering MapEdit.
	 */
	public void enableWallPlacement(WallTexture item) {
		NotificationService notificationService = service.notificationService;

		if (placementMode != PlacementMode.None && placementMode != PlacementMode.Wall) {
			notificationService.addMessage("Exit current placement mode first.", NotificationType.Warning);
			return;
		}

		String messageText = GameContextService.L("Wall placement mode entered. Wall type '%1$s' selected.", item.key);
		notificationService.addMessage(messageText, NotificationType.Standard);

		notificationService.addMessage("Click to place. Shift+Click to remove.", NotificationType.Standard);
		notificationService.addMessage("Press escape to exit placement mode.", NotificationType.Standard);

		TileMap activeMap = service.activeMap;
		PlayerStateService playerStateService = service.playerStateService;

		placementMode = PlacementMode.Wall;
		wallTextureSelected = item;

		if (!playerStateService.inState(PlayerState.Waiting) && !playerStateService.inState(PlayerState.MapEdit)) {
			return;
		}

		if (activeMap != null) {
			activeMap.setAllExplored();
		}

		playerStateService.setState(PlayerState.MapEdit);
	}

	/**
	 * Does nothing outside MapEdit. Otherwise it drops the selected item, exports the data for the
	 * current mode, resets the mode to None, removes the hover highlight and returns the player to
	 * Waiting.
	 */
	public void exitPlacementMode() {
		PlayerStateService playerStateService = service.playerStateService;

		if (!playerStateService.inState(PlayerState.MapEdit)) {
			return;
		}

		if (placementMode == PlacementMode.Wall) {
			wallTextureSelected = null;
			exportWalls();
		}

		if (placementMode == PlacementMode.Floor) {
			floorTextureSelected = null;
			exportFloors();
		}

		if (placementMode == PlacementMode.Feature) {
			featurePlaceItem = null;
			// Feature mode exports to the same fixed file name that placeFeature overwrites after
			// each placement.
			exportAllFeatures("exportedFeatures.txt");
		}

		placementMode = PlacementMode.None;
		clearTileHighlight();
		playerStateService.setState(PlayerState.Waiting);
	}

	/**
	 * Writes every walled tile around the player's room as { relX, relY, wallStyle } entries
	 * appended on one line after the header. The scan covers one tile before the room origin up to
	 * width + 1 after it, e.g. roomX 10 and width 5 scan x from 9 to 16, so relative coordinates
	 * can be -1.
	 */
	public void exportWalls() {
		TileMap activeMap = service.activeMap;
		NotificationService notificationService = service.notificationService;
		Entity player = service.player;

		MapPosition playerPosition = player.getMapPosition();
		PlacedRoom activeRoom = activeMap.getRoom(playerPosition.x, playerPosition.y);

		if (activeRoom == null) {
			notificationService.addMessage("Failed to export walls. Player is not inside a room.");
			return;
		}

		// Export to file as rows of:
		// { x, y, walltype },
		StringBuilder exportString = new StringBuilder();
		exportString.append("int[][] walls = {" + "\n");

		int roomX = activeRoom.position.x;
		int roomY = activeRoom.position.y;

		for (int x = roomX - 1; x < roomX + activeRoom.size.width + 2; x++) {
			for (int y = roomY - 1; y < roomY + activeRoom.size.height + 2; y++) {
				// The one-tile border can fall off the map edge for rooms at the boundary.
				if (!activeMap.isInBounds(x, y)) {
					continue;
				}

				boolean hasWall = activeMap.wallDisplayType[x][y] > 0;

				if (!hasWall) {
					continue;
				}

				int tileX = x - roomX;
				int tileY = y - roomY;
				byte wallStyle = activeMap.wallStyle[x][y];

				exportString.append("{ ");
				exportString.append(tileX).append(", ");
				exportString.append(tileY).append(", ");
				exportString.append(wallStyle).append(" },");
			}
		}

		exportString.append("};").append("\n");

		String path = "exportedWalls.txt";
		FileUtils.writeToFile(path, exportString.toString());

		notificationService.addMessage("Exported walls to '" + path + "'");
	}

	/**
	 * Same scan window and output shape as exportWalls, but it lists floor style ids and skips
	 * tiles whose floor equals the map's default floor id.
	 */
	public void exportFloors() {
		TileMap activeMap = service.activeMap;
		NotificationService notificationService = service.notificationService;
		Entity player = service.player;

		MapPosition playerPosition = player.getMapPosition();
		PlacedRoom activeRoom = activeMap.getRoom(playerPosition.x, playerPosition.y);

		if (activeRoom == null) {
			notificationService.addMessage("Failed to export floors. Player is not inside a room.");
			return;
		}

		// Export to file as rows of:
		// { x, y, floor type },
		StringBuilder exportString = new StringBuilder();
		exportString.append("int[][] floors = {" + "\n");

		int roomX = activeRoom.position.x;
		int roomY = activeRoom.position.y;

		// Tiles are compared by the byte id of the default floor texture, so any tile still at
		// that id is treated as unedited.
		FloorTexture defaultFloor = FloorTextureBank.instance.get(activeMap.defaultFloorKey);
		byte defaultFloorId = defaultFloor.id;

		for (int x = roomX - 1; x < roomX + activeRoom.size.width + 2; x++) {
			for (int y = roomY - 1; y < roomY + activeRoom.size.height + 2; y++) {
				if (!activeMap.isInBounds(x, y)) {
					continue;
				}

				byte floorStyle = activeMap.floorStyle[x][y];
				boolean isDefaultFloor = floorStyle == defaultFloorId;

				// Only export non-default floors.
				if (isDefaultFloor) {
					continue;
				}

				int tileX = x - roomX;
				int tileY = y - roomY;
				// Despite its name, this variable holds the floor style that is exported.
				byte wallStyle = activeMap.floorStyle[x][y];

				exportString.append("{ ");
				exportString.append(tileX).append(", ");
				exportString.append(tileY).append(", ");
				exportString.append(wallStyle).append(" },");
			}
		}

		exportString.append("};").append("\n");

		String path = "exportedFloors.txt";
		FileUtils.writeToFile(path, exportString.toString());

		notificationService.addMessage("Exported floors to '" + path + "'");
	}

	/**
	 * Ignored unless the player is in MapEdit; at most one handler runs because the mode holds a
	 * single value.
	 */
	public void clickTile(int x, int y) {
		PlayerStateService playerStateService = service.playerStateService;

		if (!playerStateService.inState(PlayerState.MapEdit)) {
			return;
		}

		if (placementMode == PlacementMode.Wall) {
			handleWallPlacement(x, y);
		}

		if (placementMode == PlacementMode.Floor) {
			handleFloorPlacement(x, y);
		}

		if (placementMode == PlacementMode.Feature) {
			handleFeaturePlacement(x, y);
		}
	}

	private void handleFeaturePlacement(int x, int y) {
		placeFeature(service, new MapPosition(x, y), featurePlaceItem);
	}

	/**
	 * Paints the clicked tile with the selected floor and makes it the new anchor. With shift held
	 * and an anchor present, it first fills the inclusive rectangle between the anchor and this
	 * tile, so successive shift-clicks chain rectangles from each previous click. For example,
	 * anchor (2, 3) and click (5, 1) fill x 2..5 and y 1..3.
	 */
	private void handleFloorPlacement(int x, int y) {
		TileMap activeMap = service.activeMap;
		DungeonRenderSharedData dungeonRenderSharedData = service.dungeonRenderSharedData;
		TileMapService tileMapService = service.tileMapService;
		KeyboardInputService keyboardInputService = service.keyboardInputService;

		// With shift key, add an area of floors from first tile clicked to the tile clicked now.
		boolean shiftPressed = keyboardInputService.isPressed(KeyEvent.VK_SHIFT);

		if (shiftPressed && firstFloorTileClicked != null) {
			int startX = Math.min(firstFloorTileClicked.x, x);
			int startY = Math.min(firstFloorTileClicked.y, y);
			int endX = Math.max(firstFloorTileClicked.x, x);
			int endY = Math.max(firstFloorTileClicked.y, y);

			for (int loopX = startX; loopX <= endX; loopX++) {
				for (int loopY = startY; loopY <= endY; loopY++) {
					activeMap.floorStyle[loopX][loopY] = floorTextureSelected.id;
					// Sub-styles are reset to 0 so calculateFloorSubtile recomputes them for the
					// new texture.
					activeMap.floorSubStyle[loopX][loopY] = 0;
				}
			}

			// For tiles 5..7 this builds an area starting at 4 with width 5, so junctions at both
			// edges are recalculated too.
			MapArea area = new MapArea(startX - 1, startY - 1, endX - startX + 3, endY - startY + 3);
			tileMapService.calculateJunctions(activeMap, area);
			tileMapService.calculateFloorSubtile(activeMap, area);

			// Tells the renderer that the cached ground layer must be redrawn.
			dungeonRenderSharedData.renderGroundRedrawRequested = true;
			// Immediately replaced below by the clicked tile, so the anchor always ends up at the
			// latest click.
			firstFloorTileClicked = null;
		}

		activeMap.floorStyle[x][y] = floorTextureSelected.id;
		activeMap.floorSubStyle[x][y] = 0;

		// A 3 by 3 area centred on the tile, so the neighbours' junctions and subtiles are updated
		// too.
		MapArea area = new MapArea(x - 1, y - 1, 3, 3);
		tileMapService.calculateJunctions(activeMap, area);
		tileMapService.calculateFloorSubtile(activeMap, area);

		dungeonRenderSharedData.renderGroundRedrawRequested = true;
		firstFloorTileClicked = new MapPosition(x, y);
	}

	/**
	 * Sets the wall style on every click. Shift or Alt removes an existing wall and unblocks the
	 * tile; otherwise the tile gets display type 1. Neighbouring wall joins are recalculated in
	 * both cases.
	 */
	private void handleWallPlacement(int x, int y) {
		TileMap activeMap = service.activeMap;
		TileMapService tileMapService = service.tileMapService;
		KeyHandler keyHandler = service.keyHandler;

		activeMap.wallStyle[x][y] = wallTextureSelected.id;

		boolean modifierKeyPressed = keyHandler.shift || keyHandler.alt;

		if (modifierKeyPressed) {
			boolean hasWall = activeMap.wallDisplayType[x][y] > 0;

			if (hasWall) {
				activeMap.wallDisplayType[x][y] = 0;
				activeMap.isBlocked[x][y] = false;
			}
		} else {
			activeMap.wallDisplayType[x][y] = 1;
		}

		tileMapService.updateVisibleJunction(activeMap, x, y);
	}

	/**
	 * Keeps at most one highlighted tile by clearing the previous one first. A null tile only
	 * clears the highlight, and the tile is remembered even when out of range, so clearing checks
	 * the bounds again.
	 */
	public void hoverTile(MapPosition hoverTile) {
		TileMap activeMap = service.activeMap;

		clearTileHighlight();

		if (hoverTile == null) {
			return;
		}

		int x = hoverTile.x;
		int y = hoverTile.y;

		if (activeMap.isInBoundsOrOutsideEdge(x, y)) {
			activeMap.setHighlightPath(x, y);
		}

		this.highlightTile = hoverTile;
	}

	/**
	 * Undoes the highlight set by hoverTile; the bounds check mirrors the one used when setting
	 * it.
	 */
	private void clearTileHighlight() {
		TileMap activeMap = service.activeMap;

		if (highlightTile == null) {
			return;
		}

		int x = highlightTile.x;
		int y = highlightTile.y;

		if (activeMap.isInBoundsOrOutsideEdge(x, y)) {
			activeMap.clearHighlightPath(x, y);
		}

		this.highlightTile = null;
	}
}
