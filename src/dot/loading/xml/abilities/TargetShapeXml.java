/*
 * Pairs a shape type string with an integer size, which stays 0 when the XML omits it.
 */
package dot.loading.xml.abilities;

import java.io.Serial;
import java.io.Serializable;

public class TargetShapeXml implements Serializable {
    @Serial
    private static final long serialVersionUID = 7791429104633929158L;

    public String type;
    public int size;
}
