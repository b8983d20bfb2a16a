/*
 * Static helpers for dialog UI. drawDialogBox paints the tiled speech-box frame that DialogTextBox
 * draws into its image. The refuse checks read the player's disallow stat totals. The conversation
 * builders return a one-node conversation whose start node is filled by a refusal module and ends
 * with a Leave choice. Nothing here ties a check to a builder.
 */
package dot.gui.dialog;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.ImageBank;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;
import dot.interaction.dialog.ContextDialogBuilder;
import dot.interaction.dialog.modules.RefuseDialogModule;
import dot.interaction.dialog.modules.RefuseTradeDialogModule;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class DialogUtil {

	/**
	 * Draws the frame from 12 tile images: 24-wide corners, top and bottom edges alternating two
	 * variants, and 12-high side rows alternating two variants with the inside filled dark grey.
	 * Widths in whole 24 steps and heights of 48 plus whole 12 steps come out exactly; other sizes
	 * round to the nearest tile count.
	 */
	public static void drawDialogBox(Graphics2D g, boolean isPlayer, int xStart, int yStart, int width, int height) {

		int gridSize = Utils.uiScale(24);
		int gridSizeDouble = gridSize * 2;
		int gridSizeHalf = Utils.uiScale(12);

		// Edge tiles between corners: width 360 at scale 1 gives 15 - 2 = 13. Height 60 gives
		// round(12/12) = 1 middle row, so the bottom row starts at yStart + 36. Counts of zero or
		// less skip their loops and leave the corners adjacent.
		long widthTiles = Math.round((double) width / gridSize) - 2;
		long heightTiles = Math.round((double) (height - gridSizeDouble) / gridSizeHalf);

		int xAt;
		int yAt;

		String title = "dialoguebox_tiles";
		// Player boxes use the cyan tile set; both sets use the same _1 to _12 suffix layout.
		if (isPlayer) {
			title = "dialoguebox_tiles_cyan";
		}

		BufferedImage cornerTopLeft = ImageBank.instance.getImageUIScaledAlias(title + "_1");
		BufferedImage cornerTopRight = ImageBank.instance.getImageUIScaledAlias(title + "_2");
		BufferedImage cornerBottomRight = ImageBank.instance.getImageUIScaledAlias(title + "_3");
		BufferedImage cornerBottomLeft = ImageBank.instance.getImageUIScaledAlias(title + "_4");

		boolean isTop1 = true;
		BufferedImage top1 = ImageBank.instance.getImageUIScaledAlias(title + "_5");
		BufferedImage top2 = ImageBank.instance.getImageUIScaledAlias(title + "_6");

		boolean isSideLeft1 = true;
		BufferedImage sideLeft1 = ImageBank.instance.getImageUIScaledAlias(title + "_7");
		BufferedImage sideLeft2 = ImageBank.instance.getImageUIScaledAlias(title + "_8");

		boolean isSideRight1 = true;
		BufferedImage sideRight1 = ImageBank.instance.getImageUIScaledAlias(title + "_9");
		BufferedImage sideRight2 = ImageBank.instance.getImageUIScaledAlias(title + "_10");

		boolean isBottom1 = true;
		BufferedImage bottom1 = ImageBank.instance.getImageUIScaledAlias(title + "_11");
		BufferedImage bottom2 = ImageBank.instance.getImageUIScaledAlias(title + "_12");

		// Top left corner
		xAt = xStart;
		yAt = yStart;

		g.drawImage(cornerTopLeft, xAt, yAt, null);

		// Top
		xAt += gridSize;
		for (int x = 0; x < widthTiles; x++) {
			BufferedImage top = isTop1 ? top1 : top2;
			isTop1 = !isTop1;
			g.drawImage(top, xAt, yAt, null);

			xAt += gridSize;
		}

		// Top right corner
		g.drawImage(cornerTopRight, xAt, yAt, null);

		// Sides and Middle
		yAt += gridSize;
		Color fillColor = new Color(0x2A2A2A);

		for (int y = 0; y < heightTiles; y++) {
			xAt = xStart;

			// Side variants toggle per row and edge variants per column, each starting from
			// variant 1 on every call.
			BufferedImage sideLeft = isSideLeft1 ? sideLeft1 : sideLeft2;
			isSideLeft1 = !isSideLeft1;
			g.drawImage(sideLeft, xAt, yAt, null);

			xAt += gridSize;

			for (int x = 0; x < widthTiles; x++) {
				g.setColor(fillColor);
				g.fillRect(xAt, yAt, gridSize, gridSizeHalf);
				xAt += gridSize;
			}

			BufferedImage sideRight = isSideRight1 ? sideRight1 : sideRight2;
			isSideRight1 = !isSideRight1;
			g.drawImage(sideRight, xAt, yAt, null);

			yAt += gridSizeHalf;
		}

		// Bottom left corner, bottom edge and bottom right corner
		xAt = xStart;
		g.drawImage(cornerBottomLeft, xAt, yAt, null);
		xAt += gridSize;

		for (int x = 0; x < widthTiles; x++) {
			BufferedImage bottom = isBottom1 ? bottom1 : bottom2;
			isBottom1 = !isBottom1;
			g.drawImage(bottom, xAt, yAt, null);

			xAt += gridSize;
		}

		g.drawImage(cornerBottomRight, xAt, yAt, null);
	}

	/**
	 * True when the player's total disallow_safe_passage stat is positive; zero or negative
	 * returns false.
	 */
	public static boolean refuseDialog(GameContextService service) {

		StatsComponent stats = service.player.statsComponent;
		double disallowTrade = stats
				.getTotal(DefinedStatModifiers.disallow_safe_passage);
		if (disallowTrade > 0)
			return true;

		return false;
	}

	/**
	 * True when the player's total disallow_trade stat is positive.
	 */
	public static boolean refuseTrade(GameContextService service) {

		StatsComponent stats = service.player.statsComponent;
		double disallowTrade = stats
				.getTotal(DefinedStatModifiers.disallow_trade);
		if (disallowTrade > 0)
			return true;

		return false;
	}

	/**
	 * True when the player's total disallow_services stat is positive.
	 */
	public static boolean refuseServices(GameContextService service) {

		StatsComponent stats = service.player.statsComponent;
		double disallowServices = stats
				.getTotal(DefinedStatModifiers.disallow_services);
		if (disallowServices > 0)
			return true;

		return false;
	}

	/**
	 * Shop form of refuseTradeDialog, passing isShop as true.
	 */
	public static DialogConversation refuseTradeDialog(
			GameContextService service, Entity shopKeeper) {

		return refuseTradeDialog(service, true, shopKeeper);
	}

	/**
	 * RefuseDialogModule is applied to the start node through a ContextDialogBuilder for this NPC.
	 * A [Leave] response that clears the dialog service's conversation is then added before the
	 * node is applied to the conversation. setStart must use the same "start" id the node was
	 * created with.
	 */
	public static DialogConversation refuseDialog(GameContextService service, Entity shopKeeper) {

		DialogConversation conversation = new DialogConversation();

		ICommand leaveCommand = () -> {
			service.dialogService.clearConversation();
		};

		DialogOption startNode = DialogOption.create("start");

		ContextDialogBuilder builder = new ContextDialogBuilder(service, shopKeeper);
		builder.addModule(new RefuseDialogModule());
		builder.apply(startNode);

		startNode.addResponse(LocalizableText.T("[Leave]"), leaveCommand)
				.applyTo(conversation);

		conversation.setStart("start");

		return conversation;
	}

	/**
	 * Same structure as refuseDialog, but uses RefuseTradeDialogModule, which receives isShop.
	 */
	public static DialogConversation refuseTradeDialog(
			GameContextService service, boolean isShop, Entity shopKeeper) {

		DialogConversation conversation = new DialogConversation();

		ICommand leaveCommand = () -> {
			service.dialogService.clearConversation();
		};

		DialogOption startNode = DialogOption.create("start");

		ContextDialogBuilder builder = new ContextDialogBuilder(service, shopKeeper);
		builder.addModule(new RefuseTradeDialogModule(isShop));
		builder.apply(startNode);

		startNode.addResponse(LocalizableText.T("[Leave]"), leaveCommand)
				.applyTo(conversation);

		conversation.setStart("start");

		return conversation;
	}

}
