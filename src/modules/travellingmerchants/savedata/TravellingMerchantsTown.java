/*
 * Saved state of one town: the list of merchant slots it currently holds.
 */
package modules.travellingmerchants.savedata;

import java.io.Serializable;
import java.util.ArrayList;

public class TravellingMerchantsTown implements Serializable {
	private static final long serialVersionUID = 1681321743636230878L;

	public ArrayList<TownMerchantSlot> merchantSlots = new ArrayList<>();
}
