/*
 * A keyed piece of game text with a title and body, all plain strings.
 */
package dot.loading.xml.gameText;

import java.io.Serializable;

public class GameTextXml implements Serializable {
	private static final long serialVersionUID = -3186467868430191814L;

	public String key;
	public String title;
	public String text;
}
