/*
 * Immediate effect that keeps the player's corruption status in step with the boss fight in the
 * current zone. It clears both corruption statuses when neither boss is present. If the player has
 * corruption-aura immunity, it removes corruption and adds a "corruption_blocked" marker once.
 * Otherwise it applies corruption once and opens a short warning dialog. Every path returns true.
 */
package modules.factions.gremlins.quests.gremlinsgrief;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.StatusEffectDefinition;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogOption;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.data.statuseffects.StatusEffectBank;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;
import dot.interaction.DialogService;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationService;
import dot.interaction.statuseffects.StatusEffectsService;

import dalrovel.Params;
import dalrovel.localization.LocalizableText;

public class ApplyCorruption implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("ApplyCorruption", this);
    }

    @Override
    public boolean execute(GameContextService service, Entity entity, Params params) {
        Entity player = service.player;
        StatsComponent stat = player.statsComponent;
        NotificationService notificationService = service.notificationService;
        StatusEffectsService statusEffectsService = service.statusEffectsService;
        DialogService dialogService = service.dialogService;

        // corruption only applies while one of the bosses is in the zone
        boolean bossExists = service.currentZone.entities.stream()
                .filter(x -> x.isCreature())
                .anyMatch(x -> "duudahl".equals(x.monsterComponent.monster.key)
                        || "gremlin_king".equals(x.monsterComponent.monster.key));
        // Removing both statuses when no boss is present means a later fight starts with neither
        // effect active.
        if (!bossExists) {
            statusEffectsService.removeByKey(player, "corruption");
            statusEffectsService.removeByKey(player, "corruption_blocked");
            return true;
        }





        double isImmune = stat.getTotal(DefinedStatModifiers.IsCorruptionAuraImmune);
        // Any positive total counts as immune; zero or a negative total falls through to applying
        // corruption.
        if (isImmune > 0) {
            notificationService.addMessage(GameContextService.L("The Aura of Corruption fails to take hold.", GameContextService.LocalizationScope.__scope__("gui")));
            // Existing corruption is removed before the marker check, so a player who gains
            // immunity mid-fight loses it too. The message above still shows on every call, even
            // when the marker is already there.
            statusEffectsService.removeByKey(player, "corruption");

            ActiveStatusEffect corruptionBlocked = statusEffectsService.getFirstByKey(player, "corruption_blocked");
            if (corruptionBlocked != null) {
                return true;
            }

            StatusEffectDefinition statusEffect = StatusEffectBank.instance.get("corruption_blocked");
            statusEffectsService.applyEffectsFromDefinition(player,
                    null,
                    statusEffect);
            return true;
        }





        ActiveStatusEffect corruption = statusEffectsService.getFirstByKey(player, "corruption");
        // This early return means the dialog only appears on the call that first applies
        // corruption.
        if (corruption != null) {
            return true;
        }





        StatusEffectDefinition statusEffect = StatusEffectBank.instance.get("corruption");

        statusEffectsService.applyEffectsFromDefinition(player,
                null,
                statusEffect);

        // A single-node conversation whose exit action closes it after the two lines.
        DialogConversation conversation = new DialogConversation();
        DialogOption
                .create("start")
                .addText(LocalizableText.T("Something about this place isn't right..."))
                .addText(LocalizableText.T("I'll die if I stay here."))
                .addExitAction()
                .applyTo(conversation);
        conversation.setStart("start");

        dialogService.initiateDialog(conversation, player);

        return true;
    }

    @Override
    public String getDescription(GameContextService service, Params params) {
        // Returns no description text.
        return null;
    }
}
