/*
 * Serializable settings for converting a stat modifier: a conversion type, a multiplier starting
 * at 1, an offset starting at 0, and quantifier and calculator strings.
 */
package dot.data;

import dot.loading.xml.ModifierConversionType;

import java.io.Serializable;

public class StatModifierConversion implements Serializable
{
   private static final long serialVersionUID = 3805569442096076388L;
   public ModifierConversionType type;
   public double multiplier = 1;
   public double offset = 0;
   @Deprecated public String flag;
   public String quantifier;
   
   public String calculator;
}
