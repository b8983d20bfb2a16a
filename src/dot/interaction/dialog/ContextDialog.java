/*
 * Pairs a candidate message with its source module, so that module can be notified when the
 * message is used.
 */
package dot.interaction.dialog;

import dalrovel.localization.LocalizableText;

public class ContextDialog
{
	public DialogModule module;
	public LocalizableText message;

	public ContextDialog(DialogModule module,LocalizableText message)
	{
		this.module = module;
		this.message = message;
	}
}
