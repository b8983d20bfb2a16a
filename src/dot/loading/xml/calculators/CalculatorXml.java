/*
 * Pairs a calculator key with an effect string.
 */
package dot.loading.xml.calculators;

import java.io.Serializable;

public class CalculatorXml implements Serializable {
    private static final long serialVersionUID = 1L;

    public String key;
    public String effect;
}
