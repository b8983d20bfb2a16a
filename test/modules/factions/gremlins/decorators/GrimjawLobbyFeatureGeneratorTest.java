/*
 * Checks over 2000 draws that GrimjawLobbyFeatureGenerator.randomFeature never gives the same kind
 * more than three times in a row. Draws count only as "gremlin_torch" or anything else.
 */
package modules.factions.gremlins.decorators;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class GrimjawLobbyFeatureGeneratorTest {

    @Test
    void noFeatureTypeRunsMoreThanThreeInARow() {
        GrimjawLobbyFeatureGenerator generator = new GrimjawLobbyFeatureGenerator();
        boolean lastWasTorch = false;
        int run = 0;
        int longestRun = 0;
        for (int i = 0; i < 2000; i++) {
            boolean torch = generator.randomFeature().equals("gremlin_torch");
            // A draw of the same kind as the last one lengthens the run. The first draw or a
            // change of kind starts a new run of 1.
            run = (i > 0 && torch == lastWasTorch) ? run + 1 : 1;
            longestRun = Math.max(longestRun, run);
            lastWasTorch = torch;
        }

        assertTrue(longestRun <= 3, "longest run was " + longestRun);
    }
}
