/*
 * Builds a cached tooltip image for one ability, and can compare it with a lower or higher tier so
 * that changed costs are tinted. refresh settles the width from the text length. For a locked
 * ability it edits the player's live ability lists so stats read as if the ability were learned,
 * then draws twice: once on a one-pixel-high scratch image to measure height, then at full size.
 * Afterwards it puts back copies of the original lists. Each draw* step takes the current baseline
 * y and returns the next one, so their order in drawToolTipContents sets the layout, and _draw
 * only blits the finished image.
 */
package dot.gui.abilities;

import dot.GameContextService;
import dot.combat.RefreshStatsService;
import dot.data.DefinedStatModifiers;
import dot.data.ImageBank;
import dot.data.StatModifier;
import dot.data.abilities.AbilityData;
import dot.data.abilities.AbilityPerkData;
import dot.data.abilities.AbilityStatService;
import dot.data.abilities.AbilityTargetType;
import dot.data.abilities.AbilityToggle;
import dot.data.abilities.AbilityTypeData;
import dot.data.abilities.AbilityTypes;
import dot.data.abilities.AbilityXpGain;
import dot.data.abilities.PlayerAbilities;
import dot.data.debug.GameSettings;
import dot.data.dynamicvalues.DynamicValueReplacer;
import dot.data.requirements.Requirement;
import dot.engine.component.Entity;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.ToolTipRenderService;
import dot.player.PlayerExperienceService;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.graphics.TextRenderer;
import dalrovel.gui.UxConcreteElement;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import static dot.GameContextService.L;
import static dot.deployment.localization.JavaScanner.M;
import static dalrovel.StringUtils.nullOrEmpty;
import static dalrovel.StringUtils.replace;
import static dalrovel.Utils.clamp;
import static dalrovel.Utils.uiScale;
import static dalrovel.graphics.GraphicsUtility.setRenderingTips;

/**
 * The tooltip for an ability.
 */
public class AbilityToolTip extends UxConcreteElement {

    /**
     * The ability every section reads from; it is also the one made temporarily unlocked during
     * refresh.
     */
    private final AbilityData ability;
    private final GameContextService service;
    /**
     * When set, the tooltip shows an upgrade: energy cost, time cost and cooldown that differ from
     * this ability are drawn bold in the upgrade color, and description markers use the upgrade
     * mapping. It is checked before upAbility, so it wins if both are set.
     */
    private final AbilityData downAbility;
    /**
     * When set and downAbility is null, differing values are drawn bold in the downgrade color
     * instead.
     */
    private final AbilityData upAbility;
    /**
     * Replaced on every refresh; _draw only copies it to the screen, so changed data shows only
     * after refresh runs again.
     */
    public BufferedImage image;

    /**
     * Read only at the end of refresh, so setting it after construction does nothing until the
     * next refresh, which fades the image to 0.85.
     */
    public boolean fade;
    /**
     * Whether to hint on the tooltip that they can toggle the passive disabled
     * state.
     */
    private boolean showPassiveToggleHint;

    /**
     * Plain tooltip with no tier comparison and no toggle hint.
     */
    public AbilityToolTip(int x, int y, AbilityData ability, GameContextService service) {
        this(x, y, ability, service, false);
    }

    /**
     * @param showPassiveToggleHint Whether to hint on the tooltip that they can
     * toggle the passive disabled state or not.
     */
    public AbilityToolTip(int x, int y, AbilityData ability, GameContextService service,
            boolean showPassiveToggleHint) {
        super(new Rectangle(x, y, 300, 200));
        // The 300x200 start box is scaled; the width may grow in expandWidth, and the height is
        // replaced by the measured content height.
        this.shape.width = uiScale(shape.width);
        this.shape.height = uiScale(shape.height);
        this.service = service;
        this.ability = ability;
        this.downAbility = null;
        this.upAbility = null;
        this.fade = false;
        this.showPassiveToggleHint = showPassiveToggleHint;

        refresh();
    }

    /**
     * Comparison tooltip; showPassiveToggleHint keeps its default of false here.
     */
    public AbilityToolTip(int x, int y, AbilityData ability, GameContextService service,
            AbilityData downAbility, AbilityData upAbility) {
        super(new Rectangle(x, y, 300, 200));
        this.shape.width = uiScale(shape.width);
        this.shape.height = uiScale(shape.height);
        this.service = service;
        this.ability = ability;
        this.downAbility = downAbility;
        this.upAbility = upAbility;
        this.fade = false;

        refresh();
    }

