package dot.loading.xml.monsters;

import java.io.Serializable;

/**
 * A named way to draw a monster. type "animation" makes value an animation key; any other type
 * makes it a sprite image key.
 */
public class RenderModeXml implements Serializable {
	private static final long serialVersionUID = 1L;

	public String key;
	public String type;
	public String value;
	public String hideName;
}
