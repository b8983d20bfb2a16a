/*
 * UI element for map tiles that draws nothing and handles no presses: a right press is routed to
 * the left-press handler, and both return false.
 */
package dot.interaction;

import dot.GameContextService;

import dalrovel.gui.UxAbstractElement;

import java.awt.Graphics2D;

public class MapTile_Interaction extends UxAbstractElement {
    private GameContextService gameContextService;

    public MapTile_Interaction(GameContextService gameContextService) {
        this.gameContextService = gameContextService;
    }

    @Override
    protected boolean _mouseRightFirstPressed(int x, int y) {
        return _mouseFirstPressed(x, y);
    }

    @Override
    protected boolean _mouseFirstPressed(int x, int y) {
        return false;
    }

    @Override
    protected void _draw(Graphics2D g) {

    }
}