    public void refresh() {
        Entity player = service.player;
        PlayerAbilities playerAbilities = service.playerAbilities;
        RefreshStatsService refreshStatsService = service.refreshStatsService;

        // Width has to be final before any drawing, because every section wraps or right-aligns
        // against shape.width.
        expandWidth();

        var discoveredAbilities = playerAbilities.discoveredAbilities;
        var unlockedAbilities = playerAbilities.unlockedAbilities;
        var discoveredAbilitiesCurrent = discoveredAbilities;
        var unlockedAbilitiesCurrent = unlockedAbilities;
        boolean isUnlocked = playerAbilities.isAbilityUnlocked(ability.key);

        // If not unlocked, render it as if it were unlocked; the lists are
        // reset to copies of the current ones afterwards.
        if (!isUnlocked) {
            // The copies are taken before the live lists are edited, so they hold the true state;
            // the edits below go to the live lists that the stat refresh reads.
            discoveredAbilitiesCurrent = new ArrayList<>(discoveredAbilities);
            unlockedAbilitiesCurrent = new ArrayList<>(unlockedAbilities);
            var unlockInfo = ability.unlockInfo;
            if (unlockInfo != null) {
                var replaces = unlockInfo.replaces;
                if (replaces != null) {
                    // An ability this one replaces is taken out of both lists, so the stats
                    // computed next reflect the new ability in its place rather than alongside it.
                    discoveredAbilities.remove(replaces);
                    unlockedAbilities.remove(replaces);
                }
            }
            discoveredAbilities.remove(ability);
            if (!unlockedAbilities.contains(ability)) {
                unlockedAbilities.add(ability);
            }
            // Both refresh calls run on the edited lists, so energy costs and toggle stat totals
            // drawn below show values as if the ability were learned.
            refreshStatsService.refreshPlayerPassives();
            refreshStatsService.refreshStats(player, true);
        }

        // Draw a dummy image to get the height first.
        dummyDrawAndSetHeight();
        // The dummy pass has just set shape.height, so this image is sized exactly to the same
        // content pass.
        realDrawWithCurrentHeight();

        if (!isUnlocked) {
            // Swaps in the copies taken before the edits, then recomputes passives and stats so
            // the player's state matches the true lists again.
            playerAbilities.discoveredAbilities = discoveredAbilitiesCurrent;
            playerAbilities.unlockedAbilities = unlockedAbilitiesCurrent;
            refreshStatsService.refreshPlayerPassives();
            refreshStatsService.refreshStats(player, true);
        }

        if (fade) {
            // Fading is applied to the finished image, after the player state is restored.
            image = GraphicsUtility.fadeImage(image, 0.85f);
        }
    }

    /**
     * Add to the width of the tool tip based on the length of the text.
     */
    private void expandWidth() {
        StringBuilder text = new StringBuilder();

        LocalizableText descriptionText = ability.descriptionText;

        if (descriptionText != null) {
            String description = descriptionText.localText();
            text.append(description);
        }

        var extraTextTexts = ability.extraTextTexts;
        if (extraTextTexts != null) {
            for (LocalizableText extraTextText : extraTextTexts) {
                String extraText = extraTextText.localText();
                text.append(extraText);
            }
        }

        DynamicValueReplacer replacer = new DynamicValueReplacer(GameContextService.serviceLocator);
        // Dynamic values are replaced before measuring so the length matches what is shown; the
        // tagline is appended after replacement.
        text = new StringBuilder(replacer.execute(text.toString()));

        LocalizableText tagLineText = ability.tagLineText;
        if (tagLineText != null) {
            String tagLine = tagLineText.localText();
            text.append(tagLine);
        }
        
        int outerPadding = uiScale(12);
        int textWidth = shape.width - outerPadding * 2;
        // Height of all this text wrapped at the inner width, which is the box minus 12 scaled
        // pixels of padding on each side.
        int height = GraphicsUtility.getTextHeight(text.toString(), textWidth, uiScale(21), uiScale(14));
        int expandHeight = uiScale(110);
        // Text shorter than 110 scaled pixels fits the default width.
        if (height < expandHeight) {
            return;
        }

        // Expand by .75x of the overflowing height.
        double expandAmount = (height - expandHeight) * 0.75;
        int maxExpandAmount = uiScale(40);
        int minExpandAmount = uiScale(20);
        expandAmount = clamp(minExpandAmount, expandAmount, maxExpandAmount);
        // Rounded up, so a fractional amount still adds a whole pixel.
        shape.width += (int) Math.ceil(expandAmount);
    }

