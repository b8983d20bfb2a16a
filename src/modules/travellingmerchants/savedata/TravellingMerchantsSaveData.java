/*
 * Serializable root of the merchant save data, mapping a zone id to that town's merchant state.
 */
package modules.travellingmerchants.savedata;

import java.io.Serializable;
import java.util.HashMap;

public class TravellingMerchantsSaveData implements Serializable {
	private static final long serialVersionUID = 8850288757375924341L;
	public HashMap<Integer, TravellingMerchantsTown> towns = new HashMap<>();

}
