/*
 * Holds one entity's sight and combat memory: view distance, closest visible enemy, last attacker
 * and last target. Each entity reference is transient and paired with an int id, -1 meaning none.
 * Setters keep the two in step, and saving writes only the ids, which the getters use to find the
 * entity again.
 */
package dot.lineofsight.component;

import dot.GameContextService;
import dot.engine.EntityManager;
import dot.engine.component.Entity;

import dalrovel.map.MapPosition;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class LineOfSightComponent implements Serializable {
    private static final long serialVersionUID = 2595832101748686817L;

    private transient Entity closestVisibleEnemy;
    public int closestVisibleEnemyId;
    public MapPosition lastSeenEnemyPosition;
    public double closestEntityDistance_tiles;
    public int viewDistance_tiles;
    public MapPosition lastAttackedFrom;
    private transient Entity lastAttackedBy;
    public int lastAttackedById;
    private transient Entity lastAttackTarget;
    public int lastAttackTargetId;
    public boolean canSeeInvisible;
    public boolean playerHasSeenAsAggro;


    public LineOfSightComponent(int viewDistance_tiles) {
        this.viewDistance_tiles = viewDistance_tiles;
        setClosestVisibleEnemy(null);
        lastSeenEnemyPosition = null;
        lastAttackedFrom = null;
        setLastAttackedBy(null);
        setLastAttackTarget(null);
        canSeeInvisible = false;
        closestEntityDistance_tiles = 0;
        playerHasSeenAsAggro = false;
    }

    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        // Transient references come back null here; only the stored ids are restored.
        in.defaultReadObject();
    }

    // Transient entity references are not written; their ids are stored instead so they can be looked up later.
    private void writeObject(ObjectOutputStream out) throws IOException {
        // Ids are refreshed from the live references so the saved ids match them. A reference not
        // yet resolved after loading keeps its restored id.
        if(closestVisibleEnemy != null)
            closestVisibleEnemyId = closestVisibleEnemy.Id;
        if(lastAttackedBy != null)
            lastAttackedById = lastAttackedBy.Id;
        if(lastAttackTarget != null)
            lastAttackTargetId = lastAttackTarget.Id;

        out.defaultWriteObject();
    }

    public void setClosestVisibleEnemy(Entity enemy) {
        // The id is reset before assignment, so a null enemy leaves -1 rather than the previous
        // id.
        closestVisibleEnemyId = -1;
        closestVisibleEnemy = enemy;
        if(closestVisibleEnemy != null)
            closestVisibleEnemyId = closestVisibleEnemy.Id;
    }

    public Entity getClosestVisibleEnemy(GameContextService service) {
        if(closestVisibleEnemy != null) {
            // A dead cached enemy is dropped, clearing both the reference and its id.
            if(closestVisibleEnemy.isDead()) {
                closestVisibleEnemyId = -1;
                closestVisibleEnemy = null;
                return null;
            }
            return closestVisibleEnemy;
        }
        // Ids of zero or below count as no enemy.
        if(closestVisibleEnemyId <= 0) {
            return null;
        }
        Entity match = EntityManager.instance.getEntity(closestVisibleEnemyId);
        // A missing or dead match clears the id, so later calls skip the lookup.
        if(match == null || match.isDead()) {
            closestVisibleEnemyId = -1;
            return null;
        }
        setClosestVisibleEnemy(match);
        return match;
    }

    public void setLastAttackedBy(Entity enemy) {
        lastAttackedById = -1;
        lastAttackedBy = enemy;
        if(lastAttackedBy != null)
            lastAttackedById = lastAttackedBy.Id;
    }

    public Entity getLastAttackTarget() {
        // Only the live reference is returned; after loading it stays null until set again, even
        // though its id was saved.
        return lastAttackTarget;
    }

    public void setLastAttackTarget(Entity enemy) {
        lastAttackTargetId = -1;
        lastAttackTarget = enemy;
        if(lastAttackTarget != null)
            lastAttackTargetId = lastAttackTarget.Id;
    }

    public Entity getLastAttackedBy(GameContextService service) {
        if(lastAttackedBy != null) {
            return lastAttackedBy;
        }
        if(lastAttackedById <= 0) {
            return null;
        }
        // Unlike the closest enemy, the attacker is searched only among the current zone's
        // entities, and a dead match is still returned; no match sets the id to -1.
        Entity match = service.currentZone.entities.stream().filter(x->x.Id == lastAttackedById).findFirst().orElse(null);
        setLastAttackedBy(match);
        return match;
    }

    public boolean inCombatLastTurn() {
        // Any id of 0 or more counts; it drops back only when a setter gets null or the attacker
        // lookup finds nothing.
        return lastAttackedById > -1 || lastAttackTargetId > -1;
    }
}