    /**
     * yAt is not used: the icon always sits at the fixed top-left padding, and a missing image
     * draws nothing, not even the color square.
     */
    private void drawIcon(Graphics2D g, int yAt) {
        BufferedImage iconStandard = ImageBank.instance.getImageSafe(ability.icon);
        if (iconStandard == null) {
            return;
        }
        int iconSize = uiScale(42);
        BufferedImage iconScaled
                = GraphicsUtility.scaleImage(iconStandard, iconSize, iconSize);
        int padding = uiScale(11);
        g.setColor(ability.color);
        // The ability color fills the square first, so it forms the backdrop under the scaled
        // icon.
        g.fillRect(padding, padding, iconSize, iconSize);
        if (iconScaled != null) {
            g.drawImage(iconScaled, padding, padding, null);
        }
        g.setColor(Color.black);
        // Size minus one keeps the one-pixel outline inside the 42-pixel square.
        g.drawRect(padding, padding, iconSize - 1, iconSize - 1);
    }

    /**
     * Draw the ability's icon and title.
     */
    private int drawTitle(Graphics2D g, int yAt) {
        // Returns its input y unchanged; the caller adds a fixed offset to step past the header.
        drawIcon(g, yAt);
        drawTitleText(g, yAt);

        return yAt;
    }

    private int drawTitleText(Graphics2D g, int yAt) {
        ToolTipRenderService toolTipRenderService = service.toolTipRenderService;
        // The name starts at x 61, right of the 11 padding plus the 42 icon plus an 8 gap, and
        // keeps 12 clear on the right.
        int maxWidth = shape.width - uiScale(61) - uiScale(12);
        String abilityName = ability.nameText.localText();
        Font selectedFont
                = GraphicsUtility.selectLargestFittingFont(g, abilityName, maxWidth);
        g.setColor(Color.WHITE);
        g.setFont(selectedFont);
        g.drawString(abilityName, uiScale(61), yAt += uiScale(18));

        g.setColor(Color.WHITE);
        g.setFont(uiScale(DefinedFonts.Text15));
        yAt = drawSubtitle(g, yAt);

        yAt += uiScale(11);
        yAt = toolTipRenderService.drawTitleLine(g, shape.width, yAt);

        return yAt;
    }

    private int drawSubtitle(Graphics2D g, int yAt) {
        int xAt = uiScale(61);
        yAt += uiScale(19);

        AbilityPerkData perkInfo = ability.perkInfo;
        // Perks show "<Type> Trait" and skip the type icon entirely.
        if (perkInfo != null) {
            String type = perkInfo.typeText.localText();
            String traitText = L("%1$s Trait", StringUtils.upperCaseFirst(type));
            g.drawString(traitText, xAt, yAt);
            return yAt;
        }

        AbilityTypeData abilityType = ability.type;
        var typeText = abilityType.nameText;
        // Target abilities that auto-select self are labeled with the Immediate type name, while
        // the icon still comes from the real type.
        if (abilityType == AbilityTypes.Target && ability.target.type == AbilityTargetType.AutoSelf) {
            typeText = AbilityTypes.Immediate.nameText;
        }
        String iconKey = abilityType.iconKey;
        BufferedImage icon = null;
        if (iconKey != null) {
            icon = ImageBank.instance.getImageUIScaled(iconKey);
        }

        if (icon != null) {
            // The icon's bottom sits 4 scaled pixels below the text baseline, e.g. a 16px icon at
            // baseline 47 is drawn from y 35.
            int yIcon = yAt - icon.getHeight() + uiScale(4);
            g.drawImage(icon, xAt, yIcon, null);

            int iconPadding = uiScale(3);
            // The type text then starts past the icon plus a 3-pixel gap.
            xAt += icon.getWidth() + iconPadding;
        }

        String type = typeText.localText();
        g.drawString(type, xAt, yAt);

        return yAt;
    }

