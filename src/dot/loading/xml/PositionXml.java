/*
 * An integer x,y pair read from XML; missing coordinates stay 0.
 */
package dot.loading.xml;

import java.io.Serializable;

public class PositionXml implements Serializable {

	private static final long serialVersionUID = -5959647800130058922L;

	public int x;
	
	public int y;
}
