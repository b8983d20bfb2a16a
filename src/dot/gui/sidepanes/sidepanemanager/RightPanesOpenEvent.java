/*
 * Data-free event; the event type alone is the message.
 */
package dot.gui.sidepanes.sidepanemanager;

public class RightPanesOpenEvent {

}
