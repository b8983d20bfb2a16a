/*
 * Static helpers for temple levels, working through the passed GameContextService or MapRoom. They
 * can pull nearby null-tagged creatures onto the player, raise an alarm that spawns a hunter at
 * the nearest active hunter spawner, switch off every powered machine in the current zone, and
 * fill a rectangle of a generated room with two random plant features. templeAlarm ties
 * spawnHunter and aggroNearby together, and gives its sound, message and aggro only when a hunter
 * was actually spawned.
 */
package modules.factions.machinists;

import dot.GameContextService;
import dot.data.monsters.MonsterBank;
import dot.engine.component.Entity;
import dot.interaction.notification.NotificationType;
import dot.mapgen3.Feature;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedItem;
import dot.mapgen3.patterns.PlaceableFeature;

import dalrovel.Tuple;
import dalrovel.Utils;
import dalrovel.map.MapPosition;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class TempleUtil {
    public static void aggroNearby(GameContextService context) {
        var playerPosition = context.player.getMapPosition();
        // The radius passed here is 22.
        var nearby = context.mapRegionService.getNearbyEntities(playerPosition, 22);
        var nearbyNullCreatures = nearby
                .stream()
                .filter(Entity::isCreature)
                .filter(x -> x.monsterComponent.monster.tags.contains("null"))
                .collect(Collectors.toList());

        for(var entity : nearbyNullCreatures) {
            // Each creature gets a fresh hunt window of 0 out of 3800, aimed at the player's
            // current tile, and records the player as its last attacker. spawnHunter uses the same
            // values.
            entity.monsterComponent.huntTime = 0;
            entity.monsterComponent.maxHuntTime = 3800;
            entity.monsterComponent.huntTile = playerPosition;
            entity.lineOfSightComponent.lastAttackedFrom = playerPosition;
            entity.lineOfSightComponent.setLastAttackedBy(context.player);
        }
    }

    public static void templeAlarm(GameContextService context) {
        // Everything depends on a spawner. With no temple_hunter_spawner_on feature in the zone,
        // no sound plays, no message shows and nobody is aggroed.
        boolean didSpawn = spawnHunter(context);
        if(!didSpawn)
            return;
        context.soundService.playSound("temple_alarm");
        context.notificationService.addMessage(GameContextService.L("The Temple is alerted to your presence!"), NotificationType.Warning);
        aggroNearby(context);
    }

    public static boolean spawnHunter(GameContextService context) {
        var player = context.player.getMapPosition();
        // This picks the active hunter spawner with the smallest line distance to the player. The
        // null checks on featureComponent and feature run before the key comparison.
        var selected = context
                .currentZone
                .entities
                .stream()
                .filter(x -> x.featureComponent != null)
                .filter(x -> x.featureComponent.feature != null)
                .filter(x -> x.featureComponent.feature.key.equals("temple_hunter_spawner_on"))
                .sorted((c1, c2) -> Integer.compare(c1.getMapPosition().lineDistanceTo(player), c2.getMapPosition().lineDistanceTo(player)))
                .findFirst()
                .orElse(null);

        // False is returned when no active spawner is left, for example once disableAllMachines
        // has swapped every temple_hunter_spawner_on feature.
        if(selected == null)
            return false;

        // The hunter is offset by one on both axes. For example, a spawner at (10,4) puts the
        // hunter at (11,5).
        var position = selected.getMapPosition().shift(1, 1);
        var monsterType = MonsterBank.instance.get("null_hunter");
        var entity = context.entityCreationService.monster(monsterType, position, null);
        entity.monsterComponent.huntTime = 0;
        entity.monsterComponent.maxHuntTime = 3800;
        entity.monsterComponent.huntTile = context.player.getMapPosition();
        entity.lineOfSightComponent.lastAttackedFrom = context.player.getMapPosition();
        entity.lineOfSightComponent.setLastAttackedBy(context.player);
        // The entity is set up before it is placed, so it enters the map already hunting the
        // player.
        context.entityPlacerService.placeSimpleEntity(entity);
        return true;
    }

    public static void disableAllMachines(GameContextService context)
    {
        // The list is collected once, before any swap. No off key in the table is also an on key,
        // so a swapped entity never matches a later pair.
        List<Entity> features = context.currentZone.entities
                .stream()
                .filter(x -> x.featureComponent != null)
                .filter(x -> x.featureComponent.feature != null)
                .collect(Collectors.toList());

        // replace on features with off features
        var replaceFeatures = new ArrayList<Tuple<String, String>>();
        // Each pair maps the x key to the y key the feature is swapped to; crystal, for example,
        // becomes crystal_dead.
        replaceFeatures.add(new Tuple("temple_power_conduit_on", "temple_power_conduit_off"));
        replaceFeatures.add(new Tuple("temple_beacon_on", "temple_beacon_off"));
        replaceFeatures.add(new Tuple("null_spawner_on", "null_spawner_off"));
        replaceFeatures.add(new Tuple("crystal", "crystal_dead"));
        replaceFeatures.add(new Tuple("temple_grower_on", "temple_grower_off"));
        replaceFeatures.add(new Tuple("temple_hunter_spawner_on", "temple_hunter_spawner_off"));
        replaceFeatures.add(new Tuple("electrictile_upleft_on", "electrictile_upleft_off"));
        replaceFeatures.add(new Tuple("electrictile_downleft_on", "electrictile_downleft_off"));
        replaceFeatures.add(new Tuple("electrictile_downright_on", "electrictile_downright_off"));
        replaceFeatures.add(new Tuple("electrictile_horizontal_on", "electrictile_horizontal_off"));
        replaceFeatures.add(new Tuple("electrictile_upright_on", "electrictile_upright_off"));
        replaceFeatures.add(new Tuple("electrictile_vertical_on", "electrictile_vertical_off"));

        // swap features
        for(var replaceFeature : replaceFeatures) {
            var onFeatures = features
                    .stream()
                    .filter(x -> x.featureComponent.feature.key.equals(replaceFeature.x))
                    .collect(Collectors.toList());

            for(Entity onFeature : onFeatures) {
                context.entityCreationService.swapFeature(onFeature, replaceFeature.y);
            }
        }

        // remove power field
        var onFeatures = features
                .stream()
                .filter(x -> x.featureComponent.feature.key.equals("temple_beacon_power_area"))
                .collect(Collectors.toList());

        // Beacon power areas have no pair in the table, so they are removed rather than swapped.
        for(Entity onFeature : onFeatures) {
            context.entityPlacerService.removeEntity(onFeature);
        }
    }

    /**
     * Covers the width-by-height rectangle that starts at position. About 6% of tiles stay empty,
     * and the rest get one of two different plants drawn from nine, split about 40 to 60.
     */
    public static void placePlants(MapRoom room, MapPosition position, int width, int height) {
        var options = new ArrayList<Feature>();
        options.add(Feature.get("stinkhorn"));
        options.add(Feature.get("nerine"));
        options.add(Feature.get("collared_earthstar"));
        options.add(Feature.get("indigo_milkcap"));
        options.add(Feature.get("pleated_inkcap"));
        options.add(Feature.get("stipticus"));
        options.add(Feature.get("feverfew"));
        options.add(Feature.get("lillyweed"));
        options.add(Feature.get("aloe_vera"));

        // The first pick is removed before the second is drawn, so the two plants differ.
        var selected1 = Utils.randomItemAndRemove(options);
        var selected2 = Utils.randomItemAndRemove(options);

        var selected1Placeable = new PlaceableFeature(selected1);
        var selected2Placeable = new PlaceableFeature(selected2);

        for(var x = position.x; x < position.x + width; x++) {
            for(var y = position.y; y < position.y + height; y++) {
                // Skipped tiles get no plant. For example, a 5 by 4 patch has 20 tiles; about 1 is
                // skipped, and of the other 19 about 7.6 get the first plant.
                if(Utils.roll(0.06)) continue;
                var roll = Utils.randDouble();

                if(roll < 0.4) {
                    // Each tile gets its own PlacedItem, while all tiles share the two
                    // PlaceableFeature instances.
                    var placedItem = new PlacedItem(selected1Placeable, x, y);
                    room.features.add(placedItem);
                }
                else {
                    var placedItem = new PlacedItem(selected2Placeable, x, y);
                    room.features.add(placedItem);
                }
            }
        }
    }
}
