package dot.loading.xml.musictracks;

import java.io.Serializable;

public class MusicTrackXml implements Serializable {
	private static final long serialVersionUID = 6747302573814030996L;

	public String key;

	/**
	 * Classpath paths of the track and of its optional intro.
	 */
	public String file;
	public String introFile;
}
