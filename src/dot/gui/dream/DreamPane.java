/*
 * Shows the full-screen sleep summary: a title, the chosen dream's text revealed character by
 * character, one line per tracked wisdom source, the accumulated skill points, and then a continue
 * button. A DreamPaneAnimation owns the colors and the reveal counter that _draw reads on each
 * frame, and a key or mouse press first finishes that animation. _draw measures the content
 * height. resize uses that height to shift the layout up and stretch the pane when the content
 * would run past the screen. Continuing closes the pane and may open the level-up view.
 */
package dot.gui.dream;

import static dot.GameContextService.LocalizationDescription.__description__;
import static dot.deployment.localization.JavaScanner.M;
import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;
import dot.controls.KeyBindings;
import dot.data.dreams.Dream;
import dot.events.KeyPressedEvent;
import dot.gui.ComplexButton;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.GuiCreationService;
import dot.gui.Pane;
import dot.gui.sleepselection.SleepSelection;
import dot.items.IConsumes;
import dot.player.PlayerExperienceService;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.localization.LocalizableText;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Map;

public class DreamPane extends Pane implements ScreenSizeDependent {

	private final GameContextService service;
	private final ScreenInfo screenInfo;
	final ComplexButton continueButton;
	private final DreamPaneAnimation dreamPaneAnimation;
	/**
	 * Height of the drawn content as measured by the latest _draw. It starts at the scaled 450 so
	 * resize has a value before the first frame.
	 */
	private int contentHeight;
	/**
	 * Upward shift applied to all drawing. resize sets it to the amount the content overshoots the
	 * screen, and to zero otherwise.
	 */
	private int yOffset;
	public final String dreamText;

	public DreamPane(GameContextService service, ScreenInfo screenInfo, Dream selectedDream) {
		// The width is replaced by the scaled value right after this, and resize later sets the
		// real position and height.
		super(new Rectangle(0, 0, 700, 450));
		shape.width = Utils.uiScale(700);
		this.service = service;
		this.screenInfo = screenInfo;
		escapeButtonQuits = false;
		// Dungeon rendering stays off while this pane is open, and the close handler below turns
		// it back on.
		service.disableDungeonRender = true;

		// A missing dream yields empty text, which drawDream skips and which gives the reveal
		// stage a length of zero.
		if (selectedDream != null)
			dreamText = service.L(selectedDream.text);
		else
			dreamText = "";

		contentHeight = Utils.uiScale(450);

		continueButton = new ComplexButton(service, service.L("Continue"), this::continueCommand);
		continueButton.textFont = Utils.uiScale(DefinedFonts.Text18);
		continueButton.shape.height = Utils.uiScale(40);
		continueButton.shape.width = Utils.uiScale(140);
		continueButton.backgroundColor = DefinedColors.UnexploredColor;
		continueButton.borderColor = DefinedColors.PanelText;
		continueButton.borderSize = Utils.uiScale(2);
		// Centers the button horizontally inside the pane. Its y is set on every draw, below the
		// gains.
		continueButton.shape.x = shape.x + ((shape.width - continueButton.shape.width) / 2);
		childItems.add(continueButton);

		dreamPaneAnimation = new DreamPaneAnimation(service);
		// Starting the animation also hides the continue button until the final stage shows it
		// again.
		dreamPaneAnimation.startAnimation(this);
		// On close, dungeon rendering is re-enabled and the player's weariness is reset to zero.
		onCloseExtend(() -> {
			service.disableDungeonRender = false;
			service.playerWeariness = 0;
		});

		setUpEventHandlers(KeyPressedEvent.class, (IConsumes<KeyPressedEvent>) this::keyPressed);
		resize();
	}

	private void continueCommand() {
		GuiCreationService guiCreationService = service.guiCreationService;

		// The pane is closed before SleepSelection.canDream decides whether the level-up view
		// follows.
		close();
		boolean canDream = SleepSelection.canDream(service);
		if (canDream)
			guiCreationService.showLevelUp();
	}

