/*
 * One step of an item list, with a type, filters and the lists and items it names, all kept as
 * strings.
 */
package dot.loading.xml.items;

import java.io.Serializable;

public class ItemListStepXml implements Serializable
{

  private static final long serialVersionUID = 1487192797335968541L;

  public String type;
 
  public String typeFilter;
  public String tagFilter;
  public String weaponBonusFilter;
  
  public String itemLists;
  public String items;

}
