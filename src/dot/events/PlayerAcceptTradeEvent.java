/*
 * Reuses the single shared instance theEvent for every post; it carries no data.
 */
package dot.events;

public class PlayerAcceptTradeEvent {
	public static final PlayerAcceptTradeEvent theEvent = new PlayerAcceptTradeEvent();
}
