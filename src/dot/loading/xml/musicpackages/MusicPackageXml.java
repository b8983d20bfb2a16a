/*
 * Holds one music package read from XML: a key and the comma-separated track keys it groups.
 */
package dot.loading.xml.musicpackages;

import java.io.Serializable;

public class MusicPackageXml implements Serializable {
	private static final long serialVersionUID = 2863705315232244076L;

	public String key;

	/**
	 * Comma-separated music track keys.
	 */
	public String musicTracks;
}