    /**
     * Shared by the dummy and real passes; the y it returns becomes the image height, so both
     * passes must draw the same sections. It ends with 16 pixels of bottom padding.
     */
    private int drawToolTipContents(Graphics2D g) {
        int yAt = uiScale(10);
        yAt = drawTitle(g, yAt);
        // drawTitle hands back its input y, so this fixed 40 steps past the icon header.
        yAt += uiScale(40);
        // The tier box draws in the top-right corner and leaves yAt unchanged.
        yAt = drawUpgradeTierBox(g, yAt);
        yAt = drawTagline(g, yAt);
        yAt = drawDescription(g, yAt);
        yAt = drawExtraText(g, yAt);
        // A larger gap opens before the cost and requirement block when any of these fields is
        // set.
        if (ability.requirements.size() > 0 || ability.energyCost > 0 || ability.cooldown > 0
                || ability.dynamicEnergyCost != null) {
            yAt += uiScale(16);
        } else {
            yAt += uiScale(8);
        }
        yAt = drawRequirements(g, yAt);
        yAt = drawCooldown(g, yAt);
        yAt = drawXpGain(g, yAt);
        yAt = drawEnergyCost(g, yAt);
        // Time cost does not advance yAt; it shares the baseline of the last line drawn before it,
        // shown on the right.
        yAt = drawTimeCost(g, yAt);

        yAt = drawPassiveToggleState(g, yAt);

        yAt += uiScale(16);

        return yAt;
    }

    /**
     * Draw the info on a passive's toggle state.
     */
    private int drawPassiveToggleState(Graphics2D g, int yAt) {

        // Not a passive, no hint needed.
        if (!ability.type.isPassive) {
            return yAt;
        }

        AbilityService abilityService = service.abilityService;
        // Queried anew on each refresh, so a toggled state shows only after refresh runs again.
        boolean isDisabled = abilityService.isPassiveDisabled(ability);

        if (isDisabled) {
            g.setColor(DefinedColors.ConditionWorn);
            g.setFont(uiScale(DefinedFonts.Text16Bold));
            g.drawString(L("This passive is disabled."), uiScale(12), yAt += uiScale(18));
        }

        if (showPassiveToggleHint) {
            g.setColor(DefinedColors.FadedText);
            g.setFont(uiScale(DefinedFonts.Text15));
            // The hint names the action that flips the current state.
            String hint = isDisabled ? L("Right-click to enable.") : L("Right-click to disable.");
            g.drawString(hint, uiScale(12), yAt += uiScale(18));
        }

        return yAt;
    }

    private void dummyDrawAndSetHeight() {
        // One pixel tall: nothing visible is kept, but every section still advances yAt, which
        // yields the content height.
        BufferedImage newImage = GraphicsUtility.createCompatibleImage(shape.width - 0, 1);
        Graphics2D g = newImage.createGraphics();
        setRenderingTips(g);

        shape.height = drawToolTipContents(g);

        g.dispose();
    }

    private void realDrawWithCurrentHeight() {
        ToolTipRenderService renderService = service.toolTipRenderService;
        BufferedImage newImage = GraphicsUtility.getCompatibleImage(shape.width - 0, shape.height, 5);
        Graphics2D g = newImage.createGraphics();
        setRenderingTips(g);
        // The background goes down first so the contents draw over it.
        renderService.drawBackground(g, shape.width, shape.height);

        drawToolTipContents(g);

        g.dispose();
        // The image is published only once drawing is complete.
        image = newImage;
    }

    private int drawTimeCost(Graphics2D g, int yAt) {
        String timeCostStr = getTimeCost(ability);
        if (timeCostStr == null) {
            return yAt;
        }

        g.setColor(DefinedColors.PanelText);
        g.setFont(uiScale(DefinedFonts.Text16));

        // If this is an upgrade check to compare down abilities.
        if (downAbility != null) {
            String timeCostCompareStr = getTimeCost(downAbility);

            // A null comparison string, such as when the lower tier is passive or a toggle, counts
            // as a change.
            if (!timeCostStr.equals(timeCostCompareStr)) {
                g.setColor(DefinedColors.AbilityUpgrade);
                g.setFont(uiScale(DefinedFonts.Text16Bold));
            }
        } else if (upAbility != null) {
            String timeCostCompareStr = getTimeCost(upAbility);

            // Same test against the higher tier; a null string from it also counts as a change.
            if (!timeCostStr.equals(timeCostCompareStr)) {
                g.setColor(DefinedColors.AbilityDowngrade);
                g.setFont(uiScale(DefinedFonts.Text16Bold));
            }
        }
        GraphicsUtility.drawLeftString(g, timeCostStr, shape.width - uiScale(12), yAt);
        return yAt;
    }

