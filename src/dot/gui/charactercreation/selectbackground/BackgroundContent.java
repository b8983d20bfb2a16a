/*
 * Renders the detail text for one selected loadout. It draws a header with the card image, name
 * and wrapped description, then an optional warning, then bulleted sections for skills, traits,
 * abilities and starting items, stacked from top to bottom. selectItem must run first for a new
 * loadout: it rebuilds the hoverable skill, ability and perk text controls as child elements,
 * fixes their x positions and gives them a placeholder y. Each frame, _draw calls the section
 * methods in order. Each one takes the current y and returns the y below what it drew, and moves
 * each child control's y onto the bullet line it draws for it, so the controls follow the text.
 */
package dot.gui.charactercreation.selectbackground;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.data.abilities.AbilityData;
import dot.data.loadouts.LoadoutData;
import dot.data.skills.SkillData;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.controls.textcontrol.AbilityTextControl;
import dot.gui.controls.textcontrol.SkillTextControl;
import dot.options.DefinedOptionToggle;

import dalrovel.StringUtils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import static dot.GameContextService.LocalizationDescription.__description__;
import static dot.deployment.localization.JavaScanner.M;
import static dalrovel.Utils.uiScale;
import static dalrovel.Utils.uiScaleAlias;

public class BackgroundContent extends UxConcreteElement {
    private final Font sectionTitleFont = DefinedFonts.Text20;
    private final GameContextService service;
    /**
     * Text controls built by selectItem, in the order drawAbilities lays out their rows.
     */
    private final ArrayList<AbilityTextControl> abilityTexts;
    /**
     * Built by selectItem from the loadout's minor and major skill lists; drawSkills positions the
     * majors first, then the minors.
     */
    private final ArrayList<SkillTextControl> minorSkillTexts, majorSkillTexts;
    private final ArrayList<AbilityTextControl> perkTexts;
    /**
     * Ascension badge, loaded once here and drawn at the top-right corner only while isAscended is
     * set.
     */
    private final BufferedImage ascended;
    /**
     * Loadout being shown; null makes _draw draw nothing. The child controls match it only when it
     * was set through selectItem, which builds them.
     */
    public LoadoutData selectedItem;
    private BufferedImage cardImage;
    /**
     * Copied from the loadout's toggle option in selectItem; false when that option is absent or
     * is not a toggle.
     */
    private boolean isAscended;

    public BackgroundContent(GameContextService service, int x, int y, int width, int height) {
        super(new Rectangle(x, y, width, height));
        this.service = service;

        this.abilityTexts = new ArrayList<>();
        minorSkillTexts = new ArrayList<>();
        majorSkillTexts = new ArrayList<>();
        perkTexts = new ArrayList<>();
        selectedItem = null;
        isAscended = false;

        ascended = ImageBank.instance.getImageUIScaledAlias("ascended");
    }

    @Override
    protected void _draw(Graphics2D g) {
        // Every section below draws from this one reference.
        var item = selectedItem;
        if (item == null) {
            return;
        }

        // Content starts 12 scaled pixels in from the element's top-left corner.
        final int borderWidth = uiScale(12);
        int xAt = shape.x + borderWidth;
        int yAt = shape.y + borderWidth;

        // ---- header
        yAt = drawHeader(g, item, xAt, yAt);

        // ---- warning
        if (item.warningText != null) {
            // The warning's baseline lands 32 scaled pixels below the header: 20 of gap plus 12
            // for the text.
            yAt += uiScale(20);

            var warningText = item.warningText.localText();
            g.setFont(uiScale(DefinedFonts.Text17)); // use standard font, not italics
            g.setColor(DefinedColors.ErrorText);
            yAt += uiScale(12);

            // Drawn as a single unwrapped line; yAt now sits on its baseline, and the skills
            // section continues from there.
            g.drawString(warningText, xAt, yAt);
        }

        // ---- skills
        yAt = drawSkills(g, item, xAt, yAt);

        // ---- perks
        yAt = drawPerks(g, item, xAt, yAt);

        // ---- abilities
        yAt = drawAbilities(g, item, xAt, yAt);

        // ---- starting loot
        yAt = drawStartingItems(g, item, xAt, yAt);

        // ---- ascension
        final int x = shape.x + shape.width - ascended.getWidth() + uiScale(10);
        // The badge's left edge is placed so that it overhangs the right border by 10 scaled
        // pixels, and its top sits 5 above the element. Both values are computed whether or not
        // the badge is drawn.
        final int y = shape.y - uiScale(5);
        if (isAscended) {
            g.drawImage(ascended, x, y, null);
        }
    }

