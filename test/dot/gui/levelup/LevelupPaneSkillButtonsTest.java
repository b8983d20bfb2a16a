/*
 * Wraps every skill that has a small icon in a SkillSet, giving the first to the list as unlocked
 * and the rest as discovered. It then puts one point on each button that started locked and
 * realigns the rows. The test compares the bottom of the lowest button, measured from the list's
 * top, with the height the list reports for scrolling.
 */
package dot.gui.levelup;

import dot.GameContextService;
import dot.data.skills.SkillSet;
import dot.data.skills.Skills;
import dot.gamestate.NewGame;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The level-up skill list after a point is put on every locked skill: all rows move into the top group and the gap
 * between the groups goes away.
 */
class LevelupPaneSkillButtonsTest {

    @Test
    void contentHeightEndsAtTheLastRowAfterLockedSkillsGetPoints() throws Exception {
        GameContextService service = NewGame.start();
        assertNotNull(service, "the new game reaches the dungeon");

        int[] heights = NewGame.onGameThread(() -> {
            List<SkillSet> skills = Skills.map.values().stream().filter(k -> k.smallIcon != null).map(SkillSet::new).toList();
            assertTrue(skills.size() >= 2, "the game has skills to list");
            // subList(0, 1) leaves exactly one unlocked skill, so every other row starts locked
            // and receives a point below.
            List<SkillSet> unlocked = skills.subList(0, 1);
            List<SkillSet> discovered = skills.subList(1, skills.size());

            LevelupPaneSkillButtons list = new LevelupPaneSkillButtons(service, 0, 0, 300, 2000, unlocked, discovered, null);
            for (SkillSelectionButton button : list.skillButtons) {
                if (button.startedLocked) {
                    button.assignedPoints = 1;
                }
            }
            list.realignButtons();

            // Taking the maximum of y plus height finds the lowest row whatever the button order.
            // For a list at y 0 whose last row sits at 940 with height 30, the expected content
            // height is 970.
            int bottom = list.skillButtons.stream().mapToInt(b -> b.shape.y + b.shape.height).max().orElseThrow();
            return new int[] {bottom - list.shape.y, list.getContentsHeight()};
        });

        assertEquals(heights[0], heights[1], "the scrollable height reaches exactly the last row");
    }
}
