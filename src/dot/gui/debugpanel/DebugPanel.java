/*
 * Builds a hidden debug panel whose rows each pair a label with an On/Off button; pressing a
 * button flips one static GameSettings flag through an ICommand lambda. The panel draws no content
 * of its own, so everything visible comes from its child buttons.
 */
package dot.gui.debugpanel;

import dot.data.debug.GameSettings;
import dot.gui.DisplayedItem;

import dalrovel.ICommand;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.UxElement;
import dalrovel.gui.panel.Panel;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.concurrent.CopyOnWriteArrayList;

public class DebugPanel extends Panel {
	public DebugPanel(ScreenInfo screenInfo) {
		super(screenInfo, new Rectangle(600, 5, 180, 200), "Debug");

		refresh();
		// Set after refresh so the panel starts hidden until it is toggled.
		visible = false;
	}

	/**
	 * Removes any DisplayedItem children, walking a clone of the list while deleting from the
	 * original, then adds the five toggle buttons.
	 */
	public void refresh() {
		@SuppressWarnings("unchecked")
		CopyOnWriteArrayList<UxElement> childItems = (CopyOnWriteArrayList<UxElement>) this.childItems.clone();
		for (UxElement childItem : childItems) {
			if (childItem instanceof DisplayedItem) {
				this.childItems.remove(childItem);
			}
		}

		// Buttons sit 138 px right of the panel edge, and each button draws its label 130 px
		// further left, so labels start 8 px inside the panel; rows are 22 px apart from an offset
		// of 30, giving y offsets 30, 52, 74, 96 and 118.
		int x = shape.x + 138;
		int y = shape.y;
		int yOff = 30;

		ICommand showCreature = () -> {
			GameSettings.creature_showState = !GameSettings.creature_showState;
		};
		addChildItem(new DebugPanelButton(x, y + yOff, "Creature State", showCreature));
		yOff += 22;

		ICommand creatureTime = () -> {
			GameSettings.creature_showTimeRemaining = !GameSettings.creature_showTimeRemaining;
		};
		addChildItem(new DebugPanelButton(x, y + yOff, "Creature Time", creatureTime));
		yOff += 22;

		ICommand ignoreCollision = () -> {
			GameSettings.player_ignoreWalls = !GameSettings.player_ignoreWalls;
		};
		addChildItem(new DebugPanelButton(x, y + yOff, "Ignore Walls", ignoreCollision));
		yOff += 22;

		ICommand revealMap = () -> {
			GameSettings.map_reveal = !GameSettings.map_reveal;
		};
		addChildItem(new DebugPanelButton(x, y + yOff, "Reveal Map", revealMap));

		yOff += 22;

		ICommand drawGrid = () -> {
			GameSettings.showGrid = !GameSettings.showGrid;
		};
		addChildItem(new DebugPanelButton(x, y + yOff, "Draw Grid", drawGrid));
	}

	@Override
	protected void drawContent(Graphics2D g) {
	}
}
