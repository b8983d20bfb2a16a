/*
 * Draws a passive ability as a small square tile and shows that ability's tooltip while the cursor
 * is over it. The constructor scales the 34-pixel square by the UI scale and builds the tile once
 * in refreshIcon. Each frame, _overrideDraw stamps that cached image at the parent's offsets and
 * asks abilityService whether the passive is disabled, adding a dark overlay if so. Hover sets the
 * cursor and the global tooltip, and exit and press clear them. Pressing fires no event, so
 * canClick only changes the cursor.
 */
package dot.gui.charactercreation.selecttraits;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.data.abilities.AbilityData;
import dot.gui.CursorService;
import dot.gui.DefinedColors;
import dot.gui.abilities.AbilityToolTip;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.GuiManager;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * A small icon that displays a passive ability and shows its tooltip
 * when hovered. It is dimmed while the passive ability is disabled.
 *
 */
public class PassEffectIcon extends UxConcreteElement {
    public final AbilityData ability;
    /**
     * Bounds of the enclosing pane; a press is only handled while this tile's shape overlaps it.
     */
    private final Rectangle scrollArea;
    private final GameContextService service;
    /**
     * Only decides whether hovering switches the cursor to its action look.
     */
    private final boolean canClick;
    /**
     * Cached tile built once by refreshIcon and drawn unchanged each frame.
     */
    private BufferedImage icon;
    
    public PassEffectIcon(GameContextService service, AbilityData ability, Rectangle scrollArea, int x, int y, boolean canClick) {
        super(new Rectangle(x, y, 34, 34));
        shape.width = Utils.uiScale(shape.width);
        shape.height = Utils.uiScale(shape.height);
        
        // Drawing is done by _overrideDraw with the parent's offsets, which is why _draw is empty.
        setDrawOverride(true);
        
        this.ability = ability;
        this.service = service;
        this.scrollArea = scrollArea;
        this.canClick = canClick;
        refreshIcon();
    }
    
    //========================================================================
    // startup procedures, local helper functions
    //========================================================================

    private void refreshIcon() {
        // The image is two pixels larger than the shape so a black frame fits around the tile; at
        // scale 1 that is 36 by 36.
        BufferedImage bufferedImage = GraphicsUtility.getCompatibleImage(shape.width + 2, shape.height + 2, 6);
        Graphics2D g = bufferedImage.createGraphics();
        GraphicsUtility.setRenderingTips(g);
        Color color = ability.color;

        // Abilities without a color get a transparent background instead of a null fill color.
        if (color == null) {
            color = DefinedColors.BLACK_TRANSPARENT;
        }

        //draw the inside border
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, shape.width + 2, shape.height + 2);
        
        //draw the background color
        g.setColor(color);
        // The color fill starts at (1,1) and is width-1 wide, so at scale 1 it covers 33 by 33
        // pixels, leaving one black pixel on the top and left and two on the right and bottom.
        g.fillRect(1, 1, shape.width - 1, shape.height - 1);
        
        if (ability.icon != null) {
            BufferedImage imageIcon = ImageBank.instance.getImageSafe(ability.icon);
            
            // Scaled to the full shape size and drawn at (1,1), so the picture covers the color
            // fill; the null check skips drawing when no scaled image comes back.
            imageIcon = GraphicsUtility.scaleImageAlias(imageIcon, shape.width, shape.height);
            if(imageIcon != null) {
                g.drawImage(imageIcon, 1, 1, null);
            }
        }
  
        // The cached icon is the faded result, not the raw composition.
        bufferedImage = GraphicsUtility.fadeImage(bufferedImage, 0.8f);
        
        icon = bufferedImage;
    }
    //========================================================================
    // Event Overrides
    //========================================================================

    @Override
    protected boolean _mouseMoved(int x, int y) {
        CursorService cursorService = service.cursorService;
        
        //nothing to show without an ability
        if (ability == null) {
            return false;
        }

        //highlight the cursor to show the pass effect can be selected
        if(canClick) {
            cursorService.setAsAction(this);
        }

        //set a tool tip for the pass effect
        AbilityToolTip toolTip = new AbilityToolTip(x,y, ability, service);
        service.toolTipPositionService.placeRightLeftTop(toolTip, this);
        GuiManager.Instance.setTooltip(this, toolTip);

        return true;
    }

    @Override
    protected boolean _mouseExited(int x, int y) {
        CursorService cursorService = service.cursorService;
        
        // Passes this element as the source, the same one given to setAsAction on hover.
        cursorService.clearIfSource(this);
        //clear the tooltip for the pass effect
        GuiManager.Instance.clearTooltip();
        return true;
    }

    @Override
    protected boolean _mouseFirstPressed(int x, int y) {
        if(!shape.intersects(scrollArea)) {
            //we aren't inside the scroll area so we don't want to interact with this
            	return false;
        }
        
        service.cursorService.setAsNormal();
        GuiManager.Instance.clearTooltip();
        
        return true;
    }

    @Override
    public void _overrideDraw(Graphics2D g, int xOffset, int yOffset) {
        int x = shape.x - xOffset;
        int y = shape.y - yOffset;

        if(icon != null) {
            g.drawImage(icon, x, y, null);
        }

        // The disabled check runs on every draw, so the overlay follows the ability service
        // without rebuilding the cached tile; it covers the same inner area as the color fill.
        if(ability != null && service.abilityService.isPassiveDisabled(ability)) {
            g.setColor(new Color(0f, 0f, 0f, 0.45f));
            g.fillRect(x + 1, y + 1, shape.width - 1, shape.height - 1);
        }
    }

    @Override
    protected void _draw(Graphics2D g) {
    }
}
