package dot.gamestate;

import dot.GameContextService;
import dot.data.overworld.OverworldLocation;
import dot.engine.component.Entity;
import dot.quests.data.QuestOffer;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * A new world offers Wake of Storms at the Greenhaven capital: the offer is there, it starts in the
 * city_greenhaven_dungeon town, and Eldrin, who gives it, stands in that town.
 */
class WakeOfStormsOfferTest {

    @Test
    void eldrinOffersWakeOfStormsInTheGreenhavenCapital() throws Exception {
        GameContextService service = NewGame.start();
        assertNotNull(service, "the new game reaches the dungeon");

        QuestOffer offer = service.questService.questOffers.stream()
                .filter(x -> "wake_of_storms".equals(x.questKey)).findFirst().orElse(null);
        assertNotNull(offer, "the world offers Wake of Storms");
        OverworldLocation town = service.overworldData.overworldLocations.stream()
                .filter(x -> x.owner.Id == offer.startLocationEntityId).findFirst().orElseThrow();
        assertEquals("city_greenhaven_dungeon", town.dungeon.key, "the offer starts in the Greenhaven capital");

        assertTrue(NewGame.enter(service, town), "the player enters the capital");
        Entity eldrin = NewGame.onGameThread(() -> service.currentZone.entities.stream()
                .filter(x -> x.Id == offer.npcEntityId).findFirst().orElse(null));
        assertNotNull(eldrin, "Eldrin stands in the capital");
        assertEquals("tempest_order_eldrin", eldrin.npcComponent.dialogKey);
    }
}
