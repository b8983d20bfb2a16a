package dot.loading.xml.features;

import java.io.Serializable;

public class LineOfSightComponentXml implements Serializable {
	private static final long serialVersionUID = 9107883918445394061L;

	/**
	 * Primitive, so a missing range reads as 0.
	 */
	public int range;
}