    /**
     * Draws the card at the top-left, the name to its right and the wrapped description under the
     * name, then returns the y below the header. The header is as tall as the description or 104
     * scaled pixels, whichever is more, plus 30. At scale 1 a 60 pixel description gives 134 and a
     * 150 pixel one gives 180.
     */
    public int drawHeader(Graphics2D g, LoadoutData item, int xAt, int yAt) {
        final int borderWidth = uiScale(12);
        final int borderWidthDouble = 2*borderWidth;
        final int headerWidth = shape.width - borderWidthDouble;

        final int iconSize = uiScale(72);
        final int iconPadding = uiScale(15);
        final int iconAreaWidth = iconSize + iconPadding;
        // Name and description start to the right of an 87 scaled pixel icon column (a 72 pixel
        // icon plus 15 of padding), so they wrap within what is left of the inner width.
        final int textHeaderWidth = headerWidth - iconAreaWidth;

        g.setColor(DefinedColors.FadedText);
        // Font and color are set before measuring so that the height matches the drawTextArea call
        // below, which uses the same width and the same 21 and 16 scaled arguments.
        g.setFont(uiScale(DefinedFonts.Text17Italics));
        String description = item.description.localText();
        int textHeight
                = GraphicsUtility.getTextHeight(
                    g, description,
                    textHeaderWidth,
                    uiScale(21), uiScale(16));

        int headerHeight = Math.max(uiScale(104), textHeight) + uiScale(30);

        // draw card image
        if (cardImage != null) {
            // Without a small card the icon column stays blank; the header height does not depend
            // on the image.
            g.drawImage(cardImage, xAt, yAt, null);
        }

        // draw item name
        g.setColor(DefinedColors.PanelText);
        g.setFont(uiScale(DefinedFonts.Text26));
        String nameText = item.nameText.localText();
        g.drawString(nameText, xAt + iconAreaWidth, yAt + uiScale(20));

        // draw item description
        g.setColor(DefinedColors.FadedText);
        g.setFont(uiScale(DefinedFonts.Text17Italics));
        GraphicsUtility.drawTextArea(g, description,
                        xAt + iconAreaWidth, textHeaderWidth,
                        yAt + uiScale(28),
                        uiScale(21), uiScale(16));

        return yAt + headerHeight;
    }

    /**
     * Lists the loadout's loot description as bullets under a Starting Items title and returns yAt
     * unchanged when there is no loot description.
     */
    public int drawStartingItems(Graphics2D g, LoadoutData item, int xAt, int yAt) {

        // ---- starting loot
        if (item.lootDescription == null) {
            return yAt;
        }
        final int itemHeight = uiScale(22);

        final int tabWidth = uiScale(22);
        yAt += uiScale(38);
        g.setFont(uiScale(this.sectionTitleFont));
        g.setColor(DefinedColors.PanelText);
        g.drawString(GameContextService.L("Starting Items"), xAt, yAt);
        yAt += uiScale(5);

        g.setFont(uiScale(DefinedFonts.Text17));
        g.setColor(DefinedColors.PanelText);

        String lootDescription = item.lootDescription.localText();
        // Each paragraph becomes its own bullet line, 22 scaled pixels below the previous one.
        // Blank pieces are skipped so they add no height, and any paragraph tags left in a piece
        // are stripped before it is drawn.
        String[] parts = StringUtils.splitByParagraphTags(lootDescription);

        for(String part : parts) {
            if(part.isBlank()){
                continue;
            }

            part = StringUtils.replaceParagraphTags(part, "");
            yAt += itemHeight;
            g.drawString("\u2022 " + part, xAt + tabWidth, yAt);
        }

        return yAt;
    }

