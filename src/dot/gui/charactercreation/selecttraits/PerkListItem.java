/*
 * Renders one perk as a fixed-size selectable row in the perk list, with the perk's icon on the
 * left and its localized name beside it. The constructor scales the row and pre-scales the icon
 * once, and _overrideDraw repaints the row each frame from isDisabled and the hover state.
 * Hovering shows the ability tooltip, plus the action cursor when the row is enabled and
 * clickable. A press inside the list area plays a sound and fires PerkListItemSelected, which
 * SelectPerkPane handles by filling a matching empty trait slot. isDisabled is set from outside by
 * PerkScrollArea.refreshAvailable.
 */
package dot.gui.charactercreation.selecttraits;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.data.abilities.AbilityData;
import dot.gui.CursorService;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.abilities.AbilityToolTip;
import dot.gui.charactercreation.selecttraits.events.PerkListItemSelected;
import dot.sound.SoundService;

import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.GuiManager;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * PerkListItem is a consistent sized perk entry found in a scrolling box.
 * They are selectable and they show the perk name and icon. 
 *
 */
public class PerkListItem extends UxConcreteElement {
    /**
     * Icon edge length before UI scaling; used both for the scaled icon and for the placeholder
     * square.
     */
    private final int ICON_SIZE = 28;
    public final AbilityData ability;
    private final Rectangle scrollArea;
    private final GameContextService service;
    private final boolean canClick;
    /**
     * Written by PerkScrollArea.refreshAvailable; while true the row is grey, hover keeps the
     * normal cursor and a press fires no event.
     */
    public boolean isDisabled;
    private BufferedImage icon;

    private final Color backgroundColor = new Color(0x282E30);
    private final Color backgroundHighlightColor = new Color(0x373E40);
    
    public PerkListItem(GameContextService service, AbilityData ability, Rectangle scrollArea, int x, int y, boolean canClick) {
        super(new Rectangle(x, y, 230, 31));
        shape.width = Utils.uiScale(shape.width);
        // Height is a scaled 31 plus two unscaled pixels; PerkScrollArea steps each row down by
        // this height plus 4.
        shape.height = Utils.uiScale(31) + 2;
        
        setDrawOverride(true);
        
        this.ability = ability;
        this.service = service;
        this.scrollArea = scrollArea;
        this.canClick = canClick;
        if (ability.icon != null) {
            BufferedImage imageIcon = ImageBank.instance.getImageSafe(ability.icon);
            // Scaled once here rather than per frame; when the ability has no icon the field stays
            // null and drawing falls back to a colored square.
            icon = GraphicsUtility.scaleImage(imageIcon, Utils.uiScale(ICON_SIZE), Utils.uiScale(ICON_SIZE));
        }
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

        //highlight the cursor to show the perk can be selected
        if(!isDisabled && canClick) {
            cursorService.setAsAction(this);
        }

        //set a tool tip for the perk
        AbilityToolTip toolTip = new AbilityToolTip(x,y, ability, service);
        service.toolTipPositionService.placeRightLeftTop(toolTip, this);
        GuiManager.Instance.setTooltip(this, toolTip);

        return true;
    }

    @Override
    protected boolean _mouseExited(int x, int y) {
        CursorService cursorService = service.cursorService;
        
        cursorService.clearIfSource(this);
        //clear the tooltip for the perk
        GuiManager.Instance.clearTooltip();
        return true;
    }

    @Override
    protected boolean _mouseFirstPressed(int x, int y) {
        CursorService cursorService = service.cursorService;
        SoundService soundService = service.soundService;
        
        // Presses on a row whose shape no longer overlaps the list area are declined before
        // touching the cursor, tooltip or sound.
        if(!shape.intersects(scrollArea)) {
            return false;
        }

        cursorService.setAsNormal();
        GuiManager.Instance.clearTooltip();

        // Cursor and tooltip are reset on every accepted press, but only an enabled, clickable row
        // plays the sound and fires the selection event.
        if(!isDisabled && canClick)
        {
            soundService.playSound("ui_tight_01");
            EventBus.fire(new PerkListItemSelected(this));
        }

        return true;
    }

    @Override
    public void _overrideDraw(Graphics2D g, int xOffset, int yOffset) {
        
        int x = shape.x - xOffset;
        int y = shape.y - yOffset;
        
        // Disabled takes precedence over hover; a hovered enabled row is filled with 0x282E30 and
        // an idle one with 0x373E40.
        if (isDisabled) {
            g.setColor(new Color(0x717171));
            g.fillRect(x, y, shape.width, shape.height);
        }
        else if (isMouseInside) {
            g.setColor(backgroundColor);
            g.fillRect(x, y, shape.width, shape.height);
        }
        else {
            g.setColor(backgroundHighlightColor);
            g.fillRect(x, y, shape.width, shape.height);
        }

        g.setColor(new Color(0x464E52));
        g.drawRect(x, y, shape.width, shape.height);

        if (isDisabled){
            g.setColor(DefinedColors.DisabledText);
        }
        else {
            g.setColor(DefinedColors.PanelText);
        }
        
        String name = ability.nameText.localText();
        g.setFont(Utils.uiScale(DefinedFonts.Text16));
        // The name starts 40 scaled pixels in, to the right of the icon column.
        g.drawString(name, x + Utils.uiScale(40), y + Utils.uiScale(23));
        
        if (icon != null) {
           g.setColor(Color.black);
           // The black box is two pixels larger than the icon and starts one pixel before it,
           // giving a one-pixel frame on every side.
           g.fillRect(x + 2, y + 2, icon.getWidth() + 2, icon.getHeight() + 2);
           g.drawImage(icon, x + 3, y + 3, null);
        }
        
        else {
            g.setColor(ability.getBackgroundColor());
            g.fillRect(x + 3, y + 3, Utils.uiScale(ICON_SIZE), Utils.uiScale(ICON_SIZE));
        }
    }
    
    @Override
    protected void _draw(Graphics2D g) {
    }
}
