/*
 * Data-free event signalling input to open or close adjacent doors.
 */
package dot.events;

public class PlayerInputOpenCloseAdjacentDoorsEvent {
}
