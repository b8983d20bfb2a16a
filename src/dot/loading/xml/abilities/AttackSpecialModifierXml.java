/*
 * A special modifier: a type name and an integer amount that stays 0 when absent.
 */
package dot.loading.xml.abilities;

import java.io.Serializable;

public class AttackSpecialModifierXml implements Serializable {

	private static final long serialVersionUID = -2883646798607830721L;
	
		public String type;
		
		public int amount;
}
