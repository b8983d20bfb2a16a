/*
 * Pairs an encounters reference string with a weight, which reads as 0.0 when absent.
 */
package dot.loading.xml.encounterPackages;

import java.io.Serializable;

public class EncounterOptionXml implements Serializable {
	private static final long serialVersionUID = -5080606343480257655L;

	public String encounters;
	public double weight;

}
