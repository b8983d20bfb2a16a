package dot;

/**
 * interface to mark all persistent objects
 */
public interface Saveable {

    /**
     * Every persistent object must implement both saveState and loadState.
     */
    void saveState();

    void loadState();
}
