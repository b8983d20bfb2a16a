/*
 * Handles the player drinking from a fountain. A drink sound always plays. Unless the target's
 * interaction component is already marked used, one randomly chosen wound is healed, health is
 * restored, or both, and the outcome is reported. execute marks the fountain used before any
 * healing. It then picks a wound and decides on health healing from the "healBoth" param and
 * whether any wounds existed. Whether a wound was healed and how much health was gained go to
 * logFountainMessage, which picks one of four messages.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.combat.ModifyHealthService;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.engine.component.LifeComponent;
import dot.engine.component.PlayerInteractionComponent;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.interaction.overheadtext.OverheadTextService;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.sound.SoundService;

import dalrovel.Params;
import dalrovel.Utils;

import java.util.ArrayList;

public class PlayerDrinksFountain implements ImmediateEffectFactory {

    // Default health gain from fountain
    public static final double DEFAULT_HEALTH_GAIN = 20.0;

    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("PlayerDrinksFountain", this);
    }

    @Override
    public boolean execute(GameContextService g, Entity target, Params data) {
        NotificationService notificationService = g.notificationService;
        SoundService soundService = g.soundService;
        StatusEffectsService statusEffectsService = g.statusEffectsService;

        // Play drinking sound regardless of effects
        soundService.playSound("drink");

        // Check if fountain was already used
        PlayerInteractionComponent playerInteractionComponent = target.playerInteractionComponent;
        // A target without an interaction component skips this check and is never marked used, so
        // each drink from it heals again.
        if (playerInteractionComponent != null) {
            if (playerInteractionComponent.wasUsed) {
                notificationService.addMessage(GameContextService.L("You drink from the fountain. The water tastes stale."), NotificationType.Standard); // Fountain already used
                return true;
            }
            else {
                // Set before any healing runs, so the next drink gets the stale message even if
                // this drink healed nothing.
                playerInteractionComponent.wasUsed = true; // Set as used
            }
        }

        // Get a random wound, heal it, and display
        ActiveStatusEffect woundToRemove = null;
        boolean isWoundHealed = false;
        // Stays 0 when health healing is skipped; logFountainMessage reads 0 as no health gained.
        double actualHealthHealed = 0.0f; // For the healing message
        ArrayList<ActiveStatusEffect> wounds = statusEffectsService.getByType(g.player, "wound"); // Get all "wound" type effects
        if (!wounds.isEmpty()) {
            // Only one wound is removed per drink; with three wounds, two remain afterwards.
            woundToRemove = Utils.randomItem(wounds);
            isWoundHealed = healWound(g, woundToRemove);
        }

        // Heal health if there was no wound or the fountain heals both
        boolean healBoth = data.getBoolean("healBoth", false);
        // With wounds present and healBoth false, only the wound is healed. With no wounds, health
        // is always healed.
        if (healBoth || wounds.isEmpty()) {
            actualHealthHealed = healHealth(g, data);
        }

        // woundToRemove is null only when there were no wounds, and isWoundHealed is then false,
        // so the message never reads a null wound's name.
        logFountainMessage(g, woundToRemove, isWoundHealed, actualHealthHealed);
        return true;
    }

    // Heals health based on the params
    private double healHealth(GameContextService g, Params parameters) {
        ModifyHealthService modifyHealthService = g.modifyHealthService;
        OverheadTextService overheadTextService = g.overheadTextService;
        Entity player = g.player;
        SoundService soundService = g.soundService;

        // When fullHeal is set, healthGain (default 20) is ignored.
        boolean doFullHeal = parameters.getBoolean("fullHeal", false); // Full heal parameter
        LifeComponent lifeComponent = player.lifeComponent;
        int lifeBeforeHeal = lifeComponent.getLife();
        if (doFullHeal) {
            modifyHealthService.fullheal(player);
        }
        else {
            double healthGainValue = parameters.getDouble("healthGain", DEFAULT_HEALTH_GAIN);
            modifyHealthService.heal(player, healthGainValue);
        }

        // Display healing text
        int actualDiff = lifeComponent.getLife() - lifeBeforeHeal;
        // Gain is measured as the change in life, so the text and return value show what was
        // applied rather than what was requested. For example, life 95 before and 100 after shows
        // +5.
        if (actualDiff > 0) {
            String actualHealedString = Utils.displayRoundHalfDown(actualDiff);
            String text = GameContextService.L("+%1$s Health", actualHealedString);
            overheadTextService.createOverheadText(text);
            soundService.playSound("spell_heal", 150); // Heal sound
        }
        // The int difference widens to double for logFountainMessage, where a zero result means no
        // health was gained.
        return actualDiff;
    }

    // Returns true, if wound healed
    private boolean healWound(GameContextService g, ActiveStatusEffect woundToRemove) {
        OverheadTextService overheadTextService = g.overheadTextService;
        Entity player = g.player;
        SoundService soundService = g.soundService;
        StatusEffectsService statusEffectsService = g.statusEffectsService;

        // execute only calls this with an element drawn from a non-empty list, so this branch
        // guards direct misuse.
        if (woundToRemove == null) return false;

        statusEffectsService.remove(player, woundToRemove);

        String text = GameContextService.L("%1$s healed", GameContextService.LocalizationDescription.__description__("%1$s is the name of the wound status effect, e.g. \"Poison\"."), woundToRemove.nameText);
        overheadTextService.createOverheadText(text);
        soundService.playSound("spell_heal", 150);

        return true; // Wound healed
    }

    /**
     * Chooses among four outcomes: nothing healed, wound and health, wound only, or health only.
     */
    private void logFountainMessage(GameContextService g, ActiveStatusEffect healedWound, boolean isWoundHealed, double actualHealthHealed) {
        NotificationService notificationService = g.notificationService;

        // Display message depending on wound and health healed
        if (!isWoundHealed && (actualHealthHealed == 0)) {
            notificationService.addMessage(GameContextService.L("You drink from the fountain. Nothing interesting happens."), NotificationType.Standard); // No healing took place
        }
        else {
            if (isWoundHealed && actualHealthHealed > 0) {
                String actualHealthHealedString = Utils.displayRoundHalfDown(actualHealthHealed);
                notificationService.addMessage(GameContextService.L("You drink from the fountain. Your %1$s wound is healed and you gain %2$s health.", GameContextService.LocalizationDescription.__description__("%1$s is the name of the wound status effect, e.g. \"Poison\"."), healedWound.nameText, actualHealthHealedString), NotificationType.Standard); // Both wound and health healed
            }
            else if (isWoundHealed) {
                notificationService.addMessage(GameContextService.L("You drink from the fountain. Your %1$s wound is healed.", GameContextService.LocalizationDescription.__description__("%1$s is the name of the wound status effect, e.g. \"Poison\"."), healedWound.nameText), NotificationType.Standard); // Only wound healed
            }
            else if (actualHealthHealed > 0) {
                String actualHealthHealedString = Utils.displayRoundHalfDown(actualHealthHealed);
                notificationService.addMessage(GameContextService.L("You drink from the fountain, gaining %1$s health.", actualHealthHealedString), NotificationType.Standard); // Only health healed
            }
        }
    }

    @Override
    public String getDescription(GameContextService g, Params parameters) {
        return JavaScanner.M("Drink from fountain");
    }

}
