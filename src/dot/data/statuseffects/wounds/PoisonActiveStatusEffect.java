/*
 * Defines the poison wound, which stays on an entity until its removal check passes. The
 * constructor fills in the display data and three stat modifiers: poison damage 1, healing
 * efficiency -0.20 and poison resist 0.20. shouldRemove overrides the AutoRemoveStatusEffect
 * check. It blocks removal until a minimum turn count is reached. After that it rolls odds that
 * rise with the PoisonNaturalHealing stat and with life above half. Past 150 turns in effect it
 * always ends the wound.
 */
package dot.data.statuseffects.wounds;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.statuseffects.AutoRemoveStatusEffect;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.interaction.notification.NotificationType;

import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.util.ArrayList;

public class PoisonActiveStatusEffect extends AutoRemoveStatusEffect
{

	private static final long serialVersionUID = 5922227257348062900L;

    public PoisonActiveStatusEffect()
    {
        super();
        this.icon = "wounds_3";
        this.color = new Color(0x255717);
        String name = JavaScanner.M("Poison");
        this.name = name;
        this.nameText = LocalizableText.T(name);
        this.key = "poison";
        this.statusType = JavaScanner.M("wound");
        String description = JavaScanner.M("Deals damage every turn, which increases with each additional stack. Has a small chance to\nremove itself over time.\n[p]\nTreat with antidote or other medicine.\n");
        this.description = description;
        this.descriptionText = LocalizableText.T(description);
        this.modifiers = new ArrayList<>();
        // These three modifiers are what the effect applies. The description text is fixed and
        // does not read them.
        this.modifiers.add(DefinedStatModifiers.PoisonDamage.of(1));
        this.modifiers.add(DefinedStatModifiers.HealingEfficiency.of(-0.20));
        this.modifiers.add(DefinedStatModifiers.PoisonResist.of(0.20));
    }

    @Override
	public boolean shouldRemove(Entity entity)
    {
        // Turns the wound must last before it can be removed, shortened by natural healing. With a
        // bonus of 0.5 this is 10 turns. With 0.9 it is 2, which the floor below raises to 5.
        double minimumTurn = 20;

        // If the player has natural healing, they can remove poison more quickly
        double healingBonus = entity.statsComponent.getTotal("PoisonNaturalHealing");
        minimumTurn *= (1 - healingBonus);

        minimumTurn = Math.max(minimumTurn, 5);

        // The inherited turnsInEffect count gates every removal path, including the 150-turn cap.
        if (turnsInEffect < minimumTurn) {
            return false;
        }

        // Base chance is 1%, scaled by natural healing, so a bonus of 0.5 gives 0.015.
        double oddsToRemove = 0.01 * (1 + healingBonus);

        // If the player is above 50% HP, they will remove poison faster
        double halfLife = entity.lifeComponent.getTotalLife() * 0.5;
        if (entity.lifeComponent.getLife() > halfLife) {
            double lifeOverAmount = entity.lifeComponent.getLife() - halfLife;
            // Adds up to 3% more, in proportion to how far life is above half. With 75 of 100
            // life, half is 50 and the excess is 25, so the bonus is 25 / 50 * 0.03 = 0.015.
            double percent = (lifeOverAmount / halfLife) * 0.03;

            oddsToRemove += percent;
        }

        if (Utils.roll(oddsToRemove)) {

            if (entity.isPlayer()) {
                GameContextService.serviceLocator.notificationService.addMessage(GameContextService.L("Your poison wound heals itself."), NotificationType.Standard);
            }

            return true;
        }

        // Reached only when the roll fails, so it guarantees the wound ends after 150 turns.
        if (turnsInEffect > 150) {

            if (entity.isPlayer()) {
                GameContextService.serviceLocator.notificationService.addMessage(GameContextService.L("Your poison wound heals itself."), NotificationType.Standard);
            }

            return true;
        }

        return false;
    }

}
