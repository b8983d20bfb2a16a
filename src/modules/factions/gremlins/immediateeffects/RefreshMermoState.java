package modules.factions.gremlins.immediateeffects;

import dot.GameContextService;
import dot.data.alignment.AlignmentBank;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.mapgen3.Feature;
import dot.services.tileSelection.TileSelectionMode;

import dalrovel.Params;

/**
 * Turns Mermo hostile once the orb has been destroyed. The call can repeat, so it must detect when
 * this has already happened.
 */
public class RefreshMermoState implements ImmediateEffectFactory {
    public ImmediateEffect create() {
        return new ImmediateEffect("RefreshMermoState", this);
    }

    /**
     * Always returns true; each early stop simply leaves the zone unchanged.
     */
    public boolean execute(GameContextService service, Entity entity, Params params) {

        var entityCreationService = service.entityCreationService;
        var entityPlacerService = service.entityPlacerService;
        var tileSelectionService = service.tileSelectionService;
        var entities = service.currentZone.entities;


        // stop here if the orb is not yet destroyed.
        if (!service.hasFlag("orb_choose_destroy")) return true;

        // stop here if mermo is not in the zone
        var mermo = entities.stream()
                .filter(x -> x.monsterComponent != null)
                .filter(x -> "mermo".equals(x.monsterComponent.monster.key))
                .findFirst().orElse(null);
        if (mermo == null) return true;


        // stop here if the mermo sprite is already changed.
        var entitySprite = mermo.imageRenderComponent.drawImage;
        // The "crazy" sprite key is the only marker that this already ran. Without the check,
        // every call would hand out another letter and drop another pair of glasses.
        if (entitySprite.key.contains("crazy")) return true;


        // change mermo's sprite so that he is now evil.
        entityCreationService.setCreatureSprite(mermo, "mermo_crazy");

        // also change his alignment so that he's no longer neutral and sides with the gremlins
        {
            var alignmentComponent = mermo.alignmentComponent;
            // This assumes Mermo always has an alignment component.
            alignmentComponent.isNeutral = false;

            var alignment = AlignmentBank.instance.get("gremlin");
            // If no "gremlin" alignment exists, Mermo still stops being neutral but keeps his old
            // alignment.
            if (alignment != null) {
                alignmentComponent.alignment = alignment.id;
            }
        }

        // give him the goodbye letter.
        mermo.giveItem("mermos_goodbye_letter");

        // create new glasses feature
        {
            var carpet = service.currentZone.entities.stream()
                    .filter(x -> x.featureComponent != null)
                    .filter(x -> x.featureComponent.feature.key.equals("temple_carpet"))
                    .findFirst().orElse(null);

            // The area around Mermo is used only when the zone has no "temple_carpet" feature. If
            // there are several carpets, the first one found wins.
            var area = mermo.getMapPosition().createAreaExact(1, 0);
            if (carpet != null) {
                area = carpet.getMapArea();
            }

            // place mermo's glasses on the ground somewhere around mermo, or on the carpet.
            var tile = tileSelectionService.selectWalkableTile(service.activeMap, area, TileSelectionMode.Thorough);
            var feature = Feature.get("mermo_glasses");

            // The glasses go on whatever tile the selection returns for the chosen area.
            var glasses = entityCreationService.feature(feature, tile);
            entityPlacerService.placeSimpleEntity(glasses);
        }

        return true;
    }

    public String getDescription(GameContextService service, Params params) {
        return null;
    }
}
