/*
 * Collects an animation's frame elements into an array; each XML item is named frame, and the
 * array keeps document order.
 */
package dot.loading.xml.animations;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serial;
import java.io.Serializable;

public class AnimationFramesXml implements Serializable {
    @Serial
    private static final long serialVersionUID = -3728517205454789011L;

    @JacksonXmlProperty(localName = "frame") public AnimationFrameXml[] frames;
}
