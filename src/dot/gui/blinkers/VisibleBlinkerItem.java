/*
 * One notification entry: a localizable title and body that can be serialized. The plain string
 * fields title and text are only read during deserialization, to fill in the localizable fields
 * when the stream does not carry them.
 */
package dot.gui.blinkers;

import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class VisibleBlinkerItem implements Serializable {
	private static final long	serialVersionUID	= 6885669699887849715L;
	
	public String title;
	public String text;
	public LocalizableText titleText;
	public LocalizableText textText;

	/**
	 * The plain string fields stay null for items built here.
	 */
	public VisibleBlinkerItem(LocalizableText titleText, LocalizableText textText) {
		this.titleText = titleText;
		this.textText = textText;
	}
	
	// Fills the localizable fields from the plain strings when they are missing in the stream
	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
		// The default read has to run first so that every stored field is filled in before the
		// null checks.
		in.defaultReadObject();
		if(this.titleText == null) {
			this.titleText = LocalizableText.getCompatible(this.title);
		}
		if(this.textText == null) {
			this.textText = LocalizableText.getCompatible(this.text);
		}
	}
	
}
