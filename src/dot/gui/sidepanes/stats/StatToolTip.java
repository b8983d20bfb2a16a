/*
 * Renders a stat tooltip for the player into a cached image that _draw only copies to the screen.
 * createImage works down the stat's data and passes a running y position (yAt) through
 * drawSection, drawCalculation and the accuracy or dodge detail helpers; each one draws its lines
 * and returns the new y. The final y sets the element height, so refresh draws twice: once to
 * measure the content and once at the measured size. Every value comes from the shared
 * GameContextService: the player's stats component, recent attack results and the tooltip render
 * service.
 */
package dot.gui.sidepanes.stats;

import dot.GameContextService;
import dot.combat.CombatService;
import dot.data.DefinedStatModifiers;
import dot.data.ImageBank;
import dot.data.StatDisplayType;
import dot.data.StatModifierType;
import dot.data.abilities.AbilityAttackSpecialModifierType;
import dot.engine.component.Entity;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.stream.Collectors;

public class StatToolTip extends UxConcreteElement {
	/**
	 * Read again on every redraw, so the tooltip shows the player's stats and attack results as
	 * they are at refresh time.
	 */
	private final GameContextService service;
	private final StatModifierType statModifierType;
    /**
     * Assigned only at the end of createImage, after the graphics context is disposed.
     */
    private BufferedImage image;

    
	/**
	 * The 290x120 size is in unscaled units and is scaled here. The height is only a first value:
	 * refresh replaces it with the measured content height. The x and y position is used as given.
	 */
	public StatToolTip(int x, int y, StatModifierType statModifierType, GameContextService service) {
		super(new Rectangle(x,y,290,120));
		shape.width = Utils.uiScale(shape.width);
		shape.height = Utils.uiScale(shape.height);
		this.statModifierType = statModifierType;
		this.service = service;
		refresh();
	}
	
	protected void refresh() {
        // The first pass ends by setting shape.height from the content. The second pass then draws
        // its background and canvas at that height. Layout depends only on the width, never on
        // shape.height, so both passes place every line identically.
        createImage();
        createImage();
	}

    private void createImage() {
        var player = service.player;
        var stats = player.statsComponent;
        var toolTipRenderService = service.toolTipRenderService;
        
        // The canvas takes the current shape size, so on the first pass it may be shorter or
        // taller than the content.
        BufferedImage newImage = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 6);
        var g = newImage.createGraphics();
        
        GraphicsUtility.setRenderingTips(g);

        toolTipRenderService.drawBackground(g, this.shape.width, this.shape.height);
  
        // Title
        int titleXPush = 0;
        int yAt = 0;
        titleXPush = Utils.uiScale(12);
        yAt = Utils.uiScale(20);
        
        var iconKey = statModifierType.icon;
        // With an icon, the description moves right by the icon's width plus 6 scaled pixels. The
        // icon is drawn 10 scaled pixels above the starting y so that it sits beside the text.
        if (iconKey != null) {
            var icon = ImageBank.instance.getImageUIScaledAliasSafe(iconKey);
            g.drawImage(icon, titleXPush, yAt - Utils.uiScale(10), null);
            titleXPush += icon.getWidth() + Utils.uiScale(6);
        }
        g.setColor(Color.WHITE);
        g.setFont(Utils.uiScale(DefinedFonts.Text20));
        var description = GameContextService.L(statModifierType.descriptionText);
        yAt += Utils.uiScale(12);
        g.drawString(description, titleXPush, yAt);
        
        yAt += Utils.uiScale(13);
        // drawTitleLine returns the y below the rule it draws, and the following lines continue
        // from there.
        yAt =  toolTipRenderService.drawTitleLine(g, this.shape.width, yAt);
        yAt += Utils.uiScale(12);
        
