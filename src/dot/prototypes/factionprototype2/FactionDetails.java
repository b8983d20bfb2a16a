/*
 * Holds one faction's fixed id, its display name and a wealth balance that starts at zero.
 */
package dot.prototypes.factionprototype2;

public class FactionDetails {
    public final int factionId;
    public float wealth;
    public String name;

    public FactionDetails(final int factionId, final String name) {
        this.factionId = factionId;
        wealth = 0f;
        this.name = name;
    }
}
