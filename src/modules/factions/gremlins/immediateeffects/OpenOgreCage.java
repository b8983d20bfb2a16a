/*
 * Plays a gate sound, then works within a line distance of 7 from the triggering entity. There it
 * swaps three kinds of closed gremlin gate for their open versions and down levers for up ones,
 * and it makes the first ogre found non-neutral. The player's field of view and visible entities
 * are refreshed afterwards, since opened gates change what can be seen. execute always returns
 * true, and getDescription returns null.
 */
package modules.factions.gremlins.immediateeffects;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;

import java.util.stream.Collectors;

public class OpenOgreCage implements ImmediateEffectFactory {
    public ImmediateEffect create() {
        return new ImmediateEffect("OpenOgreCage", this);
    }

    public boolean execute(GameContextService service, Entity entity, Params params) {

        var mapRegionService = service.mapRegionService;

        service.soundService.playSound("gate_close");


        // open the gates
        {
            var mapPosition = entity.getMapPosition();

            // The second filter keeps only entities within line distance 7, whatever area the
            // radius query covers, and the third filter keeps only features, so the gate and lever
            // filters below can read featureComponent.
            var nearbyFeatures = mapRegionService.getNearbyEntities(mapPosition, 7).stream()
                    .filter(x -> x.lineDistanceTo(mapPosition) <= 7)
                    .filter(x -> x.featureComponent != null)
                    .collect(Collectors.toList());


            //region Gates

            var closedGates = nearbyFeatures.stream()
                    .filter(x -> x.featureComponent.feature.is("gremlin_gate_fat_vertical_closed"))
                    .collect(Collectors.toList());
            // Each kind is collected into a list before any swap, so replacing a feature cannot
            // disturb the stream that found it.
            for (var gate : closedGates) {
                service.entityCreationService.swapFeature(gate, "gremlin_gate_fat_vertical_open");
            }

            var closedGatesHorizontal = nearbyFeatures.stream()
                    .filter(x -> x.featureComponent.feature.is("gremlin_gate_fat_horizontal_closed"))
                    .collect(Collectors.toList());
            for (var gate : closedGatesHorizontal) {
                service.entityCreationService.swapFeature(gate, "gremlin_gate_fat_horizontal_open");
            }

            var closedGatesHorizontalWide = nearbyFeatures.stream()
                    .filter(x -> x.featureComponent.feature.is("gremlin_gate_wide_horizontal_closed"))
                    .collect(Collectors.toList());
            for (var gate : closedGatesHorizontalWide) {
                service.entityCreationService.swapFeature(gate, "gremlin_gate_wide_horizontal_open");
            }

            //endregion

            //region Levers

            var leversDown = nearbyFeatures.stream()
                    .filter(x -> x.featureComponent.feature.is("gremlindungeon_lever_down"))
                    .collect(Collectors.toList());
            // Levers are only switched from down to up; a lever already up is left as it is.
            for (var lever : leversDown) {
                service.entityCreationService.swapFeature(lever, "gremlindungeon_lever_up");
            }

            //endregion

        }

        // free the ogre
        {
            // The area is queried again after the swaps, so this search sees the entities as they
            // are now.
            var mapPosition = entity.getMapPosition();

            // Only the first monster keyed "ogre" is taken, so if several are in range, just one
            // is freed.
            var ogre = mapRegionService.getNearbyEntities(mapPosition, 7).stream()
                    .filter(x -> x.lineDistanceTo(mapPosition) <= 7)
                    .filter(x -> x.monsterComponent != null)
                    .filter(x -> "ogre".equals(x.monsterComponent.monster.key))
                    .findFirst()
                    .orElse(null);

            if (ogre != null) {
                // Only the neutral flag changes; the ogre keeps its alignment value. The code
                // expects an ogre to have an alignmentComponent.
                ogre.alignmentComponent.isNeutral = false;
            }
        }


        // Both refreshes run after every swap, so vision reflects the opened gates in the same
        // turn.
        service.playerVisionService.refreshFieldOfView();
        service.playerVisionService.refreshVisibleEntities();

        return true;
    }

    public String getDescription(GameContextService service, Params params) {
        return null;
    }
}
