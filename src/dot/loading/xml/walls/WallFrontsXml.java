/*
 * Jackson XML group of wall fronts that share one image and a translation string, with wallfront
 * elements read into the array.
 */
package dot.loading.xml.walls;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

public class WallFrontsXml implements Serializable {
    private static final long serialVersionUID = -5230615890117004224L;

    public String image;
    public String wallFrontTranslation;

    @JacksonXmlProperty(localName = "wallfront")
    public WallFrontXml[] wallfronts;
}