    /**
     * Draws the Traits section: a bullet row for each perk control, then one Select line per
     * selectable perk group. The early-exit check looks at the perk controls rather than the
     * item's perk list, because the fixed perks are drawn through those controls.
     */
    public int drawPerks(Graphics2D g, LoadoutData item, int xAt, int yAt) {

        // ---- perks
        if (item.selectPerks.isEmpty() && perkTexts.isEmpty()) {
            return yAt;
        }
        final int itemHeight = uiScale(22);

        final int tabWidth = uiScale(22);
        yAt += uiScale(38);
        g.setFont(uiScale(this.sectionTitleFont));
        g.setColor(DefinedColors.PanelText);
        g.drawString(GameContextService.L("Traits"), xAt, yAt);
        yAt += uiScale(2);

        g.setFont(uiScale(DefinedFonts.Text17));
        g.setColor(DefinedColors.PanelText);
        for (AbilityTextControl ability : this.perkTexts) {
            // The control's top sits 3 scaled pixels under the previous baseline, so its text
            // shares the row of the bullet drawn at the new baseline 22 pixels further down.
            ability.shape.y = yAt + uiScale(3);
            yAt += itemHeight;
            g.drawString("\u2022 ", xAt + tabWidth, yAt);
        }
        for (var selectPerk : item.selectPerks) {
            yAt += itemHeight;

            // The word form of "trait" is chosen to agree with the amount; the translator
            // description below explains the three format arguments.
            String pluralText = StringUtils.pluralize2Local(selectPerk.amount, M("trait"));
            String textTrait = GameContextService.L("• Select %1$s %2$s %3$s",
                    __description__("""
                            %1$s is the number of traits player can select, e.g. "2".
                            
                            %2$s is a type of traits player can select, e.g. "mental".
                            
                            %3$s is some word form of a word "trait", e.g. "traits".
                            
                            E.g.: "• Select 2 mental traits".
                            """),
                    selectPerk.amount, selectPerk.typeText, pluralText);
            g.drawString(textTrait, xAt + tabWidth, yAt);
        }

        return yAt;
    }

    /**
     * Draws the Abilities section with one bullet per ability control and returns yAt unchanged
     * when the loadout's ability list is null or empty. The number of controls matches that list
     * only after selectItem has run for this loadout.
     */
    public int drawAbilities(
        Graphics2D g,
        LoadoutData item,
        int xAt,
        int yAt) {
        // ---- abilities
        if (item.abilities == null) {
            return yAt;
        }
        if (item.abilities.isEmpty()) {
            return yAt;
        }

        final int tabWidth = uiScale(22);
        yAt += uiScale(38);
        g.setFont(uiScale(this.sectionTitleFont));
        g.setColor(DefinedColors.PanelText);
        g.drawString(GameContextService.L("Abilities"), xAt, yAt);
        yAt += uiScale(2);

        g.setFont(uiScale(DefinedFonts.Text17));
        g.setColor(DefinedColors.PanelText);
        for (AbilityTextControl ability : this.abilityTexts) {
            // Placed like the perk rows: the control's top sits 3 scaled pixels under the previous
            // baseline.
            ability.shape.y = yAt + uiScale(3);
            yAt += uiScale(22);
            g.drawString("\u2022 ", xAt + tabWidth, yAt);
        }

        return yAt;
    }

    /**
     * Draws the Skills section: a labelled row for each major skill control, then each minor one,
     * then a Select line for minor choices and one for major choices. The section is skipped only
     * when both skill lists are empty and neither select count is above zero.
     */
    public int drawSkills(
        Graphics2D g,
        LoadoutData item,
        int xAt,
        int yAt) {

        // ---- skills
        boolean majorSkillsEmpty = item.majorSkills.isEmpty();
        boolean minorSkillsEmpty = item.minorSkills.isEmpty();
        boolean hasNoSelectMinorSkills = item.selectMinorSkills <= 0;
        boolean hasNoSelectMajorSkills = item.selectMajorSkills <= 0;

        if (majorSkillsEmpty
            && minorSkillsEmpty
            && hasNoSelectMinorSkills
            && hasNoSelectMajorSkills) {
            return yAt;
        }

        final int tabWidth = uiScale(22);
        yAt += uiScale(38);
        g.setFont(uiScale(this.sectionTitleFont));
        g.setColor(DefinedColors.PanelText);
        g.drawString(GameContextService.L("Skills"), xAt, yAt);
        yAt += uiScale(2);

        g.setFont(uiScale(DefinedFonts.Text17));
        g.setColor(DefinedColors.PanelText);

        for (SkillTextControl skillText : this.majorSkillTexts) {
            // Only the label is drawn here. The skill name comes from the control, whose x
            // selectItem set from the label's measured width, and whose top goes 4 scaled pixels
            // under the previous baseline.
            skillText.shape.y = yAt + uiScale(4);
            yAt += uiScale(22);
            g.drawString(GameContextService.L("• Major skill in"), xAt + tabWidth, yAt);
        }
        for (SkillTextControl skillText : this.minorSkillTexts) {
            skillText.shape.y = yAt + uiScale(4);
            yAt += uiScale(22);
            g.drawString(GameContextService.L("• Minor skill in"), xAt + tabWidth, yAt);
        }
        // A count of zero or below adds no line.
        if (item.selectMinorSkills > 0) {
            yAt += uiScale(22);
            String textMinorSkills = GameContextService.L("• Select %1$s minor %2$s",
                    item.selectMinorSkills,
                    StringUtils.pluralize2Local(item.selectMinorSkills, M("skill")));
            g.drawString(textMinorSkills, xAt + tabWidth, yAt);
        }
        if (item.selectMajorSkills > 0) {
            yAt += uiScale(22);
            String textMajorSkills = GameContextService.L("• Select %1$s major %2$s",
                    item.selectMajorSkills,
                    StringUtils.pluralize2Local(item.selectMajorSkills, M("skill")));
            g.drawString(textMajorSkills, xAt + tabWidth, yAt);
        }
        return yAt;
    }