	private void keyPressed(KeyPressedEvent event) {
		KeyBindings keyBindings = service.keyBindings;

		// A key pressed while the animation runs only completes it and is not also treated as a
		// confirm, so a second press is needed to continue.
		if (dreamPaneAnimation != null && !dreamPaneAnimation.animationFinished()) {
			dreamPaneAnimation.skip();
			return;
		}

		boolean isConfirm = keyBindings.isMatch(event, "uiPrimary", "uiConfirm", "uiConfirmAlt");
		if (isConfirm)
			continueCommand();
	}

	@Override
	protected boolean _mouseFirstPressed(int x, int y) {
		// Any mouse press completes the animation. Once the chain has run out, skip has nothing
		// left to run.
		if (dreamPaneAnimation != null)
			dreamPaneAnimation.skip();
		return true;
	}

	@Override
	protected void _draw(Graphics2D g) {
		g.setColor(DefinedColors.UnexploredColor);
		g.fillRect(0, 0, screenInfo.getScreenWidth(), screenInfo.getScreenHeight());

		// Content starts where a 500-unit block would be vertically centered, minus yOffset. On a
		// 1080-high screen at scale 1 that is round(580 / 2.0) = 290. resize uses the same
		// formula, so both agree on where the content ends.
		int yAt = (int) Math.round((screenInfo.getScreenHeight()-Utils.uiScale(500)) / 2.0);
		yAt -= yOffset;
		int start = yAt;

		// Colors come from the animation, so text whose stage has not started is drawn in the
		// fully transparent starting colors.
		g.setColor(dreamPaneAnimation.mainTitleColor);
		g.setFont(Utils.uiScale(DefinedFonts.Text26));
		GraphicsUtility.drawCenteredString(g, service.L("You fall asleep..."), shape.x, yAt, shape.width);
		yAt+= Utils.uiScale(45);

		yAt = drawDream(g, yAt);
		yAt += Utils.uiScale(85);

		g.setColor(dreamPaneAnimation.wisdomTitleColor);
		g.setFont(Utils.uiScale(DefinedFonts.Text22));
		GraphicsUtility.drawCenteredString(g, service.L("Since your last dream you gained:"), shape.x, yAt, shape.width);
		yAt += Utils.uiScale(54);

		yAt = drawGains(g, yAt);
		yAt += Utils.uiScale(54);

		// The button follows the content but is pulled up so its bottom never passes the screen's
		// bottom edge.
		continueButton.shape.y = yAt;
		int buttonHeight = continueButton.shape.height;
		int screenHeight = screenInfo.getScreenHeight();
		if (continueButton.shape.y + buttonHeight > screenHeight)
			continueButton.shape.y = screenInfo.getScreenHeight() - buttonHeight;

		// Stored for the next resize call. The span runs from the title baseline to the button's
		// unclamped top.
		contentHeight = yAt - start;
	}

