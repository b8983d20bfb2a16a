/*
 * Data-free marker event signalling that the player jumped.
 */
package dot.events;

public class PlayerJumpedEvent {

}
