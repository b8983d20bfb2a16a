/*
 * Holds a spawner's settings and saves them with Java serialization. The monster list is marked
 * transient and written as one UTF string through MonsterBank. readObject restores it in the same
 * order as writeObject.
 */
package modules.core.behaviors.spawner;

import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class CreatureSpawnerInstructions implements Serializable {
    private static final long serialVersionUID = 9065413662741728089L;
    public boolean spawnCenter;
    public boolean outOfSightOnly;
    /**
     * Transient, so default serialization skips it. writeObject and readObject carry it separately
     * as a MonsterBank save string.
     */
    public transient ArrayList<Monster> spawnCreatures = new ArrayList<>();
    public int maximumCreatures;
    public int maxWaitBetweenSpawns;
    public int minWaitBetweenSpawns;
    public int minStartingSpawn;
    public int maxStartingSpawn;
    public int wanderRange;

    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject();
        // Must mirror writeObject: the default fields first, then exactly one UTF string.
        this.spawnCreatures = MonsterBank.loadFromFileInput(in.readUTF());
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // writeUTF throws UTFDataFormatException if the encoded string is longer than 65535 bytes.
        out.writeUTF(MonsterBank.createMonsterSave(this.spawnCreatures));
    }
}
