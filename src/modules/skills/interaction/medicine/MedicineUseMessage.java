/*
 * Posts a notification when the player consumes a medicine item, listening to
 * PlayerConsumedItemEvent once subscribe has run. The wording depends on whether the item went to
 * another creature and on which item it was. Herbal tea is given or drunk, healing lotion is
 * applied plainly, and other medicine is applied to a wound.
 */
package modules.skills.interaction.medicine;

import static dot.GameContextService.L;
import static dot.GameContextService.LocalizationDescription.__description__;
import static dot.interaction.notification.NotificationType.Standard;

import dot.GameContextService;
import dot.data.items.ItemData;
import dot.interaction.events.PlayerConsumedItemEvent;
import dot.interaction.notification.NotificationService;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class MedicineUseMessage implements IConsumes<PlayerConsumedItemEvent>, ISubscribes {

    private static final long serialVersionUID = 8031400630067010448L;

    private final GameContextService service;

    public MedicineUseMessage(GameContextService service) {
        this.service = service;
    }

    @Override
    public void subscribe() {
        EventBus.subscribe(PlayerConsumedItemEvent.class, this);
    }

    @Override
    public void consumeEvent(PlayerConsumedItemEvent event) {
        NotificationService notificationService = service.notificationService;

        ItemData item = event.item;

        if (!item.isType("medicine"))
            return;

        // A null target or the player themself counts as self-use; any other target gets a message
        // naming it whether or not the effects succeeded.
        if (event.target != null && !event.target.isPlayer()) {

            if (item.is("herbal_tea")) {
                notificationService.addMessage(L("You give the %1$s to %2$s.", __description__("%1$s is the name of the item in lowercase, e.g. \"herbal tea\".\n\n%2$s is the name of the creature, e.g. \"Friendly Hawk\".\n"), item.nameText.toLowerCase(), event.target.getNameText()), Standard);
                return;
            }

            notificationService.addMessage(L("You apply the %1$s to %2$s.", __description__("%1$s is the name of the item in lowercase, e.g. \"herbal tea\".\n\n%2$s is the name of the creature, e.g. \"Friendly Hawk\".\n"), item.nameText.toLowerCase(), event.target.getNameText()), Standard);
            return;
        }

        // Self-use with no successful effect posts nothing at all.
        boolean anySuccess = event.effectResults.stream().anyMatch(x -> x.y);

        if (!anySuccess)
            return;

        if (item.is("herbal_tea")) {
            notificationService.addMessage(L("You drink the %1$s.", __description__("%1$s is the name of the item in lowercase, e.g. \"herbal tea\".\n"), item.nameText.toLowerCase()), Standard);
            return;
        }

        // Compares the key directly, while the herbal tea check uses item.is.
        if (item.key.equals("healing_lotion")) {
            notificationService.addMessage(L("You apply the %1$s.", __description__("%1$s is the name of the item in lowercase, e.g. \"healing lotion\".\n"), item.nameText.toLowerCase()), Standard);
            return;
        }

        // Fallback for every other medicine, such as bandages.
        notificationService.addMessage(L("You apply the %1$s to your wound.", __description__("%1$s is the name of the item in lowercase, e.g. \"bandage\"."), item.nameText.toLowerCase()), Standard);
    }

}
