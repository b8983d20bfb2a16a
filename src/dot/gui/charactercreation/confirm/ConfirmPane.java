/*
 * Final character-creation wizard page: it asks for a name, shows a ConfirmContent summary of the
 * chosen loadout, and on Start applies the choices to the game services. The constructor computes
 * layout rectangles, then renders a cached background with the name label and measures that label.
 * Only then does it place the name box and summary using those measurements, so this order must
 * hold. The Start button runs confirm, and a false result for a blank name sets the error line
 * that _draw shows. The name box is registered with the key handler on creation and removed when
 * the pane closes.
 */
package dot.gui.charactercreation.confirm;

import dot.GameContextService;
import dot.data.debug.GameSettings;
import dot.data.skills.XpChart;
import dot.data.statuseffects.PlayerCannotEscapeStatusEffect;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.Pane;
import dot.gui.PanelBuilder;
import dot.gui.TextBox;
import dot.gui.charactercreation.CharacterCreationContext;
import dot.gui.charactercreation.Shared;
import dot.saving.SaveGameFileUtil;

import dalrovel.ICondition;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenSizeDependent;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Date;

public class ConfirmPane extends Pane implements ScreenSizeDependent {
	private final CharacterCreationContext context;
	private GameContextService service;
	private ConfirmContent contentArea;
	private Rectangle contentBounds, nameBounds;
	private BufferedImage image;
	private TextBox nameTextBox;
	/**
	 * Set only when confirm rejects a blank name; while non-null it is drawn near the bottom of
	 * the pane.
	 */
	private String errorMessage;
	/**
	 * Pixel width of the localized name label, measured in createImage and used by createElements
	 * to place the text box after the label.
	 */
	private int nameFieldTextWidth;

	public ConfirmPane(GameContextService service, CharacterCreationContext context) {
		// Base size in unscaled pixels; both dimensions are scaled right after.
		super(new Rectangle(0, 0, 500, 630));
		shape.width = Utils.uiScale(shape.width);
		shape.height = Utils.uiScale(shape.height);
		this.service = service;
		this.context = context;

		calculateElementBounds();

		var parent = this;
		ICondition confirm = s -> parent.confirm();
		Shared.addWizardButtons(service,
				this,
				confirm,
				true,
				GameContextService.L("Start"),
				GameContextService.L("< Previous"));
		// Undoes the keyHandler.addObserver call from createElements so the closed text box stops
		// receiving keys.
		onCloseExtend(() -> {
			service.keyHandler.removeObserver(nameTextBox);
		});
		// refresh must precede createElements because it sets nameFieldTextWidth; resize then
		// centers the pane.
		refresh();
		createElements();
		resize();
	}

	/**
	 * Applies the creation choices. For a blank name it only sets errorMessage and returns false.
	 */
	private boolean confirm() {
		var soundService = service.soundService;
		var playerExperienceService = service.playerExperienceService;
		var notificationService = service.notificationService;
		var musicService = service.musicService;
		var guiSidePanelsService = service.guiSidePanelsService;
		var blinkerService = service.blinkerService;
		var overheadTextService = service.overheadTextService;

		var name = nameTextBox.text;
		if (name.isBlank()) {
			errorMessage = GameContextService.L("Enter a name");
			return false;
		}

		soundService.playSound("special_click_02");
		// Surrounding whitespace is removed before the name becomes the player name and seeds the
		// save name and directories.
		name = name.trim();

		service.playerName = name;

		service.saveData.saveName = SaveGameFileUtil.createSaveName(name);
		SaveGameFileUtil.chooseSaveDirectory(service.saveData, service.playerName);
		SaveGameFileUtil.chooseStaticSaveDirectory(service.saveData, service.playerName);
		service.saveData.saveCreationDate = new Date();
		service.saveData.initialCreationDate = service.saveData.saveCreationDate;
		service.saveData.saveType = 0;

		// Sound, blinkers and overhead text stay off while abilities and skills are granted. The
		// onNext callback below turns them back on, together with the side panels.
		blinkerService.disableBlinkers();
		overheadTextService.disableOverheadText();
		soundService.disableSound();

		var loadout = context.selectedLoadout;

		var playerAbilityService = service.playerAbilityService;
		for (var ability : loadout.abilities) {
			playerAbilityService.learnAbility(ability);
		}

		for (var ability : loadout.perks) {
			playerAbilityService.learnAbility(ability);
		}

		// Every character learns jump regardless of loadout.
		playerAbilityService.learnAbility("jump");

		// Major skills get XpChart's level-4 value and an investment of 5; minor skills below get
		// the level-1 value and 2. The player's non-null picks are treated exactly like the
		// loadout's fixed skills.
		var majorXp = XpChart.GetNextLevelXp(4);
		for (var skill : loadout.majorSkills) {
			playerExperienceService.unlockSkill(skill);
			playerExperienceService.gainExperienceForced(skill, majorXp);
			playerExperienceService.addInvestment(skill, 5);
		}
		for (var skill : context.selectedMajorSkills) {
			if (skill != null) {
				playerExperienceService.unlockSkill(skill);
				playerExperienceService.gainExperienceForced(skill, majorXp);
				playerExperienceService.addInvestment(skill, 5);
			}
		}

		var minorXp = XpChart.GetNextLevelXp(1);
		for (var skill : loadout.minorSkills) {
			playerExperienceService.unlockSkill(skill);
			playerExperienceService.gainExperienceForced(skill, minorXp);
			playerExperienceService.addInvestment(skill, 2);
		}
		for (var skill : context.selectedMinorSkills) {
			if (skill != null) {
				playerExperienceService.unlockSkill(skill);
				playerExperienceService.gainExperienceForced(skill, minorXp);
				playerExperienceService.addInvestment(skill, 2);
			}
		}

		// Chosen traits are learned after skills; loadout abilities and perks were learned before
		// them.
		for (var ability : context.selectedTraits) {
			playerAbilityService.learnAbility(ability);
		}

		Shared.unlockWeaponSkills(service);

		Shared.discoverMagicSkills(service);

		service.playerClass = loadout.name;
		service.playerClassKey = loadout.key;
		service.playerClassText = loadout.nameText;
		// Unless the debug setting allows early escape, the player starts with the cannot-escape
		// status effect.
		if (!GameSettings.enableEarlyEscape) {
			service.statusEffectsService.add(service.player, new PlayerCannotEscapeStatusEffect());
		}

		notificationService.clearText();

		var musicPackage = service.currentZone.musicPackage;
		// A zone without a music package starts no music.
		if (musicPackage != null) musicService.play(musicPackage);

		// Deferred through onNext instead of running now, so these services stay off for the rest
		// of this call.
		service.gameStateManager.onNext(() -> {
			guiSidePanelsService.showAll();
			soundService.enableSound();
			blinkerService.enableBlinkers();
			overheadTextService.enableOverheadText();
		});

		service.spriteRefreshService.refreshHumanSprite(service.player);

		return true;
	}

