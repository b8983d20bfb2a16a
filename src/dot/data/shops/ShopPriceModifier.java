package dot.data.shops;

import java.io.Serializable;

// A set of parameters that control prices within the shop
public class ShopPriceModifier implements Serializable {

    /**
     * Fields are fractions: sellIncrease 0.1 raises player prices by 10%, and buyDecrease 0.2 cuts
     * shop prices by 20%.
     */
    private static final long serialVersionUID = 2284521453362050082L;
    // Modifies player prices
    public double sellIncrease;

    // Modifies shop prices
    public double buyDecrease;

    // Modifies overall prices
    public double currencyMultiplier;
}
