/*
 * Holds one grid cell's position, a per-faction influence array and a lock flag that stops
 * spreading into the cell. Influence values are kept within 0..100 by clamp, and getLeading turns
 * them into an owning faction for drawing and income.
 */
package dot.prototypes.factionprototype3;

public class FactionTile3 {

    // variables
    public static final int MAX_FACTIONS = 2;

    // influences
    public float[] factionInfluence;

    // location
    public int x, y;

    // flags
    public boolean isInfluenceLocked;

    public FactionTile3(int x, int y) {
        this.x = x;
        this.y = y;
        isInfluenceLocked = false;

        factionInfluence = new float[FactionTile3.MAX_FACTIONS];
    }

    public boolean hasInfluence() {
        for (int x = 0; x < MAX_FACTIONS; x++) {
            if (factionInfluence[x] > 0) {
                return true;
            }
        }

        return false;
    }

    public void clamp() {
        for (int x = 0; x < MAX_FACTIONS; x++) {
            if (factionInfluence[x] < 0) {
                factionInfluence[x] = 0;
            } else if (factionInfluence[x] > 100) {
                factionInfluence[x] = 100;
            }
        }
    }

    /**
     * Returns the faction with the highest influence strictly above 1, or -1 when none exceeds 1;
     * on a tie, the lower id wins.
     */
    public int getLeading() {
        float max = 1;
        int bestID = -1;

        for (int x = 0; x < MAX_FACTIONS; x++) {
            if (factionInfluence[x] > max) {
                bestID = x;
                max = factionInfluence[x];
            }
        }

        return bestID;
    }

    public void clear() {
        for (int x = 0; x < MAX_FACTIONS; x++) {
            factionInfluence[x] = 0;
        }
    }
}
