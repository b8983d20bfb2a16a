/*
 * Calls gremlin reinforcements toward the entity's tile. It plays a sound and posts a message,
 * then picks up to three rooms or hallways whose centres are within 35 tiles and not visible to
 * the player, nearest first. The total amount is split across them, and each spawns
 * gremlin_snatcher monsters on hidden tiles. Each monster's hunt tile and last-attacked-from
 * position are set to the entity's tile. The method returns false only when no room qualifies.
 */
package modules.factions.gremlins.immediateeffects;

import dot.GameContextService;
import dot.data.monsters.MonsterBank;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationType;
import dot.mapgen3.PlacedRoom;
import dot.mapgen3.tools.positionvalidator.MapPositionValidator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.stream.Collectors;

public class GremlinAmbush implements ImmediateEffectFactory {

  @Override
  public ImmediateEffect create() {
    return new ImmediateEffect("GremlinAmbush", this);
  }

  @Override
  public boolean execute(GameContextService service, Entity entity, Params params) {
    var position = entity.getMapPosition();
    var map = service.activeMap;
    // The looked-up room is not used.
    map.getRoom(position.x, position.y);

    service.soundService.playSound("gremlin_trumpet");
    service.notificationService.addMessage(GameContextService.L("Gremlins have called in reinforcements!"), NotificationType.Standard);

    var positionVector = position.toVector();
    ArrayList<PlacedRoom> allRooms = new ArrayList<>(map.rooms);
    allRooms.addAll(map.hallways);
    var playerVisionService = service.playerVisionService;
    var nearbyRooms = allRooms.stream()
        .filter(x -> x.getCenter().lineDistanceTo(positionVector) <= 35)
        .filter(x -> !playerVisionService.isTileVisibleToPlayer((int) x.getCenter().x, (int) x.getCenter().y))
        .sorted(Comparator.comparingDouble(z -> z.getCenter().lineDistanceTo(positionVector)))
        .limit(3)
        .collect(Collectors.toList());

    // The sound and message have already played by the time this returns false.
    if (nearbyRooms.isEmpty()) return false;

    // Passed as the fallback amount for the "amount" parameter.
    var defaultAmount = Utils.randInt(2,4);

    var total = params.getRangedInt("amount", defaultAmount);
    var nearbyRoomsSize = nearbyRooms.size();
    // Example: a total of 5 over 3 rooms gives a base of 1 and 2 extra. The list [1,1,0] is
    // shuffled, so two random rooms get 2 and one gets 1. A total of 2 over 3 rooms leaves one
    // room with none.
    var baseAmountPerRoom = total / nearbyRoomsSize;
    var extraAmount = total % nearbyRoomsSize;
    var extraAmountRooms = new ArrayList<>(Collections.nCopies(nearbyRoomsSize, 0));
    for (var i = 0; i < extraAmount; i++) {
      extraAmountRooms.set(i, 1);
    }

    Utils.shuffle(extraAmountRooms);

    var roomIndex = 0;
    for (var room : nearbyRooms) {
      var amount = baseAmountPerRoom + extraAmountRooms.get(roomIndex);
      spawnRoom(room, service, position, amount);
      roomIndex++;
    }


    return true;
  }

  private void spawnRoom(PlacedRoom room, GameContextService service, MapPosition target, int amount) {
    var tileSelectionService = service.tileSelectionService;
    var playerVisionService = service.playerVisionService;
    var entityCreationService = service.entityCreationService;
    var entityPlacerService = service.entityPlacerService;
    var trapMaster = MonsterBank.instance.get("gremlin_snatcher");
    var map = service.activeMap;
    var monsterSize = new MapSize(1,1);
    var roomArea = room.mapArea();

    var basicValidator = tileSelectionService.selectSpawnTileValidator(map, monsterSize);

    // only accept spawn tiles the player cannot currently see
    var visionValidator = new MapPositionValidator() {
      @Override
      public boolean isValid(int x, int y) {
        if (basicValidator.isValid(x, y)) {
          return !playerVisionService.isTileVisibleToPlayer(x, y);
        }
        return false;
      }
    };

    // Stops this room at the first failed tile search; spawns that could not be placed are not
    // moved to other rooms.
    for (var x = 0; x < amount; x++) {
      // The search covers the room grown by one tile on every side and uses the hidden-tile
      // validator above.
      var spot = tileSelectionService.selectSpawnTile(map, roomArea.expand(1), monsterSize, visionValidator);

      if (spot == null) return;

      var monster = entityCreationService.monster(trapMaster, spot, null);
      monster.monsterComponent.huntTile = target;
      monster.lineOfSightComponent.lastAttackedFrom = target;

      entityPlacerService.placeSimpleEntity(monster);
    }
  }

  @Override
  public String getDescription(GameContextService service, Params params) {
    return null;
  }
}
