/*
 * Lays out the room through TempleTorchHorizontalCorridor with fixed constructor arguments. After
 * the parent's _apply has finished, ClockworkOracleCombinedTriggerTileUtility sets the room's
 * trigger tiles for floor 2.
 */
package modules.factions.durankirefugees.decorators;

import dot.mapgen3.MapRoom;
import dot.mapgen3.events.MapGenContext;

import dalrovel.Params;

import modules.quests.fixed.oracle.dialog.ClockworkOracleCombinedTriggerTileUtility;

public class TempleDurankiFloor2DialogRoom extends TempleTorchHorizontalCorridor {

	private static final long serialVersionUID = -4445664575749071856L;

	public TempleDurankiFloor2DialogRoom() {
		super("temple_torch_horizontal_corridor_floor_2_dialog", 2, 4, null);
	}
    
    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params) {
		super._apply(map, room, params);
		ClockworkOracleCombinedTriggerTileUtility.setTriggerTiles(map, room, 2);
    }
}
