/*
 * One shared instance, theEvent, is reused for each post; it carries no data.
 */
package dot.events;

public class InventoryItemIdentifiedEvent {
	public static final InventoryItemIdentifiedEvent theEvent = new InventoryItemIdentifiedEvent();
}
