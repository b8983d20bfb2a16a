/*
 * Builds the handler that pays for a chosen altar offer out of the oath flag, runs the offer's
 * effect and redraws the pane.
 */
package dot.gui.ahnaisshop;

import dot.GameContextService;
import dot.gui.ahnaisshop.events.AltarOptionSelectedEvent;
import dot.items.IConsumes;

import dalrovel.Utils;

public class AhnaisShopInteraction {
	public static IConsumes<AltarOptionSelectedEvent> itemSelected(final AhnaisShopPane parent) {
		return (event) -> {
			final GameContextService service = parent.service;

			AhnaisShopAltarOffer selectedOffer = event.selectedOffer;

			if (selectedOffer == null) {
				return;
			}

			// Oaths are stored as a string flag and read with a fallback of 0.
			int oathsAmount = Utils.parseInt(service.flags.get(Constants.OATH_KEY), 0);

			if (oathsAmount < selectedOffer.price) {
				return;
			}

			// Payment is taken before the effect runs, and the refresh afterwards shows the new
			// balance and prices.
			final int newOathsAmount = oathsAmount - selectedOffer.price;
			service.flags.put(Constants.OATH_KEY, "" + newOathsAmount);

			if (selectedOffer.action != null) {
				selectedOffer.action.execute();
			}

			parent.refresh();
		};
	}
}
