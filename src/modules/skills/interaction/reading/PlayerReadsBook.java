/*
 * Handles the player's request to read a book. After the general item-use checks pass, an
 * identified book applies its status effects and immediate effects to the player. It then
 * announces the read with a BookReadEvent that carries the effect results, and ends the turn for
 * the book's use time. An unidentified book instead marks the reading skill as discovered and
 * shows a message, and no turn is spent.
 */
package modules.skills.interaction.reading;

import static dot.GameContextService.L;

import dot.GameContextService;
import dot.data.items.ItemData;
import dot.data.items.ItemInteractionService;
import dot.data.items.ItemStack;
import dot.data.skills.Skills;
import dot.engine.component.Entity;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.interaction.playerstate.EndTurnReason;
import dot.interaction.playerstate.PlayerStateService;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.items.IConsumes;
import dot.items.ItemStatService;
import dot.player.PlayerExperienceService;

import dalrovel.ISubscribes;
import dalrovel.Tuple;
import dalrovel.eventbus.EventBus;

import java.awt.Color;
import java.util.ArrayList;

import modules.skills.events.BookReadEvent;
import modules.skills.events.PlayerInputReadBookEvent;

public class PlayerReadsBook implements IConsumes<PlayerInputReadBookEvent>, ISubscribes {

	private static final long serialVersionUID = 4367755283779058984L;
	private GameContextService service;

	public PlayerReadsBook(GameContextService service) {
		super();
		this.service = service;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(PlayerInputReadBookEvent.class, this);
	}

	@Override
	public void consumeEvent(PlayerInputReadBookEvent event) {
		ItemInteractionService itemInteractionService = service.itemInteractionService;
		ItemStatService itemStatService = service.itemStatService;
		NotificationService notificationService = service.notificationService;
		Entity player = service.player;
		PlayerExperienceService playerExperienceService = service.playerExperienceService;
		PlayerStateService playerStateService = service.playerStateService;
		StatusEffectsService statusEffectsService = service.statusEffectsService;

		// If the shared use checks fail, the method returns before anything is applied and no turn
		// is spent.
		boolean playerCanUseItem = itemInteractionService.useItemChecks();
		if (!playerCanUseItem) {
			return;
		}

		ItemStack item = event.item.itemStack;

		if (!item.isIdentified) {
			// Reading an unidentified book still marks the reading skill as discovered, even
			// though the book itself stays unread.
			playerExperienceService.discoverSkill(Skills.Reading);

			notificationService.addMessage(
					L("You lack the required reading level to identify, much less read this book."),
					NotificationType.Standard);
			return;
		}

		ItemData itemType = item.itemData;

		statusEffectsService.applyItemEffects(player, item, new Color(0x886B55));

		ArrayList<Tuple<String, Boolean>> effectResults = itemInteractionService.applyImmediateEffects(itemType,
				player);

		// Listeners receive the item type and the per-effect results returned just above, so this
		// event must be fired after applyImmediateEffects.
		BookReadEvent bookReadEvent = new BookReadEvent(itemType, effectResults);
		EventBus.fire(bookReadEvent);

		int timeLength = itemStatService.finalItemUseTime(itemType);
		// A use time of zero or less leaves the turn running, so the player can act again straight
		// away.
		if (timeLength > 0) {
			playerStateService.endTurn(EndTurnReason.Standard, timeLength);
		}
	}

}
