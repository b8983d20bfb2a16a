/*
 * Carries no data; firing it asks the loot pane to take every item at once.
 */
package dot.gui.loot.events;

public class LootPaneLootAllEvent {
	
}
