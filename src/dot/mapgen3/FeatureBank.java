/*
 * Holds Feature definitions by string key in one shared static instance.
 */
package dot.mapgen3;

import dot.data.Bank;

public class FeatureBank extends Bank<String, Feature>
{
    public static FeatureBank instance = new FeatureBank();
}
