/*
 * Saves the player's three integer knowledge scores: philosophy, mysticism and worldlore.
 */
package dot.data;

import java.io.Serializable;

public class PlayerKnowledge implements Serializable
{
	private static final long	serialVersionUID	= 6993813736091635035L;

	public int			philosophy;
	public int			mysticism;
	public int			worldlore;
}
