package dot.loading.xml.stats;

import java.io.Serializable;

/**
 * Used to import XML data into memory
 */
public class DamageTagInfoXml implements Serializable {
	private static final long serialVersionUID = 13218147922566127L;
	
	/**
	 * A missing resistedBy or hitSplashColor stays null rather than becoming an empty string.
	 */
	public String name;
	public String resistedBy;
	
	public String hitSplashColor;
	
}
