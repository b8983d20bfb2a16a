/*
 * One grid cell's influence record: a value per faction, kept within 0..100 by clamp, plus a lock
 * flag that stops exertInfluence and the spreading pass from editing it.
 */
package dot.prototypes.factionprototype2;

public class FactionTile2 {
    public static final int MAX_FACTIONS = 5;

    public float[] factionInfluence;
    public boolean isInfluenceLocked;
    public int x;
    public int y;

    public FactionTile2(final int x, final int y) {
        this.x = x;
        this.y = y;
        isInfluenceLocked = false;
        factionInfluence = new float[MAX_FACTIONS];
    }

    public boolean hasInfluence() {
        for (int x = 0; x < MAX_FACTIONS; x++) {
            if (factionInfluence[x] > 0f) {
                return true;
            }
        }
        return false;
    }

    public void clamp() {
        for (int x = 0; x < MAX_FACTIONS; x++) {
            if (factionInfluence[x] < 0f) {
                factionInfluence[x] = 0f;
                continue;
            }
            if (factionInfluence[x] > 100f) {
                factionInfluence[x] = 100f;
            }
        }
    }

    /**
     * Picks the faction with the highest influence, but only above 1. Ties go to the lower id, and
     * -1 means no faction passes 1. For example, [0.5, 3, 3, 0, 0] gives 1.
     */
    public int getLeading() {
        float max = 1;
        int bestId = -1;
        for (int x = 0; x < MAX_FACTIONS; x++) {
            if (factionInfluence[x] > max) {
                bestId = x;
                max = factionInfluence[x];
            }
        }
        return bestId;
    }
}
