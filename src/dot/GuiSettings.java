/*
 * Holds GUI state: the text panel position, starting at (1, 1), and the selected group, starting
 * as "world".
 */
package dot;

import java.awt.Point;

public class GuiSettings {
	
	public Point textPanelPosition = new Point();
	public String textPanelGroupSelected;
	
	public GuiSettings() {
		textPanelPosition.x = 1;
		textPanelPosition.y = 1;
		textPanelGroupSelected = "world";
	}
}
