/*
 * Serves as the root of the book texts document, gathering each bookText element into an array.
 */
package dot.loading.xml.bookText;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serial;
import java.io.Serializable;

@JacksonXmlRootElement(localName = "bookTexts")
public class BookTextsXml implements Serializable {
    @Serial
    private static final long serialVersionUID = -8775353634265455642L;

    /**
     * The XML item name comes from localName, not from the capitalised field name.
     */
    @JacksonXmlProperty(localName = "bookText") public BookTextXml[] BookTexts;
}
