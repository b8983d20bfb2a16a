package dot.data.overworldevent.battle;

import java.io.Serializable;

/**
 * Used to provide information to the player on the results of the battle.
 */
public class BattleSummary implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Each side is kept separately, and each army also carries its own isAllied flag.
	 */
	public BattleSummaryArmy alliedArmy;
	public BattleSummaryArmy enemyArmy;
	
	public int zoneId;
}
