package dot.loading.xml.sounds;

import java.io.Serializable;

/**
 * Used to import XML data into memory
 */
public class AbilitySoundPackXml implements Serializable {
	/**
	 * hitDelay is boxed, so it stays null when the XML gives no delay.
	 */
	private static final long serialVersionUID = 2294827278753375325L;
	
	public String key;
	public String hit;
	public String miss;
	public String activate;
	
	public Integer hitDelay;
	
}
