package dot.loading.xml.dungeonRoomPlacements;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

@JacksonXmlRootElement(localName = "roomPackages")
public class RoomPackagesXml implements Serializable {
	private static final long serialVersionUID = -5257793325171098592L;

	/**
	 * Each roomPackage element becomes one array entry, and the array stays null when none appear.
	 */
	@JacksonXmlProperty(localName = "roomPackage")
	public RoomPackageXml[] roomPackages;
}
