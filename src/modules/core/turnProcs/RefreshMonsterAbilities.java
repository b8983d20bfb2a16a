/*
 * At the start of each monster's turn, refreshes its ability cooldowns through the monster ability
 * service. It then runs the monster definition's onTurnEffects through the immediate effect
 * service, with the entity as the subject.
 */
package modules.core.turnProcs;

import dot.GameContextService;
import dot.data.entityProc.EntityProcStartTurn;
import dot.data.entityProc.EntityProcType;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ConditionalImmediateEffect;

import java.util.ArrayList;

public class RefreshMonsterAbilities extends EntityProcStartTurn {
    private final GameContextService service;

    public RefreshMonsterAbilities(GameContextService service) {
        super("RefreshMonsterAbilities", EntityProcType.MonstersOnly, 3);

        this.service = service;
    }

    @Override
    public void execute(Entity entity) {
        this.service.monsterAbilityService.refreshAbilityCooldowns(entity);
        // Cooldowns are refreshed even when monsterComponent is null; only the on-turn effects
        // need it.
        if (entity.monsterComponent != null) {
            ArrayList<ConditionalImmediateEffect> onTurnEffects = entity.monsterComponent.monster.onTurnEffects;
            this.service.immediateEffectService.executeConditionals(onTurnEffects, entity);
        }
    }
}
