/*
 * Serializable reputation record for one faction: the current value, the faction id, the log of
 * actions that changed it, and the tick of the last passive gain. On load, readObject reads the
 * default fields first, then rescales the stored tick with WorldTime.adjustTicksToNewDaysPerYear.
 */
package dot.services.reputation;

import dot.data.dates.WorldTime;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class FactionReputation implements Serializable
{
    private static final long serialVersionUID = -5941247101571380008L;

    public int reputation;
    public int factionId;

    public ArrayList<FactionReputationAction> reputationActions = new ArrayList<>();

    public long lastPassiveReputationGainTime;

    private void readObject(ObjectInputStream input) throws ClassNotFoundException, IOException
    {
        input.defaultReadObject();
        lastPassiveReputationGainTime = WorldTime.adjustTicksToNewDaysPerYear(lastPassiveReputationGainTime);
    }
}
