/*
 * Pairs a perk type key with an amount and builds localized text for that type.
 */
package dot.data.loadouts;

import dot.GameContextService;

import dalrovel.localization.LocalizableText;

public class LoadoutPerkOption {

	public int amount;
	public String type;
	public LocalizableText typeText;
	
	/**
	 * The Integer amount is unboxed on assignment, so a null amount throws a NullPointerException.
	 */
	public LoadoutPerkOption(Integer amount, String key) {
		this.amount = amount;
		this.type = key;
		this.typeText = LocalizableText.T(key+"_::_trait", GameContextService.LocalizationValue.__value__(key));
	}
	
}
