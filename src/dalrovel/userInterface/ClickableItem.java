/*
 * Tracks hover: mouseMoved sets hover and reports whether the pointer lies inside shape.
 */
package dalrovel.userInterface;

import java.awt.event.MouseEvent;

public abstract class ClickableItem extends Item {
	public boolean hover;

	public boolean mouseMoved(MouseEvent e) {
		if(shape.contains(e.getPoint())){
			hover = true;
			return true;
		}
		hover = false;
		return false;
	}
}
