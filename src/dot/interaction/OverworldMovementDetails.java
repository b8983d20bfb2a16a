/*
 * Plain data holder filled by getMovementDetails: the terrain's name and turn cost, road and speed
 * reductions as amounts and fractions, the final turn cost, and the travel time in ticks and
 * hours.
 */
package dot.interaction;

import dalrovel.localization.LocalizableText;

public class OverworldMovementDetails {
    public LocalizableText terrainName;
    public int terrainTurnCost;
    public int movementSpeedInTicks;
    public int movementTimeInTicks;
    public double movementTimeInHours;

   public boolean isRoad;

    public int speedBonus;
    public int speedBonusRoads;
    public int roadBonus;

    public double speedBonusRoadsPercent;
    public double roadBonusPercent;
    public double speedBonusPercent;

    public int finalTurnCost;
}
