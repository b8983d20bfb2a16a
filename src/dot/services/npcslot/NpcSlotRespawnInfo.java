/*
 * Serializable bundle of what an NPC respawn carries: its npc, sprite body and equipment
 * components, a monster key and a wander area. clear sets all five references to null.
 */
package dot.services.npcslot;

import dot.engine.component.EquipmentComponent;
import dot.engine.component.NpcComponent;
import dot.engine.component.SpriteBodyComponent;

import dalrovel.map.MapArea;

import java.io.Serializable;

public class NpcSlotRespawnInfo implements Serializable {

    private static final long serialVersionUID = -1195196371984640713L;

    public NpcComponent npcComponent;
    public String respawnMonsterKey;
    public MapArea respawnWanderArea;
    public SpriteBodyComponent spriteBodyComponent;
    public EquipmentComponent equipmentComponent;

    // explicitly remove component references.
    public void clear() {
        this.npcComponent = null;
        this.respawnMonsterKey = null;
        this.respawnWanderArea = null;
        this.spriteBodyComponent = null;
        this.equipmentComponent = null;
    }

}
