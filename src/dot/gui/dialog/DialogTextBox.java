/*
 * Draws and places the speech bubble shown above or beside an NPC during dialog. The bubble holds
 * the NPC's name, wrapped text, an optional tail toward the NPC and an optional continue marker,
 * all pre-rendered into one cached image. Each new line of dialog goes through refresh, which
 * sizes the box from the text, redraws the image and then positions it. resize also runs on every
 * camera move through an event subscription that is dropped when the element closes. Box width,
 * tail image and screen offsets all follow how the player's position compares with the NPC's.
 */
package dot.gui.dialog;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.engine.component.Entity;
import dot.events.CameraMovedEvent;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.UxClosableElement;
import dot.items.IConsumes;

import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.localization.ILocalizable;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapSize;
import dalrovel.physics.Vector2D;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class DialogTextBox extends UxClosableElement implements ScreenSizeDependent {

	/**
	 * Cached bubble; stays null until the first refresh, so _draw paints nothing before then.
	 */
	private BufferedImage image;
	private final GameContextService service;
	private final Entity npc;
	private final LocalizableText npcName;
	private ILocalizable text;
	/**
	 * Read only by createImage, so a change shows only after the next refresh.
	 */
	public boolean hideArrow;
	private boolean hasMore;
	/**
	 * Subtracted from the box width when wrapping text, both when measuring and when drawing, so
	 * both wrap at the same point.
	 */
	private int rightSideTextBreakPadding;

	public DialogTextBox(GameContextService service, Entity npc,
			LocalizableText npcName) {

		// Starts at the default 360x60 box, then scales both sides; resize at the end needs a size
		// before any text arrives.
		super(new Rectangle(0, 0, 360, 60));

		this.shape.width = Utils.uiScale(this.shape.width);
		this.shape.height = Utils.uiScale(this.shape.height);
		
		this.rightSideTextBreakPadding = Utils.uiScale(20);
		this.npcName = npcName;
		this.npc = npc;
		this.service = service;
		text = LocalizableText.T("");
		hideArrow = false;

		// Keeps the bubble next to the NPC as the camera scrolls; the close hook unsubscribes this
		// same instance, so it is held in a local rather than recreated.
		IConsumes<CameraMovedEvent> cameraMoved = new IConsumes<CameraMovedEvent>() {

			@Override
			public void consumeEvent(CameraMovedEvent event) {
				DialogTextBox.this.resize();
			}
		};

		EventBus.subscribe(CameraMovedEvent.class, cameraMoved);
		
		this.onCloseExtend(() -> {
			EventBus.unsubscribe(CameraMovedEvent.class, cameraMoved);
		});
		
		resize();
	}

	/**
	 * Order matters: setSize runs first because createImage sizes the image from shape, and resize
	 * runs last because placement subtracts the new width and height.
	 */
	public void refresh(ILocalizable text, boolean hasMore) {
		this.text = text;
		this.hasMore = hasMore;

		setSize(text);

		createImage(hasMore);

		resize();
	}
	
	/**
	 * Resets to the default width first because getPreferredWidth wraps text at the current shape
	 * width; height is measured after the new width is set, so it wraps at the final width.
	 */
	private void setSize(ILocalizable text) {
		this.shape.width = Utils.uiScale(360);
		this.shape.height = Utils.uiScale(60);
		this.shape.width = this.getPreferredWidth();
		this.shape.height = this.getPreferredHeight();
	}

	/**
	 * Returns 1 when the player's y is at least the NPC's, otherwise 2 when the player's x is at
	 * least the NPC's, otherwise 3; createImage picks the tail from it, resize the placement, and
	 * getPreferredWidth the width cap.
	 */
	private int getDirectionType() {

		Vector2D playerPosition = service.player.getPosition();
		Vector2D npcPosition = npc.getPosition();
		if (playerPosition.y >= npcPosition.y) {
			return 1;
		}

		if (playerPosition.x >= npcPosition.x) {
			return 2;
		}

		return 3;

	}

	private void createImage(boolean hasMore) {

		// One pixel wider than the box and 60 scaled pixels taller, so the tail drawn just above
		// the box bottom fits inside the image.
		int width = shape.width + 1;
		int height = shape.height + Utils.uiScale(60);

		int arrow_size = Utils.uiScale(15);
		int type = getDirectionType();

		image = GraphicsUtility.getCompatibleImage(width, height, 6);
		Graphics2D g = image.createGraphics();
		GraphicsUtility.setRenderingTips(g);

		DialogUtil.drawDialogBox(g, false, 0, 0, shape.width, shape.height);

		int xAt = Utils.uiScale(10);
		int yAt = Utils.uiScale(21);
		g.setFont(Utils.uiScale(DefinedFonts.Text15));
		g.setColor(DefinedColors.ORANGE);
		// Name sits at baseline 21; body text starts 2 lower, and drawTextArea returns the y where
		// it stopped.
		g.drawString(GameContextService.L(npcName), xAt, yAt);
		yAt += Utils.uiScale(2);

		g.setColor(DefinedColors.PanelText);
		g.setFont(Utils.uiScale(DefinedFonts.Text17));

		// Same wrap width and spacing values as getPreferredHeight, so the measured height matches
		// the drawn text.
		int textWidth = shape.width - rightSideTextBreakPadding;
		yAt = GraphicsUtility.drawTextArea(g, GameContextService.L(text), xAt,
				textWidth, yAt, Utils.uiScale(21), Utils.uiScale(16));

		if(!hideArrow) {
			// Type 1 tail sits 20 left of centre; types 2 and 3 sit 12 in from the right and left
			// edges, type 2 using the flipped image. Each overlaps the box bottom by 6; a missing
			// image just skips the tail.
			if (type == 1) {
				BufferedImage bubbleArrow = ImageBank.instance.getImageUIScaled("dialoguebox_tail");
				if (bubbleArrow != null) {
					int xBubble = (int) Math
							.round((double) (shape.width - bubbleArrow.getWidth()) / 2)
							- Utils.uiScale(20);
					g.drawImage(bubbleArrow, xBubble, shape.height - Utils.uiScale(6), null);
				}
			} else if (type == 2) {
				BufferedImage bubbleArrow = ImageBank.instance
						.getImageUIScaled("dialoguebox_tail_flip");
				if (bubbleArrow != null) {
					int xBubble = shape.width - bubbleArrow.getWidth() - Utils.uiScale(12);
					g.drawImage(bubbleArrow, xBubble, shape.height - Utils.uiScale(6), null);
				}
			} else if (type == 3) {
				BufferedImage bubbleArrow = ImageBank.instance.getImageUIScaled("dialoguebox_tail");
				if (bubbleArrow != null) {
					int xBubble = Utils.uiScale(12);
					g.drawImage(bubbleArrow, xBubble, shape.height - Utils.uiScale(6), null);
				}
			}
		}

		// Continue marker, 28 in from the right and 20 up from the bottom, drawn only when more
		// text follows.
		if (hasMore) {
			BufferedImage arrow = ImageBank.instance.getImageUIScaled("dialoguebox_arrow");
			int xArrow = shape.width - Utils.uiScale(28);
			if (arrow != null) {
				g.drawImage(arrow, xArrow, shape.height - Utils.uiScale(20), null);
			}
		}
		g.dispose();
	}

	/**
	 * Total height is measured text plus a 26 title band and 14 bottom spacing, measured on a
	 * throwaway 1x1 image.
	 */
	private int getPreferredHeight() {
		BufferedImage image = GraphicsUtility.getCompatibleImage(1,
				1, 6);

		Graphics2D g = image.createGraphics();
		GraphicsUtility.setRenderingTips(g);

		int textWidth = shape.width - rightSideTextBreakPadding;

		g.setColor(DefinedColors.PanelText);
		g.setFont(Utils.uiScale(DefinedFonts.Text17));
		int textHeight = GraphicsUtility.getTextHeight(g, GameContextService
				.L(text), textWidth, Utils.uiScale(21), Utils.uiScale(16));
		g.dispose();

		int titleHeight = Utils.uiScale(26);
		int bottomSpacingHeight = Utils.uiScale(14);

		int realHeight = textHeight + bottomSpacingHeight + titleHeight;
		// Snaps so that height minus 48 (top and bottom frame rows) is whole 12-high middle rows,
		// as drawDialogBox tiles them. At scale 1, text 42 high gives 82; (82-48)%12 = 10, so 2 is
		// added for 84. A total under 48 gives a negative remainder, skips snapping and is raised
		// to the 60 minimum.
		int remainder = (realHeight - Utils.uiScale(48)) % Utils.uiScale(12);
		if (remainder > 0) {
			realHeight += (Utils.uiScale(12) - remainder);
		}

		if (realHeight < Utils.uiScale(60)) {
			realHeight = Utils.uiScale(60);
		}

		return realHeight;
	}

	/**
	 * Text that fits on one line gets a box of its width plus 40, at least 192; longer text keeps
	 * 360. Whether it fits is checked against the current shape width, which setSize has just
	 * reset to 360.
	 */
	private int getPreferredWidth() {

		BufferedImage image = GraphicsUtility.getCompatibleImage(1,
				1, 6);

		Graphics2D g = image.createGraphics();
		GraphicsUtility.setRenderingTips(g);

		int textWidth = shape.width - rightSideTextBreakPadding;

		g.setColor(DefinedColors.PanelText);
		g.setFont(Utils.uiScale(DefinedFonts.Text17));

		String text = GameContextService.L(this.text);
		int textHeight = GraphicsUtility.getTextHeight(g,
				text, textWidth, Utils.uiScale(21),
				Utils.uiScale(16));

		int width = Utils.uiScale(360);
		if (textHeight <= Utils.uiScale(21)) {
			FontMetrics metrics = g.getFontMetrics();
			int length = metrics.stringWidth(text);
			width = Math.max(Utils.uiScale(192), length
					+ Utils.uiScale(40));
		}

		g.dispose();

		int type = getDirectionType();
		// Side bubbles (types 2 and 3) are capped at 300 before rounding, so the result can still
		// reach 312.
		if ((type != 1) && (width > Utils.uiScale(300))) {
			width = Utils.uiScale(300);
		}

		// Rounds up to whole 24-wide tiles to match drawDialogBox: at scale 1, a 250-wide line
		// gives max(192, 290) = 290, 290%24 = 2, so width becomes 312.
		int remainder = width % Utils.uiScale(24);
		if (remainder > 0) {
			width += (Utils.uiScale(24) - remainder);
		}

		return width;
	}

	@Override
	protected void _draw(Graphics2D g) {
		if (image == null)
			return;

		g.drawImage(image, shape.x, shape.y, null);
	}

	/**
	 * Places the box against the NPC's tile in screen pixels, then clamps only the top-left corner
	 * to zero; the right and bottom edges are not clamped.
	 */
	@Override
	public void resize() {


		Vector2D playerPosition = service.player.getPosition();
		// Cloned because the x shift below must not move the NPC itself.
		Vector2D npcPosition = npc.getPosition().clone();

		MapSize size = npc.getMapSize();
		// Centres on a wide NPC by adding half its extra tiles: width 3 shifts x by 1 tile.
		if(size.width > 1) {
			double remainder = (double) (size.width - 1);
			double shiftX = remainder/2;
			npcPosition.x += shiftX;
		}

		int type = getDirectionType();
		// Type 1: above the sprite's head using its overhead offset, 10 clear of it, centred and
		// then shifted 38 right.
		if (type == 1) {
			int x = service.cameraManager.convertTileToPixelX(
					npcPosition.x + Utils.uiScale(0.5));
			int y = service.cameraManager.convertTileToPixelY(npcPosition.y)
					+ service.entityRenderService.getSpriteOverheadOffset(npc) - shape.height
					- Utils.uiScale(10);

			x -= (int) Math.round((double) (shape.width) / 2);
			x += Utils.uiScale(38);
			this.move(x, y);
		}

		// Type 2: left of the NPC and a tile higher; when the player is not in the NPC's column
		// the box moves 24 right and 10 up.
		if (type == 2) {
			int x = service.cameraManager
					.convertTileToPixelX(npcPosition.x + Utils.uiScale(0.5))
					- shape.width - Utils.uiScale(22);
			int y = service.cameraManager.convertTileToPixelY(npcPosition.y - 1)
					- shape.height - 2;

			if (Math.abs(playerPosition.x - npcPosition.x) > 0) {
				x += Utils.uiScale(24);
				y -= Utils.uiScale(10);
			}

			this.move(x, y);
		}

		// Type 3 mirrors type 2 on the right, starting 15 past the NPC's x.
		if (type == 3) {
			int y = service.cameraManager.convertTileToPixelY(npcPosition.y - 1)
					- shape.height - 2;
			int x = service.cameraManager
					.convertTileToPixelX(npcPosition.x + Utils.uiScale(0.5))
					+ Utils.uiScale(15);

			if (Math.abs(playerPosition.x - npcPosition.x) > 0) {
				x -= Utils.uiScale(24);
				y -= Utils.uiScale(10);
			}

			this.move(x, y);
		}

		int new_x = shape.x;
		int new_y = shape.y;
		if(shape.x < 0) {
			new_x = 0;
		}
		if(shape.y < 0) {
			new_y = 0;
		}

		this.move(new_x, new_y);
	}
}
