/*
 * Jackson XML shape pairing one wall front's type string with its image tile.
 */
package dot.loading.xml.walls;

import dot.loading.xml.images.ImageTileXml;

import java.io.Serializable;

public class WallFrontXml implements Serializable {
    private static final long serialVersionUID = -2510012797229530946L;

    public String type;
    public ImageTileXml tile;
}
