/*
 * Shows a one-line update status at the top right of the main menu and runs the supplied command
 * when it is clicked. Its text is rebuilt on every draw from the update service's current state,
 * so nothing is cached between frames. `getText` returns null for states with no message, which
 * hides the element and makes `isShowing` false. Clicks are accepted only in states that
 * `isClickable` allows.
 */
package dot.gamestate.state.mainmenu;

import dot.GameContextService;
import dot.Main;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.update.UpdateManifest;
import dot.update.UpdateProgress;
import dot.update.UpdateService;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class UpdateNoticeButton extends UxConcreteElement implements ScreenSizeDependent {
	private static final int WIDTH = 420;
	private static final int HEIGHT = 24;
	private static final int RIGHT_MARGIN = 10;
	private static final int TOP = 6;

	private final GameContextService service;
	private final UpdateService updateService;
	private final ICommand action;

	public UpdateNoticeButton(GameContextService service, UpdateService updateService, ICommand action) {
		super(new Rectangle(0, 0, Utils.uiScale(WIDTH), Utils.uiScale(HEIGHT)));
		this.service = service;
		this.updateService = updateService;
		this.action = action;

		// Positioning runs once here so the element is placed correctly before any screen-size
		// change calls `resize`.
		resize();
	}

	@Override
	public void resize() {
		Main screenInfo = service.gameStateManager;
		shape.width = Utils.uiScale(WIDTH);
		shape.height = Utils.uiScale(HEIGHT);
		// Right-aligned against the screen: at scale 1 on a 1920-wide screen, x = 1920 - 420 - 10
		// = 1490.
		shape.x = screenInfo.getScreenWidth() - shape.width - Utils.uiScale(RIGHT_MARGIN);
		shape.y = Utils.uiScale(TOP);
	}

	public boolean isShowing() {
		return getText() != null;
	}

	private String getText() {
		UpdateService.State state = updateService.getState();
		UpdateManifest manifest = updateService.getManifest();
		// A missing manifest gives an empty version string in the messages below.
		String version = manifest == null ? "" : manifest.version;

		switch (state) {
		case Available:
			long size = updateService.getDownloadSize();
			// A negative size is treated as unknown, so the message leaves out the megabytes.
			if (size < 0)
				return GameContextService.L(
						"New update available: %1$s (click to download)",
						GameContextService.LocalizationDescription.__description__("%1$s is the version string, e.g. \"0.6.3\"."),
						new Object[] { version });
			// Bytes become whole megabytes by integer division, floored at 1: 500000 bytes divide
			// to 0 and show as 1 MB.
			return GameContextService.L(
					"New update available: %1$s (click to download, %2$s MB)",
					GameContextService.LocalizationDescription.__description__("%1$s is the version string, %2$s the download size in megabytes."),
					new Object[] { version, Math.max(1L, size / 1024 / 1024) });

		case Activating:
			return GameContextService.L("Checking your order...");

		case Downloading:
			UpdateProgress progress = updateService.getProgress();
			// The fraction is rounded to a whole percent, so 0.456 shows as 46.
			int percent = (int) Math.round(progress.getFraction() * 100);
			if (progress.getPhase() == UpdateProgress.Phase.Verifying)
				return GameContextService.L("Verifying update...");
			return GameContextService.L(
					"Downloading update: %1$s%%",
					GameContextService.LocalizationDescription.__description__("%1$s is a whole number percentage, 0 to 100."),
					new Object[] { percent });

		case Ready:
			return GameContextService.L(
					"Update %1$s ready, click to restart",
					GameContextService.LocalizationDescription.__description__("%1$s is the version string, e.g. \"0.6.3\"."),
					new Object[] { version });

		case Failed:
			return GameContextService.L(
					"Update failed: %1$s (click to retry)",
					GameContextService.LocalizationDescription.__description__("%1$s is a short reason, from the server or the game."),
					new Object[] { updateService.getFailureMessage() });

		// Any other state has no message, and the null return hides the element.
		default:
			return null;
		}
	}

	/**
	 * `Activating` and `Downloading` only report progress, so presses in those states are ignored.
	 */
	private boolean isClickable() {
		switch (updateService.getState()) {
		case Available:
		case Ready:
		case Failed:
			return true;
		default:
			return false;
		}
	}

	@Override
	protected void _draw(Graphics2D g) {
		String text = getText();
		if (text == null)
			return;

		UpdateService.State state = updateService.getState();
		Color color = DefinedColors.StaminaColor;
		if (state == UpdateService.State.Failed)
			color = DefinedColors.FadedMoreText;
		// White highlight on hover appears only when a click would do something.
		if (isMouseInside && isClickable())
			color = Color.WHITE;

		g.setColor(color);
		g.setFont(Utils.uiScale(DefinedFonts.Text15Bold));
		int right = shape.x + shape.width;
		int baseline = shape.y + Utils.uiScale(14);
		GraphicsUtility.drawLeftString(g, text, right, baseline);

		if (isMouseInside && isClickable()) {
			int width = g.getFontMetrics().stringWidth(text);
			// Draws an underline 2 pixels below the baseline, spanning the text width back from
			// the right edge, as the hover cue.
			g.drawLine(right - width, baseline + 2, right, baseline + 2);
		}
	}

	@Override
	protected boolean _mouseFirstPressed(int x, int y) {
		// Returning false leaves the press unhandled when the current state takes no clicks.
		if (!isClickable())
			return false;
		action.execute();
		return true;
	}
}
