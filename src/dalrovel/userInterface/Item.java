/*
 * Base for interface items, holding only their public bounding rectangle.
 */
package dalrovel.userInterface;

import java.awt.Rectangle;

public abstract class Item {
	public Rectangle shape;

}
