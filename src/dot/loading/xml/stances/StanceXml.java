package dot.loading.xml.stances;

import java.io.Serializable;

/**
 * Used to import XML data into memory
 */
public class StanceXml implements Serializable {
	private static final long serialVersionUID = -82029016409235242L;
	
	/**
	 * A stance holds only a key and a description, each null when absent.
	 */
	public String key;
	public String description;
}
