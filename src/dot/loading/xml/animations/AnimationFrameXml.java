/*
 * Holds one animation frame: an image reference, an optional sprite offset and a display time that
 * is 0 when omitted.
 */
package dot.loading.xml.animations;

import dot.loading.xml.sprites.SpriteOffsetXml;

import java.io.Serial;
import java.io.Serializable;

public class AnimationFrameXml implements Serializable {
    @Serial
    private static final long serialVersionUID = -3105905452270780794L;

    public String image;
    public SpriteOffsetXml offset;
    public int time;
}
