/*
 * Event with no data, fired when every hidden status effect should be shown again.
 */
package dot.gui.statuseffects.events;

public class PlayerInputShowHiddenStatusEffectsEvent {
}
