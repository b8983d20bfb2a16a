/*
 * Data-free marker event; listeners respond to its type alone.
 */
package dot.events;

public class DebugPanelOpenCloseEvent {

}
