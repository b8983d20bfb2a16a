/*
 * Factories that turn six skill, ability and recipe events into listeners for a skills pane. Each
 * listener ignores the event's contents and calls the pane's refresh, which rebuilds every button.
 * Any such event therefore redraws the whole list. Each listener holds the pane it was created
 * for.
 */
package dot.gui.sidepanes.skills;

import dot.events.PlayerAbilityLearnedEvent;
import dot.events.PlayerRecipeLearnedEvent;
import dot.events.SkillDiscoveredEvent;
import dot.events.SkillExperienceGainedEvent;
import dot.events.SkillPointsUpdatedEvent;
import dot.events.SkillUnlockedEvent;
import dot.items.IConsumes;

public class SkillsPaneInteraction {

    /**
     * Every factory below follows this shape and differs only in the event type it consumes.
     */
    public static IConsumes<SkillUnlockedEvent> skillUnlocked(SkillsPane parent) {
        return new IConsumes<SkillUnlockedEvent>() {
            @Override
            public void consumeEvent(SkillUnlockedEvent event) {
                parent.refresh();
            }
        };
    }

    public static IConsumes<SkillDiscoveredEvent> skillDiscovered(SkillsPane parent) {
        return new IConsumes<SkillDiscoveredEvent>() {
            @Override
            public void consumeEvent(SkillDiscoveredEvent event) {
                parent.refresh();
            }
        };
    }

    public static IConsumes<SkillPointsUpdatedEvent> skillPointsUpdated(SkillsPane parent) {
        return new IConsumes<SkillPointsUpdatedEvent>() {
            @Override
            public void consumeEvent(SkillPointsUpdatedEvent event) {
                parent.refresh();
            }
        };
    }

    /**
     * Experience gains also rebuild the pane, because the XP bar and level are baked into each new
     * button's image when it is created.
     */
    public static IConsumes<SkillExperienceGainedEvent> experiencedGain(SkillsPane parent) {
        return new IConsumes<SkillExperienceGainedEvent>() {
            @Override
            public void consumeEvent(SkillExperienceGainedEvent event) {
                parent.refresh();
            }
        };
    }

    public static IConsumes<PlayerAbilityLearnedEvent> abilityLearned(SkillsPane parent) {
        return new IConsumes<PlayerAbilityLearnedEvent>() {
            @Override
            public void consumeEvent(PlayerAbilityLearnedEvent event) {
                parent.refresh();
            }
        };
    }

    public static IConsumes<PlayerRecipeLearnedEvent> recipeLearned(SkillsPane parent) {
        return new IConsumes<PlayerRecipeLearnedEvent>() {
            @Override
            public void consumeEvent(PlayerRecipeLearnedEvent event) {
                parent.refresh();
            }
        };
    }
}
