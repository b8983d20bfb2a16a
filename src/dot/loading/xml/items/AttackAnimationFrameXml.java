/*
 * One frame of an attack animation; time is a primitive int, so an absent value reads as 0.
 */
package dot.loading.xml.items;

import java.io.Serializable;

public class AttackAnimationFrameXml implements Serializable
{
 
  private static final long serialVersionUID = 643924724086277888L;
  
  public int time;
  
  public String equipLeft;
  public String equipRight;
  public String stance;
 
}
