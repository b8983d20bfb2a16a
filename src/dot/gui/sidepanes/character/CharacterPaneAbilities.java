/*
 * Lays out one icon per unlocked passive ability, in rows of seven, inside a scroll pane.
 * Abilities with no skill come first; the rest are ordered by skill name in reverse alphabetical
 * order. refresh swaps out only the icons it added, then calls recalculateScroll, which relies on
 * getContentsHeight using the same seven-per-row rule. Drawing walks a copy of the child list and
 * draws each item at the scroll origin.
 */
package dot.gui.sidepanes.character;

import dot.GameContextService;
import dot.data.abilities.AbilityData;
import dot.gui.charactercreation.selecttraits.PassEffectIcon;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScrollPane;
import dalrovel.gui.UxElement;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class CharacterPaneAbilities extends ScrollPane {
    private final ArrayList<PassEffectIcon> abilityItems;
    private final GameContextService service;

    public CharacterPaneAbilities(GameContextService service, int x, int y, int width, int height) {
        super(x, y, width, height, null);
        showScrollBarAlways = false;
        drawBorder = false;
        this.service = service;

        abilityItems = new ArrayList<>();

        refresh();
    }

    @Override
    protected int getContentsHeight() {
        // abilityItems is still null if this runs during the ScrollPane constructor, before the
        // field is assigned; a height of 1 is returned in that case.
        if(abilityItems == null) {
            return 1;
        }

        // Rows of seven icons. With 13 icons at scale 1: 2 rows × (34 + 4) + 4 = 80.
        double rows = Math.ceil(abilityItems.size() / 7.0);
        int padding = Utils.uiScale(4);
        return (int)(rows * (Utils.uiScale(34) + padding) + padding);
    }

    @Override
    protected void _drawPaneContents(Graphics2D g, int xStart, int yStart) {
        GraphicsUtility.setRenderingTips(g);

        // Iterating a copy keeps the loop intact if childItems is changed while drawing.
        ArrayList<UxElement> clonedList = new ArrayList<>(childItems);
        for (UxElement item : clonedList) {
            item.overrideDraw(g, xStart, yStart);
        }
    }

    @Override
    protected void _scrolled(int scrollAmount) {
        //nothing
    }

    public void refresh() {
        // Only this class's icons are removed, so any other children of the scroll pane stay.
        for (PassEffectIcon item : abilityItems) {
            childItems.remove(item);
        }
        abilityItems.clear();

        int yAt = shape.y + Utils.uiScale(6);
        int xAt = shape.x + Utils.uiScale(26);

        // The comparator puts null skills first, then reverses the name order; for example, a
        // skill named "Cooking" sorts ahead of "Archery".
        List<AbilityData> abilities = service.playerAbilities.unlockedAbilities.stream()
                .filter(x -> x.type.isPassive)
                .sorted((x, y) ->
                {
                    if(x.skill == null) {
                        if(y.skill == null) {
                            return 0;
                        }
                        return -1;
                    }
                    if(y.skill == null) {
                        return 1;
                    }

                    return y.skill.name.compareTo(x.skill.name);
                }).collect(Collectors.toList());

        // After the seventh icon in a row, placedInRow reaches 7, which is greater than 6. The
        // count then resets, x returns to the left inset and y moves down by one icon height plus
        // 5, matching the seven-per-row rule in getContentsHeight.
        int placedInRow = 0;
        for (AbilityData ability : abilities) {
            // Icons are placed in absolute coordinates, starting 26 units right and 6 units down
            // from the pane's corner.
            PassEffectIcon listItem = new PassEffectIcon(service, ability, shape, xAt, yAt, false);
            xAt += listItem.shape.width + Utils.uiScale(5);
            placedInRow++;
            if(placedInRow > 6) {
                placedInRow = 0;
                xAt = shape.x + Utils.uiScale(26);
                yAt += listItem.shape.height + Utils.uiScale(5);
            }

            childItems.add(listItem);
            abilityItems.add(listItem);
        }

        // This runs after the list is final, so the scroll range reflects the new icon count.
        recalculateScroll();
    }
}
