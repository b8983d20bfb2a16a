package dot.gui.tileselection.targetmodes.support;

import dot.gui.tileselection.SelectionTarget;

import java.util.ArrayList;

/**
 * For tile selection target modes which let the player cycle through the
 * valid targets.
 */
public interface SupportsTargetCycling {

	// Selects the first or default target.
	public void selectFirstTarget();

	// Selects the target supplied, if valid.
	public void selectTarget(SelectionTarget target);

	// Retrieves the selected target.
	public SelectionTarget getSelectedTarget();

	// Obtains all valid targets.
	public ArrayList<SelectionTarget> getValidTargets();



}
