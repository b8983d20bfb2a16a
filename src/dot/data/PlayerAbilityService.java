/*
 * Adds abilities to and removes them from the player's unlocked list in the shared game context,
 * firing a learned or unlearned event on the EventBus. Each string overload looks its key up in
 * AbilityBank and passes the result on. The AbilityData overloads log a warning and stop when
 * given null. Learning also posts a notification, may put an active ability on the hotbar and runs
 * its unlock effects on the player.
 */
package dot.data;

import dot.GameContextService;
import dot.Logger;
import dot.data.abilities.AbilityBank;
import dot.data.abilities.AbilityData;
import dot.data.abilities.PlayerAbilities;
import dot.engine.component.Entity;
import dot.events.PlayerAbilityLearnedEvent;
import dot.events.PlayerAbilityUnlearnedEvent;
import dot.interaction.abilities.HotbarService;
import dot.interaction.immediateeffects.ImmediateEffectService;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;

import dalrovel.eventbus.EventBus;

import java.util.ArrayList;

public class PlayerAbilityService
{
	private final GameContextService service;

	public PlayerAbilityService(GameContextService service)
	{
		this.service = service;
	}

	public void unlearnAbility(AbilityData ability)
	{
		PlayerAbilities playerAbilities = service.playerAbilities;

		if (ability == null)
		{
			Logger.warning("Warning: attempt to unlearn non-existing ability");
			return;
		}

		ArrayList<AbilityData> abilities = playerAbilities.unlockedAbilities;

		// Removing an ability that is not in the list changes nothing, but the unlearned event
		// below still fires.
		abilities.remove(ability);

		EventBus.fire(new PlayerAbilityUnlearnedEvent(ability));

	}

	public void unlearnAbility(String abilityKey)
	{
		AbilityData ability = AbilityBank.instance.getSafe(abilityKey);

		unlearnAbility(ability);
	}

	public void learnAbility(AbilityData ability)
	{
		HotbarService abilityBarService = service.hotbarService;
		ImmediateEffectService immediateEffectService = service.immediateEffectService;
		NotificationService notificationService = service.notificationService;
		Entity player = service.player;
		PlayerAbilities playerAbilities = service.playerAbilities;

		if (ability == null)
		{
			Logger.warning("Warning: attempt to learn non-existing ability");
			return;
		}

		// The add happens only when the ability is absent, so the list holds no duplicates. The
		// ability also leaves the discovered list. The notification, event, hotbar step and unlock
		// effects below still run for an ability that was already learned.
		if (!playerAbilities.unlockedAbilities.contains(ability))
		{
			playerAbilities.unlockedAbilities.add(ability);
			playerAbilities.discoveredAbilities.remove(ability);
		}

		String text = GameContextService.L("You learn the %1$s ability.", ability.nameText);

		notificationService.addMessage(text, NotificationType.Standard);

		EventBus.fire(new PlayerAbilityLearnedEvent(ability));

		// The hotbar gets only abilities that are not passive, have unlock info and replace
		// nothing.
		if (!ability.type.isPassive)
		{
			if (ability.unlockInfo != null)
			{
				if (ability.unlockInfo.replaces == null)
				{
					abilityBarService.addToHotbar(ability);
				}
			}
		}

		if (ability.unlockInfo != null)
		{
			if (ability.unlockInfo.unlockEffects != null)
			{
				// The unlock effects run with the player entity as their target.
				immediateEffectService.executeConditionals(ability.unlockInfo.unlockEffects, player);
			}
		}
	}

	public void learnAbility(String abilityKey)
	{
		AbilityData ability = AbilityBank.instance.getSafe(abilityKey);

		learnAbility(ability);
	}

}
