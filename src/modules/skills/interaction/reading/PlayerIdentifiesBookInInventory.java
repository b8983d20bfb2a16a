/*
 * Reacts to level-ups of the reading skill by checking the inventory for books that can now be
 * identified, and tells the player when any were. subscribe() must run before any level-up event
 * can reach consumeEvent.
 */
package modules.skills.interaction.reading;

import static dot.GameContextService.L;

import dot.GameContextService;
import dot.data.items.ItemInteractionService;
import dot.data.skills.SkillData;
import dot.events.PlayerLevelUpEvent;
import dot.interaction.notification.NotificationType;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class PlayerIdentifiesBookInInventory implements IConsumes<PlayerLevelUpEvent>, ISubscribes {

	private static final long serialVersionUID = -833323319245989951L;
	private GameContextService service;

	public PlayerIdentifiesBookInInventory(GameContextService service) {
		super();
		this.service = service;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(PlayerLevelUpEvent.class, this);
	}

	@Override
	public void consumeEvent(PlayerLevelUpEvent event) {
		// only care if reading changed
		SkillData skill = event.skill;
		// Level-up events for every other skill return here, so the inventory check only runs when
		// reading is the skill that levelled.
		if (!skill.is("reading")) {
			return;
		}

		ItemInteractionService itemInteractionService = service.itemInteractionService;

		boolean didIdentify = itemInteractionService.checkIdentifyInventoryItems();

		// Only a true result from the check produces a message; a false one leaves the level-up
		// silent.
		if (didIdentify) {
			service.notificationService.addMessage(L("You identify one or more books in your inventory"),
					NotificationType.Standard);
		}
	}

}
