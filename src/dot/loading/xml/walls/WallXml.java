/*
 * Jackson XML shape for one wall type: its key, id and unexplored-hiding flag, plus its nested
 * wall top and wall front groups.
 */
package dot.loading.xml.walls;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

public class WallXml implements Serializable {
    private static final long serialVersionUID = 8334692131391866312L;
    
    public String key;
    public Boolean hideUnexplored;
    public int id;

    @JacksonXmlProperty(localName = "walltops")
    public WallTopsXml walltops;

    @JacksonXmlProperty(localName = "wallfronts")
    public WallFrontsXml wallfronts;
}
