/*
 * Single shared bank of calculators looked up by string key.
 */
package dot.data.calculator;

import dot.data.Bank;

public class CalculatorBank extends Bank<String, Calculator>
{
	private CalculatorBank() {  }
	
	public static CalculatorBank instance = new CalculatorBank();
}
