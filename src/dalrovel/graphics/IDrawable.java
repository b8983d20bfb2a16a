/*
 * Anything that paints itself onto a given Graphics2D when draw is called.
 */
package dalrovel.graphics;

import java.awt.Graphics2D;

public interface IDrawable {
	void draw(Graphics2D g);
}
