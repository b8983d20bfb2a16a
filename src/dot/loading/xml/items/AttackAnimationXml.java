/*
 * Attack animation of an item: its frames plus an optional hitSplashOffSet, which is null when
 * absent.
 */
package dot.loading.xml.items;

import java.io.Serializable;

public class AttackAnimationXml implements Serializable
{

  private static final long serialVersionUID = 419228394525151617L;

  public AttackAnimationFramesXml frames;
  public Integer hitSplashOffSet;

}
