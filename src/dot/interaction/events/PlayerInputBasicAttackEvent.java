/*
 * Input event for a basic attack carrying a nearestOnly flag that is fixed at construction.
 */
package dot.interaction.events;

public class PlayerInputBasicAttackEvent {
    public final boolean nearestOnly;

    public PlayerInputBasicAttackEvent(boolean nearestOnly) {
        this.nearestOnly = nearestOnly;
    }
}
