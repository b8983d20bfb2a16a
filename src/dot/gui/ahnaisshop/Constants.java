/*
 * Holds the flag key under which the player's oath count is stored.
 */
package dot.gui.ahnaisshop;

public class Constants {
	public static final String OATH_KEY = "oath_of_the_fallen";
}