	private void createElements() {
		var keyHandler = service.keyHandler;

		var borderSize = 2;
		var width = Utils.uiScale(280);
		// The box starts 8 scaled pixels after the label, which createImage draws 24 scaled pixels
		// in from nameBounds.x.
		var xAt = nameBounds.x + Utils.uiScale(24) + Utils.uiScale(8) + nameFieldTextWidth;
		var yAt = nameBounds.y + Utils.uiScale(23);

		// If the box would overrun the content area's right edge, it is pulled left so the two
		// right edges align.
		if (width + xAt > contentBounds.x + contentBounds.width) {
			xAt = contentBounds.x + contentBounds.width - width;
		}

		nameTextBox = new TextBox(service.gameStateManager, xAt, yAt, width);
		nameTextBox.isSelected = true;
		childItems.add(nameTextBox);
		keyHandler.addObserver(nameTextBox);

		// The summary is inset by an unscaled 2-pixel border on every side of contentBounds.
		var contentAreaWidth = contentBounds.width - borderSize * 2;
		var contentAreaHeight = contentBounds.height - borderSize * 2;
		var contentAreaX = contentBounds.x + borderSize;
		var contentAreaY = contentBounds.y + borderSize;
		contentArea = new ConfirmContent(service,
				context,
				contentAreaX,
				contentAreaY,
				contentAreaWidth,
				contentAreaHeight);
		childItems.add(contentArea);
	}

	protected void refresh() {
		createImage();
	}

	/**
	 * Splits the pane, minus a 50-scaled-pixel bottom strip, into a name row and a content area,
	 * with padding above, between and below them. When uiScale leaves values unchanged, 500x630
	 * gives panelHeight 580 and nameBounds (12,12,476,75). The same case gives contentBounds
	 * (12,99,476,469), since 580-36-75=469.
	 */
	private void calculateElementBounds() {
		var panelPadding = Utils.uiScale(12);
		var loginHeight = Utils.uiScale(75);
		var panelWidth = shape.width;
		var panelHeight = shape.height - Utils.uiScale(50);
		var contentWidth = panelWidth - panelPadding * 2;
		var contentAreaY = loginHeight + panelPadding * 2;
		var contentHeight = panelHeight - panelPadding * 3 - loginHeight;

		nameBounds = new Rectangle(panelPadding, panelPadding, contentWidth, loginHeight);
		contentBounds = new Rectangle(panelPadding, contentAreaY, contentWidth, contentHeight);
	}

	private void createImage() {
		// The cached image covers the same height as the panel area in calculateElementBounds.
		var newImage = GraphicsUtility.getCompatibleImage(shape.width, shape.height - Utils.uiScale(50), 5);
		var g = newImage.createGraphics();
		GraphicsUtility.setRenderingTips(g);
		var background = PanelBuilder.getPanelContentArea(shape.width, shape.height - Utils.uiScale(50));
		g.drawImage(background, 0, 0, null);

		g.setFont(Utils.uiScale(DefinedFonts.Text18));
		g.setColor(DefinedColors.PanelText);
		var textLocalized = GameContextService.L("Enter a name");
		g.drawString(textLocalized, nameBounds.x + Utils.uiScale(24), nameBounds.y + Utils.uiScale(43));
		// Measured with the same graphics and font used to draw the label, so the width matches
		// what appears.
		nameFieldTextWidth = GraphicsUtility.stringLength(g, textLocalized);

		image = newImage;
	}

	@Override
	public void resize() {
		// Centers the pane on screen and shifts it 10 pixels down; a 1920x1080 screen with a
		// 500x630 pane gives x=710, y=235.
		var x = (int) Math.round((service.gameStateManager.getScreenWidth() - shape.width) / 2.0);
		var y = (int) Math.round((service.gameStateManager.getScreenHeight() - shape.height) / 2.0) + 10;
		move(x, y);
	}

	@Override
	protected void _draw(Graphics2D g) {
		if (image != null) g.drawImage(image, shape.x, shape.y, null);

		if (errorMessage != null) {
			g.setColor(DefinedColors.ErrorText);
			g.setFont(Utils.uiScale(DefinedFonts.Text16));
			var xErrorText = shape.x + contentBounds.x;
			// The error line sits 74 scaled pixels above the pane's bottom, aligned with the
			// content area's left edge.
			var yErrorText = shape.y + shape.height - Utils.uiScale(74);
			g.drawString(errorMessage, xErrorText, yErrorText);
		}
	}
}
