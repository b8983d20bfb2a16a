/*
 * The two kinds of hotbar entry, item or ability. Java serializes enum constants by name.
 */
package dot.interaction.abilities;

import java.io.Serializable;

public enum HotBarContentType implements Serializable {
	Item, Ability;	
}
