/*
 * Carries the hotbar icon being moved and the mouse coordinates at that moment. The coordinates
 * are final; the icon field is not.
 */
package dot.events;

import dot.gui.hotbar.HotbarIcon;

public class HotbarIconMovedEvent {
	public HotbarIconMovedEvent(HotbarIcon whichIcon, int mousex, int mousey) {
		icon = whichIcon;
		this.mouseX = mousex;
		this.mouseY = mousey;
	}

	public HotbarIcon icon;

	public final int mouseX;
	public final int mouseY;

}
