/*
 * Popup panel that places one StatusEffectIcon in a single row for each of the player's status
 * effects that are hidden from the interface, then sizes itself to fit them over a translucent
 * dark background.
 */
package dot.gui.statuseffects;

import dot.GameContextService;
import dot.data.statuseffects.ActiveStatusEffect;

import dalrovel.Utils;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

public class HiddenStatusEffectDisplay extends UxConcreteElement {
    public HiddenStatusEffectDisplay(int x, int y) {
        super(x, y, 100, 100);
        createHiddenIcons();
    }

    private void createHiddenIcons() {
        var service = GameContextService.serviceLocator;
        ArrayList<ActiveStatusEffect> playerEffects = service.player.statusEffectComponent.activeStatusEffects.statusEffects;
        int xPos = shape.x + Utils.uiScale(5);
        int yPos = shape.y + Utils.uiScale(5);
        int iconSize = Utils.uiScale(StatusEffectIcon.SIZE);
        int gapWidth = Utils.uiScale(2);

        for (var effect : playerEffects) {
            // Only effects hidden from the interface and not also marked shouldHide get an icon.
            if (!effect.isUserInterfaceHidden || effect.shouldHide) continue;
            var icon = new StatusEffectIcon(xPos, yPos, effect, service, null);
            childItems.add(icon);

            xPos += iconSize + gapWidth;
        }

        xPos += Utils.uiScale(5);

        // Width is a 5-pixel left margin, plus each icon and a 2-pixel gap, plus 5 more. Unscaled,
        // two 44-pixel icons give 5+46+46+5 = 102. With no hidden effects the width is 10.
        this.shape.width = xPos - this.shape.x;
        this.shape.height = iconSize + Utils.uiScale(10);
    }

    @Override
    protected void _draw(Graphics2D g) {
        // Alpha 200 makes the fill translucent; the outline uses width-1 and height-1 so it stays
        // inside the filled area.
        g.setColor(new Color(40, 40, 40, 200));
        g.fillRect(shape.x, shape.y, shape.width, shape.height);
        g.setColor(Color.BLACK);
        g.drawRect(shape.x, shape.y, shape.width - 1, shape.height - 1);
    }
}
