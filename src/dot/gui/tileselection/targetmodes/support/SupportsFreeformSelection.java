package dot.gui.tileselection.targetmodes.support;

import dalrovel.map.MapPosition;

/**
 * For tile selection targets which support free-access targeting, ie. this
 * mode allows selecting a target by map position in addition to cycling
 * through the valid targets.
 */
public interface SupportsFreeformSelection extends SupportsTargetCycling {

	/**
	 * Selects whatever target (entity or full tile position), if any, on the
	 * target tile position.
	 */
	public void selectTarget(MapPosition target);

	/**
	 * Returns the current freeform selection position.
	 */
	public MapPosition getFreeformPosition();



}
