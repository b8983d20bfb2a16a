/*
 * Builds event handlers that ignore the event they receive and call refreshAbilities on the given
 * pane, for learned recipes and for learned abilities alike.
 */
package dot.gui.sidepanes.character;

import dot.events.PlayerAbilityLearnedEvent;
import dot.events.PlayerRecipeLearnedEvent;
import dot.items.IConsumes;

public class CharacterPaneInteraction {
    public static IConsumes<PlayerRecipeLearnedEvent> recipeLearned(CharacterPane parent) {
        return x -> parent.refreshAbilities();
    }

    public static IConsumes<PlayerAbilityLearnedEvent> abilityLearned(CharacterPane parent) {
        return x -> parent.refreshAbilities();
    }
}
