/*
 * A named tier within a reputation zone. The boxed reputationStart stays null when omitted rather
 * than reading as 0.
 */
package dot.loading.xml.reputation;

import java.io.Serializable;

public class ReputationTierXml implements Serializable {

	private static final long serialVersionUID = -8229413611115455012L;
	
	public String key;
	public String name;
	public Integer reputationStart;
	public String enabled;
	public String disabled;
	public String description;

}
