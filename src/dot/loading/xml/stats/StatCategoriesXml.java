/*
 * Jackson reads a statCategories XML document into this root holder, which keeps the stat category
 * entries in one array.
 */
package dot.loading.xml.stats;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

/**
 * Used to import XML data into memory
 */
@JacksonXmlRootElement(localName = "statCategories")
public class StatCategoriesXml implements Serializable {
	private static final long serialVersionUID = -6479932443981416341L;
	
	/**
	 * The field is named categories, but it binds to the statCategory elements, so XML must use
	 * the annotated name.
	 */
	@JacksonXmlProperty(localName = "statCategory")
	public StatCategoryXml[] categories;
}