    /**
     * Passives and toggles return null, which hides the line; a use time of zero or less shows as
     * 10, e.g. 0 becomes "10 time".
     */
    private String getTimeCost(AbilityData ability) {
        if (ability.type.isPassive) {
            return null;
        }
        if (ability.type == AbilityTypes.Toggle) {
            return null;
        }
        AbilityService abilityService = service.abilityService;
        int cost = abilityService.getAbilityUseTime(ability);
        if (cost <= 0) {
            cost = 10;
        }

        return L("%1$s time", cost);
    }

    private int drawXpGain(Graphics2D g, int yAt) {
        PlayerExperienceService playerExperienceService = service.playerExperienceService;
        // The global setting gates the whole line before the xp data is read.
        if (!GameSettings.showXpGainInToolTips) {
            return yAt;
        }

        AbilityXpGain xpGain = ability.getXpGain();
        if (xpGain == null) {
            return yAt;
        }

        double amount;
        // The real amount is preferred; amountToDisplay is used only when the amount is not
        // positive.
        if (xpGain.amount > 0) {
            amount = xpGain.amount;
        } else {
            amount = xpGain.amountToDisplay;
        }

        String displayAmount = xpGain.displayAmount;
        // With no positive amount and no template, there is nothing to show.
        if (amount <= 0 && displayAmount == null) {
            return yAt;
        }

        double amountScaled;
        if (xpGain.skill == null) {
            amountScaled = amount;
        } else {
            double multiplier = playerExperienceService.getSkillMultiplier(xpGain.skill);
            // Scaled by the player's skill multiplier, e.g. 5 xp at 1.5 gives 7.5, then passed to
            // displayRound with 2.
            amountScaled = amount * multiplier;
        }

        String xpString = Utils.displayRound(amountScaled, 2);

        g.setColor(DefinedColors.XpGainColor);
        g.setFont(uiScale(DefinedFonts.Text16Italics));

        String text;
        // A custom template is localized and its {xp} token replaced; otherwise toggles read "per
        // turn" and all others read "on cast".
        if (displayAmount != null) {
            String textDisplay = L(displayAmount);
            text = replace(textDisplay, "{xp}", xpString);
        } else {
            String textFormat;

            if (ability.type == AbilityTypes.Toggle) {
                textFormat = M("%1$s xp per turn");
            } else {
                textFormat = M("%1$s xp on cast");
            }

            text = L(textFormat, xpString);
        }
        g.drawString(text, uiScale(12), yAt += uiScale(18));

        return yAt;
    }

    private int drawEnergyCost(Graphics2D g, int yAt) {

        String energyCostStr = getEnergyCost(ability);
        if (energyCostStr == null) {
            return yAt;
        }

        g.setColor(DefinedColors.StaminaColor);
        g.setFont(uiScale(DefinedFonts.Text16));

        // If this is an upgrade check to compare down abilities.
        if (downAbility != null) {
            String energyCostCompareStr = getEnergyCost(downAbility);

            // A null cost for the lower tier also counts as a change here.
            if (!energyCostStr.equals(energyCostCompareStr)) {
                g.setColor(DefinedColors.AbilityUpgrade);
                g.setFont(uiScale(DefinedFonts.Text16Bold));
            }
        } else if (upAbility != null) {
            String energyCostCompareStr = getEnergyCost(upAbility);

            if (!energyCostStr.equals(energyCostCompareStr)) {
                g.setColor(DefinedColors.AbilityDowngrade);
                g.setFont(uiScale(DefinedFonts.Text16Bold));
            }
        }

        g.drawString(energyCostStr, uiScale(12), yAt += uiScale(18));

        return yAt;
    }

