package dot.interaction.overheadtext;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.data.debug.GameSettings;
import dot.engine.component.Entity;
import dot.engine.component.ImageRenderComponent;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.services.placement.EntityPlacerService;

import dalrovel.camera.CameraManager;
import dalrovel.physics.Vector2D;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;

/**
 * Responsible for rendering floating text over entities (effects, chat bubbles,
 * etc.)
 */
public class OverheadTextService {

	/**
	 * Holds references to the entities we've created to display text on, this
	 * way we can perform a simple collision detection on any newly added text.
	 */
	private final ArrayList<Entity> reservedSpaces;

	/**
	 * While set, new text is dropped, but removed labels are still pruned from reservedSpaces.
	 */
	private boolean isDisabled;

	/**
	 * Default color for overhead text
	 */
	public static final Color DEFAULT_COLOR = new Color(0xFCFCFC);

	public static final Color FADED_COLOR = DefinedColors.PanelTextDisabled;

	private final GameContextService service;

	public OverheadTextService(GameContextService service) {
		this.service = service;
		this.reservedSpaces = new ArrayList<>();
	}

	public void resetReservedSpace() {
		this.reservedSpaces.clear();
	}

	/**
	 * Checks to see if there's a list of points set to draw in this region
	 * 
	 * @param position Draw position
	 * @return true if we cannot draw here
	 */
	private boolean collision(final Vector2D position) {
		for (Entity pos : this.reservedSpaces) {
			// Any reserved label nearer than 0.27 counts as an overlap. Every active label is
			// scanned on each check.
			if (position.lineDistanceTo(pos.getPosition()) < 0.27) return true;
		}
		return false;
	}

	/**
	 * Call before needed, clear all display text cached which has been cleaned
	 * up
	 */
	private void refreshCache() {
		// Iterates over a copy so removing from reservedSpaces mid-loop does not throw
		// ConcurrentModificationException.
		ArrayList<Entity> temp = new ArrayList<>(reservedSpaces);
		for (Entity entity : temp) {
			if (entity.isRemoved) reservedSpaces.remove(entity);
		}
	}

	/**
	 * Overloads without an entity use service.player. A missing color becomes DEFAULT_COLOR and a
	 * missing offset becomes 0.
	 */
	public void createOverheadText(String text) {
		createOverheadText(text, DEFAULT_COLOR);
	}

	public void createOverheadText(String text, Color overheadColor) {
		createOverheadText(text, overheadColor, 0);
	}

	/**
	 * offset is in pixels and is converted to tiles together with the glyph offsets. A null player
	 * shows nothing.
	 */
	public void createOverheadText(String text, Color overheadColor, int offset) {
		createOverheadText(service.player, text, overheadColor, offset);
	}

	public void createOverheadText(Entity entity, String text) {
		createOverheadText(entity, text, DEFAULT_COLOR);
	}

	public void createOverheadText(Entity entity, String text, Color overheadColor) {
		createOverheadText(entity, text, overheadColor, 0);
	}

	public void createOverheadText(Entity entity, String text, Color overheadColor, int offSet) {
		if (entity == null) return;
		// Works on a clone so the adjustments below never move the entity itself.
		Vector2D position = entity.getPosition().clone();
		createOverheadTextWithPosition(entity, position, text, overheadColor, offSet);
	}

	public void createOverheadTextWithPosition(Entity entity,
	                                           Vector2D position,
	                                           String text,
	                                           Color overheadColor,
	                                           int offSet) {
		CameraManager cameraManager = service.cameraManager;
		EntityCreationService entityCreationService = service.entityCreationService;
		EntityPlacerService entityPlacerService = service.entityPlacerService;

		if (entity == null) return;
		if (text == null) return;
		if (text.isBlank()) return;
		// Pruning runs before the disabled check so removed labels do not linger in
		// reservedSpaces.
		this.refreshCache();
		if (isDisabled) return;

		ImageRenderComponent glyph = entity.imageRenderComponent;

		if (glyph != null) {
			// The image, caller and animation offsets are pixels, converted to tile units before
			// being added to y.
			double bottomPadding = cameraManager.convertPixelSizeToTileSize(
					glyph.imageOffset.y + offSet + glyph.animationOffset.y);
			position.y = position.y + bottomPadding;
		}

		if (entity.spriteBodyComponent != null) {
			position.y = position.y + 0.4 * GameSettings.worldScaleLoaded;
		}

		// Without a known size, 0.5 is used. For example, a size.x of 3 gives 1.5, and both are
		// multiplied by worldScaleLoaded.
		double xPush = 0.5;
		if (entity.mapSpatialComponent != null) {
			// there is a known size, use it.
			xPush = entity.mapSpatialComponent.size.x / 2.0;
		}

		position.x = position.x + xPush * GameSettings.worldScaleLoaded;
		position.y = position.y - 0.1 * GameSettings.worldScaleLoaded;

		// shift upwards until the text no longer overlaps existing text
		while (collision(position)) {
			// Each step moves the label up by 0.27 × worldScaleLoaded. If worldScaleLoaded is 0
			// the position never changes and this loop never ends.
			position.y = position.y - 0.27 * GameSettings.worldScaleLoaded;
		}

		Entity textEntity = entityCreationService.floatingText(position, text, getDefaultFont(), overheadColor);
		entityPlacerService.placeSimpleEntity(textEntity, true);
		// Reserved so later labels stack above this one until it is removed.
		this.reservedSpaces.add(textEntity);

	}

	public void disableOverheadText() {
		this.isDisabled = true;
	}

	public void enableOverheadText() {
		this.isDisabled = false;
	}

	public static Font getDefaultFont() {
		return DefinedFonts.Text18Bold;
	}
}
