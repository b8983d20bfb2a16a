/*
 * Starts a game, finds the Gremlin Terror offer, follows its dungeon id to an overworld location
 * and enters it, then searches every floor zone of that location for the chief. The search and the
 * entity reads run on the game thread; the death-effect check runs on the test thread on the
 * entity returned.
 */
package dot.gamestate;

import dot.GameContextService;
import dot.data.map.ZoneCache;
import dot.data.overworld.OverworldLocation;
import dot.engine.component.Entity;
import modules.quests.fixed.gremlinchief.GremlinKingQuestOffer;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Gremlin Terror sends the player to Babul Burrow for the gremlin chief: entering it generates its floors,
 * and one of them holds the gremlin_chief with the gremlin_chief_death effect AssignGremlinKingDeath attaches.
 */
class GremlinChiefTest {

    @Test
    void babulBurrowHoldsTheChiefWithItsDeathEffect() throws Exception {
        GameContextService service = NewGame.start();
        assertNotNull(service, "the new game reaches the dungeon");

        // The cast is applied only to an element the filter already matched, and orElse(null) lets
        // the next line fail with a message.
        GremlinKingQuestOffer offer = (GremlinKingQuestOffer) service.questService.questOffers.stream()
                .filter(x -> x instanceof GremlinKingQuestOffer).findFirst().orElse(null);
        assertNotNull(offer, "the world has the Gremlin Terror offer");
        // orElseThrow fails the test if no location is owned by the offer's dungeon entity.
        OverworldLocation burrow = service.overworldData.overworldLocations.stream()
                .filter(x -> x.owner.Id == offer.dungeonEntityId).findFirst().orElseThrow();

        assertTrue(NewGame.enter(service, burrow), "the player enters Babul Burrow");

        // The floors are looked up through ZoneCache after entering, and entities with no monster
        // component are skipped before their key is read.
        Entity chief = NewGame.onGameThread(() -> burrow.floorZoneIds.stream()
                .flatMap(id -> ZoneCache.instance.get(id).entities.stream())
                .filter(x -> x.monsterComponent != null && x.monsterComponent.monster.key.equals("gremlin_chief"))
                .findFirst().orElse(null));
        assertNotNull(chief, "a floor of the burrow holds the gremlin chief");
        assertTrue(chief.deathComponent.onDeathEffects.stream().anyMatch(x -> x.type.is("gremlin_chief_death")),
                "the chief carries the gremlin_chief_death effect");
    }
}