        // Tooltip
        if (statModifierType.tooltip != null) {
            g.setColor(DefinedColors.TooltipText);
            g.setFont(Utils.uiScale(DefinedFonts.Text15));
            var tooltip = GameContextService.L(statModifierType.tooltipText);
            // drawTextArea wraps the localized text to the pane width minus 34 scaled pixels and
            // returns the y after its last line.
            yAt = GraphicsUtility.drawTextArea(g, tooltip, Utils.uiScale(12), this.shape.width - Utils.uiScale(34), yAt, Utils.uiScale(18), Utils.uiScale(13));
        }


        // Sources and multipliers
        String text = "";
        // The stat's own sources get a section with no tooltip and no percent line. drawSection
        // skips it entirely when the stat is empty and addStat contributes nothing.
        yAt= drawSection(g, false, false, GameContextService.L("Sources"), statModifierType, yAt);
        // Sum of the multiplier stats' totals, later applied as value × (1 + sum). For example,
        // multipliers of 0.1 and 0.15 give 0.25.
        double multiplierTotal = 0.0;
        for ( var multiplier : statModifierType.multipliers) {
        	yAt= drawSection(g, true, false, GameContextService.L(multiplier.descriptionText), multiplier, yAt);
        	multiplierTotal += stats.getTotal(multiplier);
        }
        
        // addStat converts another stat into this one at addStatAmount per point: 20 points of
        // addStat at 0.5 show as 10. Only a positive result is drawn.
        StatModifierType addStat = statModifierType.addStat;
        if (addStat !=null) {
            int x = Utils.uiScale(12);
    		double total = stats.getTotal(addStat);
    		double totalAsStatsValue = total * statModifierType.addStatAmount;
    		if (totalAsStatsValue > 0) {
    			text = StatDisplayType.format(addStat.displayType, totalAsStatsValue);
        		// The y advance happens inside the argument, so this line is drawn 18 scaled
        		// pixels below the previous one.
        		g.drawString(GameContextService.L(addStat.descriptionText) + ": " + text, x, yAt += Utils.uiScale(18));
    		}
        }

        
        var multiplierCurved = statModifierType.multiplierCurved;
        if (multiplierCurved != null) {
        	text = GameContextService.L("Bonus %1$s", GameContextService.LocalizationDescription.__description__("%1$s is the name of the stat, e.g. \"Move Speed\"."), multiplierCurved.descriptionText);

            // showMult is true here, so this section also prints the curved stat's total as a
            // diminishing-returns percent.
            yAt= drawSection(g, true, true, text, multiplierCurved, yAt);
        }
        
        
        // The calculation block is requested when there are multipliers or a curved multiplier.
        // drawCalculation still returns early when both come to zero.
        if (multiplierTotal != 0.0 || multiplierCurved != null) {
            yAt= drawCalculation(g, statModifierType, multiplierTotal, multiplierCurved, yAt);
        }
        
        // Accuracy and Dodge get extra example sections. They are matched by key, not by object
        // identity.
        if (StringUtils.isEqual(statModifierType.key, DefinedStatModifiers.Accuracy.key)) {
            yAt= drawAccuracyDetails(g, statModifierType, yAt);
        }

        if (StringUtils.isEqual(statModifierType.key, DefinedStatModifiers.Dodge.key)) {
            yAt= drawDodgeDetails(g, statModifierType, yAt);
        }
        
