/*
 * Holds one book's key plus title, subtitle and body, each as a plain string with a
 * LocalizableText counterpart.
 */
package dot.data;

import dalrovel.localization.LocalizableText;

public class BookText
{
	public String key;
	public String title;
	public LocalizableText titleText;
	public String subtitle;
	public LocalizableText subtitleText;

	public String text;
	public LocalizableText textText;


}
