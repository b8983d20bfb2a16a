package dot.loading.xml.sounds;

import java.io.Serializable;

/**
 * Used to import XML data into memory
 */
public class SoundXml implements Serializable {
	private static final long serialVersionUID = 5277076406510612846L;

	public String name;
	public String file;
	public String folder;

	/**
	 * Volume is boxed, so a sound without a volume keeps it null.
	 */
	public Double volume;
}
