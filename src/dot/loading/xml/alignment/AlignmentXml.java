/*
 * Holds one alignment entry; every field is boxed or a reference, so any element the XML omits
 * reads as null.
 */
package dot.loading.xml.alignment;

import java.io.Serial;
import java.io.Serializable;

public class AlignmentXml implements Serializable {
    @Serial
    private static final long serialVersionUID = 5105916958878658888L;

    public Boolean attackMagicUsers;
    public String peacefulTowards;
    public String attackStat;
    public Integer factionId;
    public Byte id;
    public String name;
    public String key;
}
