/*
 * Gate for entering an inn room. If no innkeeper who could stop the player is within 30 of the
 * player, access is allowed. Otherwise the player needs a rented room and enough reputation, both
 * checked through SharedDialog predicates. Either failure posts an invalid-action notification,
 * shows "Prevented" overhead text and plays the invalid-input sound before returning false.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.engine.component.Entity;
import dot.engine.component.NpcComponent;
import dot.engine.component.StatsComponent;
import dot.interaction.notification.NotificationType;
import dot.interaction.triggers.conditions.Condition;
import dot.quests.data.NpcType;

import dalrovel.Params;

import java.util.function.Predicate;

import modules.dialog.dialogs.SharedDialog;

public class HasInnRoomAccess extends Condition {

    @Override
    public String getKey() {
        return "HasInnRoomAccess";
    }

    @Override
    public boolean test(GameContextService service, Entity defaultEntity, Params params) {

        // The predicate decides whether one nearby entity can block access; it requires an
        // innkeeper, a friendly dialog and no movement-disabling stat.
        Predicate<Entity> canPrevent = x -> {
            NpcComponent npcComponent = x.npcComponent;
            // Only an Innkeeper can prevent access.
            if (npcComponent != null
                    && npcComponent.source == NpcType.Innkeeper) {

                // Not friendly = not preventing.
                if(!service.townDialogService.isDialogFriendly(x))
                {
                    return false;
                }

                // Note: we do not prevent when Innkeeper is unable to move.
                StatsComponent statsComponent = x.statsComponent;
                // An entity without a stats component counts as able to move and can still prevent
                // access.
                if (statsComponent != null
                        && statsComponent.getTotal(DefinedStatModifiers.MovementDisabled) > 0) {
                    return false;
                }

                return true;
            }

            return false;
        };

        // The search is centred on the player rather than defaultEntity, and anyMatch stops at the
        // first innkeeper that can prevent access.
        boolean readyInnkeeperNearby = service.mapRegionService
                .getNearbyEntities(service.player.getMapPosition(), 30)
                .stream()
                .anyMatch(canPrevent);

        if (!readyInnkeeperNearby) {
            return true;
        }

        // Rent is checked before reputation, so a player lacking both sees only the no-room
        // message.
        if (!SharedDialog.hasRoomRented().test(service)) {
            service.notificationService.addMessage(GameContextService.L("The Innkeeper prevents you from accessing the room."), NotificationType.InvalidAction);
            service.overheadTextService.createOverheadText(GameContextService.L("Prevented"));
            service.soundService.playSound("invalid_input");
            return false;
        }
        if (SharedDialog.lacksRoomRentReputation().test(service)) {
            service.notificationService.addMessage(GameContextService.L("The Innkeeper stops you from accessing the room. He doesn't like you!"), NotificationType.InvalidAction);
            service.soundService.playSound("invalid_input");
            service.overheadTextService.createOverheadText(GameContextService.L("Prevented"));
            return false;
        }
        return true;
    }
}
