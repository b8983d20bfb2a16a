/*
 * Jackson fills this holder from one option of a sound table.
 */
package dot.loading.xml.sounds;

import java.io.Serializable;

/**
 * Used to import XML data into memory
 */
public class SoundTableOptionXml implements Serializable {
	private static final long serialVersionUID = -1613334292689854552L;
	
	public String items;
	public String itemSelection;
	
	public String item;
	public String amount;
	
	public String reference;
	
	/**
	 * The field is a primitive, so an option without a weight reads as 0.0.
	 */
	public double weight;
	
}
