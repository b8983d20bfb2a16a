package dot.gui.crafting.reading;

import dot.events.PlayerAbilityDiscoveredEvent;
import dot.events.PlayerAbilityLearnedEvent;
import dot.events.PlayerRecipeLearnedEvent;
import dot.items.IConsumes;

/**
 * Builds the event consumers that ReadingPane subscribes while open. Each ignores the event's
 * contents and just refreshes whichever tab is open, so both tabs stay current when abilities or
 * recipes change.
 */
public class ReadingPaneInteraction {
    
    /**
     * Refreshes the open tab if an ability has been learned.
     */
    public static IConsumes<PlayerAbilityLearnedEvent> playerAbilityLearnedEvent(ReadingPane parent) {
        return new IConsumes<PlayerAbilityLearnedEvent>() {
            @Override
            public void consumeEvent(PlayerAbilityLearnedEvent event) {
                parent.refreshOpenTab();
            }
        };
    }
    
    /**
     * Refreshes the open tab if an ability has been discovered.
     */
    public static IConsumes<PlayerAbilityDiscoveredEvent> playerAbilityDiscoveredEvent(ReadingPane parent) {
        return new IConsumes<PlayerAbilityDiscoveredEvent>() {
            @Override
            public void consumeEvent(PlayerAbilityDiscoveredEvent event) {
                parent.refreshOpenTab();
            }
        };
    }
    
    /**
     * Refreshes the open tab if a recipe has been learned.
     */
    public static IConsumes<PlayerRecipeLearnedEvent> playerRecipeLearned(ReadingPane parent) {
        return new IConsumes<PlayerRecipeLearnedEvent>() {
            @Override
            public void consumeEvent(PlayerRecipeLearnedEvent event) {
                parent.refreshOpenTab();
            }
        };
    }
}
