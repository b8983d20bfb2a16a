package dot.gamestate;

import dalrovel.map.MapPosition;
import dot.GameContextService;
import dot.combat.HitSplashType;
import dot.data.monsters.MonsterBank;
import dot.data.statuseffects.DeathByStatusEffectDamageType;
import dot.engine.component.Entity;
import dot.interaction.playerstate.PlayerState;
import org.junit.jupiter.api.Test;

import java.awt.event.KeyEvent;

import static org.junit.jupiter.api.Assertions.*;

/**
 * In the starter dungeon: a rat killed on the tile beside the player leaves its bones there, and the player
 * steps onto that tile, since bones are floor remains that block nothing.
 */
class BonesTest {

    @Test
    void aKilledRatsBonesTileStaysWalkable() throws Exception {
        GameContextService service = NewGame.start();
        assertNotNull(service, "the new game reaches the dungeon");

        int[][] steps = {{0, 1, KeyEvent.VK_NUMPAD2}, {-1, 0, KeyEvent.VK_NUMPAD4}, {1, 0, KeyEvent.VK_NUMPAD6}, {0, -1, KeyEvent.VK_NUMPAD8}};
        int[] step = NewGame.onGameThread(() -> {
            MapPosition player = service.player.getMapPosition();
            for (int[] s : steps) {
                int x = player.x + s[0];
                int y = player.y + s[1];
                if (!service.activeMap.isBlocked(x, y) && service.activeMap.occupied[x][y] == null
                        && service.mapRegionService.getEntitiesAtPosition(x, y).isEmpty()) {
                    return s;
                }
            }
            return null;
        });
        assertNotNull(step, "a free tile beside the player");

        MapPosition ratPosition = NewGame.onGameThread(() -> {
            MapPosition player = service.player.getMapPosition();
            MapPosition position = new MapPosition(player.x + step[0], player.y + step[1]);
            Entity rat = service.entityCreationService.monster(MonsterBank.instance.get("rat"), position, null);
            service.entityPlacerService.placeSimpleEntity(rat);
            service.combatService.dealDamage(rat, service.player, rat.lifeComponent.getLife(), HitSplashType.Regular,
                    false, DeathByStatusEffectDamageType.NotSpecified);
            return position;
        });
        Boolean bones = NewGame.waitFor(() -> {
            try {
                return NewGame.onGameThread(() -> service.mapRegionService.getEntitiesAtPosition(ratPosition.x, ratPosition.y)
                        .stream().anyMatch(entity -> entity.isFeature("bones_small")) ? true : null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, 10_000);
        assertNotNull(bones, "the dead rat leaves its bones on its tile");
        assertFalse(service.activeMap.isBlocked(ratPosition.x, ratPosition.y), "the bones do not block their tile");

        assertNotNull(NewGame.waitFor(() -> service.playerStateService.inState(PlayerState.Waiting) ? true : null, 10_000));
        NewGame.press(step[2]);
        MapPosition reached = NewGame.waitFor(() -> service.playerStateService.inState(PlayerState.Waiting)
                && service.player.getMapPosition().equals(ratPosition) ? ratPosition : null, 5_000);
        assertNotNull(reached, "the player steps onto the bones");
    }
}
