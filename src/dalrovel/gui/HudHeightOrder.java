/*
 * Sort keys for stacked HUD elements; earlier constants are placed higher, nearer y zero.
 */
package dalrovel.gui;

public enum HudHeightOrder {
    StatusEffectsDisplay,
    FactionBattleHud,
    NotifyTextContainer,
}
