/*
 * Marker event with no fields; its type alone is the message to subscribers.
 */
package modules.core.events;

public class AbilityStageEnteredPostTargetEffectsEvent {
}
