/*
 * Per-faction settings shared by its agents: fortMax caps its forts at 8, and fortTimeout,
 * starting at 0, blocks new forts while positive.
 */
package dot.prototypes.factionprototype3;

public class FactionDetails3 {
    public final int factionId;
    public float wealth;
    public float wealthGain;
    public String name;
    public int fortTimeout;
    public int fortMax;

    public FactionDetails3(int factionId, String name) {
        this.factionId = factionId;
        this.wealth = 0;
        this.name = name;
        this.fortMax = 8;
    }
}
