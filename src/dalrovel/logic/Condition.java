/*
 * Contract for a condition that can be tested and printed as plain text, wiki text or tooltip.
 * Tooltips fall back to print().
 */
package dalrovel.logic;

import dalrovel.localization.LocalizableText;

public interface Condition
{
  boolean test();

  String print();
  String wikiPrint();

  default String tooltipPrint()
  {
    return print();
  }

  default LocalizableText tooltipPrintText()
  {
    return LocalizableText.T(tooltipPrint());
  }
}
