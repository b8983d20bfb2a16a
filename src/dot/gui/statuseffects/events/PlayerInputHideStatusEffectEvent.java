/*
 * Event object that carries the ActiveStatusEffect the player asked to hide from the status effect
 * display.
 */
package dot.gui.statuseffects.events;

import dot.data.statuseffects.ActiveStatusEffect;

public class PlayerInputHideStatusEffectEvent {
    public final ActiveStatusEffect activeStatusEffect;

    public PlayerInputHideStatusEffectEvent(ActiveStatusEffect activeStatusEffect) {
        this.activeStatusEffect = activeStatusEffect;
    }
}
