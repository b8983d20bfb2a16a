/*
 * Immediate effect that spawns the boss Duudahl on the tile of the entity it runs on. It creates
 * the monster, adds boss-defeat death events and attaches a play_music on-sight effect, then plays
 * an intro sound. It then kills every gremlin-aligned monster other than the gremlin king, leaving
 * a decay root on each freed tile, and finally places Duudahl. checkRequirements checks that
 * "duudahl" exists in the monster bank.
 */
package modules.factions.gremlins.quests.gremlinsgrief;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.data.MapZone;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.engine.component.Entity;
import dot.engine.component.OnSightComponent;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectBank;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.services.IHasRequirements;
import dot.services.placement.EntityPlacerService;
import dot.sound.SoundService;

import dalrovel.Params;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;

import java.util.List;
import java.util.stream.Collectors;

public class DuudahlPlacement implements ImmediateEffectFactory, IHasRequirements  {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("DuudahlPlacement", this);
    }

    @Override
    public boolean execute(GameContextService service, Entity entity, Params params) {
        MapPosition spawnLocation = entity.getMapPosition();
        EntityCreationService entityCreationService = service.entityCreationService;
        EntityPlacerService entityPlacerService = service.entityPlacerService;
        SoundService soundService = service.soundService;
        MapZone currentZone = service.currentZone;

        Monster monster = MonsterBank.instance.get("duudahl");

        // spawn duudahl
        Entity newEntity = entityCreationService.monster(monster, spawnLocation, -1);
        entityCreationService.addBossDefeatDeathEvents(newEntity);

        // create onsight event
        ImmediateEffect immediateEffect = ImmediateEffectBank.instance.get("play_music");
        ImmediateEffectReference reference = new ImmediateEffectReference(immediateEffect);
        // The "duudahl" music package is handed to play_music, which runs when Duudahl is sighted.
        reference.params.add("music_package", "duudahl");
        soundService.playSound("dudaahl_intro_whoosh", 1000);

        // add onsight event to duudahl
        if (newEntity.onSightComponent == null) {
            newEntity.onSightComponent = new OnSightComponent();
        }

        newEntity.onSightComponent.onSightEffects.add(reference);

        // find all gremlins excluding the gremlin king and turn them into decay roots
        List<Entity> gremlins = service.currentZone.entities.stream()
                .filter(x -> x.monsterComponent != null)
                .filter(x -> !x.monsterComponent.monster.key.equals("gremlin_king"))
                .filter(x -> x.monsterComponent.monster.alignment != null)
                .filter(x -> x.monsterComponent.monster.alignment.equals("gremlin"))
                .collect(Collectors.toList());

        Monster decayRoot = MonsterBank.instance.get("decay_root");

        for (Entity gremlin : gremlins) {
            // The position is read before the kill, so the decay root goes where the gremlin
            // stood.
            MapPosition position = gremlin.getMapPosition();
            entityPlacerService.killEntity(gremlin, null, LocalizableText.T("Duudahl"));

            // A root is spawned only if the tile is free after the kill. Otherwise the gremlin is
            // simply removed.
            if (currentZone.map.isOccupied(position.x, position.y)) {
                continue;
            }

            Entity decayRootEntity = entityCreationService.monster(decayRoot, position, null);
            entityPlacerService.placeSimpleEntity(decayRootEntity);
        }

        // Duudahl is placed only after the sweep, so the scan above sees only entities already in
        // the zone.
        entityPlacerService.placeSimpleEntity(newEntity);

        return true;
    }

    @Override
    public String getDescription(GameContextService service, Params params) {
        return null;
    }

    @Override
    public void checkRequirements() {
        MonsterBank.instance.checkRequirement("duudahl");
    }
}