	/**
	 * Lazily built lookup from each wisdom source to its own full-sentence localizable format.
	 */
	private static Map<LocalizableText, String> wisdomGainMap = null;
	private static String getWisdomGainFormat(LocalizableText gainKey) {
		if (wisdomGainMap == null) {
			wisdomGainMap = Map.ofEntries(
					Map.entry(T("bolstering items"), M("%1$s wisdom from bolstering items.", __description__("%1$s is the amount of xp, e.g. \"7\"."))),
					Map.entry(T("brewing potions"), M("%1$s wisdom from brewing potions.", __description__("%1$s is the amount of xp, e.g. \"7\"."))),
					Map.entry(T("cheating"), M("%1$s wisdom from cheating.", __description__("%1$s is the amount of xp, e.g. \"7\"."))),
					Map.entry(T("cooking food"), M("%1$s wisdom from cooking food.", __description__("%1$s is the amount of xp, e.g. \"7\"."))),
					Map.entry(T("crafting"), M("%1$s wisdom from crafting.", __description__("%1$s is the amount of xp, e.g. \"7\"."))),
					Map.entry(T("crafting medicine"), M("%1$s wisdom from crafting medicine.", __description__("%1$s is the amount of xp, e.g. \"7\"."))),
					Map.entry(T("destroying structures"), M("%1$s wisdom from destroying structures.", __description__("%1$s is the amount of xp, e.g. \"7\"."))),
					Map.entry(T("enchanting"), M("%1$s wisdom from enchanting.", __description__("%1$s is the amount of xp, e.g. \"7\"."))),
					Map.entry(T("harvesting plants"), M("%1$s wisdom from harvesting plants.", __description__("%1$s is the amount of xp, e.g. \"7\"."))),
					Map.entry(T("quests"), M("%1$s wisdom from quests.", __description__("%1$s is the amount of xp, e.g. \"7\"."))),
					Map.entry(T("repairing items"), M("%1$s wisdom from repairing items.", __description__("%1$s is the amount of xp, e.g. \"7\"."))),
					Map.entry(T("salvaging items"), M("%1$s wisdom from salvaging items.", __description__("%1$s is the amount of xp, e.g. \"7\"."))),
					Map.entry(T("slaying monsters"), M("%1$s wisdom from slaying monsters.", __description__("%1$s is the amount of xp, e.g. \"7\"."))),
					Map.entry(T("travelling"), M("%1$s wisdom from travelling.", __description__("%1$s is the amount of xp, e.g. \"7\"."))),
					Map.entry(T("using medicine"), M("%1$s wisdom from using medicine.", __description__("%1$s is the amount of xp, e.g. \"7\".")))
					);
		}

		// Returns null for a source missing from the map, and drawGains answers that with a
		// generic two-argument format.
		String result = wisdomGainMap.get(gainKey);

		return result;
	}

	private int drawGains(Graphics2D g, int yAt) {
		int xAt = shape.x;
		int width = shape.width;
		int yStep = Utils.uiScale(30);
		g.setColor(dreamPaneAnimation.wisdomDetailsColor);
		g.setFont(Utils.uiScale(DefinedFonts.Text20));

		PlayerExperienceService playerExperienceService = service.playerExperienceService;
		int newSkillPoints = service.playerSkills.skillPoints;
		ArrayList<Map.Entry<LocalizableText, Double>> trackedWisdom = playerExperienceService.getTrackedWisdom();
		// An empty list draws a single fallback line, advancing one step in place of the
		// per-source lines.
		if (trackedWisdom.isEmpty()) {
			String text = service.L("No wisdom whatsoever!");
			GraphicsUtility.drawCenteredString(g, text, xAt, yAt, width);
			yAt += yStep;
		} else
			for (Map.Entry<LocalizableText, Double> item: trackedWisdom) {
				LocalizableText gainText = item.getKey();
				// Amounts are rounded up, so 6.2 is shown as "7" and any positive fraction shows
				// at least 1.
				String xpText = "" + (int)Math.ceil(item.getValue());

				String format = getWisdomGainFormat(gainText);
				String text;
				if (format != null)
					text = service.L(format, xpText);
				else
					text = service.L("%1$s wisdom from %2$s.", __description__("%1$s is the amount of xp, e.g. \"7\".\n\n%2$s is the source of wisdom, e.g. \"slaying monsters\".\n\nE.g. \"7 wisdom from slaying monsters.\".\n"), xpText, gainText);

				GraphicsUtility.drawCenteredString(g, text, xAt, yAt, width);
				yAt += yStep;
			}

		// Leaves a net gap of 25 scaled units (40 - 15) before the total. The returned y is the
		// baseline of the total line, not the space below it.
		yAt += Utils.uiScale(40) - Utils.uiScale(15);


		g.setColor(dreamPaneAnimation.wisdomTotalColor);
		String textSkillPoints = StringUtils.pluralizeLocal(newSkillPoints, M("skill point"));
		String text = service.L("In total you've accumulated %1$s", __description__("%1$s is the skill points text, e.g. \"2 skill points\"."), textSkillPoints);
		GraphicsUtility.drawCenteredString(g, text, xAt, yAt, width);

		return yAt;
	}

