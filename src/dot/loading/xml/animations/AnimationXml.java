/*
 * Defines one keyed animation: its frames, repeat and pace flags, centering and direction, an
 * offset, a hit-splash offset and a tile loader.
 */
package dot.loading.xml.animations;

import dot.loading.xml.TileLoaderXml;
import dot.loading.xml.sprites.SpriteOffsetXml;

import java.io.Serial;
import java.io.Serializable;

public class AnimationXml implements Serializable {
    @Serial
    private static final long serialVersionUID = 6169236884570199690L;

    public String key;
    public AnimationFramesXml frames;
    /**
     * Primitive flags default to false when absent, unlike the boxed flags below, which can be
     * null.
     */
    public boolean repeat;
    public boolean paceVariance;
    public SpriteOffsetXml offset;
    public Boolean tileCentered;
    public Boolean twoTileCentered;
    public Boolean directional;
    public int hitSplashOffSet;
    public TileLoaderXml loader;
}
