/*
 * Holds the frames of an attack animation: each frame element becomes one AttackAnimationFrameXml,
 * kept in document order.
 */
package dot.loading.xml.items;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

public class AttackAnimationFramesXml implements Serializable
{

  private static final long serialVersionUID = 3038587773911257755L;

  @JacksonXmlProperty( localName = "frame" )
  public AttackAnimationFrameXml [] frames;
  
}
