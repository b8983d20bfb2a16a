/*
 * Event object that holds one altar offer, set in the constructor and read through a public field.
 */
package dot.gui.ahnaisshop.events;

import dot.gui.ahnaisshop.AhnaisShopAltarOffer;

public class AltarOptionSelectedEvent {

	public AhnaisShopAltarOffer selectedOffer;

	public AltarOptionSelectedEvent(AhnaisShopAltarOffer selectedOffer) {
		this.selectedOffer = selectedOffer;
	}

}
