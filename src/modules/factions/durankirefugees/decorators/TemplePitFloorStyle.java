/*
 * Exposes the temple pit floor style byte for the decorators' pit calls.
 */
package modules.factions.durankirefugees.decorators;

import dot.tilemap.FloorStyle;

public class TemplePitFloorStyle {

	public static final byte value = FloorStyle.TemplePit.value;
	
}
