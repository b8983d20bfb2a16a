/*
 * Serializable data holding an entity's alignment byte, its faction id, a second alignment byte it
 * is hostile toward, and flags for being neutral and untargetable. The constructor starts the
 * faction id and the hostile alignment at -1 and sets both flags to false.
 */
package dot.engine.component;

import java.io.Serializable;

public class AlignmentComponent implements Serializable {
    private static final long serialVersionUID = 6502447173019587411L;

    public byte alignment;
    public int factionId;
    public boolean isNeutral;
    public boolean untargetable;

    public byte hatefulTowardsAlignment;

    public AlignmentComponent(byte alignment) {
        this.alignment = alignment;
        this.isNeutral = false;
        this.untargetable = false;
        this.factionId = -1;
        this.hatefulTowardsAlignment = -1;
    }
}