    private int drawCooldown(Graphics2D g, int yAt) {
        // A cooldown of zero or less hides the line.
        if (ability.cooldown <= 0) {
            return yAt;
        }

        g.setColor(Color.WHITE);
        g.setFont(uiScale(DefinedFonts.Text16));

        // If this is an upgrade check to compare down abilities.
        if (downAbility != null) {
            boolean isChanged = isChangedCooldown(ability, downAbility);

            if (isChanged) {
                g.setColor(DefinedColors.AbilityUpgrade);
                g.setFont(uiScale(DefinedFonts.Text16Bold));
            }
        } else if (upAbility != null) {
            boolean isChanged = isChangedCooldown(ability, upAbility);

            if (isChanged) {
                g.setColor(DefinedColors.AbilityDowngrade);
                g.setFont(uiScale(DefinedFonts.Text16Bold));
            }
        }

        String text = L("%1$s turn cooldown", ability.cooldown);
        g.drawString(text, uiScale(12), yAt += uiScale(18));

        return yAt;
    }

    /**
     * Draw the ability's requirements.
     */
    private int drawRequirements(Graphics2D g, int yAt) {

        g.setColor(DefinedColors.FadedText);
        g.setFont(uiScale(DefinedFonts.Text15));
        // The copy keeps ability.requirements unchanged; plain requirements draw first and
        // custom-rendered ones after, whatever their original order.
        var clone = new ArrayList<>(ability.requirements);
        var hasCustomRender = clone.stream().filter(x -> x.hasCustomToolTipRendering()).toList();
        clone.removeAll(hasCustomRender);

        for (Requirement requirement : clone) {
            LocalizableText tooltipTextText = requirement.getTooltipTextText();
            // A requirement without tooltip text adds no line.
            if (tooltipTextText == null) {
                continue;
            }
            String text = L("Requires %1$s", tooltipTextText);
            g.drawString(text, uiScale(12), yAt += uiScale(18));
        }

        for (Requirement requirement : hasCustomRender) {
            // Custom requirements draw themselves and return their own new y.
            yAt = requirement.drawRequirement(g, yAt);
        }
        return yAt;
    }

    private int drawExtraText(Graphics2D g, int yAt) {
        var extraTexts = ability.extraTexts;
        if (extraTexts == null) {
            return yAt;
        }

        if (extraTexts.isEmpty()) {
            return yAt;
        }

        boolean isFirst = true;

        TextRenderer textRenderer = new TextRenderer();
        textRenderer.defaultFormatting();
        int outerPadding = uiScale(12);
        int textWidth = shape.width - outerPadding * 2;
        for (String text : extraTexts) {
            DynamicValueReplacer replacer = new DynamicValueReplacer(GameContextService.serviceLocator);
            // Replacement runs on each text; texts that are empty afterwards are skipped and add
            // no spacing.
            text = replacer.execute(text);
            if (text.isEmpty()) {
                continue;
            }
            if (isFirst) {
                isFirst = false;
                // The first shown text is pulled up 8, so the block starts 13 below the previous
                // content (-8 + 21).
                yAt -= uiScale(8);
            }
            yAt += uiScale(21);
            yAt = textRenderer.execute(g, text, outerPadding, yAt, textWidth);
        }

        // Applied even when every text was empty, pulling the next section up by 4.
        yAt -= uiScale(4);

        return yAt;
    }

    /**
     * Draw the description of the ability.
     */
    private int drawDescription(Graphics2D g, int yAt) {
        TextRenderer textRenderer = new TextRenderer();
        textRenderer.defaultFormatting();

        String description = ability.descriptionText.localText();
        int xAt = uiScale(12);
        int width = shape.width - uiScale(24);

        if (upAbility != null) {
            description = description.replace("↑", "");
            description = description.replace("↓", "[u]");
            description = description.replace("\u2b83", "[u]");
        } else if (downAbility != null) {
            description = description.replace("↑", "[u]");
            description = description.replace("↓", "");
            description = description.replace("\u2b83", "[u]");
        } else {
            description = description.replace("↑", "");
            description = description.replace("↓", "");
            description = description.replace("\u2b83", "");
        }

        yAt = textRenderer.execute(g, description, xAt, yAt, width);
        return yAt;
    }

