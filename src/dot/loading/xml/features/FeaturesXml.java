package dot.loading.xml.features;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

@JacksonXmlRootElement(localName = "features")
public class FeaturesXml implements Serializable {
	private static final long serialVersionUID = -7727088929980650896L;

	/**
	 * Each feature element becomes one array entry, and the array stays null when none appear.
	 */
	@JacksonXmlProperty(localName = "feature")
	public FeatureXml[] features;
}
