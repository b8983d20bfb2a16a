/*
 * Handles the player drinking well water. A drink sound always plays. Then a flat amount of health
 * is healed (param "healthGain", default 15) unless the player is already at full health. The
 * amount gained is shown as overhead text and as a message. Nothing is marked used here, so the
 * well can be drunk from any number of times.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.combat.ModifyHealthService;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.engine.component.LifeComponent;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.interaction.overheadtext.OverheadTextService;
import dot.sound.SoundService;

import dalrovel.Params;
import dalrovel.Utils;

public class PlayerDrinksWellWater implements ImmediateEffectFactory {

    // Default health gain from well water
    public static final double DEFAULT_HEALTH_GAIN = 15.0;

    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("PlayerDrinksWellWater", this);
    }

    @Override
    public boolean execute(GameContextService g, Entity target, Params data) {
        SoundService soundService = g.soundService;
        // Play drinking sound regardless of effects
        soundService.playSound("drink");

        // execute returns true whether or not any healing happened.
        healHealth(g, data);
        return true;
    }

    // Heals health based on the params
    private void healHealth(GameContextService g, Params parameters) {
        ModifyHealthService modifyHealthService = g.modifyHealthService;
        NotificationService notificationService = g.notificationService;
        OverheadTextService overheadTextService = g.overheadTextService;
        Entity player = g.player;
        SoundService soundService = g.soundService;

        double healthGainValue = parameters.getDouble("healthGain", DEFAULT_HEALTH_GAIN); // Health gain parameter

        // Heal player
        double actualDiff;
        LifeComponent lifeComponent = player.lifeComponent;
        // At full health the method returns before healing, so no overhead text or heal sound
        // plays.
        if (lifeComponent.isFullHealth()) {
            notificationService.addMessage(GameContextService.L("You drink from the well. Nothing interesting happens."), NotificationType.Standard); // Player already at full health
            return;
        }
        else {
            // The value returned by heal, not a before/after life difference, is what gets
            // displayed.
            actualDiff = modifyHealthService.heal(player, healthGainValue);
        }

        // Display healing text and message
        String actualHealedString = Utils.displayRoundHalfDown(actualDiff);
        // The same rounded string feeds both the overhead text and the notification, so they
        // always show the same number.
        String text = GameContextService.L("+%1$s Health", actualHealedString);
        overheadTextService.createOverheadText(text);
        String message = GameContextService.L("You drink from the well, gaining %1$s health.", actualHealedString);
        notificationService.addMessage(message, NotificationType.Standard);
        soundService.playSound("spell_heal", 150); // Same as healing spell
    }

    @Override
    public String getDescription(GameContextService g, Params parameters) {
        return JavaScanner.M("Drink from well");
    }

}
