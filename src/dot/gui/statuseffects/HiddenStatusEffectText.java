/*
 * Clickable text label that shows a HiddenStatusEffectDisplay popup beneath itself while hovered
 * and fires an event to show hidden status effects when pressed. The tooltip field holds at most
 * one open popup; it is created on enter and dropped on exit or press.
 */
package dot.gui.statuseffects;

import dot.GameContextService;
import dot.gui.DefinedColors;
import dot.gui.controls.textcontrol.TextControl;
import dot.gui.statuseffects.events.PlayerInputShowHiddenStatusEffectsEvent;

import dalrovel.eventbus.EventBus;
import dalrovel.gui.GuiManager;
import dalrovel.localization.LocalizableText;

public class HiddenStatusEffectText
        extends TextControl {
    public StatusEffectsDisplay parent;

    private HiddenStatusEffectDisplay tooltip;

    public HiddenStatusEffectText(int x, int y, LocalizableText text) {
        super(x, y, text);
    }

    @Override
    protected boolean _mousePressed(int x, int y) {
        EventBus.fire(new PlayerInputShowHiddenStatusEffectsEvent());
        // A press also closes any open hover popup and forgets it, so the next enter builds a new
        // one.
        if (tooltip != null) {
            GuiManager.Instance.clearTooltip(tooltip);
            tooltip = null;
        }
        return true;
    }

    @Override
    protected boolean _mouseEntered(int x, int y) {
        textColor = DefinedColors.SelectedControlBorderColor;
        // A popup already exists for this hover, so it is not rebuilt.
        if (tooltip != null) return true;

        var service = GameContextService.serviceLocator;
        var toolTipPositionService = service.toolTipPositionService;
        // The popup is built at the pointer position, then moved below this label before it is
        // registered with the GUI manager.
        tooltip = new HiddenStatusEffectDisplay(x, y);
        toolTipPositionService.placeBottom(tooltip, this);

        GuiManager.Instance.setTooltip(this, tooltip);
        return true;
    }

    @Override
    protected boolean _mouseExited(int x, int y) {
        textColor = DefinedColors.FadedText;
        if (tooltip != null) {
            GuiManager.Instance.clearTooltip();
            tooltip = null;
        }
        return true;
    }
}
