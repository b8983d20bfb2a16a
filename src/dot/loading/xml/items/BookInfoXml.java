/*
 * Book data for an item: its text plus requirements and rewards, each read from its own wrapper
 * element into arrays of RequirementXml and ImmediateEffectXml; an absent wrapper leaves its array
 * null.
 */
package dot.loading.xml.items;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import dot.loading.xml.ImmediateEffectXml;
import dot.loading.xml.requirements.RequirementXml;

import java.io.Serializable;

public class BookInfoXml implements Serializable
{

  private static final long serialVersionUID = -8533132744493778354L;

  public String bookText;
  
  @JacksonXmlElementWrapper
  @JacksonXmlProperty ( localName = "requirements" )
  public RequirementXml [] requirements;

  @JacksonXmlElementWrapper
  @JacksonXmlProperty ( localName = "rewards" )
  public ImmediateEffectXml [] rewards;
  
}
