/*
 * Marker event with no fields; only its type carries meaning to listeners.
 */
package dot.events;

public class CameraZoomedEvent {

}
