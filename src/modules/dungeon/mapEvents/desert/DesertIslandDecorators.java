/*
 * Factories for four island decorators. Each returns a lambda whose body is empty, so applying it
 * leaves the island and map unchanged.
 */
package modules.dungeon.mapEvents.desert;

import dot.mapgen3.MapIsland;
import dot.mapgen3.events.MapGenContext;

public class DesertIslandDecorators {
	public static DesertIslandDecorator Flyer() {
		return (MapIsland island, MapGenContext map)->{
		};
	}

	public static DesertIslandDecorator Lush() {
		return (MapIsland island, MapGenContext map)->{
		};
	}

	public static DesertIslandDecorator Mixed() {
		return (MapIsland island, MapGenContext map)->{
		};
	}
	
	public static DesertIslandDecorator Barren() {
		return (MapIsland island, MapGenContext map)->{
		};
	}
}
