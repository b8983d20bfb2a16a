/*
 * Serves as the root of the calculators document; each calculator element becomes one array entry,
 * in order.
 */
package dot.loading.xml.calculators;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

@JacksonXmlRootElement(localName = "calculators")
public class CalculatorsXml implements Serializable {
    private static final long serialVersionUID = 1L;

    @JacksonXmlProperty(localName = "calculator") public CalculatorXml[] calculators;
}
