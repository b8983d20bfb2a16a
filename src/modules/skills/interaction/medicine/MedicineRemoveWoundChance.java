/*
 * At the start of each player turn, rolls the player's RemoveWoundChance stat. On success it
 * removes one randomly chosen wound status effect from the player and posts a message naming it.
 * The class is its own PlayerTurnStartEvent listener, registered by subscribe.
 */
package modules.skills.interaction.medicine;

import static dot.GameContextService.L;
import static dot.GameContextService.LocalizationDescription.__description__;
import static dalrovel.Utils.randomItem;
import static dalrovel.Utils.roll;

import dot.GameContextService;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.engine.component.Entity;
import dot.events.PlayerTurnStartEvent;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

import java.util.ArrayList;

public class MedicineRemoveWoundChance implements IConsumes<PlayerTurnStartEvent>, ISubscribes {

    private final static long serialVersionUID = 4828899848753794651L;

    private final GameContextService service;

    public MedicineRemoveWoundChance(GameContextService service) {
        this.service = service;
    }

    @Override
    public void subscribe() {
        EventBus.subscribe(PlayerTurnStartEvent.class, this);
    }

    @Override
    public void consumeEvent(PlayerTurnStartEvent event) {
        Entity player = service.player;
        NotificationService notificationService = service.notificationService;
        StatusEffectsService statusEffectsService = service.statusEffectsService;

        double removeWoundChance = player.statsComponent.getTotal("RemoveWoundChance");

        // A zero or negative chance returns before rolling, so no random roll is consumed.
        if (removeWoundChance <= 0)
            return;

        if (!roll(removeWoundChance))
            return;

        // The roll happens before wounds are gathered, so a successful roll with no wounds is
        // simply wasted.
        ArrayList<ActiveStatusEffect> wounds = statusEffectsService.getByType(player, "wound");

        if (wounds.isEmpty())
            return;

        // Only one wound is removed per turn, even when several are present.
        ActiveStatusEffect toRemove = randomItem(wounds);

        statusEffectsService.remove(player, toRemove);

        // The wound's localized name is lowercased to fit mid-sentence, and the message credits
        // herbal tea whatever raised the stat.
        String text = L("Herbal tea heals your %1$s wound.", __description__("%1$s is the name of the wound status effect, e.g. \"poison\"."), L(toRemove.nameText).toLowerCase());

        notificationService.addMessage(text, NotificationType.Standard);
    }

}
