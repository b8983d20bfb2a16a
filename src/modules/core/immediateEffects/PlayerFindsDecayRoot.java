/*
 * Starts the gremlins' grief quest when the player interacts with an entity, but only if every
 * guard passes: the current zone is owned by the gremlin alignment, the quest has not been
 * started, neither orb choice flag is set, and the entity's map behavior has nearbyFlag true.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.data.MapZone;
import dot.engine.component.Entity;
import dot.engine.component.MapBehaviorComponent;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.quests.QuestService;
import dot.quests.data.Quest;

import dalrovel.Params;
import dalrovel.StringUtils;

import modules.factions.gremlins.quests.gremlinsgrief.GremlinsGriefActions;
import modules.factions.gremlins.quests.gremlinsgrief.GremlinsGriefQuestOffer;

public class PlayerFindsDecayRoot implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("PlayerFindsDecayRoot", this);
    }

    @Override
    public boolean execute(GameContextService g, Entity entityToAccept, Params params) {
        QuestService questService = g.questService;
        MapZone currentZone = g.currentZone;

        // Try to initiate quest
        if (currentZone == null) return true;
        // Alignment is compared case-insensitively, so "Gremlin" also matches.
        if (!StringUtils.isEqualIgnoreCase(currentZone.owningAlignment, "gremlin")) return true;
        Quest quest = GremlinsGriefActions.getQuest();
        // A non-null quest means it is already underway, so the offer is never accepted twice.
        if (quest != null) return true; // Quest already started
        // Either orb choice flag blocks the quest.
        if (g.hasFlag("orb_choose_destroy")) return true;
        if (g.hasFlag("orb_choose_absorb")) return true;
        MapBehaviorComponent mapBehaviorComponent = entityToAccept.mapBehaviorComponent;
        // Entities without a map behavior component never start the quest.
        if (mapBehaviorComponent == null) return true;
        if (!mapBehaviorComponent.nearbyFlag) return true;

        // A fresh offer is built and passed straight to acceptQuest.
        GremlinsGriefQuestOffer questOffer = new GremlinsGriefQuestOffer();
        questService.acceptQuest(questOffer);
        // Every path returns true, including each early guard.
        return true;
    }

    @Override
    public String getDescription(GameContextService g, Params params) {
        // This effect has no description text.
        return null;
    }
}
