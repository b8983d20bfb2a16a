/*
 * Data-free event signalling that skill points have changed.
 */
package dot.events;

public class SkillPointsUpdatedEvent {
	public SkillPointsUpdatedEvent() {
    }
}
