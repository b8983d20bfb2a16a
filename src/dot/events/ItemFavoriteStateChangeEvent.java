/*
 * Marker event with no fields; its type is the whole message.
 */
package dot.events;

public class ItemFavoriteStateChangeEvent {

}
