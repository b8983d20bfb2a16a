/*
 * Lays out the numbered choices for one dialog step as hover text controls inside a framed box,
 * sizing the box to its text and placing it above or below the two speakers on screen.
 * refreshDialog loads and orders the responses, refresh rebuilds controls and size, and resize
 * positions the box; refresh always ends by calling resize. Keyboard selection goes through
 * selectResponse, which runs the command assigned to the matching control.
 */
package dot.gui.dialog;

import dot.GameContextService;
import dot.data.debug.GameSettings;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogOption;
import dot.data.dialog.DialogResponse;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.controls.textcontrol.HoverTextControl;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import lombok.val;

public class DialogResponseBox extends UxConcreteElement implements ScreenSizeDependent {
	private final ScreenInfo screenInfo;
	private final ArrayList<DialogResponse> responses;
	private final ArrayList<HoverTextControl> responseControls;
	private final DialogConversation conversation;
	private final GameContextService service;
	private String flag;
	private boolean isTop;

	@SuppressWarnings("Convert2Diamond")

	public DialogResponseBox(GameContextService service, DialogConversation conversation) {
		super(new Rectangle(0, 0, 400, 140));

		shape.width = Utils.uiScale(shape.width);
		shape.height = Utils.uiScale(shape.height);
		this.service = service;
		this.screenInfo = service.gameStateManager;
		this.responses = new ArrayList<DialogResponse>();
		this.responseControls = new ArrayList<HoverTextControl>();
		this.conversation = conversation;

		this.flag = "";
		refresh();
	}

	public void refreshDialog(DialogOption dialog) {
		responses.clear();

		// This local list shadows the field; its entries are copied into the field after the field
		// is cleared.
		List<DialogResponse> responses = dialog.getResponses(service);

		this.responses.addAll(responses);

		// The first response whose text key starts with [Leave] is moved to the end, so leaving is
		// the last numbered option; responses A, Leave, B become A, B, Leave.
		val leave =
			this.responses.stream()
								.filter(x -> StringUtils.startsWith(x.text.getKey(), "[Leave]"))
								.findFirst().orElse(null);
		if (leave != null) {
			this.responses.remove(leave);
			this.responses.add(leave);
		}

		flag = dialog.key;

		refresh();
	}

	/**
	 * Rebuilds every control from scratch, numbering from 1 in list order so that label n maps to
	 * index n - 1 in responseControls.
	 */
	public void refresh() {
		childItems.clear();
		responseControls.clear();

		int boxPadding = Utils.uiScale(10);
		int textSpacing = Utils.uiScale(3);

		int xAt = shape.x + boxPadding;
		int yAt = shape.y + boxPadding + Utils.uiScale(19);
		int width = shape.width - boxPadding - boxPadding;
		int optionAt = 1;

		// A throwaway 1 by 1 image supplies a Graphics2D with the same font the controls use, only
		// to measure text widths; it is disposed after the loop.
		val bufferedImage =
			GraphicsUtility.getCompatibleImage(1, 1, 6);
		val g = bufferedImage.createGraphics();
		GraphicsUtility.setRenderingTips(g);
		g.setFont(Utils.uiScale(DefinedFonts.Text17));
		val fontMetrics = g.getFontMetrics();

		// Starts at the current inner width, so the box never gets narrower across refreshes, only
		// wider when some line exceeds it.
		int maxWidth = width;

		for (val response : new ArrayList<>(this.responses)) {
			val text = optionAt + ". " + response.text;

			optionAt++;

			val textOption = new HoverTextControl(service, xAt, yAt, width, text);
			textOption.textFont = Utils.uiScale(DefinedFonts.Text17);
			textOption.textColor = DefinedColors.PanelText;
			textOption.hoverTextColor = new Color(0x0AECC8);

			int textWidth = fontMetrics.stringWidth(text);
			if (textWidth > maxWidth) {
				maxWidth = textWidth;
			}

			// Tracked responses whose target dialog has its seen flag set to 1 are grayed out.
			if (response.isTracked) {
				boolean hasSeenBefore =
					service.getFlag("dialog_" + response.outputDialogKey).equals("1");

				if (hasSeenBefore) {
					textOption.textColor = new Color(0xAAAAAA);
				}
			}
			// A target dialog key takes precedence over a direct command; a response with neither
			// leaves the control without a command.
			if (response.outputDialogKey != null) {
				textOption.command = () -> service.dialogService.selectDialogResponse(response);
			} else if (response.command != null) {
				textOption.command = response.command;
			}

			yAt += textOption.shape.height + textSpacing;

			childItems.add(textOption);
			responseControls.add(textOption);
		}
		g.dispose();

		// Removes the spacing after the last line and adds bottom padding; if uiScale left values
		// unchanged, two 20 px lines give 29 + 23 + 23 - 3 + 14 = 86 px below the top, which
		// becomes the height.
		yAt -= textSpacing;
		yAt += boxPadding + Utils.uiScale(4);

		int height = yAt - shape.y;
		shape.height = height;
		shape.width = maxWidth + boxPadding + boxPadding;

		resize();
	}

