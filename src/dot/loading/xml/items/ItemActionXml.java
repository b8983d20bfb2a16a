/*
 * An item action: a label, an optional consumeOnUse flag and a list of effect strings.
 */
package dot.loading.xml.items;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import dalrovel.StringUtils;

import java.io.Serializable;

public class ItemActionXml implements Serializable
{

  private static final long serialVersionUID = 1L;

  public String    label;
  public Boolean   consumeOnUse;

  /**
   * Read from an effects wrapper holding one effect element per entry; when the object is written,
   * each entry goes through ScriptStringSerializer.
   */
  @JacksonXmlElementWrapper ( localName = "effects" )
  @JacksonXmlProperty ( localName = "effect" )
  @JsonSerialize ( contentUsing = StringUtils.ScriptStringSerializer.class )
  public String [] effects;

}
