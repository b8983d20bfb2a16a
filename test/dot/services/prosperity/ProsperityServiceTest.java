/*
 * Runs a real new game and checks prosperity recovery on a live settlement. It picks the first
 * town, city, hamlet or farm that has an owning entity and a prosperity above -1. It then ruins
 * that place and adds prosperity to it from inside, and expects the place to leave Destitute and
 * keep its original feature key. Both the lookup and the changes run through onGameThread, which
 * returns the block's value.
 */
package dot.services.prosperity;

import dot.GameContextService;
import dot.data.overworld.OverworldLocation;
import dot.engine.component.Entity;
import dot.gamestate.NewGame;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * In a new game, a town ruined to Destitute and then given prosperity from inside it (a donation) leaves
 * Destitute at once and is restored.
 */
class ProsperityServiceTest {

    @Test
    void prosperityAddedToADestituteTownRestoresIt() throws Exception {
        GameContextService service = NewGame.start();
        assertNotNull(service, "the new game reaches the dungeon");
        ProsperityService prosperityService = service.prosperityService;

        // Locations with no owner, no feature, or a prosperity of -1 or lower are filtered out
        // before the feature key is matched.
        OverworldLocation town = NewGame.onGameThread(() -> service.overworldData.overworldLocations.stream()
                .filter(x -> x.owner != null && x.owner.featureComponent != null && x.currentProsperity > -1)
                .filter(x -> x.owner.featureComponent.feature.key.matches("overworld_(city|town|hamlet|farm)"))
                .findFirst().orElse(null));
        assertNotNull(town, "the world has a town, city, hamlet or farm");
        Entity entity = town.owner;
        // The key is taken before ruining, so the last assertion can show that the intact feature
        // is back.
        String intactKey = entity.featureComponent.feature.key;

        NewGame.onGameThread(() -> {
            prosperityService.impoverishLocation(entity);
            // Twenty points added right after impoverishing, in the same game-thread block.
            prosperityService.addProsperityFromInsideZone(entity, 20);
            return null;
        });

        assertNotEquals(ProsperityTier.Destitute, town.currentProsperityTier);
        assertEquals(intactKey, entity.featureComponent.feature.key);
    }
}