    private int drawTagline(Graphics2D g, int yAt) {
        String tagLine = L(ability.tagLineText);
        // A missing tagline still advances 18, so the description keeps its gap below the header.
        if (nullOrEmpty(tagLine)) {
            yAt += uiScale(18);
            return yAt;
        }

        g.setFont(uiScale(DefinedFonts.Text15));
        g.setColor(DefinedColors.FadedText);

        yAt += uiScale(18);
        // The tagline wraps inside 12 pixels of side padding, with 18-pixel lines.
        yAt = GraphicsUtility.drawTextArea(g, tagLine, uiScale(12), shape.width - uiScale(24),
                yAt, uiScale(18), 16);
        yAt += uiScale(10);
        return yAt;
    }

    private int drawUpgradeTierBox(Graphics2D g, int yAt) {
        int replaceCount = ability.getReplaceCount();

        // A count of zero or less means no tier box.
        if (replaceCount <= 0) {
            return yAt;
        }

        int margin = uiScale(10);
        int boxSize = uiScale(18);
        int ySpot = margin;
        // The box sits 12 from the right edge and 10 from the top, whatever yAt is.
        int xSpot = shape.width - boxSize - uiScale(12);

        g.setColor(new Color(0x292929));
        g.fillRect(xSpot, ySpot, boxSize, boxSize);
        g.setColor(new Color(0x636363));
        g.drawRect(xSpot, ySpot, boxSize - 1, boxSize - 1);

        g.setColor(new Color(0xBFBFBF));
        g.setFont(uiScale(DefinedFonts.Text15Bold));
        // The count is inset 5 across, on a baseline 14 down inside the 18-pixel box.
        g.drawString("" + replaceCount, xSpot + uiScale(5), ySpot + uiScale(14));

        return yAt;
    }

    private String getEnergyCost(AbilityData ability) {
        AbilityStatService abilityStatService = service.abilityStatService;
        RefreshStatsService refreshStatsService = service.refreshStatsService;
        Entity player = service.player;

        if (ability == null) {
            return null;
        }

        // With no explicit cost, only toggles with a MovementCost or AttackCost modifier show one;
        // MovementCost is checked first, so a toggle with both shows the movement line.
        if (ability.dynamicEnergyCost == null && !(ability.energyCost > 0)) {
            AbilityToggle toggle = ability.toggle;
            if (toggle != null) {
                StatModifier modifier = toggle.modifiers.stream().filter(x -> x.type == DefinedStatModifiers.MovementCost).findFirst().orElse(null);
                if (modifier != null) {
                    // The cost is the player's stat total for that modifier, so it reflects the
                    // refreshed stats.
                    double cost = refreshStatsService.getStatTotal(player, modifier, null);
                    String costStr = AbilityData.displayEnergyCost(cost);

                    return L("%1$s energy on movement", costStr);
                }
                modifier = toggle.modifiers.stream().filter(x -> x.type == DefinedStatModifiers.AttackCost).findFirst().orElse(null);
                if (modifier != null) {
                    double cost = refreshStatsService.getStatTotal(player, modifier, null);
                    String costStr = AbilityData.displayEnergyCost(cost);
                    return L("%1$s energy per attack", costStr);
                }
            }
            return null;
        }

        String energyFormat;

        if (ability.type == AbilityTypes.Toggle) {
            energyFormat = M("%1$s energy per turn");
        } else {
            energyFormat = M("%1$s energy");
        }

        // The shown value comes from the ability's final cost as worked out through
        // abilityStatService.
        String cost = ability.displayFinalEnergyCost(abilityStatService);
        return L(energyFormat, cost);
    }

    /**
     * True only when the ability has a nonzero cooldown that differs from the other's, e.g. 3 vs 5
     * is true, 3 vs 3 is false and 0 vs 5 is false.
     */
    private boolean isChangedCooldown(AbilityData ability, AbilityData compareAbility) {
        if (compareAbility == null) {
            return false;
        }

        if (ability.cooldown == 0) {
            return false;
        }

        if (compareAbility.cooldown == ability.cooldown) {
            return false;
        }

        return true;
    }

    @Override
    protected void _draw(Graphics2D g) {
        // Draws the cached image at the element's position; no layout happens here.
        g.drawImage(image, shape.x, shape.y, null);
    }
}
