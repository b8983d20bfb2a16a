/*
 * Character-creation wizard page where the player fills open major and minor skill slots. During
 * construction it lays out one locked row per skill the selected loadout grants and one clickable
 * row per slot in the context's selection arrays. It then registers a confirm check that rejects
 * any still-null slot and stores an error for _draw to show. Clicking a slot opens a skill
 * chooser, and the chosen skill is written straight into the context array. _draw renders section
 * headings around the rows, using flags and an offset recorded during layout.
 */
package dot.gui.charactercreation.selectskills;

import dot.GameContextService;
import dot.data.skills.SkillData;
import dot.data.skills.SkillTypes;
import dot.data.skills.Skills;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.Pane;
import dot.gui.PanelBuilder;
import dot.gui.charactercreation.CharacterCreationContext;
import dot.gui.charactercreation.Shared;
import dot.gui.charactercreation.selectbackground.BackgroundContent;

import dalrovel.ICondition;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenSizeDependent;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.stream.Collectors;

public class SelectSkillsPane
		extends Pane
		implements ScreenSizeDependent {
    private final CharacterCreationContext context;
    private GameContextService service;
	private BackgroundContent contentArea;
	private Rectangle contentBounds;

    private BufferedImage image;
    /**
     * Offset of the minor section header from the pane's top, recorded in createElements while the
     * pane is still at 0,0.
     */
    private int minorSkillYPosition;
    private String errorMessage;
	/**
	 * Set when layout placed at least one minor row; together with hasMajorSkills it decides which
	 * headings _draw shows.
	 */
	private boolean hasMinorSkills;
	private boolean hasMajorSkills;

    public SelectSkillsPane(GameContextService service, CharacterCreationContext context) {
		super(new Rectangle(0, 0, 356, 520));
		shape.width = Utils.uiScale(shape.width);
		shape.height = Utils.uiScale(shape.height);

        this.service = service;
        this.context = context;
		calculateElementBounds();
		createElements();

		// The check scans every slot of both arrays; the first empty one sets the error message
		// drawn in _draw and blocks confirmation. Zero-length arrays pass.
		ICondition confirm = s -> {
			for(SkillData skill:context.selectedMajorSkills) {
				if(skill == null) {
					this.errorMessage = GameContextService.L("One or more skills have not been selected");
					return false;
				}
			}

			for(SkillData skill:context.selectedMinorSkills) {
				if(skill == null) {
					this.errorMessage = GameContextService.L("One or more skills have not been selected");
					return false;
				}
			}
			return true;
		};

		Shared.addWizardButtons(service, this, confirm, true);

        // refresh builds the background image at the final scaled size; resize then centers the
        // pane.
        refresh();
		resize();
	}

	private void createElements() {
    	// Runs in the constructor while the pane is still at 0,0, so every y computed here is an
    	// offset from its top. Example at scale 1 with one locked and two open major slots: yAt
    	// starts at 43 and ends at 43 + 3 × 38 = 157, hasMajorSkills becomes true, and the minor
    	// header sits at 157 + 77 = 234.
    	var loadout = context.selectedLoadout;

		int xAt = shape.x + Utils.uiScale(24);
		int yAt = shape.y + Utils.uiScale(12);

		yAt += Utils.uiScale(31);
		int majorSkillYPosition = yAt;

		yAt = addLockedSkills(loadout.majorSkills, xAt, yAt);

		yAt = addSelectableSkills(context.selectedMajorSkills, xAt, yAt);
		// Each added row advances yAt by 38 scaled pixels, so an unchanged yAt means the section
		// is empty.
		this.hasMajorSkills = yAt != majorSkillYPosition;

		if(hasMajorSkills) {
			// Room for the minor headings, added only when a major section exists.
			yAt += Utils.uiScale(77);
		}
		minorSkillYPosition = yAt;

		yAt = addLockedSkills(loadout.minorSkills, xAt, yAt);

		yAt = addSelectableSkills(context.selectedMinorSkills, xAt, yAt);
		this.hasMinorSkills = yAt != minorSkillYPosition;
	}

	/**
	 * Locked rows come from the loadout itself; they get no command, so clicks do nothing, and
	 * they show a lock icon. yAt is advanced before each row, so the returned value is the top of
	 * the last row.
	 */
	private int addLockedSkills(ArrayList<SkillData> skills, int xAt, int yAt) {
		int sectionWidth = shape.width - Utils.uiScale(24);

		for(var skillData: skills){
			yAt += Utils.uiScale(38);

			var button = new SelectableSkillButton(xAt, yAt, skillData, null, service);
			button.shape.width = sectionWidth - Utils.uiScale(24);
			button.showToolTip = true;
			button.showLock = true;

			childItems.add(button);
		}

		return yAt;
	}

	private int addSelectableSkills(SkillData[] skills, int xAt, int yAt){
		var guiCreationService = service.guiCreationService;
		var soundService = service.soundService;

		int sectionWidth = shape.width - Utils.uiScale(24);

		// The candidate list is rebuilt on each call and shared by every slot button in this
		// section: only non-combat skills that are marked free to select and have a name.
		var selectableSkills = Skills.map.values().stream()
				.filter(t-> t.type == SkillTypes.NonCombat)
				.filter(t-> t.freeSelection)
				.filter(t-> t.name != null)
				.collect(Collectors.toCollection(ArrayList::new));

		// skills is the context's own array, so the writes made through it land in the context.
		for(int x=0; x < skills.length; x++) {
			var minorSkill = skills[x];
			yAt += Utils.uiScale(38);

			var button = new SelectableSkillButton(xAt, yAt, minorSkill, null, service);
			button.shape.width = sectionWidth - Utils.uiScale(24);
			button.showToolTip = true;

			// The loop index is copied to an effectively final local so the lambdas below can
			// capture it.
			int finalX = x;
			button.command = () -> {
				// The chooser is anchored just right of this pane, level with the middle of the
				// clicked row (17 of its 33 scaled pixels down).
				var skillChooserX = shape.x + shape.width - Utils.uiScale(4);
				var skillChooserY = button.shape.y + Utils.uiScale(17);

				// On a pick, the row and its array slot receive the same skill, keeping the
				// display and the context in step.
				ISkillSelected callback = skill -> {
					service.soundService.playSound("ui_tight_04");
					button.skill = skill;
					skills[finalX] = skill;
				};

				// Every skill already held, whether chosen or locked, is disabled so that no skill
				// can be taken twice. This includes the slot's own current choice.
				var disabledSkills = new ArrayList<SkillData>();

				for(var disabledSkill:context.selectedMajorSkills){
					if(disabledSkill != null) {
						disabledSkills.add(disabledSkill);
					}
				}

				for(var disabledSkill:context.selectedMinorSkills){
					if(disabledSkill != null) {
						disabledSkills.add(disabledSkill);
					}
				}
				disabledSkills.addAll(context.selectedLoadout.majorSkills);
				disabledSkills.addAll(context.selectedLoadout.minorSkills);

				soundService.playSound("ui_tight_03");
				guiCreationService.showSkillChooser(callback, selectableSkills, disabledSkills,
						skillChooserX, skillChooserY);
			};

			childItems.add(button);
		}

		return yAt;
	}

	protected void refresh(){
        createImage();
	}

	private void calculateElementBounds() {
    	// contentBounds is the pane-relative inner rectangle, inset 12 scaled pixels on each side,
    	// over the same height minus 60 scaled pixels that the background image uses.
    	int panelPadding = Utils.uiScale(12);
    	int contentWidth = shape.width - panelPadding * 2;
    	int panelWidth = this.shape.width;
    	int panelHeight = this.shape.height - Utils.uiScale(60);

    	contentBounds = new Rectangle(panelPadding, panelPadding,
				contentWidth, panelHeight - (panelPadding * 2));
	}

    private void createImage() {
    	this.image = PanelBuilder.getPanelContentArea(this.shape.width,
				this.shape.height - Utils.uiScale(60));
	}

	@Override
	public void resize(){
    	// Centers the pane on screen and then pushes it 50 unscaled pixels down; for example, a
    	// 356-wide pane on a 1920-wide screen lands at x = 782.
    	int x = (int)Math.round((service.gameStateManager.getScreenWidth() - this.shape.width) / 2.0);
    	int y = (int)Math.round((service.gameStateManager.getScreenHeight() - this.shape.height) / 2.0) + 50;
    	move(x, y);
	}

	@Override
	protected void _draw(Graphics2D g){
		if(this.image != null){
			g.drawImage(image, shape.x, shape.y, null);
		}

		if(context == null){
			return;
		}

		int xAt = shape.x + Utils.uiScale(12);
		int yAt = shape.y + Utils.uiScale(12);
		int sectionWidth = shape.width - Utils.uiScale(24);

		yAt += Utils.uiScale(32);

		// Headings are drawn only for sections that received rows, matching the flags set during
		// layout.
		if(this.hasMajorSkills) {
			g.setFont(Utils.uiScale(DefinedFonts.Text20));
			g.setColor(DefinedColors.PanelText);

			GraphicsUtility.drawCenteredString(g, GameContextService.L(
					"Major Skills"), xAt, yAt, sectionWidth);
			yAt += Utils.uiScale(23);

			g.setFont(Utils.uiScale(DefinedFonts.Text16Italics));
			g.setColor(DefinedColors.FadedText);
			GraphicsUtility.drawCenteredString(g, GameContextService.L(
					"Major skills start at level 5"), xAt, yAt, sectionWidth);
		}

		// When neither section has rows, a notice takes the place of the headings.
		if(!this.hasMajorSkills && !this.hasMinorSkills){
			g.setFont(Utils.uiScale(DefinedFonts.Text20));
			g.setColor(DefinedColors.PanelText);

			GraphicsUtility.drawCenteredString(g, GameContextService.L(
					"No starting skills"), xAt, yAt, sectionWidth);
			yAt += Utils.uiScale(23);

			g.setFont(Utils.uiScale(DefinedFonts.Text16Italics));
			g.setColor(DefinedColors.FadedText);
			GraphicsUtility.drawCenteredString(g, GameContextService.L(
					"Press next to continue"), xAt, yAt, sectionWidth);
		}

		// minorSkillYPosition is an offset, so adding the current shape.y ties the minor headings
		// to the pane's present position.
		yAt = shape.y + minorSkillYPosition;

		if(this.hasMinorSkills) {
			g.setFont(Utils.uiScale(DefinedFonts.Text20));
			g.setColor(DefinedColors.PanelText);
			GraphicsUtility.drawCenteredString(g, GameContextService.L(
					"Minor Skills"), xAt, yAt, sectionWidth);
			yAt += Utils.uiScale(23);

			g.setFont(Utils.uiScale(DefinedFonts.Text16Italics));
			g.setColor(DefinedColors.FadedText);
			GraphicsUtility.drawCenteredString(g, GameContextService.L(
					"Minor skills start at level 2"), xAt, yAt, sectionWidth);
		}

		if(this.errorMessage != null){
			g.setColor(DefinedColors.ErrorText);
			g.setFont(Utils.uiScale(DefinedFonts.Text16));

			int xErrorText = this.shape.x + Utils.uiScale(24);
			// The error sits 100 scaled pixels above the pane's bottom edge.
			int yErrorText = this.shape.y + this.shape.height - Utils.uiScale(100);
			g.drawString(this.errorMessage, xErrorText, yErrorText);
		}
	}
}
