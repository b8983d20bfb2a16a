/*
 * Draws the rows of a game tooltip onto a Graphics2D: background and borders, a title with its
 * rule, wrapped description text, section headers, stat modifier lines and lists of the passives
 * or status effects behind a stat. Most draw methods take the current baseline yAt and return the
 * y after what they drew, so callers stack rows by passing each returned value into the next call.
 * Stat amounts are not read straight from the modifiers. They are computed through the shared
 * context's stat service for the player, or for a given entity and item, and item bonuses and wear
 * appear through that computation. Methods that draw text set their own color and font rather than
 * relying on the caller's.
 */
package dot.gui;

import dot.GameContextService;
import dot.combat.RefreshStatsService;
import dot.data.ImageBank;
import dot.data.StatDisplayType;
import dot.data.StatModifier;
import dot.data.StatModifierType;
import dot.data.StatusEffect;
import dot.data.abilities.AbilityData;
import dot.data.abilities.AbilityUnlockRequirementsData;
import dot.data.debug.GameSettings;
import dot.data.items.ItemCondition;
import dot.data.items.ItemStack;
import dot.data.requirements.Requirement;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.engine.component.Entity;
import dot.interaction.abilities.RequirementsService;
import dot.items.ItemStatService;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class ToolTipRenderService {

    /**
     * Shared game context. The player and the stat, item and requirement services are read from it
     * on each draw call rather than cached, so they reflect its current state.
     */
    private final GameContextService service;
    

    public ToolTipRenderService(GameContextService service)
    {
        this.service = service;
        
    }
    
    /**
     * Left inset in unscaled pixels for the title text; drawTitle passes it through uiScale.
     */
    public static final int TITLE_PADDING = 16;
    
    /**
     * Draws each effect's modifiers followed by a "for N turns" suffix, computing amounts for the
     * player with no item. Returns the y below the last line drawn, or yAt unchanged for an empty
     * list.
     */
    public int drawStatusEffects(Graphics2D g, int yAt, ArrayList<StatusEffect> statusEffects)
    {
        g.setColor(DefinedColors.PanelText);
        return drawStatusEffects(g, yAt, null, statusEffects);
    }
    
    /**
     * Passes the item through, so amounts include its bonuses and the broken-item or bonus markers
     * can appear.
     */
    public int drawStatusEffectsForItem(Graphics2D g, int yAt, ItemStack item, ArrayList<StatusEffect> statusEffects)
    {
        return drawStatusEffects(g, yAt, item, statusEffects);
    }
    /**
     * The public drawModifiers overloads only fill in defaults for the private worker: x offset 0,
     * no entity (so the player is used), no item, no turn suffix, and PanelText where no color is
     * given.
     */
    public int drawModifiers(Graphics2D g, int yAt, ItemStack item, ArrayList<StatModifier> modifiers, Color color) {
		return drawModifiers(g, yAt, 0, modifiers, null, item, null, color);
	}
    
    public int drawModifiers(Graphics2D g, int yAt, int xAdd, ItemStack item, ArrayList<StatModifier> modifiers, Color color) {
        return drawModifiers(g, yAt, xAdd, modifiers, null, item, null, color);
    }
    public int drawModifiers(Graphics2D g, int yAt, int xAdd, ItemStack item, ArrayList<StatModifier> modifiers) {
        return drawModifiers(g, yAt, xAdd, modifiers, null, item, null, DefinedColors.PanelText);
    }
    
    public int drawModifiers(Graphics2D g, int yAt, ItemStack item, ArrayList<StatModifier> modifiers) {
        return drawModifiers(g, yAt, 0, modifiers, null, item, null, DefinedColors.PanelText);
    }

    public int drawModifiers(Graphics2D g, int yAt, int xAdd, ArrayList<StatModifier> modifiers, Color color) {
        return drawModifiers(g, yAt, xAdd, modifiers, null, null, null, color);
    }

    public int drawModifiers(Graphics2D g, int yAt, ArrayList<StatModifier> modifiers, Color color) {
        return drawModifiers(g, yAt, 0, modifiers, null, null, null, color);
    }

    public int drawModifiers(Graphics2D g, int yAt, ArrayList<StatModifier> modifiers) {
        return drawModifiers(g, yAt, 0, modifiers, null, null, null, DefinedColors.PanelText);
    }

    /**
     * Computes the stat totals for the given entity instead of the player.
     */
    public int drawModifiers(Graphics2D g, int yAt, Entity entity, ArrayList<StatModifier> modifiers)
    {
        return drawModifiers(g, yAt, 0, modifiers, entity, null, null, DefinedColors.PanelText);
    }
    
    /**
     * Each effect's block is drawn in turn, and the returned y feeds the next one, so the effects
     * stack directly below each other.
     */
    private int drawStatusEffects(Graphics2D g, int yAt, ItemStack item, ArrayList<StatusEffect> statusEffects)
    {
        ItemStatService itemStatService = service.itemStatService;
        
        if (statusEffects.isEmpty()) {
            return yAt;
        }
        for(StatusEffect statusEffect : statusEffects)
        {
            yAt = drawModifiers(g, yAt, 0, statusEffect.modifiers, null, item, statusEffect.turns, DefinedColors.PanelText);
        }
        return yAt;
    }
    
	/**
	 * Works on a copy, so the caller's list is not changed by removeAll. Non-attunement modifiers
	 * are drawn one per line in list order. All attunement modifiers are then gathered into a
	 * single icon row after them, wherever they appeared in the list.
	 */
	private int drawModifiers(Graphics2D g, int yAt, int xAdd, ArrayList<StatModifier> modifiers, Entity entity,
			ItemStack item, Integer turns, Color color) {
		var cloneList = new ArrayList<StatModifier>(modifiers);
		var attunementModifiers = cloneList.stream().filter(modifier -> modifier.type.isAttunement).collect(Collectors.toList());
		cloneList.removeAll(attunementModifiers);
		for (StatModifier modifier : cloneList) {
			yAt = ToolTipRenderService.this.drawModifier(g, yAt, xAdd, modifier, entity, item, turns, color);
		}
		yAt = ToolTipRenderService.this.drawAttunementModifiers(g, yAt, attunementModifiers);
		return yAt;
	}
    
	/**
	 * Returns yAt untouched when the list is empty. Otherwise it draws one row: a "+", then amount
	 * copies of each modifier's type icon from left to right, then the label. Example at scale 1
	 * with 16-pixel icons and amounts 2 and 1: icons go at x 22, 43 and 64, and the label starts
	 * at 83.
	 */
	private int drawAttunementModifiers(Graphics2D g, int yAt, List<StatModifier> attunementModifiers) {
		if (attunementModifiers.isEmpty()) {
            return yAt;
        }
        yAt += Utils.uiScale(24);
        var iconPadding = Utils.uiScale(5);
        var xAt = Utils.uiScale(12);
        // Icons are drawn with their top 16 scaled pixels above the text baseline, so they sit in
        // line with the "+" and the label.
        var iconYAdjust = -Utils.uiScale(16);
        g.setColor(DefinedColors.TooltipText);
        g.setFont(Utils.uiScale(DefinedFonts.Text15));
        g.drawString("+", xAt, yAt);
        xAt += Utils.uiScale(10);
        for (StatModifier attunementModifier : attunementModifiers) {
	        // Here amount is used as a count of icons to draw, not as a stat value.
	        var icons = attunementModifier.amount;
	        var icon =  ImageBank.instance.getImageUIScaledAlias(attunementModifier.type.icon);
	        for (int i = 0; i < icons; i++) {
	        	g.drawImage(icon, xAt, yAt + iconYAdjust, null);
	        	xAt += icon.getWidth() + iconPadding;
	        }
        }
        // Pulls the label 2 scaled pixels left, taking back part of the last icon's trailing
        // padding.
        xAt -= Utils.uiScale(2);
        g.setColor(DefinedColors.TooltipText);
        g.setFont(Utils.uiScale(DefinedFonts.Text16Italics));
        g.drawString(GameContextService.L("(Attunement Bonus)"), xAt, yAt);
        yAt += Utils.uiScale(5);
        return yAt;
	}
	
    /**
     * Draws one line for a modifier and returns the advanced y. When the computed total is 0,
     * nothing is drawn and yAt comes back unchanged.
     */
    private int drawModifier(Graphics2D g, int yAt, int xAdd, StatModifier modifier, Entity entity, ItemStack item, Integer turns, Color color)
    {
        Entity player = service.player;
        RefreshStatsService refreshStatsService = service.refreshStatsService;
		
        // With no entity given, the totals are computed for the player.
        if (entity == null) {
            entity = player;
        }
        double amount = refreshStatsService.getStatTotal(entity, modifier, item);
        
        if (amount == 0) {
            return yAt;
        }
        
        double bonusToShow = 0;
        
        // bonusToShow is how far the computed total exceeds the item's own bonus. For example, an
        // item bonus of 10 with a total of 13 gives 3, shown as " (+3)" in green.
        if (item != null) {
            double baseAmount = item.getBonus(modifier);
            
            bonusToShow = amount-baseAmount;
        }
        
        String text = GameContextService.L(modifier.type.getFormattedTextText(amount));
         
        String endString = "";
             
        //bonus
        boolean showRed = false;
        boolean showGreen = false;
        
        g.setFont(Utils.uiScale(DefinedFonts.Text15));
        if (item != null) {
            ItemCondition condition = item.getItemCondition();
            // Broken items take precedence. For damageable stat types the line turns red and shows
            // the loss against the modifier's own amount, e.g. 10 computed as 6 gives " (-4)". If
            // the two values match, nothing is appended and the green bonus branch is not tried.
            if ((condition == ItemCondition.Broken) && modifier.type.damageable) {
                double originalAmount = modifier.amount;
                if (originalAmount != amount) {
                    showRed = true;
                    double difference = (originalAmount - amount);
                    String differenceStr = StatDisplayType.format(modifier.type.displayType, difference);
                    endString = " (-" + differenceStr + ")";
                }
            } else if (bonusToShow > 0) {
                String differenceStr = StatDisplayType.format(modifier.type.displayType, bonusToShow);
                showGreen = true;
                endString = " (+" + differenceStr + ")";
            }
        }
        // Boolean stats show the type's status description instead of a number; a turn suffix is
        // still appended.
        if (modifier.type.is(StatDisplayType.Boolean)) {
            text = modifier.type.statusDescriptionText.localText();
        }
        if (turns != null) {
            String textTurns = GameContextService.L(
                    "for %1$s turns", 
                    GameContextService.LocalizationDescription.__description__("%"
                        + "1$s is the number of turns the stat modifier will be active for, e.g. \"4\".\n" +
"E.g. \"for 4 turns\".\n"), 
                    turns);
            text += (" " + textTurns);
        }
        // Each branch advances yAt by one 19-pixel scaled line before drawing, so yAt ends on the
        // text baseline. The suffix is drawn only in the red and green cases.
        if (showRed) {
            g.setColor(DefinedColors.DamagedItem);
            g.drawString(text+endString, Utils.uiScale(12) + xAdd, yAt += Utils.uiScale(19));
        } else if (showGreen) {
            g.setColor(DefinedColors.BuffedItemStat);
            g.drawString(text+endString, Utils.uiScale(12) + xAdd, yAt += Utils.uiScale(19));
        } else {
            g.setColor(color);
            g.drawString(text, Utils.uiScale(12) + xAdd, yAt += Utils.uiScale(19));
        }
        return yAt;
    }
    
    /**
     * Fills the whole area with a vertical gradient from the top edge down to height and restores
     * the caller's Paint afterwards. It then draws the eight border pieces over the fill: four
     * edges followed by four corners.
     */
    public void drawBackground(Graphics2D g, int width, int height) {
        var beforePaint = g.getPaint();
        
        Color gradientStart = new Color(0x272B32);
        Color gradientEnd = new Color(0x4A525E);
        
        GradientPaint gradient = new GradientPaint(0,0,gradientStart,0,height,gradientEnd);
        
        g.setPaint(gradient);
        g.fillRect(0, 0, width, height);
        
        g.setPaint(beforePaint);
        
        BufferedImage[] borderImages = new BufferedImage[8];
        borderImages[0] = ImageBank.instance.getImageUIScaledAlias("border_tooltip_top");
        borderImages[1] = ImageBank.instance.getImageUIScaledAlias("border_tooltip_bottom");
        borderImages[2] = ImageBank.instance.getImageUIScaledAlias("border_tooltip_left");
        borderImages[3] = ImageBank.instance.getImageUIScaledAlias("border_tooltip_right");
        borderImages[4] = ImageBank.instance.getImageUIScaledAlias("border_tooltip_top_w");
        borderImages[5] = ImageBank.instance.getImageUIScaledAlias("border_tooltip_top_e");
        borderImages[6] = ImageBank.instance.getImageUIScaledAlias("border_tooltip_bottom_w");
        borderImages[7] = ImageBank.instance.getImageUIScaledAlias("border_tooltip_bottom_e");
        
        GraphicsUtility.drawBorders(g, borderImages, width, height, Utils.uiScale(10), 0);
    }
    
    /**
     * Title at the top of the tooltip, starting from y 0.
     */
    public int drawTitle(Graphics2D g, String title, int width) {
        return drawTitle(g, title, width, 0);
    }
    
    public int drawTitle(Graphics2D g, String title, UxConcreteElement element, int yAt) {
        return drawTitle(g, title, element.shape.width, yAt);
    }
    
    /**
     * Tiles the linebreak image from the left inset for as long as x is left of the final copy's
     * position. It always draws one copy flush against the right inset, so the rule ends exactly
     * there. Example at scale 1 with width 300 and a 20-pixel image: tiles go at 11, 31 up to 251,
     * and the final copy at 269, covering 11 to 289. Returns yAt unchanged, so the rule adds no
     * height.
     */
    public int drawTitleLine(Graphics2D g, int width, int yAt) {
        BufferedImage repeatBorder = ImageBank.instance.getImageUIScaledAlias("tooltip_linebreak");
        var repeatSize = repeatBorder.getWidth();
        var padding = Utils.uiScale(11);
        var maxSize = width - padding - repeatSize;
        g.drawImage(repeatBorder, width - padding - repeatSize, yAt, null);
        for (int xLine = padding; xLine < maxSize; xLine+=repeatSize) {
            g.drawImage(repeatBorder, xLine, yAt, null);
        }
		return yAt;
    }
    
    /**
     * Draws the title in white on a baseline 11 plus 20 scaled pixels below yAt. The rule is then
     * placed at a fixed y of 42 scaled pixels, not relative to yAt. The return value comes from
     * that fixed position plus 4, so it is the same whatever yAt is passed in.
     */
    public int drawTitle(Graphics2D g, String title, int width, int yAt) {
        yAt += Utils.uiScale(11);
        int x = Utils.uiScale(TITLE_PADDING);
        g.setColor(Color.WHITE);
        g.setFont(Utils.uiScale(DefinedFonts.Text20));
        
        g.drawString(title, x, yAt += Utils.uiScale(20));
        
        BufferedImage repeatBorder = ImageBank.instance.getImageUIScaledAlias("tooltip_linebreak");
        var repeatSize = repeatBorder.getWidth();
        var padding = Utils.uiScale(11);
        var yLine = Utils.uiScale(42);
        yAt = drawTitleLine(g, width, yLine);
        return yAt += Utils.uiScale(4);
    }
    
    /**
     * Adds 5 scaled pixels above and below the wrapped text; null text still gets the top padding.
     * The text is wrapped to the element's width minus 12 scaled pixels on each side, using the
     * regular, bold and italic fonts handed to drawTextArea2. The y that call returns becomes the
     * new position.
     */
    public int drawDescription(Graphics2D g, String text, UxConcreteElement element, int yAt) {
        
        yAt += Utils.uiScale(5);
        
        if (text == null) {
            return yAt;
        }
        
        g.setColor(DefinedColors.PanelText);
        
        g.setFont(Utils.uiScale(DefinedFonts.Text16));
        
        yAt = GraphicsUtility.drawTextArea2( 
            g,
            text, 
            Utils.uiScale(DefinedFonts.Text16), 
            Utils.uiScale(DefinedFonts.Text16Bold), 
            Utils.uiScale(DefinedFonts.Text16Italics), 
            Utils.uiScale(12 ), 
            element.shape.width-Utils.uiScale(24), 
            yAt, 
            Utils.uiScale(19), 
            Utils.uiScale(16));
        
        yAt += Utils.uiScale(5);
        return yAt;
    }
    
    /**
     * Grey bar 2 pixels tall, inset 12 from each side of width, starting at xAt. These offsets are
     * raw pixels, not passed through uiScale like most others here, and y is not advanced.
     */
    public void drawDividerLine(Graphics2D g, int width, int xAt, int yAt) {
        int widthReal = width-24;
        g.setColor(new Color(0x797979));
        g.fillRect(xAt+12, yAt, widthReal, 2);
    }

    /** Returns the y increase for the tooltip based on the requirements for the ability.
     */
    public int increaseUnlockHeightForRequirements(AbilityUnlockRequirementsData unlockRequirements) {

        // Each counted item is one 21-pixel scaled row, and a required level of 0 or less removes
        // a row, so the result can be negative. Example: level 0, a required ability and two
        // requirements, with ability requirements shown, gives -21 + 21 + 42 = 42. Null data gives
        // 0.
        int yIncrease = 0;
        if (unlockRequirements != null) {
            if (unlockRequirements.requiredLevel <= 0) {
                yIncrease += -Utils.uiScale(21);
            }
            if (unlockRequirements.requiresAbility != null) {
                yIncrease += Utils.uiScale(21);
            }

            // The combined ability rows and the requirement list count only when requirements are
            // shown and not ignored; requiresAbility is counted either way.
            boolean showAbilityRequirements = (GameSettings.showAbilityRequirements && !GameSettings.ignoreAbilityRequirements);
            if (showAbilityRequirements && unlockRequirements.requiresAbilityAll != null) {
                yIncrease += Utils.uiScale(21);
            }
            if (showAbilityRequirements && unlockRequirements.requiresAbilityAny != null) {
                yIncrease += Utils.uiScale(21);
            }
            if (showAbilityRequirements && unlockRequirements.requires != null) {
                yIncrease += Utils.uiScale(21);
            }

            ArrayList<Requirement> requirementList = unlockRequirements.requirements;
            if (showAbilityRequirements && requirementList != null && requirementList.size() > 0) {
                yIncrease += Utils.uiScale(21) * requirementList.size();
            }
        }
        return yIncrease;
    }

    /**
     * Lists the player's passives that affect the given stat type, largest total first. A passive
     * must have a passive and a name, must not be a skill bonus, and must pass the player's
     * requirement test. Each line shows the name and the sum of the passive's modifiers of this
     * type, computed for the player with no item. Unlike drawModifier, totals of 0 are still
     * listed.
     */
    public int drawPassiveSources(Graphics2D g, StatModifierType statModifierType, int yAt, ArrayList<AbilityData> passives) {
        RefreshStatsService refreshStatsService = service.refreshStatsService;
        RequirementsService requirementsService = service.requirementsService;
        Entity player = service.player;

        int padding = Utils.uiScale(12);

        g.setColor(DefinedColors.TooltipText);
        g.setFont(Utils.uiScale(DefinedFonts.Text14Italics));

        List<AbilityData> associatedPassives = passives.stream()
                .filter(x -> x.passive != null)
                .filter(x -> x.name != null)
                .filter(x -> !x.isSkillBonus)
                .filter(x -> requirementsService.requirementTest(x, player, false))
                .filter(x -> x.passive.modifiers.stream().anyMatch(y -> y.type == statModifierType))
                .collect(Collectors.toList());

        // passive names grouped by their total amount for this stat
        TreeMap<Double, ArrayList<String>> sortedEffects = new TreeMap<>();

        for (AbilityData passive : associatedPassives) {
            List<StatModifier> modifiers = passive.passive.modifiers.stream()
                    .filter(y -> y.type == statModifierType)
                    .collect(Collectors.toList());

            if (modifiers.isEmpty()) {
                continue;
            }
            double amount = 0;
            for (StatModifier modifier : modifiers) {
                amount += refreshStatsService.getStatTotal(service.player, modifier, (ItemStack) null);
            }
            String name = GameContextService.L(passive.nameText);
            // Passives with equal totals share a key and keep their encounter order within it.
            sortedEffects.computeIfAbsent(amount, k -> new ArrayList<>()).add(name);
        }

        // descendingMap walks the totals from highest to lowest. Each line advances 18 scaled
        // pixels and is indented 24.
        for (Map.Entry<Double, ArrayList<String>> entry : sortedEffects.descendingMap().entrySet()) {
            for (String name : entry.getValue()) {
                String display = StatDisplayType.format(statModifierType.displayType, entry.getKey());
                g.drawString(name + ": " + display, padding + Utils.uiScale(12), yAt += Utils.uiScale(18));
            }
        }
        return yAt;
    }

    /**
     * Draws a filled band 6 scaled pixels in from each side, 2 pixels below the advanced y and 22
     * scaled pixels tall. The bold white title goes on a baseline 18 further down, and 10 more are
     * left below. Example at scale 1 from yAt 100: band at 119, baseline at 135, returns 145.
     */
    public int drawSectionTitle(Graphics2D g, String title, int width, int yAt) {
        int padding = Utils.uiScale(12);

        yAt += Utils.uiScale(17);
        
        var titlePadding = Utils.uiScale(6);
        g.setColor(DefinedColors.ToolTipInnerBox);
        g.fillRect(titlePadding, yAt + 2, width - titlePadding * 2, Utils.uiScale(22));

        g.setColor(Color.WHITE);
        g.setFont(Utils.uiScale(DefinedFonts.Text16Bold));

        g.drawString(title, padding, yAt += Utils.uiScale(18));
        yAt += Utils.uiScale(10);

        return yAt;
    }

    /**
     * Same listing as drawPassiveSources but for active status effects. Only a name and a modifier
     * of this type are required; no requirement test is made.
     */
    public int drawStatusEffectSources(Graphics2D g, StatModifierType statModifierType, int yAt, List<ActiveStatusEffect> statusEffects) {

        RefreshStatsService refreshStatsService = service.refreshStatsService;

        int padding = Utils.uiScale(12);

        g.setColor(DefinedColors.TooltipText);
        g.setFont(Utils.uiScale(DefinedFonts.Text14Italics));

        List<ActiveStatusEffect> associatedStatusEffects = statusEffects.stream()
                .filter(x -> x.name != null)
                .filter(x -> x.modifiers.stream().anyMatch(y -> y.type == statModifierType))
                .collect(Collectors.toList());

        // status effect names grouped by their total amount for this stat
        TreeMap<Double, ArrayList<String>> sortedEffects = new TreeMap<>();

        for (ActiveStatusEffect statusEffect : associatedStatusEffects) {
            List<StatModifier> modifiers = statusEffect.modifiers.stream()
                    .filter(y -> y.type == statModifierType)
                    .collect(Collectors.toList());

            if (modifiers.isEmpty()) {
                continue;
            }
            double amount = 0;
            for (StatModifier modifier : modifiers) {
                amount += refreshStatsService.getStatTotal(service.player, modifier, (ItemStack) null);
            }
            String name = GameContextService.L(statusEffect.nameText);
            sortedEffects.computeIfAbsent(amount, k -> new ArrayList<>()).add(name);
        }

        for (Map.Entry<Double, ArrayList<String>> entry : sortedEffects.descendingMap().entrySet()) {
            for (String name : entry.getValue()) {
                String display = StatDisplayType.format(statModifierType.displayType, entry.getKey());
                g.drawString(name + ": " + display, padding + Utils.uiScale(12), yAt += Utils.uiScale(18));
            }
        }
        return yAt;
    }
}
