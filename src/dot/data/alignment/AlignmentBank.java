/*
 * Single shared bank of alignment data looked up by string key.
 */
package dot.data.alignment;

import dot.data.Bank;

public class AlignmentBank extends Bank<String, AlignmentData>
{
	private AlignmentBank() {  }
	
	public static AlignmentBank instance = new AlignmentBank();
}
