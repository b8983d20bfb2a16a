/*
 * Identification data for an item; identified is a primitive boolean, so it reads as false when
 * absent, while consumeEffect nests one ImmediateEffectXml.
 */
package dot.loading.xml.items;

import dot.loading.xml.ImmediateEffectXml;

import java.io.Serializable;

public class IdentifyInfoXml implements Serializable
{

  private static final long serialVersionUID = -1270116146404139463L;

  public boolean              identified;
  public String               unidentifiedItem;
  public String               consumeText;
  public ImmediateEffectXml   consumeEffect;
  public String               identifyRecipe;
  public String               identifyAbilities;

}
