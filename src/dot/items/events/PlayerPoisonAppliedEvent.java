/*
 * Carries no data; subscribers react only to the event being fired.
 */
package dot.items.events;

public class PlayerPoisonAppliedEvent
{

    public PlayerPoisonAppliedEvent() {

    }

}
