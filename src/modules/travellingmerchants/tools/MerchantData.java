/*
 * Serializable description of one merchant type: keys for dialog, cart feature, shop and monster,
 * a stay range in days and a job-title format.
 */
package modules.travellingmerchants.tools;

import java.io.Serializable;

public class MerchantData implements Serializable {
	private static final long serialVersionUID = 5511882373823381845L;
    public String dialogKey;
    public String cartFeatureKey;
    public String shopKey;
    public String key;
    public String monsterKey;
    public int minimumStayDays;
    public int maximumStayDays;
    public String jobTitle;
}
