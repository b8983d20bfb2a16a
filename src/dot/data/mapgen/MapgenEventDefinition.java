/*
 * Plain holder for a named group of map generation events plus conditional immediate effects; both
 * lists start empty and are public so they can be filled directly.
 */
package dot.data.mapgen;

import dot.interaction.immediateeffects.ConditionalImmediateEffect;
import dot.mapgen3.events.MapgenEvent;

import java.util.ArrayList;

public class MapgenEventDefinition {

	// ============================================================
	// Fields
	// ============================================================

	public String key;
	public ArrayList<MapgenEvent> events = new ArrayList<>();
	public ArrayList<ConditionalImmediateEffect> conditionalEffects = new ArrayList<>();

	// ============================================================
	// Object
	// ============================================================

	@Override
	public String toString() {
		// Prints the key followed by the list's own text, e.g. key forest with one event gives
		// forest[...]; a null key prints as null.
		return key + events;
	}
}
