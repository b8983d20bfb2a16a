/*
 * Root of a statusEffects XML document; each statusEffect element becomes one StatusEffectXml in
 * the statusEffects array, kept in document order.
 */
package dot.loading.xml.items;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

@JacksonXmlRootElement( localName = "statusEffects" )
public class StatusEffectsXml implements Serializable
{

  private static final long serialVersionUID = -2004377700657783889L;
  
  @JacksonXmlProperty ( localName = "statusEffect" )
  public StatusEffectXml [] statusEffects;

}
