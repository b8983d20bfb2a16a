/*
 * One sprite option of an item, tied to a physique by name; it carries the same equipment and
 * animation fields as EquipmentSpritesXml.
 */
package dot.loading.xml.items;

import java.io.Serializable;

public class EquipmentSpriteOptionXml implements Serializable
{

  private static final long serialVersionUID = 1L;

  // physique
  public String physique; // Physique name
  
  // equipment
  public String equipLeft;
  public String equipRight;
  public String stance;
  public String stanceSprite;

  // animation options
  public String animation;
  public String armsBodyOverride;

}
