/*
 * Holds a modifier conversion as read from XML, with its type kept as text that
 * ModifierConversionType.get can turn into a constant.
 */
package dot.loading.xml;

import java.io.Serializable;

public class ModifierConversionXml implements Serializable  {

	private static final long serialVersionUID = -3987580961650147651L;
	
	public String type;
	
	public String flag;
	
	public Double multiplier;
	
	public Double offset;
	
	public String quantifier;
	
	public String calculator;
}
