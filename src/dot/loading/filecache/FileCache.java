/*
 * Serializable holder for the cached resources: parsed XML objects, image bytes and sound bytes,
 * each in a map keyed by resource path.
 */
package dot.loading.filecache;

import java.io.Serializable;
import java.util.HashMap;

public class FileCache implements Serializable{
	private static final long serialVersionUID = 8764371971502628731L;
	public HashMap<String, Object> xmlFiles = new HashMap<String, Object>();
	public HashMap<String, byte[]> imageFiles = new HashMap<String, byte[]>();
	public HashMap<String, byte[]> soundFiles = new HashMap<String, byte[]>();
}
