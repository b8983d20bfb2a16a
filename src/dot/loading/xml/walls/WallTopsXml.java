/*
 * Jackson XML group of wall tops that share one image name, with walltop elements read into the
 * array.
 */
package dot.loading.xml.walls;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

public class WallTopsXml implements Serializable {

    private static final long serialVersionUID = 5439221605660664557L;

    public String image;

    @JacksonXmlProperty(localName = "walltop")
    public WallTopXml[] walltops;
}
