/*
 * Maps a magic affinity name, in any letter case, onto one of three shared constants, so callers
 * can compare affinities by identity.
 */
package dot.data;

public class StatModifierMagicAffinity {
  public static  final StatModifierMagicAffinity Magic = new StatModifierMagicAffinity("Magic");
  public static  final StatModifierMagicAffinity NonMagic = new StatModifierMagicAffinity("NonMagic");
  public static  final StatModifierMagicAffinity Any = new StatModifierMagicAffinity("Any");

  public final String key;

  public StatModifierMagicAffinity(String key) {
    this.key = key;
  }

  /**
   * Lowercases the input first, so "MAGIC" and "Magic" both return Magic; any other text throws,
   * and a null type throws on toLowerCase before the switch.
   */
  public static StatModifierMagicAffinity get(String type) {
    StatModifierMagicAffinity result = null;
    switch(type.toLowerCase()){
      case "magic":
        result = Magic;
      break;

      case "nonmagic":
        result = NonMagic;
      break;

      case "any":
        result = Any;
      break;
      default:
        throw new RuntimeException("Unrecognized magic affinity type: " + type);
    }
    return result;
  }
  
}
