package dot.data.dialogextender;

import dot.data.Bank;

/**
 * Bank of dialog extender factories keyed by string; only the shared instance is created.
 */
public class DialogExtenderBank extends Bank<String, DialogExtenderFactory> {

    /**
     * Singleton instance to the bank. Load data into this during the constructor of the service module.
     */
    public static DialogExtenderBank instance = new DialogExtenderBank();

    /**
     * Private constructor to enforce singleton.
     */
    private DialogExtenderBank() {
    }

}
