/*
 * Lets an implementing object report where it sits as a MapPosition.
 */
package dot.loading.loaders.worldmap;

import dalrovel.map.MapPosition;

public interface IHasPosition {

	public MapPosition getPosition();
}
