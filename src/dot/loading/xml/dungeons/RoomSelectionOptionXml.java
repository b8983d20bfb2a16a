/*
 * Describes one drop option; amount and attempts arrive as raw strings, and an absent weight reads
 * as 0.0.
 */
package dot.loading.xml.dungeons;

import java.io.Serializable;

public class RoomSelectionOptionXml implements Serializable {
	private static final long serialVersionUID = -5507048486612065038L;

	public String reference;
	public double weight;
	public String item;
	public String itemSelection;
	public String amount;
	public String attempts;
	public String items;

}
