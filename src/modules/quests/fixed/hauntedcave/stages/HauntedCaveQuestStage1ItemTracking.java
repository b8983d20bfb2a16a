/*
 * Watches loot events while stage 1 is the quest's current stage. When a looted item's
 * nameOverride matches the quest loot item, it sets the offer's didLootItem flag, posts a quest
 * notification and adds a report-back line to the stage description. The listener removes itself
 * after the first match, or on the first event after the quest has left stage 1.
 */
package modules.quests.fixed.hauntedcave.stages;

import dot.GameContextService;
import dot.gui.loot.PlayerLootItemEvent;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.items.IConsumes;
import dot.quests.data.Quest;

import dalrovel.ISubscribes;
import dalrovel.StringUtils;
import dalrovel.eventbus.EventBus;
import dalrovel.localization.LocalizableText;

import java.io.Serializable;

import modules.quests.fixed.hauntedcave.HauntedCaveQuestOffer;

public class HauntedCaveQuestStage1ItemTracking implements ISubscribes, Serializable {
	private static final long serialVersionUID = 6451931312171583240L;

	private final HauntedCaveStage1 stage1;
	private final HauntedCaveQuestOffer questOffer;
	private final Quest quest;
	
	public HauntedCaveQuestStage1ItemTracking(HauntedCaveQuestOffer questOffer, Quest quest, HauntedCaveStage1 stage) {
		this.stage1 = stage;
		this.questOffer = questOffer;
		this.quest = quest;
	}

	@Override
	public void subscribe() {
		// Once the item was looted, no listener is registered, so the notification and description
		// change are not repeated.
		if (this.questOffer.didLootItem)
			return;

		// Inside the anonymous listener "this" is the listener itself, which unsubscribe needs, so
		// the tracker is captured separately.
		HauntedCaveQuestStage1ItemTracking parent = this;
		EventBus.subscribe(PlayerLootItemEvent.class, new IConsumes<PlayerLootItemEvent>() {
			@Override
			public void consumeEvent(PlayerLootItemEvent event) {
				// A listener left over from a finished stage is only removed here, when the next
				// loot event arrives.
				if (parent.quest.currentStage != parent.stage1) {
					EventBus.unsubscribe(PlayerLootItemEvent.class, this);
					return;
				}

				boolean isQuestItem = event.lootedItems.stream()
										.filter(x -> x.nameOverride != null)
										.anyMatch(x -> StringUtils.isEqual(x.nameOverride, parent.questOffer.lootItem.nameOverride));
				if (!isQuestItem)
					return;

				parent.track();
				// Removed after the first match so track runs at most once per subscription.
				EventBus.unsubscribe(PlayerLootItemEvent.class, this);
			}
		});
	}
	
	// @formatter:off
	public void track() {
		GameContextService serviceLocator = GameContextService.serviceLocator;
		NotificationService notificationService = serviceLocator.notificationService;

		// HauntedCaveStage1 reads this flag to switch its target location from the dungeon to the
		// town.
		this.questOffer.didLootItem = true;
		
		notificationService.addMessage(
			GameContextService.L("I've found %1$s's item in the Haunted Cave.", 
					GameContextService.LocalizationDescription.__description__("%1$s is the name of the quest giver NPC."), 
					new Object[] { this.questOffer.npcNameText }),
			NotificationType.Quest
		);
		
		LocalizableText extraText = LocalizableText.T("I've found the item and should report back to %1$s.", 
				GameContextService.LocalizationDescription.__description__("%1$s is the name of the quest giver NPC."), 
				this.questOffer.npcNameText);
		// Rebuilt from the basic description rather than the current one, so another call replaces
		// the report-back text instead of adding it twice. Form: basic text + "[p]" + the extra
		// line's root text.
		this.stage1.description = this.stage1.basicDescription + "[p]" + extraText.rootText();
		this.stage1.descriptionText = LocalizableText.Tc(this.stage1.basicDescriptionText, "[p]", extraText);
	}
	// @formatter:on
}