	@Override
	protected void _draw(Graphics2D g) {
		DialogUtil.drawDialogBox(g, true, shape.x, shape.y, shape.width, shape.height);

		final int boxPadding = Utils.uiScale(10);

		int xAt = shape.x + boxPadding;
		// The header baseline sits inside the scaled 29 px top margin that refresh reserves before
		// the first choice.
		int yAt = shape.y + Utils.uiScale(21);

		g.setColor(new Color(0x0AECC8));
		g.setFont(Utils.uiScale(DefinedFonts.Text15));
		if (conversation.isAction) {
			g.drawString(GameContextService.L("Select an action"), xAt, yAt);
		} else {
			g.drawString(GameContextService.L("Select a response"), xAt, yAt);
		}

		// When enabled, the current dialog key is drawn at the box's right padding edge, level
		// with the header.
		if (GameSettings.showDialogKey) {
			g.setColor(new Color(0x888888));
			g.setFont(Utils.uiScale(DefinedFonts.Text14));
			GraphicsUtility.drawLeftString(g,
				flag, shape.x + shape.width - boxPadding, shape.y + Utils.uiScale(20));
		}
	}

	@Override
	public void resize() {
		val player = service.player;
		val playerPosition = player.getPosition();
		val target = service.dialogService.conversationNpc;
		val targetPosition = target.getPosition();

		// Centered horizontally: a 420 px box on a 1280 px screen gets x = round(860 / 2.0) = 430.
		// By default it sits a scaled 60 px below the lower of the player and NPC tiles.
		int x = (int) Math.round((screenInfo.getScreenWidth() - shape.width) / 2.0);
		int y = service.cameraManager.convertTileToPixelY(Math.max(playerPosition.y, targetPosition.y)) + Utils.uiScale(60);

		val dialogContainer = service.dialogService.dialogContainer;
		// Once isTop is set it stays set, so later resizes keep the box above the speakers without
		// testing overlap again; otherwise it moves above only when the default spot would overlap
		// the NPC text box.
		if (isTop) {
			y = service.cameraManager.convertTileToPixelY(Math.min(playerPosition.y, targetPosition.y)) - shape.height - Utils.uiScale(60);
		} else if (dialogContainer != null) {
			val npcTextBox = dialogContainer.npcTextBox;
			if (npcTextBox != null && npcTextBox.shape.intersects(x, y, shape.width, shape.height)) {
				y = service.cameraManager.convertTileToPixelY(Math.min(playerPosition.y, targetPosition.y)) - shape.height - Utils.uiScale(60);
				isTop = true;
			}
		}

		move(x, y);
	}

	/**
	 * Takes a 1-based number matching the on-screen labels; numbers past the last response and
	 * controls without a command do nothing.
	 */
	public void selectResponse(int i) {
		i--;
		if (i >= responses.size()) {
			return;
		}
		val option = responseControls.get(i);
		if (option.command == null) {
			return;
		}
		option.command.execute();
	}

	public int responsesSize() { return responses.size(); }
}
