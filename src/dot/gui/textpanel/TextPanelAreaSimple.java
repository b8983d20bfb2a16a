/*
 * A variant of the log area, fixed at the screen origin, that shows only the newest message. Every
 * added line clears World's history and goes to World, whatever group is passed. The mouse
 * handlers return false without showing the hover controls, scrolling or dragging.
 */
package dot.gui.textpanel;

import dot.text.TextLogGroup;

import dalrovel.graphics.ColoredStringLine;
import dalrovel.gui.ScreenInfo;

public class TextPanelAreaSimple extends TextPanelArea {

	public TextPanelAreaSimple(ScreenInfo info) {
		super(info, 0, 0, TextLogGroup.World);
		
	}

	@Override
	public void resize() {
		move(0, 0);
	}
	
	@Override
	public void addLine(ColoredStringLine line, TextLogGroup group) {
		TextLogGroup.World.history.lines.clear();
		super.addLine(line, TextLogGroup.World);
	}

	@Override
	public void addLine(String newLine, TextLogGroup group) {
		TextLogGroup.World.history.lines.clear();
		super.addLine(newLine, TextLogGroup.World);
	}
	
	@Override
	protected boolean _mouseEntered(int x, int y) {
		return false;
	}

	@Override
	protected boolean _mouseExited(int x, int y) {
		return false;
	}			

	@Override
	public boolean _mouseWheelMoved(int x, int y, int amount, boolean isConsumed) {
		return false;
	}

	@Override
	protected boolean _mouseDragged(int x, int y) {
		return false;
	}
	
}
