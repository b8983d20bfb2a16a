/*
 * Single shared bank of GameText entries keyed by case-insensitive string.
 */
package dot.data;

public class GameTextBank extends Bank<String, GameText>
{
	public static GameTextBank instance = new GameTextBank();
	private GameTextBank()
	{
	}

}
