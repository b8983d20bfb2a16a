/*
 * Carries the creatures newly spotted. The field is final, but the list it refers to can still be
 * modified.
 */
package dot.events;

import dot.engine.component.Entity;

import java.util.ArrayList;

public class NewCreaturesSpottedEvent {
	public NewCreaturesSpottedEvent(ArrayList<Entity> newCreaturesSpotted) {
		this.list = newCreaturesSpotted;
	}

	public final ArrayList<Entity> list;
}
