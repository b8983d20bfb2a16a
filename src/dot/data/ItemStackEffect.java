/*
 * Serializable named effect on an item stack, carrying a list of stat modifiers that starts empty.
 */
package dot.data;

import java.io.Serializable;
import java.util.ArrayList;

public class ItemStackEffect implements Serializable
{
	private static final long serialVersionUID = 8567209636968830427L;
	public String name;
	public ArrayList<StatModifier> modifiers = new ArrayList<StatModifier>();
}
