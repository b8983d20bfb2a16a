/*
 * Lays out a corridor through TempleEssenceConduitHorizontalCorridor with fixed constructor
 * arguments. Once that layout is done, ClockworkOracleCombinedTriggerTileUtility sets the room's
 * trigger tiles for floor 1.
 */
package modules.factions.durankirefugees.decorators;

import dot.mapgen3.MapRoom;
import dot.mapgen3.events.MapGenContext;

import dalrovel.Params;

import modules.quests.fixed.oracle.dialog.ClockworkOracleCombinedTriggerTileUtility;

public class TempleDurankiFloor1DialogRoom extends TempleEssenceConduitHorizontalCorridor {
	
	private static final long serialVersionUID = 1941703395008060570L;
	
	public TempleDurankiFloor1DialogRoom() {
		super("floor_1_dialog", 3, 5, 1, null);
	}
	
    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params) {
		super._apply(map, room, params);
		ClockworkOracleCombinedTriggerTileUtility.setTriggerTiles(map, room, 1);
    }

}
