/*
 * Sends a courier carrying Mermo's letter to the player while the player is outdoors. subscribe
 * registers for player-turn-complete events only when the current zone is outside. consumeEvent
 * then runs every turn until it either finds a courier with Mermo's dialog already present or
 * spawns one. The spawn tile is chosen by getSpawnTile: a valid tile out of the player's sight
 * with a path to the player. After a spawn or a found courier the handler unsubscribes, so at most
 * one courier is spawned per subscription.
 */
package modules.factions.gremlins.quests.gremlinsgrief;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.items.ItemBank;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.deployment.localization.JavaScanner;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;
import dot.fieldofview.FieldOfView;
import dot.interaction.playerstate.PlayerTurnCompleteEvent;
import dot.items.IConsumes;
import dot.mapgen3.tools.positionvalidator.MapPositionValidator;
import dot.pathfinding.PathFinderService;
import dot.quests.data.NpcType;
import dot.services.IHasRequirements;
import dot.services.placement.EntityPlacerService;
import dot.services.tileSelection.TileSelectionService;
import dot.tilemap.TileMap;
import dot.visibility.PlayerVisionService;

import dalrovel.ISubscribes;
import dalrovel.StringUtils;
import dalrovel.eventbus.EventBus;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;
import dalrovel.pathfinding.Path;

import java.io.Serializable;

public class GremlinMailDelivery implements ISubscribes, IHasRequirements, Serializable, IConsumes<PlayerTurnCompleteEvent> {
    private static final long serialVersionUID = 3250755082257524060L;

    /**
     * Quest context handed in at construction; it is final and kept with the object when it is
     * serialized.
     */
    private final GremlinsGriefQuestContext context;

    public GremlinMailDelivery(GremlinsGriefQuestContext context) {
        this.context = context;
    }

    @Override
    public void subscribe() {
        GameContextService service = GameContextService.serviceLocator;
        boolean isOutside = service.currentZone.isOutside;
        // Indoors nothing is registered, and this class does not retry until subscribe is called
        // again.
        if (!isOutside) {
            return;
        }
        EventBus.subscribe(PlayerTurnCompleteEvent.class, this);
    }

    /**
     * Summons a courier carrying Mermo's letter once no enemies are in sight,
     * unless such a courier already exists.
     */
    @Override
    public void consumeEvent(PlayerTurnCompleteEvent event) {
        GameContextService service = GameContextService.serviceLocator;
        PlayerVisionService playerVisionService = service.playerVisionService;
        EntityCreationService entityCreationService = service.entityCreationService;
        EntityPlacerService entityPlacerService = service.entityPlacerService;

        boolean canSeeEnemies = playerVisionService.canSeeEnemies(true);

        // Turns with visible enemies return while still subscribed, so the check repeats next
        // turn.
        if (canSeeEnemies) {
            return;
        }

        Monster courierType = MonsterBank.instance.get("courier");


        // are there any other gremlin letter couriers out there?
        boolean courierExists = EntityManager.instance.getEntities().stream()
                .anyMatch(x -> x.monsterComponent != null
                        && x.monsterComponent.monster == courierType
                        && x.npcComponent != null
                        && StringUtils.isEqual(x.npcComponent.dialogKey, "mermos_courier"));

        if (courierExists) {
            // we already have a courier of right type, no need to spawn another
            EventBus.unsubscribe(PlayerTurnCompleteEvent.class, this);
            return;
        }

        MapPosition tile = getSpawnTile();
        if (tile == null) {
            // With no acceptable tile the handler stays subscribed and tries again on the next
            // turn.
            return;
        }

        // The "mermo_gave_letter" flag is cleared before a new courier carrying the letter is
        // placed, so the letter handoff starts from an unset flag.
        service.clearFlag("mermo_gave_letter");
        Entity entity = entityCreationService.monster(courierType, tile, -1);
        entity.giveItem("mermos_letter");
        entity.giveDialog(JavaScanner.M("Courier"), "mermos_courier");
        entity.npcComponent.source = NpcType.None;
        entityPlacerService.placeSimpleEntity(entity);

        // Unsubscribing after one successful spawn keeps a single courier per subscription.
        EventBus.unsubscribe(PlayerTurnCompleteEvent.class, this);
    }

    private MapPosition getSpawnTile() {
        GameContextService service = GameContextService.serviceLocator;
        TileSelectionService tileSelectionService = service.tileSelectionService;
        FieldOfView playerFov = service.playerFov;
        MapPosition playerPosition = service.player.getMapPosition();
        PathFinderService pathFinderService = service.pathFinderService;
        TileMap activeMap = service.activeMap;
        Monster courier = MonsterBank.instance.get("courier");
        MapSize courierSize = courier.size;
        StatsComponent stats = service.player.statsComponent;
        // Both stats are floored and the smaller one is used. For example, vision 12.7 and light
        // 8.4 give a view distance of 8.
        int visionStat = (int) Math.floor(stats.getTotal(DefinedStatModifiers.Vision));
        int lightStat = (int) Math.floor(stats.getTotal(DefinedStatModifiers.Light));
        int viewDistance = Math.min(visionStat, lightStat);

        MapPositionValidator validator = new MapPositionValidator() {
            @Override
            public boolean isValid(int x, int y) {
                // Tiles that are not valid spawns are rejected first, before the visibility and
                // path checks.
                if (!activeMap.isValidSpawn(x, y)) {
                    return false;
                }

                if (viewDistance < 14) {
                    // if the player doesn't see that far anyway, we can just test against field of view
                    if (playerFov.isVisible(x, y)) {
                        return false;
                    }

                } else {
                    // otherwise test against distance
                    if (playerPosition.lineDistanceTo(x, y) < 10) {
                        return false;
                    }
                }

                // A tile counts only if a path for the courier's size reaches the player. A null
                // path means the courier could not walk to them.
                Path path = pathFinderService.createPath(
                        activeMap,
                        new MapPosition(x, y),
                        playerPosition,
                        courierSize, true, false, 80);

                if (path == null) {
                    return false;
                }

                return true;
            }
        };

        // The search square is viewDistance * 2 + 3 tiles per side around the player. A view
        // distance of 8 gives 19 by 19.
        MapArea playerVisionArea = playerPosition.createArea(viewDistance * 2 + 3, viewDistance * 2 + 3);
        // May return null when no tile in the area passes the validator. consumeEvent handles that
        // by waiting another turn.
        return tileSelectionService.selectSpawnTile(activeMap, playerVisionArea, validator);
    }

    @Override
    public void checkRequirements() {
        // Both the letter item and the courier monster must exist in their banks for a delivery to
        // work.
        ItemBank.instance.checkRequirement("mermos_letter");
        MonsterBank.instance.checkRequirement("courier");
    }
}
