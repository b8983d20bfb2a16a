/*
 * Builds event consumers bound to a WeaponMasteryPane, and each consumer rebuilds the pane through
 * refresh. Experience events are filtered, so only a batch that touches a weapon mastery skill
 * causes a rebuild, while discovery, unlock, skill point and ability events always do.
 */
package dot.gui.sidepanes.weaponmastery;

import dot.events.PlayerAbilityLearnedEvent;
import dot.events.SkillDiscoveredEvent;
import dot.events.SkillExperienceGainedEvent;
import dot.events.SkillPointsUpdatedEvent;
import dot.events.SkillUnlockedEvent;
import dot.items.IConsumes;

public class WeaponMasteryPaneInteraction
{
	public static IConsumes<SkillDiscoveredEvent> skillDiscovered(WeaponMasteryPane parent)
	{
		return new IConsumes<SkillDiscoveredEvent>()
		{
			public void consumeEvent(SkillDiscoveredEvent event)
			{
				parent.refresh();
			}
		};
	}

	public static IConsumes<SkillExperienceGainedEvent> experienceGained(WeaponMasteryPane parent)
	{
		return event ->
		{
			// A single event can carry gains for several skills; one weapon mastery entry is
			// enough to trigger a single refresh, and an empty batch triggers none.
			boolean isWeaponSkill = event.gainEvents.stream().anyMatch(x -> x.skill.isWeaponMastery);
			if (isWeaponSkill) parent.refresh();
		};
	}

	public static IConsumes<SkillPointsUpdatedEvent> skillPointsUpdated(WeaponMasteryPane parent)
	{
		return new IConsumes<SkillPointsUpdatedEvent>()
		{
			public void consumeEvent(SkillPointsUpdatedEvent event)
			{
				parent.refresh();
			}
		};
	}

	public static IConsumes<PlayerAbilityLearnedEvent> abilityLearned(WeaponMasteryPane parent)
	{
		return new IConsumes<PlayerAbilityLearnedEvent>()
		{
			public void consumeEvent(PlayerAbilityLearnedEvent event)
			{
				parent.refresh();
			}
		};
	}

	public static IConsumes<SkillUnlockedEvent> skillUnlocked(WeaponMasteryPane parent)
	{
		return new IConsumes<SkillUnlockedEvent>()
		{
			public void consumeEvent(SkillUnlockedEvent event)
			{
				parent.refresh();
			}
		};
	}
}
