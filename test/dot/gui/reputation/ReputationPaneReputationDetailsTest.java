/*
 * Builds a 600 by 500 details panel, selects the city's reputation and draws it, then selects the
 * gremlins' and draws again. It requires the two pixel arrays to differ. Each draw renders into a
 * fresh off-screen ARGB image of the panel's size, so nothing from the first drawing is left in
 * the second.
 */
package dot.gui.reputation;

import dot.GameContextService;
import dot.factions.FactionBank;
import dot.gamestate.NewGame;
import dot.services.reputation.FactionReputation;
import org.junit.jupiter.api.Test;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The reputation details of a new game: picking the city, which has a reputation zone, and then the gremlins, which
 * have none, no longer shows the city's panel.
 */
class ReputationPaneReputationDetailsTest {

    @Test
    void aFactionWithoutAReputationZoneReplacesThePreviousPanel() throws Exception {
        GameContextService service = NewGame.start();
        assertNotNull(service, "the new game reaches the dungeon");

        int[][] screens = NewGame.onGameThread(() -> {
            ReputationPaneReputationDetails details =
                    new ReputationPaneReputationDetails(new Rectangle(0, 0, 600, 500), service, null);
            details.selectReputation(reputationOf("city"));
            int[] city = draw(details);
            details.selectReputation(reputationOf("gremlin"));
            return new int[][] {city, draw(details)};
        });

        assertFalse(Arrays.equals(screens[0], screens[1]), "the gremlins' panel is drawn instead of the city's");
    }

    /**
     * Builds a reputation record holding only the faction id looked up by key. Its other fields
     * keep whatever defaults FactionReputation gives.
     */
    private static FactionReputation reputationOf(String factionKey) {
        FactionReputation reputation = new FactionReputation();
        reputation.factionId = FactionBank.instance.get(factionKey).id;
        return reputation;
    }

    private static int[] draw(ReputationPaneReputationDetails details) {
        BufferedImage screen = new BufferedImage(details.shape.width, details.shape.height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = screen.createGraphics();
        // Disposing the graphics after drawing releases it before the pixels are read.
        details._draw(g);
        g.dispose();
        // getRGB returns the pixels row by row as width times height ints, so Arrays.equals
        // compares the two drawings pixel for pixel.
        return screen.getRGB(0, 0, screen.getWidth(), screen.getHeight(), null, 0, screen.getWidth());
    }
}
