/*
 * Ties a trigger key to its input and output parts; either part is null when absent.
 */
package dot.loading.xml;

import java.io.Serializable;

public class TriggerXml implements Serializable {

	private static final long serialVersionUID = 8263979605921583626L;

	public String key;
	
	public TriggerInputXml triggerInput;
	
	public TriggerOutputXml triggerOutput;
}
