/*
 * Subscribes a one-shot listener to player loot events that reports the staff to the artifact
 * quest. Subscription is skipped when the quest context already records the staff as looted.
 * Otherwise the listener scans each loot event for an item keyed sagohai_staff, passes the first
 * match to ArtifactQuestActions.foundSagohaisStaff, and then removes itself.
 */
package modules.quests.fixed.artifacts.interaction;

import dot.GameContextService;
import dot.data.items.ItemStack;
import dot.gui.loot.PlayerLootItemEvent;
import dot.interaction.notification.NotificationService;
import dot.items.IConsumes;
import dot.quests.data.Quest;

import dalrovel.ISubscribes;
import dalrovel.StringUtils;
import dalrovel.eventbus.EventBus;

import java.io.Serializable;

import modules.quests.fixed.artifacts.ArtifactQuestActions;
import modules.quests.fixed.artifacts.ArtifactQuestContext;

/** Listens to the event and informs the quest when staff has been looted */
public class SagohaisStaffItemTracking implements ISubscribes, Serializable {
	private static final long serialVersionUID = 1L;

	@Override
	public void subscribe() {
		SagohaisStaffItemTracking parent = this;

		// don't subscribe if already looted
		ArtifactQuestContext context = ArtifactQuestActions.getQuestContext();
		if (context.didLootSagohaisStaff) return;
		Quest quest = context.quest;

		EventBus.subscribe(PlayerLootItemEvent.class, new IConsumes<PlayerLootItemEvent>() {
			@Override
			public void consumeEvent(PlayerLootItemEvent event) {
				GameContextService g = GameContextService.serviceLocator;
				NotificationService notificationService = g.notificationService;

				ItemStack questItem = event.lootedItems.stream()
					.filter(x->StringUtils.isEqual(x.itemData.key, "sagohai_staff"))
					.findFirst().orElse(null);
				if (questItem == null) return;

				// found! dang you're good
				ArtifactQuestActions.foundSagohaisStaff(questItem);

				// Inside the anonymous class, this is the listener itself and not the tracker, so
				// exactly this subscription is removed and later loot events are no longer
				// handled.
				EventBus.unsubscribe(PlayerLootItemEvent.class, this);
			}
		});
	}
}
