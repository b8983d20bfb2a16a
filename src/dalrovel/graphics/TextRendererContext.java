/*
 * Holds the pen position, line width and tag flags shared across one TextRenderer.execute call.
 */
package dalrovel.graphics;

public class TextRendererContext
{
	public boolean isBold = false;
	public boolean isItalic = false;
	public boolean isUpgradeText = false;
	public boolean isSmall = false;
	public int xAt;
	public int yAt;
	public int xLineStart;
	public int lineMaxWidth;


	public boolean checkForFlags(String part)
	{
		// Only these exact strings are consumed as tags. [u] toggles, so "[/u]" is not a case and
		// falls through as ordinary text.
		switch (part)
		{
			case "[b]":
				isBold = true;
				return true;
			case "[/b]":
				isBold = false;
				return true;

			case "[small]":
				isSmall = true;
				return true;
			case "[/small]":
				isSmall = false;
				return true;

			case "[i]":
				isItalic = true;
				return true;
			case "[/i]":
				isItalic = false;
				return true;
			case "[u]":
				isUpgradeText = !isUpgradeText;
				return true;

			default: return false;
		}
	}
}
