package dot.combat;

import dalrovel.map.MapPosition;
import dot.GameContextService;
import dot.data.monsters.MonsterBank;
import dot.engine.component.Entity;
import dot.gamestate.NewGame;
import dot.tilemap.TileMap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * In the starter dungeon: a knockback pushes the defender one tile away from its attacker. Every state change runs
 * on the game loop's thread.
 */
class KnockbackServiceTest {

    private static GameContextService service;

    @BeforeAll
    static void startGame() throws Exception {
        service = NewGame.start();
        assertNotNull(service, "the new game reaches the dungeon");
    }

    @Test
    void aKnockbackPushesTheDefenderAwayFromTheAttacker() throws Exception {
        MapPosition[] expectedAndLanded = NewGame.onGameThread(() -> {
            TileMap map = service.activeMap;
            // Two rats on any free row of three tiles, the attacker on the west end.
            for (int x = 0; x < map.width - 2; x++) {
                for (int y = 0; y < map.height; y++) {
                    if (map.isBlocked(x, y) || map.occupied[x][y] != null || map.isBlocked(x + 1, y)
                            || map.occupied[x + 1][y] != null || map.isBlocked(x + 2, y) || map.occupied[x + 2][y] != null
                            || map.isPitTile(x + 2, y)) {
                        continue;
                    }
                    Entity attacker = service.entityCreationService.monster(MonsterBank.instance.get("rat"), new MapPosition(x, y), null);
                    Entity defender = service.entityCreationService.monster(MonsterBank.instance.get("rat"), new MapPosition(x + 1, y), null);
                    service.entityPlacerService.placeSimpleEntity(attacker);
                    service.entityPlacerService.placeSimpleEntity(defender);
                    service.knockbackService.handleKnockback(new AttackResult(), attacker, defender, 1);
                    MapPosition landed = defender.getMapPosition().copy();
                    service.entityPlacerService.removeEntity(attacker);
                    service.entityPlacerService.removeEntity(defender);
                    return new MapPosition[] {new MapPosition(x + 2, y), landed};
                }
            }
            return null;
        });
        assertNotNull(expectedAndLanded, "the dungeon has a free row of three tiles");
        assertEquals(expectedAndLanded[0], expectedAndLanded[1], "the defender lands on the far side, away from the attacker");
    }
}
