/*
 * Spawns one quest monster near the middle of the zone map and then changes the new entity. It
 * marks the entity as mutated, gives it a fixed alignment flagged neutral, attaches a death effect
 * and applies the nyris_mutation status effects. Tile selection comes first because nothing is
 * created when no tile is found. The entity edits come after createEntity because they work on the
 * components that call builds. checkRequirements names the item and the status-effect definition
 * that are checked with their banks.
 */
package modules.quests.fixed.bloomingdread.locationplacements;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.Logger;
import dot.combat.StatSet;
import dot.data.DefinedStatModifiers;
import dot.data.MapZone;
import dot.data.items.ItemBank;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.data.overworld.OverworldLocation;
import dot.data.overworld.SimpleLocationPlacement;
import dot.data.statuseffects.StatusEffectBank;
import dot.engine.component.AlignmentComponent;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectBank;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.mapgen3.PlacedMonster;
import dot.services.IHasRequirements;
import dot.services.tileSelection.TileSelectionService;
import dot.tilemap.TileMap;

import dalrovel.Params;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

public class BloomingDreadMutatedAdventurerLocationPlacement extends SimpleLocationPlacement implements IHasRequirements {

    private static final long serialVersionUID = 1L;

    public BloomingDreadMutatedAdventurerLocationPlacement() {
        super("blooming_dread_mutated_adventurer");
    }
    @Override
    public void addToMap(GameContextService service,
                         OverworldLocation location, MapZone zone) {
        TileMap map = zone.map;

        TileSelectionService tileSelectionService = service.tileSelectionService;
        EntityCreationService entityCreationService = service.entityCreationService;
        StatusEffectsService statusEffectsService = service.statusEffectsService;;

        // Tries a 10 by 10 area around the map centre first and widens to 50 by 50 only when that
        // gives no tile. area is reassigned, so the PlacedMonster below carries whichever area
        // produced the tile.
        MapArea area = map.getArea().getCenterArea(10, 10);
        MapPosition spawnTile = tileSelectionService.selectSpawnTile(map, area);
        if (spawnTile == null) {
            area = map.getArea().getCenterArea(50, 50);
            spawnTile = tileSelectionService.selectSpawnTile(map, area);
        }

        // If neither area gives a tile, the method logs and returns before any entity exists, so
        // the zone is left as it was.
        if (spawnTile == null) {
            Logger.information("Failed to select a placement spot");
            return;
        }

        Monster monster = MonsterBank.instance.get("nyris_corrupted_human");

        PlacedMonster placedMonster = new PlacedMonster(monster, null, area, spawnTile, true);
        Entity monsterEntity  = entityCreationService.createEntity(placedMonster);
        // The entity is added to the zone before the edits below, and they still apply because the
        // zone holds a reference to this same object.
        zone.entities.add(monsterEntity);

        StatSet m = monsterEntity.statsComponent.get(DefinedStatModifiers.IsMutated);
        // The bonus is added to whatever value createEntity left on the IsMutated stat, not set to
        // a fixed value.
        m.passiveBonus += 1;
        byte nyserium = 13;
        // This replaces the alignment component that createEntity produced; isNeutral is then set
        // on the new component.
        monsterEntity.alignmentComponent = new AlignmentComponent(nyserium);
        monsterEntity.alignmentComponent.isNeutral = true;

        ImmediateEffectReference deathEffectref = new ImmediateEffectReference();
        ImmediateEffect mutatedAdventurerDeathEffect = ImmediateEffectBank.instance.get("MutatedAdventurerDeath");
        deathEffectref.type = mutatedAdventurerDeathEffect;
        // The death effect is attached with an empty Params object rather than null.
        deathEffectref.params = new Params();
        monsterEntity.deathComponent.addDeathEffect(deathEffectref);

        String mutation = "nyris_mutation";
        // Status effects are applied last, after the stat, alignment and death edits, with no
        // source entity given.
        statusEffectsService.applyEffectsFromDefinition(monsterEntity, null, mutation);

    }

    @Override
    public void checkRequirements() {
        ItemBank.instance.checkRequirement("vyrwort");
        StatusEffectBank.instance.checkRequirement("nyris_mutation");
    }

}