    /**
     * Switches to a new loadout. It discards the previous child controls, builds one control per
     * ability, major skill, minor skill and perk, and then reads the ascension toggle. Every
     * control starts at a y of 200 scaled pixels, and the draw methods replace that on each frame.
     * The item and its ability, skill and perk lists must be non-null because they are iterated
     * directly.
     */
    public void selectItem(LoadoutData item) {
        var optionsService = service.optionsService;

        this.selectedItem = item;
        this.cardImage = uiScaleAlias(item.smallCard);
        // Removes the previous loadout's controls before the new ones are added.
        this.childItems.clear();

        this.majorSkillTexts.clear();

        final int tabWidth = uiScale(22);
        final int bulletWidth = uiScale(24);
        final int borderWidth = uiScale(12);
        int xAt = 0;

        // --- abilities
        xAt = this.shape.x + tabWidth + bulletWidth;
        this.abilityTexts.clear();
        for (AbilityData ability : this.selectedItem.abilities) {
            var textControl = new AbilityTextControl(this.service, xAt, uiScale(200), ability);
            textControl.textColor = new Color(0x62e7ff);
            textControl.hoverTextColor = new Color(0xa5e8ff);
            this.childItems.add(textControl);
            this.abilityTexts.add(textControl);
        }

        // --- major skills
        String textMajorSkills = GameContextService.L("• Major skill in") + " ";
        var textMajorSkillsFont = uiScale(DefinedFonts.Text17);
        int textMajorSkillsWidth = GraphicsUtility.getWidth(textMajorSkills, textMajorSkillsFont);
        // Skill controls start just past the measured label, including its trailing space. At
        // scale 1 the label is drawn 34 pixels from the left, so a 120 pixel label puts the
        // control at 154. The width is measured in the same font that drawSkills sets, which keeps
        // the two aligned.
        xAt = this.shape.x + tabWidth + borderWidth + textMajorSkillsWidth;
        this.majorSkillTexts.clear();
        for (SkillData skill : item.majorSkills) {
            var textControl = new SkillTextControl(this.service, xAt, uiScale(200), skill);
            textControl.textColor = new Color(0xffc962);
            textControl.hoverTextColor = new Color(0xffdcb8);
            this.childItems.add(textControl);
            this.majorSkillTexts.add(textControl);
        }

        // --- minor skills
        String textMinorSkills = GameContextService.L("• Minor skill in") + " ";
        var textMinorSkillsFont = uiScale(DefinedFonts.Text17);
        int textMinorSkillsWidth = GraphicsUtility.getWidth(textMinorSkills, textMinorSkillsFont);
        xAt = this.shape.x + tabWidth + borderWidth + textMinorSkillsWidth;
        this.minorSkillTexts.clear();
        for (SkillData skill : item.minorSkills) {
            var textControl = new SkillTextControl(this.service, xAt, uiScale(200), skill);
            textControl.textColor = new Color(0xffc962);
            textControl.hoverTextColor = new Color(0xffdcb8);
            this.childItems.add(textControl);
            this.minorSkillTexts.add(textControl);
        }

        // --- perks
        xAt = this.shape.x + tabWidth + bulletWidth;
        this.perkTexts.clear();
        for (var traitAbility : this.selectedItem.perks) {
            var textControl = new AbilityTextControl(this.service, xAt, uiScale(200), traitAbility);
            textControl.textColor = new Color(0xd7649e);
            textControl.hoverTextColor = new Color(0xeea6c5);
            this.childItems.add(textControl);
            this.perkTexts.add(textControl);
        }

        // is ascended
        this.isAscended = false;
        // The option is looked up by the loadout key; only a toggle option can set the flag, and
        // anything else leaves it false.
        var option = optionsService.getOption(item.key);
        if (option != null && option instanceof DefinedOptionToggle) {
            var toggleOption = (DefinedOptionToggle) option;
            this.isAscended = toggleOption.isEnabled;
        }
    }
}
