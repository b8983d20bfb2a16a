/*
 * Carries one queued notification in one of two forms: plain text tagged with a type, or a
 * preformatted colored line.
 */
package dot.interaction.notification;

import dalrovel.graphics.ColoredStringLine;

/**
 * A small wrapper class to enqueue notification data.
 */
public class QueuedNotification {

	public final NotificationType type;
	public final String text;

	public final ColoredStringLine formattedText;

	public QueuedNotification(String text, NotificationType type) {
		this.type = type;
		this.text = text;
		this.formattedText = null;
	}

	/**
	 * In this form type and text stay null, just as formattedText stays null in the text
	 * constructor.
	 */
	public QueuedNotification(ColoredStringLine line) {
		this.type = null;
		this.text = null;
		this.formattedText = line;
	}
}
