/*
 * Renders the confirmation summary for the chosen loadout: a header with card image, name and
 * wrapped description, then stacked Skills, Traits and Abilities sections. prepareElements builds
 * one hoverable text control per skill, trait and ability. These combine the loadout's fixed
 * entries with the player's picks from the shared creation context, and each is registered as a
 * child. The draw methods run top to bottom, each taking the current y and returning the y below
 * its section. Every frame they set each control's vertical position while drawing the bullet or
 * label to its left.
 */
package dot.gui.charactercreation.confirm;

import dot.GameContextService;
import dot.data.loadouts.LoadoutData;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.charactercreation.CharacterCreationContext;
import dot.gui.controls.textcontrol.AbilityTextControl;
import dot.gui.controls.textcontrol.SkillTextControl;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class ConfirmContent extends UxConcreteElement {
	/**
	 * Unscaled font for section titles; each draw scales it with uiScale before use.
	 */
	private final Font sectionTitleFont = DefinedFonts.Text20;
	private final GameContextService service;

	/**
	 * Filled by prepareElements and repositioned vertically by the matching draw method each
	 * frame; list order is the row order on screen.
	 */
	private final ArrayList<AbilityTextControl> abilityTexts;
	private final ArrayList<AbilityTextControl> perkTexts;
	private final ArrayList<SkillTextControl> minorSkillTexts;
	private final ArrayList<SkillTextControl> majorSkillTexts;
	private final CharacterCreationContext context;
	/**
	 * Scaled small card of the selected loadout, set at the end of prepareElements; the header
	 * skips it while null.
	 */
	private BufferedImage smallImage;

	public ConfirmContent(GameContextService service, CharacterCreationContext context, int x, int y, int width,
			int height) {
		super(new Rectangle(x, y, width, height));
		this.service = service;
		this.context = context;
		abilityTexts = new ArrayList<>();
		minorSkillTexts = new ArrayList<>();
		majorSkillTexts = new ArrayList<>();
		perkTexts = new ArrayList<>();
		// Builds the child controls at once, so context.selectedLoadout must already be set;
		// prepareElements reads it without the null check _draw makes.
		prepareElements();
	}

	@Override
	protected void _draw(Graphics2D g) {
		var item = context.selectedLoadout;
		// Nothing is drawn until a loadout is selected.
		if (item == null) return;

		// Sections start one scaled border in from the left and at the very top. Each call
		// receives the y left by the previous one, so this call order is the vertical order of the
		// sections.
		var borderWidth = Utils.uiScale(12);
		var xAt = shape.x + borderWidth;
		var yAt = shape.y;

		yAt = drawHeader(g, item, xAt, yAt);
		yAt = drawSkills(g, item, xAt, yAt);
		yAt = drawPerks(g, item, xAt, yAt);
		yAt = drawAbilities(g, item, xAt, yAt);
	}

	/**
	 * Draws the card image, name and wrapped description, then returns the y below the header. The
	 * description wraps in the width left after a border on both sides and the icon column. Height
	 * is the larger of a fixed minimum and the measured text height, plus a gap. When uiScale
	 * leaves values unchanged, a 60-pixel description gives 104+30=134 and a 150-pixel one gives
	 * 180.
	 */
	public int drawHeader(Graphics2D g, LoadoutData item, int xAt, int yAt) {
		var borderWidth = Utils.uiScale(12);

		var borderWidthDouble = borderWidth * 2;
		var headerWidth = shape.width - borderWidthDouble;
		var iconSize = Utils.uiScale(72);
		var iconPadding = Utils.uiScale(15);
		var iconAreaWidth = iconSize + iconPadding;

		var textHeaderWidth = headerWidth - iconAreaWidth;

		g.setColor(DefinedColors.FadedText);
		g.setFont(Utils.uiScale(DefinedFonts.Text17Italics));

		var description = item.description.localText();
		// Measured with the same font, width and spacing arguments as the drawTextArea call below,
		// so the reserved height matches the drawn text.
		var textHeight = GraphicsUtility.getTextHeight(g,
				description,
				textHeaderWidth,
				Utils.uiScale(21),
				Utils.uiScale(16));

		var headerHeight = Utils.uiScale(104);
		headerHeight = Math.max(headerHeight, textHeight) + Utils.uiScale(30);

		if (smallImage != null) g.drawImage(smallImage, xAt, yAt, null);

		g.setColor(DefinedColors.PanelText);
		g.setFont(Utils.uiScale(DefinedFonts.Text26));

		var nameText = item.nameText.localText();
		g.drawString(nameText, xAt + iconAreaWidth, yAt + Utils.uiScale(20));

		g.setColor(DefinedColors.FadedText);
		g.setFont(Utils.uiScale(DefinedFonts.Text17Italics));

		GraphicsUtility.drawTextArea(g,
				description,
				xAt + iconAreaWidth,
				textHeaderWidth,
				yAt + Utils.uiScale(28),
				Utils.uiScale(21),
				Utils.uiScale(16));

		return yAt + headerHeight;
	}

	/**
	 * Returns yAt unchanged when the loadout offers no trait picks and no trait controls exist.
	 * Otherwise it draws the Traits title and one bullet per control; the control draws the trait
	 * name itself.
	 */
	public int drawPerks(Graphics2D g, LoadoutData item, int xAt, int yAt) {
		if (item.selectPerks.isEmpty() && perkTexts.isEmpty()) return yAt;

		var tabWidth = Utils.uiScale(22);
		yAt += Utils.uiScale(38);

		g.setFont(Utils.uiScale(sectionTitleFont));

		g.setColor(DefinedColors.PanelText);
		g.drawString(GameContextService.L("Traits"), xAt, yAt);
		yAt += Utils.uiScale(2);

		g.setFont(Utils.uiScale(DefinedFonts.Text17));
		g.setColor(DefinedColors.PanelText);
		for (var ability : perkTexts) {
			// The control's top goes 3 scaled pixels under the previous baseline, and the bullet's
			// baseline lands 22 below that baseline, so bullet and control share one row.
			ability.shape.y = yAt + Utils.uiScale(3);
			yAt += Utils.uiScale(22);
			g.drawString("• ", xAt + tabWidth, yAt);
		}

		return yAt;
	}

	public int drawAbilities(Graphics2D g, LoadoutData item, int xAt, int yAt) {
		// Either check skips the whole section, title included. Rows come from abilityTexts, which
		// holds only the loadout's own abilities.
		if (item.abilities == null) return yAt;
		if (item.abilities.isEmpty()) return yAt;

		var tabWidth = Utils.uiScale(22);
		yAt += Utils.uiScale(38);

		g.setFont(Utils.uiScale(sectionTitleFont));

		g.setColor(DefinedColors.PanelText);
		g.drawString(GameContextService.L("Abilities"), xAt, yAt);
		yAt += Utils.uiScale(2);

		g.setFont(Utils.uiScale(DefinedFonts.Text17));
		g.setColor(DefinedColors.PanelText);
		for (var ability : abilityTexts) {
			ability.shape.y = yAt + Utils.uiScale(3);
			yAt += Utils.uiScale(22);
			g.drawString("• ", xAt + tabWidth, yAt);
		}

		return yAt;
	}

	/**
	 * The section is drawn if any fixed major or minor skill exists or the loadout allows choosing
	 * any; all major rows precede all minor rows.
	 */
	public int drawSkills(Graphics2D g, LoadoutData item, int xAt, int yAt) {
		boolean majorSkillsEmpty = item.majorSkills.isEmpty(),
				minorSkillsEmpty = item.minorSkills.isEmpty(),
				selectMinorSkillsEmpty = item.selectMinorSkills <= 0,
				selectMajorSkillsEmpty = item.selectMajorSkills <= 0;

		if (majorSkillsEmpty && minorSkillsEmpty && selectMinorSkillsEmpty && selectMajorSkillsEmpty) return yAt;

		var tabWidth = Utils.uiScale(22);
		yAt += Utils.uiScale(38);

		g.setFont(Utils.uiScale(sectionTitleFont));

		g.setColor(DefinedColors.PanelText);
		g.drawString(GameContextService.L("Skills"), xAt, yAt);
		yAt += Utils.uiScale(2);

		g.setFont(Utils.uiScale(DefinedFonts.Text17));
		g.setColor(DefinedColors.PanelText);
		for (var skillText : majorSkillTexts) {
			// Traced from the title baseline T: yAt becomes T+2, the control top T+6, and the
			// label baseline T+24. Each further row adds 22 scaled pixels.
			skillText.shape.y = yAt + Utils.uiScale(4);
			yAt += Utils.uiScale(22);
			// This label must match the string measured in prepareElements, because that width
			// places the skill control right after it.
			g.drawString(GameContextService.L("• Major skill in"), xAt + tabWidth, yAt);
		}
		for (var skillText : minorSkillTexts) {
			skillText.shape.y = yAt + Utils.uiScale(4);
			yAt += Utils.uiScale(22);
			g.drawString(GameContextService.L("• Minor skill in"), xAt + tabWidth, yAt);
		}

		return yAt;
	}

	/**
	 * Rebuilds every child control from scratch, clearing childItems first so repeated calls do
	 * not duplicate controls. Every control starts at a placeholder y that the draw methods
	 * overwrite.
	 */
	public void prepareElements() {
		childItems.clear();
		var selectedItem = context.selectedLoadout;

		majorSkillTexts.clear();
		var bulletWidth = Utils.uiScale(24);
		var tabWidth = Utils.uiScale(22);
		var borderWidth = Utils.uiScale(12);

		// Ability and trait controls start after the tab and a bullet-width column, leaving room
		// for the bullet drawn to their left.
		var xAt = shape.x + tabWidth + bulletWidth;

		abilityTexts.clear();
		for (var ability : selectedItem.abilities) {
			var textControl = new AbilityTextControl(service, xAt, Utils.uiScale(200), ability);
			textControl.textColor = new Color(0x62e7ff);
			textControl.hoverTextColor = new Color(0xa5e8ff);
			childItems.add(textControl);
			abilityTexts.add(textControl);
		}

		var textMajorSkills = GameContextService.L("• Major skill in") + " ";
		var textMajorSkillsFont = Utils.uiScale(DefinedFonts.Text17);
		int textMajorSkillsWidth = GraphicsUtility.getWidth(textMajorSkills, textMajorSkillsFont);
		// Skill controls start at the label's left edge plus the label's measured width, trailing
		// space included, so the skill name follows the label text.
		xAt = shape.x + tabWidth + borderWidth + textMajorSkillsWidth;
		majorSkillTexts.clear();
		for (var skill : selectedItem.majorSkills) {
			var textControl = new SkillTextControl(service, xAt, Utils.uiScale(200), skill);
			textControl.textColor = new Color(0xffc962);
			textControl.hoverTextColor = new Color(0xffdcb8);
			childItems.add(textControl);
			majorSkillTexts.add(textControl);
		}
		xAt = shape.x + tabWidth + borderWidth + textMajorSkillsWidth;
		// The player's major picks follow the loadout's fixed ones in the same list; null entries
		// get no control.
		for (var skill : context.selectedMajorSkills) {
			if (skill != null) {
				var textControl = new SkillTextControl(service, xAt, Utils.uiScale(200), skill);
				textControl.textColor = new Color(0xffc962);
				textControl.hoverTextColor = new Color(0xffdcb8);
				childItems.add(textControl);
				majorSkillTexts.add(textControl);
			}
		}

		var textMinorSkills = GameContextService.L("• Minor skill in") + " ";
		var textMinorSkillsFont = Utils.uiScale(DefinedFonts.Text17);
		int textMinorSkillsWidth = GraphicsUtility.getWidth(textMinorSkills, textMinorSkillsFont);
		xAt = shape.x + tabWidth + borderWidth + textMinorSkillsWidth;
		minorSkillTexts.clear();
		for (var skill : selectedItem.minorSkills) {
			var textControl = new SkillTextControl(service, xAt, Utils.uiScale(200), skill);
			textControl.textColor = new Color(0xffc962);
			textControl.hoverTextColor = new Color(0xffdcb8);
			childItems.add(textControl);
			minorSkillTexts.add(textControl);
		}
		for (var skill : context.selectedMinorSkills) {
			if (skill != null) {
				var textControl = new SkillTextControl(service, xAt, Utils.uiScale(200), skill);
				textControl.textColor = new Color(0xffc962);
				textControl.hoverTextColor = new Color(0xffdcb8);
				childItems.add(textControl);
				minorSkillTexts.add(textControl);
			}
		}

		xAt = shape.x + tabWidth + bulletWidth;
		perkTexts.clear();
		for (var traitAbility : selectedItem.perks) {
			var textControl = new AbilityTextControl(service, xAt, Utils.uiScale(200), traitAbility);
			textControl.textColor = new Color(0xd7649e);
			textControl.hoverTextColor = new Color(0xeea6c5);
			childItems.add(textControl);
			perkTexts.add(textControl);
		}
		// Chosen traits follow the loadout's fixed perks in the same list, so they share colors
		// and bullet rows.
		for (var traitAbility : context.selectedTraits) {
			var textControl = new AbilityTextControl(service, xAt, Utils.uiScale(200), traitAbility);
			textControl.textColor = new Color(0xd7649e);
			textControl.hoverTextColor = new Color(0xeea6c5);
			childItems.add(textControl);
			perkTexts.add(textControl);
		}

		// The card is scaled once here rather than on every draw.
		smallImage = Utils.uiScale(context.selectedLoadout.smallCard);
	}
}
