/*
 * Handles the player using an altar. It marks the chivalry skill as discovered, then opens the
 * Ahnais shop only if the oath_of_the_fallen ability is unlocked. Otherwise it posts an
 * invalid-action message and plays the invalid_input sound.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.data.skills.Skills;
import dot.engine.component.Entity;
import dot.gui.GuiCreationService;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.player.PlayerExperienceService;
import dot.sound.SoundService;

import dalrovel.Params;

public class PlayerUsesAhnaisAltar implements ImmediateEffectFactory {

    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("PlayerUsesAhnaisAltar", this);
    }

    @Override
    public boolean execute(GameContextService context, Entity object, Params params) {
        NotificationService notificationService = context.notificationService;
        PlayerExperienceService playerExperienceService = context.playerExperienceService;
        SoundService soundService = context.soundService;

        // Runs before the ability check, so the skill is discovered even when the altar then
        // refuses the player.
        playerExperienceService.discoverSkill(Skills.get("chivalry"));

        // get player abilities
        boolean hasAbility = context.playerAbilities.isAbilityUnlocked("oath_of_the_fallen");

        // A refusal still returns true, the same value as success. No distance or enemy checks are
        // made for the altar.
        if (!hasAbility) {
            notificationService.addMessage(GameContextService.L("The altar resonates with an aura of silent rebuke. Only Knights of Ahnais may invoke its powers."), NotificationType.InvalidAction);
            soundService.playSound("invalid_input");
            return true;
        }

        GuiCreationService guiCreationService = context.guiCreationService;
        // Reached only when the ability is unlocked.
        guiCreationService.showAhnaisShop();
        return true;
    }

    @Override
    public String getDescription(GameContextService context, Params params) {
        return null;
    }
}
