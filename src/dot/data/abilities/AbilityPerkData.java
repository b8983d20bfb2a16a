/*
 * Holds a perk's type both as a plain string and as localizable text.
 */
package dot.data.abilities;

import dalrovel.localization.LocalizableText;

public class AbilityPerkData
{
	public String type;
	public LocalizableText typeText;
}
