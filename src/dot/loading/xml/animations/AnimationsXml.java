/*
 * Holds every animation read from one XML source, one array entry per animation element in
 * document order.
 */
package dot.loading.xml.animations;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serial;
import java.io.Serializable;

public class AnimationsXml implements Serializable {
    @Serial
    private static final long serialVersionUID = -3170008691746478158L;

    @JacksonXmlProperty(localName = "animation") public AnimationXml[] animations;
}
