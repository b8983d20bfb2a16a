package dot.loading.xml.musicpackages;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

@JacksonXmlRootElement(localName = "musicPackages")
public class MusicPackagesXml implements Serializable {
	private static final long serialVersionUID = 1012585671857392937L;

	/**
	 * Each musicPackage element becomes one array entry, and the array stays null when none
	 * appear.
	 */
	@JacksonXmlProperty(localName = "musicPackage")
	public MusicPackageXml[] musicPackages;
}
