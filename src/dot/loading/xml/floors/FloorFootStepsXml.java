package dot.loading.xml.floors;

import java.io.Serializable;

/**
 * Sound table keys for light and heavy steps on a floor.
 */
public class FloorFootStepsXml implements Serializable {
	private static final long serialVersionUID = 9068952639712393661L;

	public String light;
	public String heavy;
}
