/*
 * Holds one faction's tunable settings: wealth, fort and city-attack timers, the roll chances that
 * FactionAgent4 turns into rules, and army stats. Fields the constructor does not set, such as
 * fortTimeout and wealthGain, start at zero.
 */
package dot.prototypes.factionprototype4;

public class FactionDetails4 {
    public final int factionId;

    public float wealth;
    public float wealthGain;
    public String name;

    public int fortTimeout;
    public int cityAttackTimeout;
    public int cityAttackTimeoutReset;
    public int fortMax;

    public float turnWealthGainBonus;
    public float defendChance;
    public float patrolChance;
    public float invadeChance;

    public int armyMaxHealth;
    public int armyMinDamage;
    public int armyMaxDamage;
    public int armyWealthCost;

    public FactionDetails4(int id, String name){
        this.factionId = id;

        wealth = 0;

        this.name = name;

        fortMax = 8;

        turnWealthGainBonus = 0;

        // Chances per roll; FactionAgent4 adds a rule for a chance only when it is above zero.
        defendChance = 0.10f;
        patrolChance = 0.10f;
        invadeChance = 0.05f;

        cityAttackTimeout = 100;
        cityAttackTimeoutReset = 250;

        armyMaxHealth = 100;
        armyWealthCost = 15;

        armyMinDamage = 6;
        armyMaxDamage = 8;
    }
}
