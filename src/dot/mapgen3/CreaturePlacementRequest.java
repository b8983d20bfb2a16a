/*
 * Fluent builder that describes how to spawn one monster type into a map room and then places it.
 * Callers set monsterKey directly, chain the with... and placeMany setters, and finish with
 * applyTo. That method looks up the monster, asks the tile selection service for each spawn tile,
 * gives every placed monster fresh lists holding the collected effect references, adds it to the
 * room and marks its tiles occupied in the map context.
 */
package dot.mapgen3;

import dot.GameContextService;
import dot.Logger;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectBank;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.mapgen3.events.MapGenContext;
import dot.services.tileSelection.TileSelectionService;

import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class CreaturePlacementRequest {
    public String monsterKey;
    /**
     * Passed to selectSpawnTile to bound where spawn tiles are chosen; stays null unless a
     * withAreaRestriction overload is called.
     */
    private MapArea restrictArea;
    /**
     * Handed unchanged to every PlacedMonster this request creates.
     */
    private MapArea wanderArea;
    /**
     * Number of placement attempts in applyTo; zero or a negative value places nothing.
     */
    private int amount = 1;
    private boolean adjacentBuffer = false;
    /**
     * Created empty in the constructor, so applyTo can check their size without a null test.
     */
    private ArrayList<ImmediateEffectReference> onDeathEvents;
    private ArrayList<ImmediateEffectReference> onSightEvents;
    
    public CreaturePlacementRequest() {
        this.onDeathEvents = new ArrayList<>();
        this.onSightEvents = new ArrayList<>();
    }
    
    public CreaturePlacementRequest withAreaRestriction(MapArea area) {
        this.restrictArea = area;
        return this;
    }
    
    public CreaturePlacementRequest withAreaRestriction(MapRoom room) {
        this.restrictArea = room.mapArea();
        return this;
    }

    public CreaturePlacementRequest withWanderArea(MapArea area) {
        this.wanderArea = area;
        return this;
    }
    
    public CreaturePlacementRequest withWanderArea(MapRoom room) {
        this.wanderArea = room.mapArea();
        return this;
    }

    public CreaturePlacementRequest placeMany(int amount) {
        this.amount = amount;
        return this;
    }

    public CreaturePlacementRequest withAdjacentBuffer() {
        this.adjacentBuffer = true;
        return this;
    }
    
    public CreaturePlacementRequest withOnSightEvent(String effectKey) {
        // The effect is looked up in the bank when this setter runs, not in applyTo; repeated
        // calls append repeated references.
        ImmediateEffect effect = ImmediateEffectBank.instance.get(effectKey);
        ImmediateEffectReference effectRef = new ImmediateEffectReference(effect);
        this.onSightEvents.add(effectRef);
        return this;
    }

    public CreaturePlacementRequest withOnSightEvent(String effectKey, String optionKey, String optionValue) {
        ImmediateEffect effect = ImmediateEffectBank.instance.get(effectKey);
        ImmediateEffectReference effectRef = new ImmediateEffectReference(effect);
        // The option pair is added only to this new reference, so calls with different options
        // give separate references to the same effect.
        effectRef.params.add(optionKey, optionValue);

        this.onSightEvents.add(effectRef);
        return this;
    }
    
    public CreaturePlacementRequest withDeathEvent(String effectKey) {
        ImmediateEffect effect = ImmediateEffectBank.instance.get(effectKey);
        ImmediateEffectReference effectRef = new ImmediateEffectReference(effect);
        this.onDeathEvents.add(effectRef);
        return this;
    }
    
    public void applyTo(MapGenContext map, MapRoom room) {
        GameContextService context = GameContextService.serviceLocator;
        TileSelectionService tileSelection = context.tileSelectionService;
        
        // An unknown key yields null here; then only a warning is logged and nothing is placed.
        Monster monster = MonsterBank.instance.getSafe(this.monsterKey);
        if(monster == null) {
            Logger.warning("Failed to find monster '" + this.monsterKey + "'.");
            return;
        }
        
        for(int x = 0; x < this.amount; x++) {
            // A null tile ends the whole method, so any remaining placements are dropped without a
            // warning, e.g. amount 3 with one free spot places one monster.
            MapPosition spawnTile = tileSelection.selectSpawnTile(map, this.restrictArea, monster.size, 4);
            if(null==spawnTile)
                return;
            
            PlacedMonster placedMonster = new PlacedMonster(monster, room, wanderArea, spawnTile, true);
            
            // New lists per monster keep one monster's list apart from the others and from this
            // request, though the effect references inside are shared; when there are no effects
            // the fields are not assigned here.
            if(this.onDeathEvents.size()>0) {
                placedMonster.onDeathEffects = new ArrayList<>();
                placedMonster.onDeathEffects.addAll(this.onDeathEvents);
            }
            
            if(this.onSightEvents.size()>0) {
                placedMonster.onSightEffects = new ArrayList<>();
                placedMonster.onSightEffects.addAll(this.onSightEvents);
            }
            
            room.monsters.add(placedMonster);
            // Marked inside the loop, so each later selectSpawnTile call runs against the updated
            // occupancy.
            map.markOccupied(monster, spawnTile.x, spawnTile.y);
            
            if(this.adjacentBuffer) {
                map.reserveAdjacentBuffer(placedMonster);                
            }
        }
    }
}
