/*
 * Jackson XML shape pairing a wall top's integer id with its image tile.
 */
package dot.loading.xml.walls;

import dot.loading.xml.images.ImageTileXml;

import java.io.Serializable;

public class WallTopXml implements Serializable {
    private static final long serialVersionUID = -4524223434452950065L;

    public int id;
    public ImageTileXml tile;
}
