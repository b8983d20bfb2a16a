/*
 * Decorates a room as a temple bedroom and then adds a readable note on the floor. _apply lets
 * TempleBedroomDecorator lay out the bedroom first. addGroundNote then requests a "note" feature
 * with two examine effects: one gives the player the item "duranki_1" and one opens the lore book
 * with the same id.
 */
package modules.factions.durankirefugees.decorators;

import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectBank;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;

import dalrovel.Params;

import modules.dungeon.roomDecorators.temple.TempleBedroomDecorator;

// normal temple bedroom, with a lore note placed in it
public class TempleDurankiBedroomNote extends TempleBedroomDecorator {

	private static final long serialVersionUID = 2569618652688646555L;
	
	public TempleDurankiBedroomNote() {
		super("temple_duranki_bedroom_note", "temple_bedroom_closet");
	}
	
    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params) {
		// The parent layout runs first, so the note is placed through map.tileReservation after
		// the bedroom furniture has taken its tiles.
		super._apply(map, room, params);
		addGroundNote(map, room);
    }
    
	private void addGroundNote(MapGenContext map, MapRoom room) {
		// examine effect - give note item
		ImmediateEffect effect1 = ImmediateEffectBank.instance.get("give_player_item");
		ImmediateEffectReference reference1 = new ImmediateEffectReference(effect1);
		reference1.params.add("item", "duranki_1");
		
		// examine effect - open note book
		ImmediateEffect effect2 = ImmediateEffectBank.instance.get("ReadLoreBook");
		ImmediateEffectReference reference2 = new ImmediateEffectReference(effect2);
		reference2.params.add("book", "duranki_1");
		
		PlacementRequest.placeFeature("note")
			.withEffect(reference1)
			.withEffect(reference2)
			.applyTo(map.tileReservation, room);
	}
}
