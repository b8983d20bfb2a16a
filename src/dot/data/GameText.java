/*
 * One text entry: key, title and body, each with a LocalizableText.
 */
package dot.data;

import dalrovel.localization.LocalizableText;

public class GameText
{
	public String key;
	public String title;
	public LocalizableText titleText;

	public String text;
	public LocalizableText textText;

}
