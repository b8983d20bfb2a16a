/*
 * An integer width and height read from XML; absent values stay 0.
 */
package dot.loading.xml;

import java.io.Serializable;

public class SizeXml implements Serializable {

	private static final long serialVersionUID = 5472120487143893167L;

	public int width;
	
	public int height;
}
