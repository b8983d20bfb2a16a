package dot.data.dreams;

import dot.data.Bank;

/**
 * Bank of dreams keyed by string; use the shared instance.
 */
public class DreamBank extends Bank<String, Dream> {

    /**
     * Singleton instance to the bank. Load data into this during the constructor of the service module.
     */
    public static DreamBank instance = new DreamBank();

    /**
     * Private, so the static instance is the only one.
     */
    private DreamBank() {
    }
}
