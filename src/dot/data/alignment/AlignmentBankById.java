/*
 * Single shared bank of alignment data looked up by byte id.
 */
package dot.data.alignment;

import dot.data.Bank;

public class AlignmentBankById extends Bank<Byte, AlignmentData>
{
	private AlignmentBankById() {  }
	
	public static AlignmentBankById instance = new AlignmentBankById();
}
