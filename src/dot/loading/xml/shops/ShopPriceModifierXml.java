/*
 * Three optional price factors. The Double boxes leave any omitted factor null rather than 0.0.
 */
package dot.loading.xml.shops;

import java.io.Serializable;

public class ShopPriceModifierXml implements Serializable {

	private static final long serialVersionUID = -5371841782214415936L;
	
	public Double sellIncrease;
	public Double buyDecrease;
	public Double currencyMultiplier;

}
