/*
 * Base contract for targeting modes: hovering previews, clicking returns a result, clearing
 * removes the marking, and keys are handled per mode.
 */
package dot.gui.tileselection.targetmodes;

import dot.gui.tileselection.TargetSelectionResult;

import dalrovel.map.MapPosition;

public abstract class TargetMode {
	
	abstract public void hoverTile(MapPosition tile);
	abstract public TargetSelectionResult clickTile(MapPosition tile);
	abstract public void clearSelection();
	abstract public boolean processDirectionAndConfirmSelection(int keyCode);
	
	/**
	 * Default reports an invalid selection.
	 */
	public TargetSelectionResult getCurrentSelection() {
		// Override this if the target mode supports it
		TargetSelectionResult result = new TargetSelectionResult();
		result.validSelection = false;
		return result;
	}
	
	/**
	 * Default returns false and keeps the shape unchanged.
	 */
	public boolean cycleTargetShape() {
		// Does nothing by default
		return false;
	}
}
