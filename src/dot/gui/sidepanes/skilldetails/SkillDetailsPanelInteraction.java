/*
 * Builds the handlers that the skill details pane subscribes to; each one queues the pane for
 * redraw under the key "SkillDetail". The recipe, level-up, ability-learned and ability-discovered
 * handlers queue on any such event. The experience handler queues only when a gain in the event
 * belongs to the skill the pane shows.
 */
package dot.gui.sidepanes.skilldetails;

import dot.events.PlayerAbilityDiscoveredEvent;
import dot.events.PlayerAbilityLearnedEvent;
import dot.events.PlayerLevelUpEvent;
import dot.events.PlayerRecipeLearnedEvent;
import dot.events.SkillExperienceGainedEvent;
import dot.items.IConsumes;
import dot.render.RedrawQueue;

public class SkillDetailsPanelInteraction {
	public static IConsumes<PlayerRecipeLearnedEvent> playerRecipeLearned(final SkillDetailsPane parent) {
		return new IConsumes<PlayerRecipeLearnedEvent>() {
			@Override
			public void consumeEvent(PlayerRecipeLearnedEvent event) {
				RedrawQueue.add("SkillDetail", parent);
			}
		};
	}

	public static IConsumes<PlayerLevelUpEvent> playerLeveledUp(final SkillDetailsPane parent) {
		return new IConsumes<PlayerLevelUpEvent>() {
			@Override
			public void consumeEvent(PlayerLevelUpEvent event) {
				RedrawQueue.add("SkillDetail", parent);
			}
		};
	}

	public static IConsumes<PlayerAbilityLearnedEvent> playerAbilityLearnedEvent(final SkillDetailsPane parent) {
		return new IConsumes<PlayerAbilityLearnedEvent>() {
			@Override
			public void consumeEvent(PlayerAbilityLearnedEvent event) {
				RedrawQueue.add("SkillDetail", parent);
			}
		};
	}

	public static IConsumes<PlayerAbilityDiscoveredEvent> playerAbilityDiscoveredEvent(
			final SkillDetailsPane parent) {
		return new IConsumes<PlayerAbilityDiscoveredEvent>() {
			@Override
			public void consumeEvent(PlayerAbilityDiscoveredEvent event) {
				RedrawQueue.add("SkillDetail", parent);
			}
		};
	}

	public static IConsumes<SkillExperienceGainedEvent> experienceGainedEvent(SkillDetailsPane parent) {
		return event -> {
			// Compares by reference, so a match needs the pane to hold the same SkillData instance
			// as the gain; with no skill set, only a gain whose skill is null would match.
			boolean skillMatchesActivePanel = event.gainEvents.stream().anyMatch(x -> x.skill == parent.skill);

			if (skillMatchesActivePanel) {
				RedrawQueue.add("SkillDetail", parent);
			}
		};
	}
}
