/*
 * Switches off a connected line of electric tiles by flood fill from the triggering entity's
 * position. Each popped position is searched for feature entities whose key starts with
 * "electrictile", contains "_on" and lies at distance exactly 1.0. Their positions are pushed onto
 * the stack, and each is swapped for the feature whose key has "_on" replaced by "_off", so later
 * passes no longer match it. The walk stops when the stack empties or after 250 pops.
 */
package modules.factions.machinists.immedateeffects;

import dot.GameContextService;
import dot.Logger;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.mapgen3.Feature;

import dalrovel.Params;
import dalrovel.map.MapPosition;

import java.util.List;
import java.util.Stack;
import java.util.stream.Collectors;

public class ConduitPowerOff implements ImmediateEffectFactory {

    @Override
    public ImmediateEffect create(){
        return new ImmediateEffect("conduit_power_off",this);
    }

    @Override
    public boolean execute(GameContextService service, Entity entity, Params params) {
        Stack<MapPosition> checkTiles = new Stack<>();
        checkTiles.add(entity.getMapPosition());

        int loops = 0;
        int maxLoops = 250;

        while (checkTiles.size() > 0){
            // The counter rises once per popped position, so the 251st pop returns true and leaves
            // any tiles still on the stack unvisited and still on.
            if(++loops > maxLoops){
                Logger.information("Conduit power off hit "+maxLoops+" loops. Should not be possible.");
                Logger.information("If you're far in the future and are trying to make a huge conduit line");
                Logger.information("I'm sorry. I added this to make sure my code to doesn't loop forever");
                Logger.information("and " + maxLoops + " seemed like a lot at the time");
                return true;
            }

            MapPosition checkPosition = checkTiles.pop();
            List<Entity> nearbyEntities = service.mapRegionService.getNearbyEntities(checkPosition, 1);

            // The exact 1.0 distance keeps only direct neighbours and excludes a tile at the
            // checked position itself.
            List<Entity> nearbyOnTiles = nearbyEntities.stream().filter(x -> x.featureComponent != null)
              .filter(x -> x.featureComponent.feature.key.startsWith("electrictile"))
              .filter(x -> x.featureComponent.feature.key.contains("_on"))
              .filter(x -> x.lineDistanceTo(checkPosition) == 1.0)
              .collect(Collectors.toList());

            // must add all positions to stack before any other operations are performed otherwise
            // they may be connected to stuff that hasn't been deleted yet
            for(Entity nearbyOnTile : nearbyOnTiles){
                checkTiles.add(nearbyOnTile.getMapPosition());
            }
            for(Entity nearbyOnTile : nearbyOnTiles){
                Feature entityFeature = nearbyOnTile.featureComponent.feature;
                // String.replace swaps every "_on" in the key, so "electrictile_on" becomes
                // "electrictile_off".
                String matching = entityFeature.key.replace("_on","_off");
                service.entityCreationService.swapFeature(nearbyOnTile, matching);
            }
        }

        return true;
    }

    @Override
    public String getDescription(GameContextService service, Params params) {
        return null;
    }
}
