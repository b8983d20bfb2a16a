/*
 * Serializable record of one NPC's slot, holding its type, names, linked entity, quest flag,
 * requested action and respawn and prosperity timing. The inactive and timeout checks read only
 * these fields. Deserialization fills a missing localized name from the plain name and rescales
 * the stored tick values.
 */
package dot.services.npcslot;

import dot.data.dates.WorldTime;
import dot.data.spritebodyparts.SpriteBodypartPhysique;
import dot.quests.data.NpcType;

import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class NpcSlot implements Serializable {

    private static final long serialVersionUID = -1195196371984640713L;

    public NpcType npcType;
    public String name;
    public int entityId;
    public boolean hasQuest = false;
    public NpcSlotRequestedAction requestedAction;
    public long respawnDate;
    public boolean isDead = false;
    public NpcSlotRespawnInfo respawnInfo;
    public long prosperityTimeout;
    public String civilianDialogKeyOverride;
    public SpriteBodypartPhysique physique;
    public LocalizableText nameText;

    /**
     * A value of -1 marks entityId, prosperityTimeout and respawnDate as unset. This constructor
     * also sets physique to HumanMale, which the no-argument constructor leaves null.
     */
    public NpcSlot(NpcType npcType) {
        this.npcType = npcType;
        this.entityId = -1;
        this.prosperityTimeout = -1;
        this.respawnDate = -1;
        this.requestedAction = NpcSlotRequestedAction.None;
        this.physique = SpriteBodypartPhysique.HumanMale;
    }

    public NpcSlot() {
        this.entityId = -1;
        this.prosperityTimeout = -1;
        this.respawnDate = -1;
        this.requestedAction = NpcSlotRequestedAction.None;
    }

    /**
     * Returns the plain name when npcType is null, otherwise the name combined with the job.
     */
    public String getFullName() {
        String fullName = this.name;
        if (npcType != null) {
            fullName = NpcType.getNameWithJob(npcType, fullName);
        }
        return fullName;
    }

    public LocalizableText getFullNameText() {
        var lt = this.nameText;
        if (npcType != null) {
            lt = NpcType.getNameWithJob(npcType, lt);
        }
        return lt;
    }

    /**
     * True only while a positive timeout has not yet passed: with prosperityTimeout 500, ticks 400
     * or 500 give true and ticks 501 gives false, and a timeout of 0 or -1 always gives false.
     */
    public boolean isOnProsperityTimeout(long ticks) {
        if (this.prosperityTimeout <= 0) {
            return false;
        }
        if (this.prosperityTimeout < ticks) {
            return false;
        }
        return true;
    }

    public boolean isInactive() {
        if (isDead) {
            return true;
        }
        if (this.requestedAction == NpcSlotRequestedAction.Remove) {
            return true;
        }
        if (this.requestedAction == NpcSlotRequestedAction.SpawnAtDate) {
            return true;
        }
        // Any positive prosperityTimeout counts as inactive whether or not it has passed, unlike
        // the tick check in isOnProsperityTimeout.
        if (this.prosperityTimeout > 0) {
            return true;
        }
        return false;
    }

    // fills in the name text for older saves and rescales stored tick values to the current calendar.
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
        ois.defaultReadObject();

        if (this.nameText == null) {
            this.nameText = LocalizableText.getCompatible(this.name);
        }

        this.respawnDate = WorldTime.adjustTicksToNewDaysPerYear(this.respawnDate);
        this.prosperityTimeout = WorldTime.adjustTicksToNewDaysPerYear(this.prosperityTimeout);
    }
}
