package dot.loading.xml.musictracks;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

@JacksonXmlRootElement(localName = "musicTracks")
public class MusicTracksXml implements Serializable {
	private static final long serialVersionUID = -573583611333591718L;

	/**
	 * Each musicTrack element becomes one array entry, and the array stays null when none appear.
	 */
	@JacksonXmlProperty(localName = "musicTrack")
	public MusicTrackXml[] musicTracks;
}
