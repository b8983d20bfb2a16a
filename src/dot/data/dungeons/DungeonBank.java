package dot.data.dungeons;

import dot.data.Bank;

/**
 * Bank of dungeons keyed by string; the single shared instance holds them.
 */
public class DungeonBank extends Bank<String, Dungeon> {

    /**
     * Singleton instance to the bank. Load data into this during the constructor of the service module.
     */
    public static DungeonBank instance = new DungeonBank();

    /**
     * Private constructor to enforce singleton.
     */
    private DungeonBank() {
    }

}
