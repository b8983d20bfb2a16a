/*
 * Shared Bank mapping keys to localization bundles; the private constructor keeps the static
 * instance as the only one.
 */
package dot.data.localization;

import dot.data.Bank;

import dalrovel.localization.LocalizationBundle;

public class LocalizationBundleBank extends Bank<String,LocalizationBundle> {

	public static LocalizationBundleBank instance = new LocalizationBundleBank();
	
	private LocalizationBundleBank() { }

}
