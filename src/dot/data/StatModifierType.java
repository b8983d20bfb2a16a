/*
 * Describes one kind of stat modifier: its key, plain and localizable texts, category, display
 * format, and links to other stat types. Both constructors store the key lowercased. Instances
 * sort through the shared comparator, which compareTo delegates to: by category, then sort text,
 * then key. getFormattedAmount renders a number according to displayType, and the getFormattedText
 * and getFormattedTextText overloads build on it to append the plain or localizable description.
 * The of method wraps an amount in a StatModifier.
 */
package dot.data;

import dot.Logger;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * A modifier to a specific ability.
 */

public class StatModifierType implements Comparable<StatModifierType>{
  /** A unique computer-friendly identifier */
  public final String key;

  /** An optional description */
  public String description;

  /** An optional localizable description */
  public LocalizableText descriptionText;

  public StatModifierCategory category;

  /** A tooltip description */
  public String tooltip;

  /** A localizable tooltip description */
  public LocalizableText tooltipText;

  public boolean beneficial = true;

  public boolean damageable;

  public StatDisplayType displayType;

  public boolean showInCharacterSheet;

  public String statusDescription;

  public LocalizableText statusDescriptionText;
  
  public boolean alwaysShow;

  public StatModifierDamageTagInfo damageTagInfo ;

  public ArrayList <StatModifierType> multipliers;
  
  public StatModifierType multiplierCurved;

  public String icon;

  public String sort;

  public StatModifierType addStat;
  public double addStatAmount;

  public boolean processEarly;

  public boolean isAttunement;

  public StatModifierMagicAffinity magicAffinity;

  /**
   * Used when only a key is known. The description is the key as passed, not lowercased, with a
   * fixed suffix appended, and the status description reuses that string. No localizable text,
   * category or display type is set, so descriptionText stays null.
   */
  public StatModifierType(String key) {
    this.key = key.toLowerCase();
    description = key +  " (fix)";
    statusDescription = description;
    damageable = false;
    showInCharacterSheet = true;
    processEarly = false;
    magicAffinity = StatModifierMagicAffinity.Any;
    multipliers = new ArrayList<StatModifierType>();
  }

  /**
   * One LocalizableText object serves as both the description and the status description. The
   * category is looked up in the categories map by its lowercased name.
   */
  public StatModifierType(String key,String description,String category) {
    this.key = key.toLowerCase();
    damageable = false;
    showInCharacterSheet = true;
    LocalizableText loc = LocalizableText.T(description);

    this.description = description;
    this.descriptionText = loc;

    this.statusDescription = description;
    this.statusDescriptionText = loc;

    // Null while that category is not loaded yet; a stats file loaded later sets it then.
    this.category = StatModifierCategories.instance.map.get(category.toLowerCase());

    magicAffinity = StatModifierMagicAffinity.Any;
    multipliers = new ArrayList<StatModifierType>();
  }

  @Override
  public String toString() {
    return key;
  }



  /**
   * Null stat types sort first. Comparator.comparing calls compareTo on the extracted category, so
   * both categories must be non-null when two stats are compared. The sort text, then the key,
   * break ties.
   */
  public static final Comparator<StatModifierType> comparator = Comparator.nullsFirst(
      Comparator.comparing((StatModifierType p) -> p.category).thenComparing(p -> p.sort,StringUtils.nullSafeComparator)
          .thenComparing(p -> p.key, StringUtils.nullSafeComparator));


  @Override
  public int compareTo(StatModifierType another) {
    return comparator.compare(this, another);
  }

  /**
   * Compares by identity, so a stat with no display type matches only is(null).
   */
  public boolean is(StatDisplayType used){
    return displayType == used;
  }
  public StatModifier of(double ammount) {
    return new StatModifier(this, ammount);
  }
  /**
   * The branches are exclusive. A null displayType goes through the first branch and is formatted
   * with null, then logs a warning. Percent and Flat prefix "+" only for positive amounts, so 0
   * never gets one. PercentFlipped prefixes "+" for negative amounts: with includePlus, -5 gets a
   * "+" in front of its formatted value. Any other display type returns "".
   */
  public String getFormattedAmount(double ammount,boolean includePlus){
    String result = "";
    if (this.is(StatDisplayType.Percent) || this.displayType == null){
      String valueS = StatDisplayType.format(this.displayType, ammount);
      if (ammount > 0 && includePlus){
        result+= "+";
      }
      result+= valueS;
    }
    if (this.is(StatDisplayType.PercentFlipped)){
      String valueS = StatDisplayType.format(this.displayType, ammount);
      if (ammount < 0 && includePlus){
        result+= "+";
      }
      result+= valueS;
    }
    if (this.is(StatDisplayType.Flat)){
      String valueS = StatDisplayType.format(this.displayType, ammount);
      if (ammount > 0 && includePlus){
        result+= "+";
      }
      result+= valueS;
    }

    if (displayType == null){
      Logger.warning("Stat " + this.key + " has no display type." );
    }
    return result;

  }
  /**
   * Appends the plain description after a space, so a stat built from only a key shows its
   * suffixed description here.
   */
  public String getFormattedText(double ammount,boolean includeDescription,boolean includePlus) {
    String result = getFormattedAmount(ammount, includePlus);
    if(includeDescription) result += " " + description;
    return result;
  }
  public String getFormattedText(double ammount) {
    return this.getFormattedText(ammount,true,true);
  }
  /**
   * Builds the same amount string, then joins it with a space and descriptionText through
   * LocalizableText.Tc. For a key-only stat, descriptionText is null, and that null is what gets
   * added.
   */
  public LocalizableText getFormattedTextText(double ammount,boolean includeDescription,boolean includePlus) {
    String text = getFormattedAmount(ammount, includePlus);
  
    ArrayList<Comparable<?>> texts = Utils.arrayListOf(text);
    if(includeDescription) {
      texts.add(" ");
      texts.add(this.descriptionText);
    }
    
    return LocalizableText.Tc(texts);
  }
  public LocalizableText getFormattedTextText(double ammount) {
    return this.getFormattedTextText(ammount,true,true);
  }
  
}
