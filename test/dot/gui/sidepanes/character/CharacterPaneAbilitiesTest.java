/*
 * Replaces the player's passive abilities with at most thirteen passives from the ability bank and
 * builds the character pane's abilities section 327 pixels wide. It then compares the lowest
 * bottom edge among its PassEffectIcon children with the content height the section reports for
 * scrolling.
 */
package dot.gui.sidepanes.character;

import dalrovel.Utils;
import dot.GameContextService;
import dot.data.abilities.AbilityBank;
import dot.gamestate.NewGame;
import dot.gui.charactercreation.selecttraits.PassEffectIcon;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The character pane's passive effects of a player with thirteen passives: the scroll height ends below the last row
 * of icons, with no empty row to scroll to.
 */
class CharacterPaneAbilitiesTest {

    @Test
    void thirteenPassivesScrollOnlyOverTheirRows() throws Exception {
        GameContextService service = NewGame.start();
        assertNotNull(service, "the new game reaches the dungeon");

        int[] heights = NewGame.onGameThread(() -> {
            // Existing passives are removed first, so the section shows only the passives added
            // next.
            service.playerAbilities.unlockedAbilities.removeIf(x -> x.type.isPassive);
            AbilityBank.instance.abilities.values().stream().filter(x -> x.type.isPassive).limit(13)
                    .forEach(service.playerAbilities.unlockedAbilities::add);
            CharacterPaneAbilities abilities = new CharacterPaneAbilities(service, 0, 0, 327, 100);
            int iconsBottom = abilities.childItems.stream().filter(x -> x instanceof PassEffectIcon)
                    .mapToInt(x -> ((PassEffectIcon) x).shape.y + ((PassEffectIcon) x).shape.height).max().orElseThrow();
            return new int[] {iconsBottom, abilities.getContentsHeight()};
        });

        assertTrue(heights[1] >= heights[0], "the last row of icons can be scrolled to");
        // The gap must stay below one icon row, taken as 34 unscaled pixels. If the last icons end
        // at 200, the height may run from 200 up to, but not including, 200 plus the scaled row.
        assertTrue(heights[1] - heights[0] < Utils.uiScale(34), "no empty row of icons lies below the last one");
    }
}
