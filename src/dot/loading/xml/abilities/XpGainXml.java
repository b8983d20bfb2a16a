/*
 * Records an experience award for a skill: an amount, a separate amount and text for display, and
 * an optional always-give flag.
 */
package dot.loading.xml.abilities;

import java.io.Serial;
import java.io.Serializable;

public class XpGainXml implements Serializable {
    @Serial
    private static final long serialVersionUID = -4246528703403741291L;

    public String skill;
    public String displayAmount;
    public double amount;
    public double amountToDisplay;
    public Boolean alwaysGive;
}