	private int drawDream(Graphics2D g, int yAt) {
		if (dreamText == null)
			return yAt;
		if (dreamText.equals(""))
			return yAt;

		int quoteWidth = Utils.uiScale(400);
		int textPaneWidth = shape.width;
		int quoteStartX = shape.x + (textPaneWidth - quoteWidth)/2;

		g.setColor(DefinedColors.FadedText);
		g.setFont(Utils.uiScale(DefinedFonts.Text20Italics));

		// Nothing is drawn and no height is added until the reveal counter passes zero. Until then
		// the sections below sit higher.
		if (dreamPaneAnimation.dreamCharacterAt <= 0)
			return yAt;

		int charAt = dreamPaneAnimation.dreamCharacterAt;
		// Capped at the length so the substring below stays in range.
		if (charAt >= dreamText.length())
			charAt = dreamText.length();

		String textSubstring = dreamText.substring(0, charAt);

		// Wrap the whole text so line breaks stay fixed while the characters are revealed
		ArrayList<String> dreamLines = StringUtils.wrap(g, dreamText, quoteWidth);

		int totalCharacters = Utils.uiScale(0);
		for (int x = Utils.uiScale(0); x < dreamLines.size(); x++) {
			String dreamLine = dreamLines.get(x);
			totalCharacters += dreamLine.length();

			String displayLine = null;
			// totalCharacters is the running length of all lines so far. A line is shown whole
			// only once the reveal has reached its end. Example: lines "abc","de" with charAt 4
			// give "abc" and "d".
			if (totalCharacters <= charAt)
				displayLine = dreamLine;
			else {
				int length = dreamLine.length() - (totalCharacters - charAt);
				// With charAt 2 the first line gives 3 - 1 = 2, so it shows "ab".
				if (length > dreamLine.length()-1)
					length = dreamLine.length()-1;
				// A line the reveal has not reached goes negative and is clamped to empty. With
				// lines "abc","de" and charAt 2, the second line gives 2 - (5 - 2) = -1, so it
				// draws "".
				if (length < 0)
					length = Utils.uiScale(0);
				displayLine = dreamLine.substring(0, length);
			}

			// The start x is computed from the full line, so a partly revealed line is anchored
			// where the finished line will sit and does not drift as characters appear.
			int xStart = GraphicsUtility.getCenteredStringStart(g, dreamLine, quoteStartX, yAt, quoteWidth);
			g.drawString(displayLine, xStart , yAt);
			yAt += Utils.uiScale(30);
		}
		// Undoes the step after the last line, so the result is that line's baseline.
		yAt -= Utils.uiScale(30);

		return yAt;
	}

	@Override
	public void resize() {
		shape.height = screenInfo.getScreenHeight();
		shape.width = (Utils.uiScale(700));

		int x = (int) Math.round((screenInfo.getScreenWidth() - shape.width) / 2.0);
		int y = Utils.uiScale(0);
		// Scaled space kept free below the content.
		int continueButtonSpace = Utils.uiScale(45);

		int yStart = (int) Math.round((screenInfo.getScreenHeight() - Utils.uiScale(500)) / 2.0);
		int endPoint = (yStart + contentHeight);
		int maxEndPoint = (shape.height - continueButtonSpace);
		// Example at scale 1 with contentHeight 600: a 720-high screen gives yStart 110, end 710
		// and limit 675, so yOffset becomes 35 and the pane grows to 755. An 800-high screen gives
		// end 750 under a limit of 755, so yOffset stays 0.
		int overShoot = endPoint - maxEndPoint;
		if (overShoot > 0) {
			yOffset = overShoot;
			shape.height += overShoot;
		} else
			yOffset = Utils.uiScale(0);

		move(x, y);
	}
}
