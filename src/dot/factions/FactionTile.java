/*
 * Stores one grid cell's influence for each faction slot plus a lock flag, and reports which
 * factions lead there. Spreading code reads getLeading and getSecondLeading to decide how much a
 * cell may give. clamp keeps values within 0 to MAX_INFLUENCE.
 */
package dot.factions;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;

public class FactionTile implements Serializable {
    private static final long serialVersionUID = 4133112652683034114L;

    public float[] factionInfluence;
    public boolean isInfluenceLocked;
    public short x;
    public short y;

    public FactionTile(short x, short y) {
        this.x = x;
        this.y = y;
        this.factionInfluence = new float[DefinedFactionConstants.MAX_FACTIONS];
        this.isInfluenceLocked = false;
    }

    /**
     * Arrays.copyOf fills the added slots with zero, so loops up to MAX_FACTIONS stay inside the
     * array.
     */
    private void readObject(ObjectInputStream input) throws ClassNotFoundException, IOException {
        input.defaultReadObject();
        // older saves may hold fewer faction slots
        if (factionInfluence.length < DefinedFactionConstants.MAX_FACTIONS) {
            factionInfluence = Arrays.copyOf(factionInfluence, DefinedFactionConstants.MAX_FACTIONS);
        }
    }

    public void clearInfluence() {
        for (int x=0; x<DefinedFactionConstants.MAX_FACTIONS; x++) {
            factionInfluence[x] = 0;
        }
    }

    /**
     * True if any slot is non-zero, including negative values.
     */
    public boolean hasInfluence() {
        for (int x=0; x<DefinedFactionConstants.MAX_FACTIONS; x++) {
            if (factionInfluence[x] != 0) {
                return true;
            }
        }
        return false;
    }

    public void clamp() {
        for (int x=0; x<DefinedFactionConstants.MAX_FACTIONS; x++) {
            if (factionInfluence[x] < 0) {
                factionInfluence[x] = 0;
            }
            if (factionInfluence[x] > DefinedFactionConstants.MAX_INFLUENCE) {
                factionInfluence[x] = DefinedFactionConstants.MAX_INFLUENCE;
            }
        }
    }

    /**
     * Uses >=, so among equal values the highest id wins; returns -1 if no slot reaches
     * minimumInfluence.
     */
    public int getLeading(float minimumInfluence) {
        float max = minimumInfluence;
        int bestId = -1;
        for (int x=0; x<DefinedFactionConstants.MAX_FACTIONS; x++) {
            float influence = factionInfluence[x];
            if (influence >= max) {
                bestId = x;
                max = factionInfluence[x];
            }
        }
        return bestId;
    }

    /**
     * Same as getLeading(1): [3, 3] gives 1, and all values below 1 give -1.
     */
    public int getLeading() {
        float max = 1;
        int bestId = -1;
        for (int x=0; x<DefinedFactionConstants.MAX_FACTIONS; x++) {
            if (factionInfluence[x] >= max) {
                bestId = x;
                max = factionInfluence[x];
            }
        }
        return bestId;
    }

    /**
     * A value equal to the top one is not taken as second, so [10, 10, 3] gives 2, not 1; when
     * every slot is equal, it gives -1.
     */
    public int getSecondLeading() {
        float firstMax = Float.NEGATIVE_INFINITY;
        float secondMax = Float.NEGATIVE_INFINITY;
        int firstBestId = -1;
        int secondBestId = -1;
        for (int x=0; x<DefinedFactionConstants.MAX_FACTIONS; x++) {
            if (factionInfluence[x] > firstMax) {
                secondMax = firstMax;
                secondBestId = firstBestId;
                firstMax = factionInfluence[x];
                firstBestId = x;
            } else if (factionInfluence[x] > secondMax && factionInfluence[x] < firstMax) {
                secondMax = factionInfluence[x];
                secondBestId = x;
            }
        }
        return secondBestId;
    }

    public float getInfluence(int factionId) {
        return factionInfluence[factionId];
    }

}