        // Adds a 20-scaled bottom margin. On the second pass of refresh, this height becomes the
        // canvas height.
        this.shape.height = yAt + Utils.uiScale(20);
        g.dispose();
        this.image = newImage;
    }

    /**
     * Shows the hit chance the player's current accuracy gives against four fixed dodge values. If
     * the player's last attack had a defender, it then shows the chance that attack had. Returns
     * the y after the last line.
     */
    private int drawAccuracyDetails(Graphics2D g, StatModifierType statModifierType, int yAt) {
        var toolTipRenderService = service.toolTipRenderService;
		int x = Utils.uiScale(12);
        int spacing = Utils.uiScale(18);
        yAt = toolTipRenderService.drawSectionTitle(g, GameContextService.L("Examples"), this.shape.width, yAt);
                
        g.setColor(Color.WHITE);
        g.setFont(Utils.uiScale(DefinedFonts.Text15));
        g.drawString(GameContextService.L("Your hit chance vs opponents:"), x, yAt+= spacing);

        var stats = service.player.statsComponent;
        double accuracy = stats.getTotal(statModifierType);
        // The dodge values 0, 10, 50 and 100 must match the labels drawn below; changing one means
        // changing its label too.
        double hitChanceExample1 = CombatService.hitChanceCalculation(accuracy, 0);
        double hitChanceExample2 = CombatService.hitChanceCalculation(accuracy, 10);
        double hitChanceExample3 = CombatService.hitChanceCalculation(accuracy, 50);
        double hitChanceExample4 = CombatService.hitChanceCalculation(accuracy, 100);
        
        // Hit chances are fractions from 0 to 1, shown ×100 and rounded to one decimal: 0.7642 is
        // shown as 76.4.
        g.drawString(GameContextService.L("• 0 dodge (common): %1$s%%", Utils.round(hitChanceExample1 * 100, 1)), x, yAt+= spacing);
        g.drawString(GameContextService.L("• 10 dodge (low): %1$s%%", Utils.round(hitChanceExample2 * 100, 1)), x, yAt+= spacing);
        g.drawString(GameContextService.L("• 50 dodge (high): %1$s%%", Utils.round(hitChanceExample3 * 100, 1)), x, yAt+= spacing);
        g.drawString(GameContextService.L("• 100 dodge (very high): %1$s%%", Utils.round(hitChanceExample4 * 100, 1)), x, yAt+= spacing);
        
        var lastAttackResult = service.lastAttackFromPlayer;
        if (lastAttackResult != null) {
        	var lastDefender = lastAttackResult.defender;
        	if (lastDefender != null) {
                yAt = toolTipRenderService.drawSectionTitle(g, GameContextService.L("Your Last Attack"), this.shape.width, yAt);
                double hitChance = 0.0;
                // Dodge is taken from the attack result for the defender, not from the defender's
                // current stats.
                var dodge = lastAttackResult.getStat(DefinedStatModifiers.Dodge, lastDefender);
                // An AlwaysHit modifier forces hitChance to 1 and skips the accuracy lookup.
                var hasAlwaysHit = lastAttackResult.specialModifiers.stream().anyMatch(modifier->modifier.type == AbilityAttackSpecialModifierType.AlwaysHit);
                // Starts as the current accuracy, so with AlwaysHit the later comparison at 189
                // never adds the accuracy line.
                var accuracyLastHit = accuracy;
                if (hasAlwaysHit) {
                	hitChance = 1;
                } else {
                	accuracyLastHit = lastAttackResult.getStat(DefinedStatModifiers.Accuracy, service.player);
                    hitChance = CombatService.hitChanceCalculation(accuracyLastHit, dodge);
                }
                

                g.setColor(Color.WHITE);
                g.setFont(Utils.uiScale(DefinedFonts.Text15));
                
                var text = GameContextService.L("%1$s (%2$s dodge): %3$s%%", 
    					GameContextService.LocalizationDescription.__description__("%1$s is the name of an enemy, e.g. \"Junior Iguana\".\n\n"
    							+ "%2$s is the enemy's dodge, e.g. \"5\".\n\n"
    							+ "%3$s is the hit change in percent, e.g. \"76.4\".\n\n"
    							+ "E.g.: \"Junior Iguana (5 dodge): 76.4%\".\n"), 
                		lastDefender.getNameText(), (int)Math.round(dodge), Utils.round(hitChance * 100, 1));
                
        		g.drawString(text, x, yAt+= spacing);
        		
        		if (hasAlwaysHit) {
        			g.drawString(GameContextService.L("Attack had \"Cannot Miss\""), x, yAt+= spacing);
        		} else if  (accuracyLastHit != accuracy) {
        			var accuracyString = StatDisplayType.format(statModifierType.displayType, accuracyLastHit);
        			g.drawString(GameContextService.L("Your accuracy was %1$s", accuracyString), x, yAt+= spacing);
        		}
        	} 
        }
        
        return yAt;
	}
    
    /**
     * For each distinct attacker among recent attacks on the player, shows the attacker's accuracy
     * and the player's chance to dodge it, using both sides' current stats. When no attack has an
     * attacker, nothing is drawn, not even the section title, and yAt comes back unchanged.
     */
    private int drawDodgeDetails(Graphics2D g, StatModifierType statModifierType, int yAt) {
        var toolTipRenderService = service.toolTipRenderService;
		int x = Utils.uiScale(12);
        int spacing = Utils.uiScale(18);
        
        var lastAttacksAgainstPlayer = service.lastAttacksAgainstPlayer.stream()
        		.filter(attackResult->attackResult.attacker != null)
        		.collect(Collectors.toList());
        
        if (lastAttacksAgainstPlayer.isEmpty()) {
        	return yAt;
        }
        
        yAt = toolTipRenderService.drawSectionTitle(g, GameContextService.L("Your Last Defense"), this.shape.width, yAt);
        
        var listOfShownAttackers = new ArrayList<Entity>();
        
        for (var lastAttackResult : lastAttacksAgainstPlayer) {
        	var attacker = lastAttackResult.attacker;
        	
        	// Only the first appearance of each attacker in the list is shown. contains compares
        	// with equals.
        	if (attacker == null || listOfShownAttackers.contains(attacker)) {
        		continue;
        	}
        	listOfShownAttackers.add(attacker);
        	
            var stats = service.player.statsComponent;
            double dodge = stats.getTotal(statModifierType);
            double accuracy = attacker.statsComponent.getTotal(DefinedStatModifiers.Accuracy);
            // The dodge chance is the complement of the hit chance: a hit chance of 0.764 gives
            // 23.6%.
            double dodgeChance = 1 - CombatService.hitChanceCalculation(accuracy, dodge);
            
            
            g.setColor(Color.WHITE);
            g.setFont(Utils.uiScale(DefinedFonts.Text15));
            
            var textAccuracy = GameContextService.L("%1$s (%2$s accuracy)", 
					GameContextService.LocalizationDescription.__description__("%1$s is the name of an enemy, e.g. \"Junior Iguana\".\n\n"
							+ "%2$s is the enemy's accuracy, e.g. \"75\".\n\n"
							+ "E.g.: \"Junior Iguana (75 accuracy)\".\n"), 
					attacker.getNameText(), (int)Math.round(accuracy));

        	g.drawString(textAccuracy, x, yAt+= spacing);
        	
        	var textDodge = GameContextService.L("Dodge Chance: %1$s%%", Utils.round(dodgeChance * 100, 1));

        	// The leading spaces indent the dodge line under its attacker line.
        	g.drawString("    " + textDodge, x, yAt+= spacing);
        	
        }
        
        return yAt;
	}
    

	/**
	 * Draws the arithmetic from the stat's sub-total to its total as lines that start with "=".
	 * Returns yAt unchanged when the multiplier sum is zero and the curved stat's sub-total
	 * truncates to zero.
	 */
	private int drawCalculation(Graphics2D g, StatModifierType statModifierType, double multiplierTotal, StatModifierType multiplierCurvedStat, int yAt) {
		var stats = service.player.statsComponent;
        var toolTipRenderService = service.toolTipRenderService;

		double value = stats.getSubTotal(statModifierType);
		// The cast truncates, so a sub-total of 0.9 counts as 0 and the curve steps are skipped.
		int multiplierCurved = (int)stats.getSubTotal(multiplierCurvedStat);
		if (multiplierTotal == 0.0 && multiplierCurved == 0) {
			return yAt;
		}
        int x = Utils.uiScale(12);
        int spacing = Utils.uiScale(18);

    	yAt = toolTipRenderService.drawSectionTitle(g, GameContextService.L("Calculation"), this.shape.width, yAt);
    	
    	double total = 0;
    	total = stats.getTotal(statModifierType);
    	total = Math.max(total,  0); // no value after calculation should be below 0;
    	
        g.setColor(Color.WHITE);
        g.setFont(Utils.uiScale(DefinedFonts.Text15));
        
    	if (multiplierTotal != 0.0) {
            // Example: a value of 80 and a multiplierTotal of 0.25 draw "= 80.0 × 1.250", and
            // value becomes 100 for the curve steps.
            g.drawString("= " + Utils.showDecimals(value, 1) + " × " + Utils.showDecimals( 1 + multiplierTotal, 3), x, yAt+= spacing);
    		value *= 1 + multiplierTotal;
    		
    	}
    	
    	// Without a curve, the final line is the clamped total.
    	if (multiplierCurved == 0) {
            g.drawString("= " + Utils.showDecimals(total, 2), x, yAt+= spacing);
    		return yAt;
    	}
    	
		// diminishing returns: |m| / (|m| + 100)
		double multiplierCalculated = Math.abs(multiplierCurved) / (Math.abs(multiplierCurved) + 100.0);
		double multiplierFinalFlipped = 0;
		double multiplierFinal = 0;
		// Worked case: m = 50 gives 50/150 = 0.33. A positive m uses the factor 0.67; a negative m
		// of the same size uses 1.33.
		if (multiplierCurved < 0) {
			multiplierFinal = 1 + Math.abs(multiplierCalculated);
			multiplierFinalFlipped = 1 - Math.abs(multiplierCalculated);
		} else {
			multiplierFinal = 1 - Math.abs(multiplierCalculated);
			multiplierFinalFlipped = 1 + Math.abs(multiplierCalculated);
		}
		
		// Speed is turned into time as 200 minus speed, and the factor scales that time: a value
		// of 100 with a factor of 0.67 gives 100 × 0.67 = 66.67.
		double reversedSpeed = 200 - value;
		double reversedSpeedCurved = reversedSpeed * multiplierFinal;
		double reversedSpeedCurvedFlipped = reversedSpeed * multiplierFinalFlipped;
    	double finalSpeed = 200 - reversedSpeedCurved;
		
		g.drawString("= " +  Utils.showDecimals(reversedSpeed,2) + " × " + Utils.showDecimals(multiplierFinal,2) + " (" + GameContextService.L("time") + ") ", x, yAt+= spacing);
        g.drawString("= " + Utils.showDecimals(reversedSpeedCurved, 2) + " (" + GameContextService.L("time") + ")", x, yAt+= spacing);
        // The last line prints the clamped total read from the stats component, not a value
        // computed in this method.
        g.drawString("= " + Utils.showDecimals(total, 2) + " (" + GameContextService.L("speed") + ")", x, yAt+= spacing);

		return yAt;
	}

	/**
	 * Draws one titled breakdown of a stat: an optional italic tooltip, then one line for each
	 * nonzero source (base, equipment, status effects, passives, skills). The contributing effects
	 * are listed under the status and passive lines. With showMult it adds the stat's total as a
	 * diminishing-returns percent. Returns the y below the last line.
	 */
	private int drawSection(Graphics2D g, boolean showTooltip, boolean showMult, String title, StatModifierType statModifierType, int yAt) {
		var player = service.player;
        var toolTipRenderService = service.toolTipRenderService;

		var passives = player.passiveEffectsComponent.passives;
		var statusEffects = player.statusEffectComponent.activeStatusEffects.getList();
		var stats = player.statsComponent;
    	
		double addStatAmount = 0.0;
		if (statModifierType.addStat != null) {
			// The addStat contribution is counted here only to decide whether the section is
			// shown. This method does not draw it.
			addStatAmount += stats.getTotal(statModifierType.addStat) * statModifierType.addStatAmount;
		}
        if (stats.isEmpty(statModifierType) && addStatAmount == 0.0) {
            return yAt;
        }
        
        
    	yAt = toolTipRenderService.drawSectionTitle(g, title, this.shape.width, yAt);
        
        int x = Utils.uiScale(12);
        String text = "";
        
        
        if (showTooltip) {
        	if (statModifierType.tooltip != null) {
                g.setColor(DefinedColors.TooltipText);
                g.setFont(Utils.uiScale(DefinedFonts.Text15Italics));

        		yAt = GraphicsUtility.drawTextArea(g, GameContextService.L(statModifierType.tooltipText), x, this.shape.width - Utils.uiScale(24), yAt, Utils.uiScale(18), Utils.uiScale(14));
        		// Adds a 17-scaled gap between the wrapped tooltip and the source lines.
        		yAt += Utils.uiScale(17);
        	}
        }

        	
        
        
        
        g.setColor(Color.WHITE);
        g.setFont(Utils.uiScale(DefinedFonts.Text15));

        // Each part is drawn only when it is nonzero, so a stat that has only a base value shows a
        // single line.
        var stat = stats.get(statModifierType);
		if (stat.base != 0) {
			text = StatDisplayType.format(statModifierType.displayType, stat.base);
			g.drawString(GameContextService.L("Base: %1$s", text), x, yAt += Utils.uiScale(18));
		}
        
		if (stat.equipmentBonus != 0) {
			text = StatDisplayType.format(statModifierType.displayType, stat.equipmentBonus);
			g.drawString(GameContextService.L("Equipment: %1$s", text), x, yAt += Utils.uiScale(18));
		}
		if (stat.effectsBonus != 0) {
			text = StatDisplayType.format(statModifierType.displayType, stat.effectsBonus);
			g.drawString(GameContextService.L("Status Effects: %1$s", text), x, yAt += Utils.uiScale(18));
			// drawStatusEffectSources lists the effects below this line and returns the y after
			// them.
			yAt = toolTipRenderService.drawStatusEffectSources(g, statModifierType, yAt, statusEffects);
		}

        // Colour and font are set again so the following lines do not depend on what the
        // source-list drawing left on g.
        g.setColor(Color.WHITE);
        g.setFont(Utils.uiScale(DefinedFonts.Text15));
		if (stat.passiveBonus != 0) {
			text = StatDisplayType.format(statModifierType.displayType, stat.passiveBonus);
			g.drawString(GameContextService.L("Passive Effects: %1$s", text), x, yAt += Utils.uiScale(18));
			yAt = toolTipRenderService.drawPassiveSources(g, statModifierType, yAt, passives);
		}
        
        
        g.setColor(Color.WHITE);
        g.setFont(Utils.uiScale(DefinedFonts.Text15));
		if (stat.skillsBonus != 0) {
			text = StatDisplayType.format(statModifierType.displayType, stat.skillsBonus);
			g.drawString(GameContextService.L("Skill Bonus: %1$s", text), x, yAt += Utils.uiScale(18));
		}
		
		if (showMult) {
	    	// The total is truncated to an int. Example: -50 gives 50/150 = 0.333, which is
	    	// negated and shown as "= -33.33%".
	    	int multiplierCurved = (int)service.player.statsComponent.getTotal(statModifierType);
	    	double curvedValue = Math.abs(multiplierCurved) / (Math.abs(multiplierCurved) + 100.0);
	    	if (multiplierCurved < 0) {
	    		curvedValue *= -1;
	    	}
	    	
			g.drawString("= " + Utils.showDecimals(curvedValue * 100, 2) + "%", x, yAt += Utils.uiScale(18));	
		}
		
		return yAt; 
	}


	@Override
	protected void _draw(Graphics2D g) {
		g.drawImage(this.image, this.shape.x, this.shape.y, null);
	}
}
