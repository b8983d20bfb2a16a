package dot.loading.xml.features;

import java.io.Serializable;

/**
 * A sprite key for one feature state. swapFeature instead names a feature to swap in.
 */
public class FeatureSpriteReferenceXml implements Serializable {
	private static final long serialVersionUID = -7775553216525363753L;

	public String sprite;
	public String swapFeature;
}
