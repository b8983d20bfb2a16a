/*
 * Contract for map generation: an implementation fills the given map area using the generation
 * context.
 */
package dot.data.mapalgorithms;

import dot.mapgen3.events.MapGenContext;

import dalrovel.map.MapArea;

public interface MapAlgorithm {

	void generate(MapGenContext ctx, MapArea map);

}
