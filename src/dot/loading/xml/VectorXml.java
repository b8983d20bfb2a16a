/*
 * A double-precision x,y pair read from XML; absent components stay 0.0.
 */
package dot.loading.xml;

import java.io.Serializable;

public class VectorXml implements Serializable {

	private static final long serialVersionUID = 4013314688873405140L;
	
	public double x;
	
	public double y;
}
