package dot.loading.xml.stats;

import java.io.Serializable;

/**
 * Used to import XML data into memory
 */
public class StatCategoryXml implements Serializable {
	private static final long serialVersionUID = -4323499550722763295L;
	
	public String key;
	public String description;
    /**
     * The sortOrder field is a primitive, so a category without one sorts as 0; displayIcons stays
     * null when absent.
     */
    public int sortOrder;
    public Boolean displayIcons;
}
