/*
 * Holds per-faction influence for one tile, one float per faction, which clamp keeps between 0 and
 * 25. Queries report whether any faction has influence and which faction leads or comes second.
 * The lock flag makes FactionGrid4.exertInfluence leave the tile unchanged.
 */
package dot.prototypes.factionprototype4;

public class FactionTile4 {
    /**
     * Sets the size of every influence array, so any faction id used as an index must be below
     * this value.
     */
    public static final int MAX_FACTIONS = 2;

    public float[] factionInfluence;

    public int x;
    public int y;
    public boolean isInfluenceLocked;

    public FactionTile4(int x, int y) {
        this.x = x;
        this.y = y;
        this.isInfluenceLocked = false;
        factionInfluence = new float[MAX_FACTIONS];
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
            }
            else if (factionInfluence[x] > 25) {
                factionInfluence[x] = 25;
            }
        }
    }

    /**
     * A faction needs at least 1 influence to lead, and ties go to the higher index because >=
     * keeps replacing. Returns -1 when all values are below 1, for example {0.5, 0.9}.
     */
    public int getLeading() {
        float max = 1;
        int bestId = -1;
        for (int x = 0; x < MAX_FACTIONS; x++) {
            if (factionInfluence[x] >= max) {
                bestId = x;
                max = factionInfluence[x];
            }
        }
        return bestId;
    }

    /**
     * Returns the index of the second-highest distinct value, with no minimum. A value equal to
     * the leader does not count, so {5,5} gives -1, {3,7} gives 0 and {7,3} gives 1.
     */
    public int getSecondLeading() {
        float firstMax = Float.NEGATIVE_INFINITY;
        float secondMax = Float.NEGATIVE_INFINITY;
        int firstBestId = -1;
        int secondBestId = -1;
        for (int x = 0; x < MAX_FACTIONS; x++) {
            if (factionInfluence[x] > firstMax) {
                secondMax = firstMax;
                secondBestId = firstBestId;
                firstMax = factionInfluence[x];
                firstBestId = x;
            }
            else if (factionInfluence[x] > secondMax && factionInfluence[x] < firstMax) {
                secondMax = factionInfluence[x];
                secondBestId = x;
            }
        }

        return secondBestId;
    }

    public void clear() {
        for (int x = 0; x < MAX_FACTIONS; x++) {
            factionInfluence[x] = 0;
        }
    }
}
