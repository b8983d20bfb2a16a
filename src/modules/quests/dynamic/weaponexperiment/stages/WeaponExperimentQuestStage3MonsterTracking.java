/*
 * Counts kills toward stage 3 of the weapon experiment and keeps the stage's description in step.
 * subscribe registers an anonymous event-bus consumer for EntityDiedEvent that forwards each death
 * to track while the quest is still on this stage, and unsubscribes once it is not. track first
 * decides whether the player caused the death with the quest weapon, either by a direct kill or
 * through a status effect the weapon applied. It then matches the dead monster against the
 * required enemy key, raises the stage's counter, posts notifications and rewrites the
 * description.
 */
package modules.quests.dynamic.weaponexperiment.stages;

import dot.GameContextService;
import dot.data.items.ItemData;
import dot.data.monsters.Monster;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.engine.component.CreatureComponent;
import dot.engine.component.Entity;
import dot.engine.component.StatusEffectComponent;
import dot.events.EntityDiedEvent;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.items.IConsumes;
import dot.quests.data.Quest;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;
import dalrovel.localization.LocalizablePluralize;
import dalrovel.localization.LocalizableText;

import java.io.Serializable;

import modules.quests.dynamic.weaponexperiment.WeaponExperimentQuestOffer;

public class WeaponExperimentQuestStage3MonsterTracking implements ISubscribes, Serializable {

	private static final long serialVersionUID = 7377713828593327285L;
	private final WeaponExperimentQuestStage3 stage3;
	private final WeaponExperimentQuestOffer questOffer;
	private final Quest quest;

	public WeaponExperimentQuestStage3MonsterTracking(WeaponExperimentQuestOffer questOffer, Quest quest, WeaponExperimentQuestStage3 stage) {
		this.stage3 = stage;
		this.questOffer = questOffer;
		this.quest = quest;
	}

	@Override
	public void subscribe() {
		// Saved so the anonymous consumer can reach the tracker's fields; inside the consumer,
		// this refers to the consumer itself, which is what unsubscribe needs.
		WeaponExperimentQuestStage3MonsterTracking parent = this;

		EventBus.subscribe(EntityDiedEvent.class, new IConsumes<EntityDiedEvent>() {
			
			@Override
			public void consumeEvent(EntityDiedEvent event) {
				// Compared by reference. Once the quest's current stage is no longer this stage
				// object, the listener removes itself on the next death instead of counting it.
				if (parent.quest.currentStage != stage3) {
					EventBus.unsubscribe(EntityDiedEvent.class, this);
					return;
				}

				parent.track(event);
			}
		});
	}

	/**
	 * Called only for deaths with no killer entity. Returns true if any active effect on the dead
	 * entity was applied by the player and carries the quest weapon's key; effects from other
	 * entities or other weapons are skipped.
	 */
	private boolean wasKilledByOurDamageOverTime(GameContextService service, Entity entity) {

		Entity player = service.player;
		if (player == null) { return false; }

		StatusEffectComponent statusEffectComponent = entity.statusEffectComponent;
		if (statusEffectComponent == null) { return false; }

		// Looks for an active status effect that was applied with the quest weapon.
		for (ActiveStatusEffect statusEffect : statusEffectComponent.activeStatusEffects.getList()) {

			if (statusEffect.appliedByEntityId != player.Id) {
				continue;
			}

			if (!questOffer.weaponKey.equals(statusEffect.appliedByWeaponKey)) {
				continue;
			}

			return true;
		}

		return false;
	}

	public void track(EntityDiedEvent event) {

		GameContextService service = GameContextService.serviceLocator;
		NotificationService notificationService = service.notificationService;

		Entity killedBy = event.killedBy;
		// A death with a killer never goes through the status-effect check. A death without a
		// killer counts only if that check passes.
		boolean killedByOurDamageOverTime = (killedBy == null) && wasKilledByOurDamageOverTime(service, event.entity);

		if (!killedByOurDamageOverTime) {
			if (killedBy == null) { return; }

			if (!killedBy.isPlayer()) { return; }

			ItemData weapon = killedBy.getWeapon();

			if (weapon == null) { return; }

			// Direct kills count only when the player's current weapon has exactly the offer's
			// weapon key.
			if (!weapon.key.equals(questOffer.weaponKey)) { return; }
		}

		CreatureComponent creatureComponent = event.entity.monsterComponent;
		if (creatureComponent == null) { return; }

		Monster monster = creatureComponent.monster;
		if (monster == null) { return; }
		// Once the quota is met, further deaths return here. This keeps the counter from exceeding
		// the amount and stops the finish notice below from repeating.
		if (stage3.killedEnemies >= questOffer.killEnemy.amount) { return; }

		String enemyKey = questOffer.killEnemy.key;
		LocalizableText keyText = LocalizableText.T(enemyKey);
		// Name, alignment and key are compared as lowercase substrings, while the tag check uses
		// the key unchanged. Example: key "spider" matches a monster named "Giant Spider" because
		// "giant spider" contains "spider".
		String requiredEnemy = enemyKey.toLowerCase();
		String monsterName = (monster.name).toLowerCase();
		String monsterFaction = (monster.alignment).toLowerCase();
		String monsterKey = (monster.key).toLowerCase();

		if (monsterName.contains(requiredEnemy) ||
			monsterFaction.contains(requiredEnemy) ||
			monsterKey.contains(requiredEnemy) ||
			creatureComponent.hasTag(enemyKey)) {
			
			// Example: with 4 required, the third qualifying kill sets the counter to 3, and the
			// notice uses the enemy text pluralized for 3.
			stage3.killedEnemies++;

			LocalizablePluralize enemyText = LocalizableText.T(enemyKey).pluralize(stage3.killedEnemies);

			String message = GameContextService.L("Killed %1$s.", GameContextService.LocalizationDescription.__description__("%1$s is the number and type of killed enemies, e.g. \"2 spiders\".\n" +
                    "E.g. \"Killed 2 spiders.\".\n"), enemyText);
			notificationService.addMessage(message, NotificationType.Quest);

            LocalizableText killedText = LocalizableText.T("So far I've killed %1$s.",
					GameContextService.LocalizationDescription.__description__("%1$s is the number and type of killed enemies, e.g. \"2 spiders\".\n" +
                            "E.g. \"So far I've killed 2 spiders.\".\n"), enemyText);
			// The plain and localizable descriptions are both rebuilt from the base text each
			// time, so only the latest progress line is shown.
			stage3.description = stage3.basicDescription + "[p]" + killedText.rootText();
			stage3.descriptionText = LocalizableText.Tc(stage3.basicDescriptionText, "[p]", killedText);
		}

		// Runs straight after the kill that reaches the amount and overwrites the progress line
		// just written with the finished line.
		if (stage3.killedEnemies >= questOffer.killEnemy.amount) {

			String message = GameContextService.L("Finished killing %1$ss for the weapon experiment. I should report back.",
					GameContextService.LocalizationDescription.__description__("%1$s is the name of the kind of monsters that need killing for the quest, e.g.\n" +
                            "\"spider\".\n"), keyText);
			notificationService.addMessage(message, NotificationType.Quest);
            LocalizableText finishedText = LocalizableText.T(
                    "I've finished killing %1$ss and should report back with my results.",
					GameContextService.LocalizationDescription.__description__("%1$s is the name of the kind of monsters that need killing for the quest, e.g.\n" +
                            "\"spider\".\n"), keyText);
			stage3.description = stage3.basicDescription + "[p]" + finishedText.rootText();
			stage3.descriptionText = LocalizableText.Tc(stage3.basicDescriptionText, "[p]", finishedText);
		}
	}
}
