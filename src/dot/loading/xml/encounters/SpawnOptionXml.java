/*
 * Describes one spawn choice with its type or types, reference, amount and item selection; an
 * absent weight reads as 0.0.
 */
package dot.loading.xml.encounters;

import java.io.Serializable;

public class SpawnOptionXml implements Serializable {
	private static final long serialVersionUID = -6214720205186684849L;

	public String types;
	public String type;
	public String reference;
	public double weight;
	public String amount;
	public String itemSelection;

}
