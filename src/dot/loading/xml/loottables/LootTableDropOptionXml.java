/*
 * Holds one drop option of a loot-table layer as read from XML; amounts and attempt counts remain
 * raw strings, while the boxed Double and Boolean fields stay null when their elements are absent.
 */
package dot.loading.xml.loottables;

import java.io.Serializable;

public class LootTableDropOptionXml implements Serializable {

    private static final long serialVersionUID = 9072297463130278628L;

    public String itemList;
    public String items;
    public String item;
    public String reference;
    public String amount;
    public String itemSelection;
    public String dropAttempts;
    public Double weight;
    public Boolean isRemainder;
    public String statWeight;
    public Boolean autoIdentify;
    public Boolean enchant;
    public Double enchantChance;
}
