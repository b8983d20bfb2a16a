/*
 * Carries only a serial version id and no data fields.
 */
package dot.loading.xml.abilities;

import java.io.Serializable;

public class ExtendersXml implements Serializable {

	private static final long serialVersionUID = -2771948668875189956L;
}
