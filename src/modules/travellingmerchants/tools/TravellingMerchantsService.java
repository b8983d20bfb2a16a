/*
 * Answers travelling-merchant questions from the saved town state and a built-in merchant
 * catalogue. getDaysRemainingText goes from the current zone to its town record under the
 * "refresh_merchants" save key. It finds the slot whose NPC id matches and turns that slot's
 * nextActionDate into a spoken days-remaining line. selectMerchant builds the fixed list of
 * merchant types and returns a random one whose key no existing slot already uses. Only the first
 * method reads the GameContextService given to the constructor.
 */
package modules.travellingmerchants.tools;

import dot.GameContextService;
import dot.data.dates.WorldTime;
import dot.deployment.localization.JavaScanner;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

import modules.travellingmerchants.savedata.TownMerchantSlot;
import modules.travellingmerchants.savedata.TravellingMerchantsSaveData;

public class TravellingMerchantsService {
	private final GameContextService service;

	public TravellingMerchantsService(GameContextService service) {
		this.service = service;
	}

	/**
	 * A missing zone, save data, town record or slot each returns an in-character unsure reply
	 * instead of failing. The wording changes with how far the lookup got.
	 */
	public LocalizableText getDaysRemainingText(int entityId) {
		var zone = service.currentZone;
		if (zone == null) { return LocalizableText.T("To tell you the truth, I'm not sure."); }

		TravellingMerchantsSaveData saveData = service.getSaveData("refresh_merchants", TravellingMerchantsSaveData.class);
		if (saveData == null) { return LocalizableText.T("To tell you the truth, I'm not sure."); }

		var townSaveData = saveData.towns.get(zone.Id);
		if (townSaveData == null) { return LocalizableText.T("To tell you the truth, I'm not sure. I've been feeling confused lately."); }

		var merchantSlot = townSaveData.merchantSlots.stream()
				.filter(x -> x.merchantNpcEntityId == entityId)
				.findFirst().orElse(null);
		if (merchantSlot == null) { return LocalizableText.T("To tell you the truth, I'm not sure. Something is off with my memory."); }

		var worldTime = service.worldTime;
		// The slot's stored tick becomes a WorldTime and is measured in hours against the current
		// tick. The hours are divided by 24 and rounded to whole days.
		var leaveTime = WorldTime.create(merchantSlot.nextActionDate);
		var passedHours = leaveTime.getPassedHours(worldTime.getTimeInTicks());
		var days = Math.round(passedHours / 24);
		if (days <= 0) { return LocalizableText.T("I'll be leaving shortly."); }
		else if (days == 1) { return LocalizableText.T("I'll be leaving in a day or so."); }
		else { return LocalizableText.T("I'll be here for %1$s more days.", days); }
	}

	/**
	 * Six catalogue entries are rebuilt on each call. All of them use the "merchant_stall" cart
	 * feature and a 3-day minimum stay; the boneworker stays up to 6 days and the rest up to 5.
	 */
	public MerchantData selectMerchant(ArrayList<TownMerchantSlot> merchantSlots) {
		var possibleMerchants = new ArrayList<MerchantData>();
		var merchant = new MerchantData();
		merchant.dialogKey = "boneworker";
		merchant.shopKey = "boneworker";
		merchant.monsterKey = "boneworker_merchant";
		merchant.cartFeatureKey = "merchant_stall";
		merchant.key = "boneworker";
		// jobTitle holds a format string with a %1$s slot and is marked as localizable text
		// through JavaScanner.M.
		merchant.jobTitle = JavaScanner.M("%1$s the Boneworker");
		merchant.minimumStayDays = 3;
		merchant.maximumStayDays = 6;
		possibleMerchants.add(merchant);

		merchant = new MerchantData();
		merchant.dialogKey = "rare_armor";
		merchant.shopKey = "rare_armor";
		merchant.monsterKey = "armor_merchant";
		merchant.cartFeatureKey = "merchant_stall";
		merchant.key = "rare_armor";
		merchant.jobTitle = JavaScanner.M("%1$s the Armor Collector");
		merchant.minimumStayDays = 3;
		merchant.maximumStayDays = 5;
		possibleMerchants.add(merchant);

		merchant = new MerchantData();
		merchant.dialogKey = "salvage_merchant";
		merchant.shopKey = "salvage_merchant";
		merchant.monsterKey = "salvage_merchant";
		merchant.cartFeatureKey = "merchant_stall";
		merchant.key = "salvage_merchant";
		merchant.jobTitle = JavaScanner.M("%1$s the Scrap Collector");
		merchant.minimumStayDays = 3;
		merchant.maximumStayDays = 5;
		possibleMerchants.add(merchant);

		merchant = new MerchantData();
		merchant.dialogKey = "rare_weapon";
		merchant.shopKey = "rare_weapons";
		merchant.monsterKey = "weapon_merchant";
		merchant.cartFeatureKey = "merchant_stall";
		merchant.key = "rare_weapon";
		merchant.jobTitle = JavaScanner.M("%1$s the Exotic Arms Dealer");
		merchant.minimumStayDays = 3;
		merchant.maximumStayDays = 5;
		possibleMerchants.add(merchant);

		merchant = new MerchantData();
		merchant.dialogKey = "poison_merchant";
		merchant.shopKey = "poison_merchant";
		merchant.monsterKey = "poison_merchant";
		merchant.cartFeatureKey = "merchant_stall";
		merchant.key = "poison_merchant";
		merchant.jobTitle = JavaScanner.M("%1$s the Toxicologist");
		merchant.minimumStayDays = 3;
		merchant.maximumStayDays = 5;
		possibleMerchants.add(merchant);

		merchant = new MerchantData();
		merchant.dialogKey = "rare_food";
		merchant.shopKey = "rare_food";
		merchant.monsterKey = "food_merchant";
		merchant.cartFeatureKey = "merchant_stall";
		merchant.key = "rare_food";
		merchant.jobTitle = JavaScanner.M("%1$s the Food Merchant");
		merchant.minimumStayDays = 3;
		merchant.maximumStayDays = 5;
		possibleMerchants.add(merchant);

		// Each entry whose key matches an existing slot's merchant type is dropped, and slots with
		// a null merchantType are skipped. Slots holding boneworker and rare_food leave four
		// candidates.
		for (var existingSlot : merchantSlots) {
			possibleMerchants.removeIf(x -> existingSlot.merchantType != null && StringUtils.isEqual(existingSlot.merchantType.key, x.key));
		}

		return Utils.randomItem(possibleMerchants);
	}
}
