/*
 * When a monster has been attacked, rallies nearby monsters to hunt the attacker. It gathers
 * entities around the monster's position and keeps those with behaviour, monster and alignment
 * components that share its monster key, or its alignment when isFaction is set. Each one then
 * gets the attack position as its hunt target and turns hostile to the attacker's alignment.
 * Returns true in every case, including when nothing is changed.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.data.monsters.Monster;
import dot.engine.component.CreatureComponent;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;
import dalrovel.map.MapPosition;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class HerdMentality implements ImmediateEffectFactory
{
    @Override
    public ImmediateEffect create()
    {
        return new ImmediateEffect("HerdMentality", this);
    }

    @Override
    public boolean execute(GameContextService service, Entity entity, Params params)
    {
        CreatureComponent creatureComponent = entity.monsterComponent;
        if (creatureComponent == null)
            return true;
        
        // The attacked entity must have a line-of-sight component, since only the monster
        // component is checked above.
        Entity lastAttackedBy = entity.lineOfSightComponent.getLastAttackedBy(service);
        if (lastAttackedBy == null)
            return true;
        
        if (lastAttackedBy.alignmentComponent == null)
            return true;
        
        boolean factionType = params.getBoolean("isFaction", false);
        
        int searchDistance = 8;
        Monster monster = creatureComponent.monster;
        MapPosition myPosition = entity.getMapPosition();
        MapPosition myAttackerPosition = entity.lineOfSightComponent.lastAttackedFrom;
        // The results are filtered again by straight-line distance below, so only creatures within
        // 8 by lineDistanceTo are affected.
        List<Entity> nearby = service.mapRegionService.getNearbyEntities(myPosition, searchDistance);
        
        Stream<Entity> query = nearby.stream()
            .filter(x -> x.mapBehaviorComponent != null)
            .filter(x -> x.monsterComponent != null)
            .filter(x -> x.alignmentComponent != null);
        
        // By default only creatures of the same monster key join in; with isFaction true, any
        // monster sharing the attacked entity's alignment joins, whatever its kind.
        if (!factionType)
            query = query.filter(x -> x.monsterComponent.monster.key.equals(monster.key));
        else
            query = query.filter(x -> x.alignmentComponent.alignment == entity.alignmentComponent.alignment);
            
        // If the query returns the attacked monster itself, it passes every filter and gets the
        // same updates.
        List<Entity> selectedCreatures = query
            .filter(x -> x.getMapPosition().lineDistanceTo(myPosition) <= searchDistance)
            .collect(Collectors.toList());

        // Both the last-attacked and last-seen positions are set to where the attack came from
        // rather than to the attacker's current position, and the same tile becomes each
        // creature's hunt tile.
        for (Entity creature : selectedCreatures)
        {
            creature.lineOfSightComponent.lastAttackedFrom = myAttackerPosition;
            creature.lineOfSightComponent.lastSeenEnemyPosition = myAttackerPosition;
            creature.alignmentComponent.hatefulTowardsAlignment = lastAttackedBy.alignmentComponent.alignment;
            creature.monsterComponent.huntTile = myAttackerPosition;
            creature.monsterComponent.huntTime = 0;
        }
        
        return true;
    }

    @Override
    public String getDescription(GameContextService service, Params params)
    {
        return null;
    }
}
