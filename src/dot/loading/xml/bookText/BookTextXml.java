/*
 * Holds one keyed book entry with title, subtitle and body text, each string left null when
 * absent.
 */
package dot.loading.xml.bookText;

import java.io.Serial;
import java.io.Serializable;

public class BookTextXml implements Serializable {
    @Serial
    private static final long serialVersionUID = -642075289769680890L;

    public String key;
    public String title;
    public String subtitle;
    public String text;
}
