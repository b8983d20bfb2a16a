/*
 * Factory methods, each returning an IConsumes handler for one skill-related event type. Every
 * handler ignores the event's contents and calls refresh on the given MagicPane, which rebuilds
 * all of its buttons. MagicPane.addEventHandlers wraps these handlers in EventReferences for
 * subscription.
 */
package dot.gui.sidepanes.magic;

import dot.events.PlayerAbilityLearnedEvent;
import dot.events.PlayerRecipeLearnedEvent;
import dot.events.SkillDiscoveredEvent;
import dot.events.SkillExperienceGainedEvent;
import dot.events.SkillPointsUpdatedEvent;
import dot.events.SkillUnlockedEvent;
import dot.items.IConsumes;

public class MagicPaneInteraction {
    public static IConsumes<SkillUnlockedEvent> skillUnlocked(MagicPane parent) {
        // The anonymous class keeps a reference to parent, so the pane stays reachable for as long
        // as this handler is subscribed.
        return new IConsumes<SkillUnlockedEvent>() {
            @Override
            public void consumeEvent(SkillUnlockedEvent event) {
                parent.refresh();
            }
        };
    }
    public static IConsumes<SkillPointsUpdatedEvent> skillPointsUpdated(MagicPane parent) {
        return new IConsumes<SkillPointsUpdatedEvent>() {
            @Override
            public void consumeEvent(SkillPointsUpdatedEvent event) {
                // A change in skill points triggers the same full rebuild as any other event.
                parent.refresh();
            }
        };
    }

    public static IConsumes<SkillDiscoveredEvent> skillDiscovered(MagicPane parent) {
        return new IConsumes<SkillDiscoveredEvent>() {
            @Override
            public void consumeEvent(SkillDiscoveredEvent event) {
                parent.refresh();
            }
        };
    }

    /**
     * Each experience gain rebuilds every skill button, so frequent gains mean frequent rebuilds.
     */
    public static IConsumes<SkillExperienceGainedEvent> experiencedGain(MagicPane parent) {
        return new IConsumes<SkillExperienceGainedEvent>() {
            @Override
            public void consumeEvent(SkillExperienceGainedEvent event) {
                parent.refresh();
            }
        };
    }

    public static IConsumes<PlayerAbilityLearnedEvent> abilityLearned(MagicPane parent) {
        return new IConsumes<PlayerAbilityLearnedEvent>() {
            @Override
            public void consumeEvent(PlayerAbilityLearnedEvent event) {
                // Learning an ability reruns refresh, which recounts both unlocked and discovered
                // magic skills.
                parent.refresh();
            }
        };
    }

    public static IConsumes<PlayerRecipeLearnedEvent> recipeLearned(MagicPane parent) {
        return new IConsumes<PlayerRecipeLearnedEvent>() {
            @Override
            public void consumeEvent(PlayerRecipeLearnedEvent event) {
                // Recipe events are handled exactly like the other five and refresh the whole
                // pane.
                parent.refresh();
            }
        };
    }
}
