/*
 * Watches player attacks for a hit on the corrupted human once it no longer carries the mutation
 * status effect, then records the adventurer as healed through the quest actions. subscribe
 * rebuilds the listener from the shared quest context. isQuestTarget decides whether an attack
 * qualifies.
 */
package modules.quests.fixed.bloomingdread.interaction;

import dot.GameContextService;
import dot.combat.events.PlayerAttackedEnemyEvent;
import dot.quests.builder.QuestEvent;

import dalrovel.ISubscribes;

import java.io.Serializable;

import modules.quests.fixed.bloomingdread.BloomingDreadQuestActions;
import modules.quests.fixed.bloomingdread.BloomingDreadQuestContext;

public class BloomingDreadMutatedAdventurerHealed implements ISubscribes, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The field is transient, so it is null after deserialization and subscribe builds a new
     * event.
     */
    protected transient QuestEvent<PlayerAttackedEnemyEvent> questEvent;

    @Override
    public void subscribe() {
        var context = BloomingDreadQuestActions.getQuestContext();
        // Any earlier event is unsubscribed before being replaced, so repeated subscribe calls do
        // not stack listeners.
        if (questEvent != null) {
            questEvent.unsubscribe();
            questEvent = null;
        }
        questEvent = createEvent(context);
        questEvent.subscribe();
    }

    private QuestEvent<PlayerAttackedEnemyEvent> createEvent(BloomingDreadQuestContext context) {
        // Listening requires that neither outcome flag is set, and the event unsubscribes after it
        // fires, so the heal is reported once and not after a kill.
        return QuestEvent.when(PlayerAttackedEnemyEvent.class)
                .subscribeIf(s -> !context.healedMutatedAdventurer)
                .subscribeIf(s -> !context.killedMutatedAdventurer)
                .andIf((s, e) -> isQuestTarget(s, e))
                .thenExecute((s, e) -> BloomingDreadQuestActions.mutatedAdventurerHealed(e.attackResult.defender))
                .thenUnsubscribe();
    }

    private boolean isQuestTarget(GameContextService s, PlayerAttackedEnemyEvent e) {

        var statusEffectsService = s.statusEffectsService;
        var monsterKey = "nyris_corrupted_human";
        var statusEffectKey = "nyris_mutation";

        var defender = e.attackResult.defender;
        if (defender == null) {
            return false;
        }

        var monsterComponent = defender.monsterComponent;
        if (monsterComponent == null) {
            return false;
        }

        var monster = monsterComponent.monster;
        if (monster == null) {
            return false;
        }

        // Only a nyris_corrupted_human counts. A null defender, monster component or monster
        // rejects the attack.
        if (monster.is(monsterKey) == false) {
            return false;
        }

        // A target that still has nyris_mutation is rejected; the heal registers only on an attack
        // after the effect is gone.
        var hasStatusEffect = statusEffectsService.hasStatusEffect(defender, statusEffectKey);
        if (hasStatusEffect) {
            return false;
        }

        return true;
    }

}
