/*
 * Checks that a Bank finds, reports and removes a key that was stored through put with its mixed
 * case kept. Each test uses its own one-item anonymous bank.
 */
package dot.data;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class BankTest {

    /**
     * Builds an anonymous Bank subclass that holds one item under the given key.
     */
    private static Bank<String, String> bankWith(String key) {
        Bank<String, String> bank = new Bank<>() {};
        // Takes the bank out of the static Bank.bankList, so the list keeps no throwaway test bank
        // after the test.
        Bank.bankList.remove(bank);
        bank.put(key, "item");
        return bank;
    }

    @Test
    void ensureExistsFindsAMixedCaseKeyStoredThroughPut() {
        Bank<String, String> bank = bankWith("Iron_Sword");

        assertDoesNotThrow(() -> bank.ensureExists("Iron_Sword"));
    }

    @Test
    void containsKeyFindsAMixedCaseKeyStoredThroughPut() {
        Bank<String, String> bank = bankWith("Iron_Sword");

        assertTrue(bank.containsKey("Iron_Sword"));
    }

    @Test
    void removeDropsAMixedCaseKeyStoredThroughPut() {
        Bank<String, String> bank = bankWith("Iron_Sword");

        bank.remove("Iron_Sword");

        assertFalse(bank.containsKey("Iron_Sword"));
    }
}
