/*
 * Root binding for the loadouts document, where each repeated loadout element becomes one
 * LoadoutXml in the array.
 */
package dot.loading.xml.loadouts;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

@JacksonXmlRootElement(localName = "loadouts")
public class LoadoutsXml implements Serializable {

    private static final long serialVersionUID = -337921145039384383L;

    @JacksonXmlProperty(localName = "loadout")
    public LoadoutXml[] loadouts;
}
