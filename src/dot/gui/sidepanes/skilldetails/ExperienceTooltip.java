/*
 * Builds the hover tooltip for one skill's experience: total XP and the next level's threshold,
 * the XP rate with a breakdown by source, and, when the skill has a level cap, how that cap is
 * made up. createImage draws into a scratch image. Each draw helper takes the current baseline y,
 * advances it by one step per line it draws, and returns the new y. The final y becomes the
 * element's height. refresh runs createImage twice so the background is painted at the measured
 * height. _draw only blits the cached image, so refresh must have run first; the constructor does
 * this.
 */
package dot.gui.sidepanes.skilldetails;

import dot.GameContextService;
import dot.combat.StatSet;
import dot.data.StatModifierType;
import dot.data.StatModifierTypes;
import dot.data.abilities.AbilityData;
import dot.data.skills.PlayerSkills;
import dot.data.skills.SkillData;
import dot.data.skills.XpChart;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.ToolTipRenderService;
import dot.player.PlayerExperienceService;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class ExperienceTooltip extends UxConcreteElement {

    private final GameContextService service;

    private BufferedImage image;
    private SkillData skill;

    public ExperienceTooltip(int x, int y, SkillData skill, GameContextService service) {
        // The 300 by 245 size is given in unscaled units and scaled just below; the height is only
        // a starting guess that the first createImage pass replaces.
        super(new Rectangle(x, y, 300, 245));

        shape.width = Utils.uiScale(shape.width);
        shape.height = Utils.uiScale(shape.height);

        this.service = service;

        this.skill = skill;

        refresh();
    }

    protected void refresh() {
        createImage();

        // second pass draws the background at the height measured by the first
        createImage();
    }

    private void createImage() {
        ToolTipRenderService renderService = service.toolTipRenderService;

        // The scratch image is a fixed 800 pixels tall rather than shape.height, so text that runs
        // past the current height still lands on the image; only the background uses shape.height.
        BufferedImage newImage = GraphicsUtility.getCompatibleImage(shape.width, 800, 6);
        Graphics2D g = newImage.createGraphics();
        GraphicsUtility.setRenderingTips(g);
        // On the first pass this paints the background at the constructor's height; on the second
        // pass it uses the height measured by the first.
        renderService.drawBackground(g, shape.width, shape.height);

        int yAt = Utils.uiScale(0);

        String text = GameContextService.L(
                "%1$s Experience",
                GameContextService.LocalizationDescription.__description__(
                        "%1$s is the name of a skill, e.g. \"Survival\".\n" +
                                "E.g.: \"Survival Experience\".\n"
                ),
                skill.nameText);
        yAt = renderService.drawTitle(g, text, this, yAt);

        yAt += Utils.uiScale(8);

        g.setColor(Color.white);

        yAt = drawXp(g, yAt);

        yAt += Utils.uiScale(17);
        renderService.drawDividerLine(g, shape.width, 0, yAt);

        yAt += Utils.uiScale(13);
        yAt = drawXpRate(g, yAt);

        // A max level of -1 means the skill has no cap: the divider and max-level block are
        // skipped and only a 5-pixel scaled gap is added, so the bottom padding stays similar.
        int maxLevel = service.playerExperienceService.getMaxLevel(skill);
        if (maxLevel != -1) {
            yAt += Utils.uiScale(17);
            renderService.drawDividerLine(g, shape.width, 0, yAt);
            yAt += Utils.uiScale(13);

            yAt = drawMaxLevel(g, yAt);
        }
        else {
            yAt += Utils.uiScale(5);
        }

        yAt += Utils.uiScale(13);

        // The total y becomes the element's height, which the next pass uses for the background
        // and which tooltip placement uses for the box size.
        shape.height = yAt;

        g.dispose();
        // The field is swapped only after drawing and dispose finish, so _draw never sees a
        // half-drawn image.
        image = newImage;
    }

    /**
     * Draws the cap and its parts: investment adds investment times the investment cap multiplier,
     * and character level adds wisdom times the wisdom cap multiplier. For example, an investment
     * of 3 with a multiplier of 2 prints "+6 from Investment".
     */
    private int drawMaxLevel(Graphics2D g, int yAt) {
        g.setFont(Utils.uiScale(DefinedFonts.Text16));
        g.setColor(DefinedColors.PanelText);

        int maxLevel = service.playerExperienceService.getMaxLevel(skill);
        int baseLevel = service.playerExperienceService.getBaseMaxLevel(skill);
        // If either the base or the current cap is -1, nothing is drawn and yAt comes back
        // unchanged, although the caller has already drawn a divider.
        if (baseLevel == -1) return yAt;
        if (maxLevel == -1) return yAt;

        String textLevel = GameContextService.L("Max Level: %1$s", maxLevel);
        int uiScale = Utils.uiScale(12);
        yAt += Utils.uiScale(19);
        g.drawString(textLevel, uiScale, yAt);

        g.setFont(Utils.uiScale(DefinedFonts.Text15));
        g.setColor(DefinedColors.FadedText);

        int investment = service.playerSkills.getSkillInvestment(skill.key);
        // The investment line appears only for a positive investment.
        if (investment > 0) {
            int multiplier = service.playerExperienceService.getInvestmentCapMultiplier();
            String textInvestment = GameContextService.L("+%1$s from Investment", investment * multiplier);
            g.drawString(textInvestment, Utils.uiScale(12), yAt += Utils.uiScale(19));
        }

        // The character-level line is always drawn, even when the product is 0.
        int wisdomLevel = service.playerSkills.wisdom;
        int wisdomMultiplier = service.playerExperienceService.getWisdomCapMultiplier();
        String textWisdom = GameContextService.L("+%1$s from Character Level", wisdomLevel * wisdomMultiplier);
        g.drawString(textWisdom, Utils.uiScale(12), yAt += Utils.uiScale(19));

        return yAt;
    }

    /**
     * The rate starts from the skill multiplier. Weapon-mastery skills then add the player's total
     * of "WeaponXpGained" and, if the service names one, a weapon-specific stat. For example, a
     * multiplier of 1.0 plus a total of 0.05 gives 1.05, shown as the overall rate. For other
     * skills the bonus list stays empty, so the rate is the multiplier alone and none of the
     * per-source lines below appear.
     */
    private int drawXpRate(Graphics2D g, int yAt) {
        PlayerExperienceService playerExperienceService = service.playerExperienceService;
        ToolTipRenderService toolTipRenderService = service.toolTipRenderService;

        ArrayList<AbilityData> passives = service.player.passiveEffectsComponent.passives;
        ArrayList<ActiveStatusEffect> statusEffects = service.player.statusEffectComponent.activeStatusEffects.getList();

        Entity player = service.player;
        StatsComponent playerStats = player.statsComponent;
        PlayerSkills playerSkills = service.playerSkills;

        g.setFont(Utils.uiScale(DefinedFonts.Text16));
        g.setColor(DefinedColors.PanelText);

        double rate = playerExperienceService.getSkillMultiplier(skill);

        ArrayList<String> xpBonusStats = new ArrayList<>();
        if (skill.isWeaponMastery) {
            xpBonusStats.add("WeaponXpGained");

            String xpMultiplierSkill = playerExperienceService.getWeaponXpMultiplierSkill(skill);
            if (xpMultiplierSkill != null) {
                xpBonusStats.add(xpMultiplierSkill);
            }
        }

        for (String bonusStat : xpBonusStats) {
            rate += playerStats.getTotal(bonusStat);
        }

        int xPadding = Utils.uiScale(12);
        int yPush = Utils.uiScale(19);

        String textRatePercent = StringUtils.displayAsPercent(rate, 1, false);
        String textRate = GameContextService.L("XP Rate: %1$s",
                GameContextService.LocalizationDescription.__description__(
                        "%1$s is the overall XP rate, e.g. \"105%\".\n" +
                                "E.g.: \"XP Rate: 105%\".\n"
                ),
                textRatePercent);
        g.drawString(textRate, xPadding, yAt += yPush);

        g.setFont(Utils.uiScale(DefinedFonts.Text15));
        g.setColor(DefinedColors.FadedText);

        // Investment is shown as its own multiplier taken from the investment amount. It is not
        // part of the StatSet breakdown that follows.
        int investment = playerSkills.getSkillInvestment(skill.key);
        if (investment > 0) {
            double multiplier = playerExperienceService.getInvestmentXpMultiplier(investment);
            String textMultiplier = StringUtils.displayAsPercent(multiplier, 1, true);
            String textInvestment = GameContextService.L("%1$s from Investment", textMultiplier);
            g.drawString(textInvestment, xPadding, yAt += yPush);
        }

        // Sums each bonus stat's per-category parts (equipment, effects, passives, skills) so that
        // each category gets a single combined line. Only categories whose sum is positive are
        // listed.
        StatSet total = new StatSet(0.0);

        for (String bonusStat : xpBonusStats) {
            StatSet matching = playerStats.get(bonusStat);
            total.add(matching);
        }

        if (total.equipmentBonus > 0) {
            String textBonus = StringUtils.displayAsPercent(total.equipmentBonus, 1, true);
            String textEquipment = GameContextService.L("%1$s from Equipment", textBonus);
            g.drawString(textEquipment, xPadding, yAt += yPush);
        }
        // Effects get a "Status Effects" header, then the combined value, then the contributing
        // status effects for each stat with a positive effects part. Stats that getSafe returns
        // null for are skipped.
        if (total.effectsBonus > 0) {
            String textBonus = StringUtils.displayAsPercent(total.effectsBonus, 1, true);
            String textEffects = GameContextService.L("%1$s from Effects", textBonus);
            g.drawString(GameContextService.L("Status Effects"), xPadding, yAt += yPush);
            g.drawString(textEffects, xPadding, yAt += yPush);
            for (String bonusStat : xpBonusStats) {
                StatSet matching = playerStats.get(bonusStat);
                if (matching.effectsBonus > 0) {
                    StatModifierType type = StatModifierTypes.instance.getSafe(bonusStat);
                    if (type != null) {
                        yAt = toolTipRenderService.drawStatusEffectSources(g, type, yAt, statusEffects);
                    }
                }
            }
        }
        // Same pattern as effects, but the sources are listed from the player's passive abilities.
        if (total.passiveBonus > 0) {
            String textBonus = StringUtils.displayAsPercent(total.passiveBonus, 1, true);
            String textPassive = GameContextService.L("%1$s from Passives", textBonus);
            g.drawString(textPassive, xPadding, yAt += yPush);
            for (String bonusStat : xpBonusStats) {
                StatSet matching = playerStats.get(bonusStat);
                if (matching.passiveBonus > 0) {
                    StatModifierType type = StatModifierTypes.instance.getSafe(bonusStat);
                    if (type != null) {
                        yAt = toolTipRenderService.drawPassiveSources(g, type, yAt, passives);
                    }
                }
            }
        }
        if (total.skillsBonus > 0) {
            String textBonus = StringUtils.displayAsPercent(total.skillsBonus, 1, false);
            String textSkills = GameContextService.L("%1$s from Skills", textBonus);
            g.drawString(textSkills, xPadding, yAt += yPush);
        }

        return yAt;
    }

    /**
     * Draws the total XP and the threshold for the next level, taken from XpChart at the current
     * level. Each line moves yAt down one step before drawing, because drawString places text at
     * its baseline.
     */
    private int drawXp(Graphics2D g, int yAt) {
        int xPadding = Utils.uiScale(12);
        int yPush = Utils.uiScale(19);

        int level = service.playerSkills.getSkillLevel(skill);
        float currentXp = service.playerSkills.getSkillXp(skill);
        int nextLevelXp = XpChart.GetNextLevelXp(level);

        g.setFont(Utils.uiScale(DefinedFonts.Text16));
        g.setColor(DefinedColors.PanelText);

        String textCurrentXp = StringUtils.friendlyDisplay(currentXp);
        String textNextXp = StringUtils.friendlyDisplay(nextLevelXp);

        String textCurrent = GameContextService.L("Total XP: %1$s", textCurrentXp);
        String textNext = GameContextService.L("Next level: %1$s", textNextXp);

        g.drawString(textCurrent, xPadding, yAt += yPush);
        g.drawString(textNext, xPadding, yAt += yPush);

        return yAt;
    }

    @Override
    protected void _draw(Graphics2D g) {
        g.drawImage(image, shape.x, shape.y, null);
    }
}
