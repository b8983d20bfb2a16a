/*
 * Stateless event type exposing one shared instance, theEvent, which can be reused instead of
 * allocating a new one.
 */
package dot.gui.enchantselect.events;

public class PlayerAcceptEnchantEvent {

	public static final PlayerAcceptEnchantEvent theEvent = new PlayerAcceptEnchantEvent();
	
}
