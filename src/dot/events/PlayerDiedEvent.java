/*
 * Carries localizable text naming what killed the player. The field stays assignable.
 */
package dot.events;

import dalrovel.localization.LocalizableText;

public class PlayerDiedEvent {
	public PlayerDiedEvent(LocalizableText locKilledBy) {
		super();
		this.killedBy = locKilledBy;
	}

	public LocalizableText killedBy;

}
