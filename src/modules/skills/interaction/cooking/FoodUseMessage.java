/*
 * Posts a standard notification naming the item whenever the player consumes a food item; non-food
 * items such as potions produce no message. subscribe registers the instance for
 * PlayerConsumedItemEvent.
 */
package modules.skills.interaction.cooking;

import dot.GameContextService;
import dot.interaction.events.PlayerConsumedItemEvent;
import dot.interaction.notification.NotificationType;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class FoodUseMessage  implements IConsumes<PlayerConsumedItemEvent>, ISubscribes {
	private static final long serialVersionUID = -8284946308549094970L;
	private final GameContextService service;

	public FoodUseMessage(GameContextService service) {
		this.service = service;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(PlayerConsumedItemEvent.class, this);
	}

	@Override
	public void consumeEvent(PlayerConsumedItemEvent event) {
		var notificationService = service.notificationService;

		var item = event.item;
		if(!item.isFood())
			return;

		// The localized template takes the item's display name in lower case as its single
		// argument, so "Boiled Egg" yields "You eat some boiled egg." in English.
		notificationService.addMessage(
			//i18n: %1$s is the name of the item in lowercase, e.g. "boiled egg"
			GameContextService.L("You eat some %1$s.",
				GameContextService.LocalizationDescription.__description__("%1$s is the name of the item in lowercase, e.g. \"boiled egg\"."),
				new Object[] {item.nameText.toLowerCase()}),
			NotificationType.Standard);
	}
}
