/*
 * Plain pairing of a faction id with an integer value.
 */
package dot.factions;

public class FactionValue {
    public int factionId;
    public int value;

    public FactionValue(int factionId, int value) {
        this.factionId = factionId;
        this.value = value;
    }
}
