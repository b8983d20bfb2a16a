package dot.gamestate;

import dalrovel.localization.LocalizableText;
import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.reputation.ReputationTier;
import dot.factions.Faction;
import dot.factions.FactionBank;
import dot.services.reputation.ReputationActionType;
import dot.services.reputation.ReputationService;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * In a new game, a reputation change with the Verdant Guard moves the player to a higher tier of
 * reputationZones.xml, and that tier's effect gives the player its stat (what the captain's armoury checks).
 */
class ReputationTierTest {

    @Test
    void reputationChangeMovesTheTierAndGrantsItsEffectStat() throws Exception {
        GameContextService service = NewGame.start();
        assertNotNull(service, "the new game reaches the dungeon");
        ReputationService reputationService = service.reputationService;
        Faction faction = FactionBank.instance.get(1);

        // As entering one of the faction's towns does (LoadReputation).
        ReputationTier before = NewGame.onGameThread(() -> {
            reputationService.refreshReputationEffects(faction.id);
            return reputationService.getReputationTier(faction);
        });
        assertNotNull(before, "the start reputation lies in a tier");
        double armorBefore = NewGame.onGameThread(() -> service.player.statsComponent.getTotal(DefinedStatModifiers.allow_buy_armor));
        assertEquals(0.0, armorBefore);

        ReputationTier after = NewGame.onGameThread(() -> {
            reputationService.addReputation(ReputationActionType.Donation, faction.id, LocalizableText.T("donation"), 40);
            return reputationService.getReputationTier(faction);
        });
        assertNotNull(after);
        assertNotSame(before, after, "the change moves the tier");
        assertTrue(after.reputationStart > before.reputationStart);
        assertTrue(after.enabledEffects.stream().anyMatch(x -> x.is("allow_buy_armor")));

        // The stats are refreshed from the status-effect event the game loop handles on its next frame.
        NewGame.onGameThread(() -> null);
        double armorAfter = NewGame.onGameThread(() -> service.player.statsComponent.getTotal(DefinedStatModifiers.allow_buy_armor));
        assertTrue(armorAfter > 0, "the tier's effect grants allow_buy_armor");
    }
}
