/*
 * Single, deprecated sprite set for an item; unlike EquipmentSpriteOptionXml, it names no
 * physique.
 */
package dot.loading.xml.items;

import java.io.Serializable;

@Deprecated
public class EquipmentSpritesXml implements Serializable
{

  private static final long serialVersionUID = 118679502764918194L;

  public String equipLeft;
  public String equipRight;
  public String stance;
  public String stanceSprite;

  public String animation;
  public String armsBodyOverride;

}
