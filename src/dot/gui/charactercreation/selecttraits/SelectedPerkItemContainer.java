/*
 * Builds a titled column of empty SelectedPerkItem slots for one LoadoutPerkOption, with one slot
 * per unit of item.amount. The slots are created once in the constructor and kept both as
 * children, so the GUI draws them and routes mouse events, and in the public selectedPerkItems
 * list, so other code can fill or clear them by index. The container's own draw only renders the
 * localized title, such as "2 mental traits".
 */
package dot.gui.charactercreation.selecttraits;

import dot.GameContextService;
import dot.data.loadouts.LoadoutPerkOption;
import dot.deployment.localization.JavaScanner;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.gui.UxConcreteElement;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;

public class SelectedPerkItemContainer extends UxConcreteElement {
    /**
     * Same slot objects as the children, kept in top-to-bottom order.
     */
    public final ArrayList<SelectedPerkItem> selectedPerkItems;
    public LoadoutPerkOption item;

    public SelectedPerkItemContainer(GameContextService service, int x, int y, LoadoutPerkOption item) {
        super(new Rectangle(x, y, 280, 0));
        shape.width = Utils.uiScale(shape.width);
        // Height scales to zero here and is recomputed below once the slot count is known.
        shape.height = Utils.uiScale(shape.height);
        this.item = item;
        selectedPerkItems = new ArrayList<>();
        int titleHeight = Utils.uiScale(36);
        // Each slot reserves one scaled 32 plus 6 pixels. At a scale factor of 1 with amount 2,
        // this gives 2*(32+6)+36 = 112.
        shape.height = item.amount * (Utils.uiScale(32) + 6) + titleHeight;

        int xAt = shape.x;
        // The first slot starts just below the title band.
        int yAt = shape.y + titleHeight;
        for (int c = 0; c < item.amount; c++) {
            SelectedPerkItem selectedPerkItem = new SelectedPerkItem(service, null, xAt, yAt);
            childItems.add(selectedPerkItem);
            selectedPerkItems.add(selectedPerkItem);
            // Each step is the slot's real height, the scaled 31 plus 2, plus a 4-pixel gap. At
            // scale 1 that is 37 pixels per row against 38 reserved in the height.
            yAt += selectedPerkItem.shape.height + 4;
        }
    }

    @Override
    protected void _draw(Graphics2D g) {
        g.setColor(DefinedColors.PanelText);
        g.setFont(Utils.uiScale(DefinedFonts.Text20));
        // The word "trait" is inflected for the amount, so the title agrees in number in each
        // language.
        String pluralText = StringUtils.pluralize2Local(item.amount, JavaScanner.M("trait"));

        String text = GameContextService.L("%1$s %2$s %3$s__traits__",
                GameContextService.LocalizationValue.__value__("%1$s %2$s %3$s"),
                GameContextService.LocalizationDescription.__description__("""
                        %1$s is the number of traits player can select, e.g. "2".

                        %2$s is a type of traits player can select, e.g. "mental".

                        %3$s is some word form of a word "trait", e.g. "traits".

                        E.g.: "2 mental traits".
                        """),
                item.amount,
                item.typeText,
                pluralText);

        // The title baseline sits 26 scaled units below the top, inside the 36-unit title band.
        g.drawString(text, shape.x, shape.y + Utils.uiScale(26));
    }
}
