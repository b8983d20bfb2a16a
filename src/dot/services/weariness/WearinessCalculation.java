/*
 * Holds the terms of one travel weariness computation, from the base through each multiplier to
 * the final increase.
 */
package dot.services.weariness;

public class WearinessCalculation {
    public double base;
    public double baseFortitude;
    public double roadFortitudeBonus;
    public double totalFortitude;
    public double fortitudeMultiplier;
    public double finalValue;
    public double wisdomMultiplier;
    public double roadMultiplier;
}
