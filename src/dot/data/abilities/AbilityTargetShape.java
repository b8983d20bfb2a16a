/*
 * Defines the two named target shapes and resolves a text key to one of them, matching without
 * regard to case and throwing when no shape matches.
 */
package dot.data.abilities;

import java.util.ArrayList;

public class AbilityTargetShape
{
	public final String key;


	public AbilityTargetShape(String key)
	{
		this.key = key;
	}

	public static AbilityTargetShape Tile = new AbilityTargetShape("tile");

	public static AbilityTargetShape Square = new AbilityTargetShape("square");

	public static AbilityTargetShape Get(String key)
	{
		ArrayList<AbilityTargetShape> types = new ArrayList<>();
		types.add(Tile);
		types.add(Square);

		key = key.toLowerCase();

		for(AbilityTargetShape type : types)
		{
			if(type.key.toLowerCase().equals(key))
			{
				return type;
			}
		}

		// The message shows the key already lower-cased.
		throw new RuntimeException("Unrecognized ability type " + key);
	}
}
