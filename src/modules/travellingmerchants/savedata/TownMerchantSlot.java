/*
 * Saved record of one stall: the trade cart and merchant NPC entity ids, the merchant type, and a
 * world tick timestamp that the days-remaining text reads as the leave time.
 */
package modules.travellingmerchants.savedata;

import dot.data.dates.WorldTime;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import modules.travellingmerchants.tools.MerchantData;

public class TownMerchantSlot implements Serializable {
    private static final long serialVersionUID = -3306993649936037207L;
    public int tradeCartEntityId;
    public int merchantNpcEntityId;
    public long nextActionDate;
    public MerchantData merchantType;

    /**
     * After the default fields load, nextActionDate is passed through
     * WorldTime.adjustTicksToNewDaysPerYear before it is used.
     */
    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject();
        this.nextActionDate = WorldTime.adjustTicksToNewDaysPerYear(nextActionDate);
    }
}
