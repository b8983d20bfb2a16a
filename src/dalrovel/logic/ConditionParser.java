/*
 * Turns an expression string into a tree of AndCondition and OrCondition nodes whose leaves come
 * from the factory. tokenize first flattens the text into a token list, and then parseOr, parseAnd
 * and parseOperand walk that list by recursive descent. The three instance fields hold the parse
 * state that these methods share. Each call to parse resets them, so one parser can be reused for
 * one expression after another.
 */
package dalrovel.logic;

import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

/**
 * Parses a logical expression into a Condition tree. Operands are values handed to a
 * ConditionFactory; they are joined with "&amp;" (or "&amp;&amp;", "and") and "|" (or "||", "or"), and
 * grouped with parentheses. "and" binds tighter than "or", so "a | b &amp; c" reads as
 * "a | (b &amp; c)". Example: "(fireball | frostbolt) &amp; mana_shield".
 */
public class ConditionParser
{
  private static final String AND = "&";
  private static final String OR = "|";

  /**
   * position is the index of the next unread token, and only accept and parseOperand move it
   * forward.
   */
  private ArrayList<String> tokens;
  private int position;
  private ConditionFactory factory;

  public Condition parse(String expression, ConditionFactory factory)
  {
    this.tokens = tokenize(expression);
    this.position = 0;
    this.factory = factory;
    if (tokens.isEmpty())
    {
      throw new RuntimeException("Empty condition expression: '" + expression + "'");
    }
    // parseOr is the loosest rule. Tokens that are still unread after it returns make the text
    // invalid: in "a ) b", parsing stops at ")" and the check below throws.
    Condition condition = parseOr();
    if (position < tokens.size())
    {
      throw new RuntimeException("Unexpected '" + tokens.get(position) + "' in condition expression: '" + expression + "'");
    }
    return condition;
  }

  /**
   * Splits into "(", ")", AND, OR and value tokens. Words "and"/"or" (any case) become operators;
   * other words next to each other form one value.
   */
  private static ArrayList<String> tokenize(String expression)
  {
    ArrayList<String> tokens = new ArrayList<>();
    // Consecutive plain words build up here until an operator or parenthesis ends them, so "mana
    // shield and x" yields ["mana shield", "&", "x"].
    StringBuilder value = new StringBuilder();
    int i = 0;
    while (i < expression.length())
    {
      char c = expression.charAt(i);
      if (c == '(' || c == ')' || c == '&' || c == '|')
      {
        addValue(tokens, value);
        if (c == '&' || c == '|')
        {
          // Only a pair is merged: "&&&" gives two AND tokens, and parseOperand rejects the
          // second.
          tokens.add(c == '&' ? AND : OR);
          // a doubled operator counts once
          if (i + 1 < expression.length() && expression.charAt(i + 1) == c) i++;
        }
        else
        {
          tokens.add(String.valueOf(c));
        }
        i++;
        continue;
      }
      if (Character.isWhitespace(c))
      {
        i++;
        continue;
      }
      int end = i;
      while (end < expression.length() && !Character.isWhitespace(expression.charAt(end)) && "()&|".indexOf(expression.charAt(end)) < 0) end++;
      // A word stops at whitespace or an operator character, so "a&b" splits into three tokens.
      String word = expression.substring(i, end);
      // Because this comparison ignores case, "AND" and "Or" are operators too, and no value can
      // consist of these words alone.
      if (word.equalsIgnoreCase("and") || word.equalsIgnoreCase("or"))
      {
        addValue(tokens, value);
        tokens.add(word.equalsIgnoreCase("and") ? AND : OR);
      }
      else
      {
        if (value.length() > 0) value.append(' ');
        value.append(word);
      }
      i = end;
    }
    // This flushes a value that runs to the end of the text.
    addValue(tokens, value);
    return tokens;
  }

  private static void addValue(ArrayList<String> tokens, StringBuilder value)
  {
    // This keeps empty tokens out of the list, for example between ")" and "&".
    if (value.length() == 0) return;
    tokens.add(value.toString());
    value.setLength(0);
  }

  private Condition parseOr()
  {
    // The loop makes the result left-associative: "a | b | c" becomes Or(Or(a, b), c).
    Condition left = parseAnd();
    while (accept(OR))
    {
      left = new OrCondition(left, parseAnd());
    }
    return left;
  }

  private Condition parseAnd()
  {
    // parseOr uses parseAnd for its operands, which is why AND binds tighter.
    Condition left = parseOperand();
    while (accept(AND))
    {
      left = new AndCondition(left, parseOperand());
    }
    return left;
  }

  private Condition parseOperand()
  {
    if (position >= tokens.size())
    {
      throw new RuntimeException("Condition expression ends where an operand is expected");
    }
    if (accept("("))
    {
      // A parenthesised group starts again from the loosest rule, so any expression may nest
      // inside it.
      Condition inner = parseOr();
      if (!accept(")"))
      {
        throw new RuntimeException("Missing ')' in condition expression");
      }
      return inner;
    }
    String token = tokens.get(position);
    if (token.equals(AND) || token.equals(OR) || token.equals(")"))
    {
      throw new RuntimeException("Unexpected '" + token + "' where an operand is expected");
    }
    position++;
    // The factory receives the whole joined value, including its inner single spaces.
    return factory.create(token);
  }

  private boolean accept(String token)
  {
    if (position < tokens.size() && tokens.get(position).equals(token))
    {
      position++;
      return true;
    }
    return false;
  }

  /**
   * True when both operands are. Prints as "(left and right)".
   */
  public static class AndCondition extends CompositeCondition
  {
    public AndCondition(Condition left, Condition right)
    {
      super(left, right);
    }

    @Override
    public boolean test()
    {
      // The && operator short-circuits, so right.test() is never called when left is false.
      return left.test() && right.test();
    }

    @Override
    public String print()
    {
      return "(" + left.print() + " and " + right.print() + ")";
    }

    @Override
    public String wikiPrint()
    {
      return "(" + left.wikiPrint() + " and " + right.wikiPrint() + ")";
    }

    @Override
    public String tooltipPrint()
    {
      return "(" + left.tooltipPrint() + " and " + right.tooltipPrint() + ")";
    }

    @Override
    public LocalizableText tooltipPrintText()
    {
      // The operands are passed as format arguments rather than joined as plain strings, so their
      // localizable text is kept.
      return LocalizableText.T("(%1$s and %2$s)", left.tooltipPrintText(), right.tooltipPrintText());
    }
  }

  /**
   * True when either operand is. Prints as "(left or right)".
   */
  public static class OrCondition extends CompositeCondition
  {
    public OrCondition(Condition left, Condition right)
    {
      super(left, right);
    }

    @Override
    public boolean test()
    {
      // The || operator short-circuits, so right.test() is skipped once left is true.
      return left.test() || right.test();
    }

    @Override
    public String print()
    {
      return "(" + left.print() + " or " + right.print() + ")";
    }

    @Override
    public String wikiPrint()
    {
      return "(" + left.wikiPrint() + " or " + right.wikiPrint() + ")";
    }

    @Override
    public String tooltipPrint()
    {
      return "(" + left.tooltipPrint() + " or " + right.tooltipPrint() + ")";
    }

    @Override
    public LocalizableText tooltipPrintText()
    {
      return LocalizableText.T("(%1$s or %2$s)", left.tooltipPrintText(), right.tooltipPrintText());
    }
  }
}
