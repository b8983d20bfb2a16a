/*
 * Holds a life total that defaults to 0 when omitted, plus a bones string.
 */
package dot.loading.xml.components;

import java.io.Serial;
import java.io.Serializable;

public class LifeComponentXml implements Serializable {
    @Serial
    private static final long serialVersionUID = -4728474651637377848L;

    public int life;
    public String bones;
}
