/*
 * Holds a damage tag's name, its hit-splash color and the stat types that resist it.
 */
package dot.data;

import java.awt.Color;
import java.util.ArrayList;

public class StatModifierDamageTagInfo
{
	public String								name;
	public Color								hitSplashColor;
	public ArrayList<StatModifierType>			resistedBy;

}
