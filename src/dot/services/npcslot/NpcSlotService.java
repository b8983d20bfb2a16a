/*
 * Tracks NPC slots on an overworld location through a remove-and-respawn cycle. Each slot holds a
 * requested action (Remove, SpawnAtDate, Spawn, None), a respawn date in world ticks and a
 * snapshot of components to restore. processLocationRemoveDeadNpcs finds slots whose entity died
 * in the current zone and schedules them as SpawnAtDate. processLocationQueueReadyNpcs turns due
 * slots into Spawn, and processLocationSpawnReadyNpcs builds entities for Spawn slots.
 * processLocationRemoveNpcs takes entities out for Remove slots and snapshots them first.
 * respawnProtectedNpcs forces Spawn for slots tied to quests, so for a due slot to appear in the
 * same pass, the queue step must run before the spawn step.
 */
package dot.services.npcslot;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.Logger;
import dot.data.MapZone;
import dot.data.OverworldData;
import dot.data.dates.WorldTime;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.data.names.NpcUtil;
import dot.data.overworld.OverworldLocation;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.engine.component.NpcComponent;
import dot.engine.component.OverworldLocationComponent;
import dot.quests.QuestService;
import dot.quests.data.NpcType;
import dot.quests.data.Quest;
import dot.quests.data.QuestOffer;
import dot.quests.data.QuestStage;
import dot.services.placement.EntityPlacerService;
import dot.services.tileSelection.TileSelectionMode;
import dot.services.tileSelection.TileSelectionService;

import dalrovel.Utils;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class NpcSlotService {

    private final GameContextService service;

    public NpcSlotService(GameContextService service){
        this.service = service;
    }


    /**
     * Only marks the slot; processLocationRemoveNpcs later sets isDead and turns it into
     * SpawnAtDate when respawnDate is above 0, so a date of 0 or less removes it with no scheduled
     * return. prosperityTimeout is stored here but not read by this class.
     */
    public void queueForRemovalWithRespawn(NpcSlot npcSlot, int respawnDate, long prosperityTimeout){

        npcSlot.requestedAction = NpcSlotRequestedAction.Remove;
        npcSlot.respawnDate = respawnDate;
        npcSlot.prosperityTimeout = prosperityTimeout;
    }

    /**
     * Unlike the other overload, this marks the slot dead at once and leaves prosperityTimeout
     * unchanged.
     */
    public void queueForRemovalWithRespawn(NpcSlot npcSlot, long respawnDate){

        npcSlot.isDead = true;
        npcSlot.requestedAction = NpcSlotRequestedAction.Remove;
        npcSlot.respawnDate = respawnDate;
    }

    /**
     * Stores the live entity's component objects, not copies, so the respawned entity keeps its
     * identity, looks and gear. Setting SpawnAtDate lets processLocationQueueReadyNpcs promote the
     * slot once the date passes. With no mapBehaviorComponent the wander area stays null, and
     * spawning then falls back to the whole map.
     */
    public void setDataForRespawn(NpcSlot slot, String monsterKey, Entity matchingEntity, long respawnDate){
        slot.respawnInfo = new NpcSlotRespawnInfo();
        slot.respawnInfo.respawnMonsterKey = monsterKey;
        slot.respawnInfo.npcComponent = matchingEntity.npcComponent;
        slot.respawnInfo.spriteBodyComponent = matchingEntity.spriteBodyComponent;
        slot.respawnInfo.equipmentComponent = matchingEntity.equipmentComponent;
        slot.respawnDate = respawnDate;
        slot.requestedAction = NpcSlotRequestedAction.SpawnAtDate;
        if(matchingEntity.mapBehaviorComponent != null){
            slot.respawnInfo.respawnWanderArea = matchingEntity.mapBehaviorComponent.wanderArea;
        }
    }

    /**
     * Keeps only the NPC component and clears appearance and equipment, so the respawned entity
     * uses the monster's defaults and gets no renderer re-add. requestedAction is left untouched,
     * so the caller must set it.
     */
    public void setDataForRespawn(NpcSlot npcSlot, String monsterKey, NpcComponent npcComponent, long respawnDate){
        npcSlot.respawnInfo = new NpcSlotRespawnInfo();
        npcSlot.respawnInfo.respawnMonsterKey = monsterKey;
        npcSlot.respawnInfo.npcComponent = npcComponent;
        npcSlot.respawnInfo.spriteBodyComponent = null;
        npcSlot.respawnInfo.equipmentComponent = null;
        npcSlot.respawnDate = respawnDate;
    }

    /**
     * Without respawn info the spawn pass would drop the slot anyway, so it is refused here.
     */
    public void queueForRespawn(NpcSlot npcSlot){

        if(npcSlot.respawnInfo == null){
            Logger.information("Attempt to enable respawn for NPC without respawn info");
            return;
        }

        npcSlot.requestedAction = NpcSlotRequestedAction.Spawn;
        // With the date at -1, a later Remove on this slot ends as None rather than SpawnAtDate
        // unless a new date is set.
        npcSlot.respawnDate = -1;
    }

    /**
     * For every slot that has respawn info and a positive date at or before the current tick,
     * calls queueForRespawn whatever its current action is. For example, at tick 5000 a slot dated
     * 4800 becomes Spawn, while one dated 5200 waits.
     */
    public void processLocationQueueReadyNpcs(OverworldLocation location){
        ArrayList<NpcSlot> npcs = location.npcReferences;

        if(npcs == null){
            return;
        }

        long date = this.service.worldTime.getTimeInTicks();


        for(NpcSlot npc : npcs){

            NpcSlotRespawnInfo respawnInfo = npc.respawnInfo;

            if(respawnInfo == null){

                // Resetting to None stops the same broken slot from being logged on every pass.
                if(npc.requestedAction == NpcSlotRequestedAction.SpawnAtDate){
                    Logger.information("NPC queued for respawn has no spawn info");
                    npc.requestedAction = NpcSlotRequestedAction.None;
                }

                continue;
            }

            long respawnDate = npc.respawnDate;

            if(respawnDate <= 0){

                if(npc.requestedAction == NpcSlotRequestedAction.SpawnAtDate){
                    Logger.information("NPC queued for respawn has no spawn date");
                    npc.requestedAction = NpcSlotRequestedAction.None;
                }

                continue;
            }

            // A date equal to the current tick counts as due.
            if(respawnDate > date){
                continue;
            }

            // queue for respawn
            queueForRespawn(npc);
        }
    }

    /**
     * Removes the entities of slots marked Remove and leaves the rest alone.
     */
    public void processLocationRemoveNpcs(OverworldLocation location){

        EntityPlacerService entityPlacerService = service.entityPlacerService;

        ArrayList<NpcSlot> npcs = location.npcReferences;

        if(npcs == null){
            return;
        }

        for(NpcSlot npc : npcs){

            if(npc.requestedAction != NpcSlotRequestedAction.Remove){
                continue;
            }

            // The slot is marked dead, and rescheduled when it has a date, before the entity
            // lookup, so this holds even when the entity is already gone.
            npc.requestedAction = NpcSlotRequestedAction.None;
            npc.isDead = true;

            if(npc.respawnDate > 0){
                npc.requestedAction = NpcSlotRequestedAction.SpawnAtDate;
            }

            System.out.println("Removed " + npc.npcType);

            Entity entity = EntityManager.instance.getEntity(npc.entityId);

            // With no live entity, any earlier respawn info on the slot is kept as it was.
            if(entity == null) {
                continue;
            }

            entityPlacerService.removeEntity(entity);

            // Snapshots the removed entity while keeping the date just used to pick SpawnAtDate.
            setDataForRespawnKeepRespawnDate(npc, entity);
        }
    }

    /**
     * Forces Spawn for slots whose entity ID is held by a quest or offer, or whose type is a
     * protected role, so a pending removal or a timed respawn is replaced by an immediate one.
     */
    public void respawnProtectedNpcs(OverworldLocation overworldLocation){
        if(overworldLocation == null){
            Logger.information("Attempt to respawn protected NPCs with no location specified.");
            return;
        }

        if(overworldLocation.npcReferences == null){
            return;
        }

        ArrayList<Integer> protectedNpcs = getProtectedNpcs();

        ArrayList<NpcType> protectedRoles = new ArrayList<>();
        // This role is protected whatever the quest state.
        protectedRoles.add(NpcType.Sagohai);

        // Dead protected slots are respawned at once instead of waiting for their date.
        List<NpcSlot> respawnDeadNpcs = overworldLocation.npcReferences.stream()
                .filter(x -> x.isDead)
                .filter(x -> protectedNpcs.contains(x.entityId) || protectedRoles.contains(x.npcType))
                .collect(Collectors.toList());

        for(NpcSlot npc : respawnDeadNpcs){

            npc.requestedAction = NpcSlotRequestedAction.Spawn;
        }

        // Overriding Remove cancels the removal, and overriding SpawnAtDate skips the wait. A slot
        // matching both filters is simply set twice.
        List<NpcSlot> respawnRemovedNpcs = overworldLocation.npcReferences.stream()
                .filter(x -> x.requestedAction == NpcSlotRequestedAction.Remove
                        || x.requestedAction == NpcSlotRequestedAction.SpawnAtDate)
                .filter(x -> protectedNpcs.contains(x.entityId) || protectedRoles.contains(x.npcType))
                .collect(Collectors.toList());

        for(NpcSlot npc : respawnRemovedNpcs){

            npc.requestedAction = NpcSlotRequestedAction.Spawn;
        }
    }

    /**
     * Collects entity IDs from every active quest, its current stage if any, and every quest
     * offer. Duplicates are kept, which is harmless because callers only use contains.
     */
    public ArrayList<Integer> getProtectedNpcs(){

        QuestService questService = service.questService;

        ArrayList<Integer> protectedNpcs = new ArrayList<>();

        ArrayList<Quest> questsActive = questService.questsActive;

        for(Quest quest : questsActive){

            List<Integer> questProtectedNpcs = quest.getProtectedNpcs();
            protectedNpcs.addAll(questProtectedNpcs);

            QuestStage questStage = quest.currentStage;
            if(questStage != null){

                List<Integer> questStageProtectedNpcs = questStage.getProtectedNpcs();
                protectedNpcs.addAll(questStageProtectedNpcs);
            }
        }

        ArrayList<QuestOffer> questOffers = questService.questOffers;

        for(QuestOffer questOffer : questOffers){

            List<Integer> questOfferProtectedNpcs = questOffer.getProtectedNpcs();
            protectedNpcs.addAll(questOfferProtectedNpcs);
        }

        return protectedNpcs;
    }

    /**
     * Builds entities for Spawn slots in the current zone's map, restores their snapshot and then
     * discards it.
     */
    public void processLocationSpawnReadyNpcs(OverworldLocation location){

        TileSelectionService tileSelectionService = service.tileSelectionService;
        EntityCreationService entityCreationService = service.entityCreationService;
        EntityPlacerService entityPlacerService = service.entityPlacerService;

        MapZone zone = service.currentZone;

        ArrayList<NpcSlot> npcs = location.npcReferences;

        if(npcs == null){
            return;
        }

        // Used only for the fallback search across the whole map area.
        byte thisMapsPathTile = zone.map.floorPathStyleSearch();
        MapArea area = zone.map.getArea();

        for(NpcSlot npc : npcs){

            if(npc.requestedAction != NpcSlotRequestedAction.Spawn){
                continue;
            }

            // Gives the slot a fresh ID before any check can fail, so it keeps that ID even if
            // spawning is skipped below.
            if(npc.entityId <= -1){
                npc.entityId = Entity.getId();
            }

            // Cleared before validation, so a slot that fails any later check is not retried until
            // something queues it again.
            npc.requestedAction = NpcSlotRequestedAction.None;

            NpcSlotRespawnInfo respawnInfo = npc.respawnInfo;

            if(respawnInfo == null){
                Logger.information("Requested NPC respawn has no respawn info.");
                continue;
            }

            String respawnMonsterKey = respawnInfo.respawnMonsterKey;

            if(respawnMonsterKey == null){
                Logger.information("Requested NPC respawn has no respawnMonsterKey.");
                continue;
            }

            Monster monster = MonsterBank.instance.getSafeWithWarning(respawnMonsterKey);

            if(monster == null){
                Logger.information("Requested NPC respawn has invalid respawnMonsterKey.");
                continue;
            }

            MapPosition spawnPosition = null;

            // The remembered wander area is searched thoroughly first, and the whole map filtered
            // by its path tile is used if that finds nothing.
            if(respawnInfo.respawnWanderArea != null){
                spawnPosition = tileSelectionService.selectWalkableTile(zone.map, respawnInfo.respawnWanderArea, TileSelectionMode.Thorough);
            }

            if(spawnPosition == null){
                spawnPosition = tileSelectionService.selectWalkableTile(zone.map, area, thisMapsPathTile);
            }

            if(spawnPosition == null){
                Logger.information("Failed to place " + npc.npcType + " NPC, could not find a position.");
                continue;
            }

            // Reusing the slot's ID lets protected-ID lists and the dead-entity check find this
            // new entity.
            Entity entity = entityCreationService.monster(monster, spawnPosition, npc.physique, npc.entityId);

            entityPlacerService.placeSimpleEntity(entity);

            // if it has unique character data apply it here
            if(respawnInfo.npcComponent != null){
                entity.npcComponent = respawnInfo.npcComponent;
            }

            if(respawnInfo.spriteBodyComponent != null){
                entity.spriteBodyComponent = respawnInfo.spriteBodyComponent;
            }

            if(respawnInfo.equipmentComponent != null){
                entity.equipmentComponent = respawnInfo.equipmentComponent;
            }

            // The monster's default renderer was built from the replaced appearance components, so
            // it is added again to reflect the restored ones.
            if(respawnInfo.spriteBodyComponent != null || respawnInfo.equipmentComponent != null){
                entityCreationService.addMonsterRenderer(entity);
            }

            if(respawnInfo.respawnWanderArea != null){
                entity.mapBehaviorComponent.wanderArea = respawnInfo.respawnWanderArea;
            }

            // Generate a new name if it has none
            if(entity.npcComponent.name == null){

                String name = NpcUtil.generateFirstName(npc.physique);

                entity.npcComponent.name = name;
                entity.npcComponent.nameText = LocalizableText.T(name);
            }

            // Mirrors the name onto the slot so it can be shown or logged while the entity is
            // absent.
            npc.name = entity.npcComponent.name;
            npc.nameText = entity.npcComponent.nameText;

            System.out.println("Added " + npc.npcType);

            markRespawned(npc);
        }
    }

    /**
     * Clears the dead flag and discards the snapshot, so the next removal captures the entity's
     * current state.
     */
    private void markRespawned(NpcSlot npcSlot){

        npcSlot.isDead = false;

        if(npcSlot.respawnInfo != null){
            npcSlot.respawnInfo.clear();
        }
        npcSlot.respawnInfo = null;

        // Note: respawn date left as is, so it can be checked when NPC is removed.
    }

    /**
     * Reuses an existing info object, so a wander area from an earlier snapshot stays when the
     * entity has no mapBehaviorComponent.
     */
    private void setDataForRespawnKeepRespawnDate(NpcSlot npcSlot, Entity entity) {
        if(npcSlot.respawnInfo == null){
            npcSlot.respawnInfo = new NpcSlotRespawnInfo();
        }
        npcSlot.respawnInfo.respawnMonsterKey = entity.getMonsterKey();
        npcSlot.respawnInfo.npcComponent = entity.npcComponent;
        npcSlot.respawnInfo.spriteBodyComponent = entity.spriteBodyComponent;
        npcSlot.respawnInfo.equipmentComponent = entity.equipmentComponent;
        if(entity.mapBehaviorComponent != null){
            npcSlot.respawnInfo.respawnWanderArea = entity.mapBehaviorComponent.wanderArea;
        }
    }

    /**
     * Scans the current non-overworld zone for slot entities that are dead or gone and schedules
     * each one's respawn.
     */
    public void processLocationRemoveDeadNpcs() {


        OverworldData overworldData = service.overworldData;
        EntityPlacerService entityPlacerService = service.entityPlacerService;

        MapZone currentZone = service.currentZone;

        if(currentZone == null){
            return;
        }

        if(currentZone.isOverworld){
            return;
        }

        // The slot list is read from the location reached through the owner entity's component,
        // not from this lookup result.
        OverworldLocation matching = overworldData.getOverworldLocation(currentZone);

        if(matching == null){
            return;
        }

        Entity locationEntity = matching.owner;
        OverworldLocationComponent locationComponent = locationEntity.overworldLocationComponent;

        if(locationComponent == null){
            return;
        }

        OverworldLocation location = locationComponent.overworldLocation;

        if(location == null){
            return;
        }

        ArrayList<NpcSlot> npcSlots = location.npcReferences;

        if(npcSlots == null){
            return;
        }

        // Only behavior entities with an NPC component can match a slot.
        List<Entity> zoneNpcs = EntityManager.instance.getBehaviorEntities()
                .stream()
                .filter(x -> x.npcComponent != null)
                .collect(Collectors.toList());

        for(NpcSlot slot : npcSlots){

            // Slots already dead have been handled, so they are not scheduled again.
            if(slot.isDead){
                continue;
            }

            Entity matchingEntity = zoneNpcs.stream().filter(x -> x.Id == slot.entityId).findFirst().orElse(null);

            if(matchingEntity == null || matchingEntity.isDead()){

                if(matchingEntity == null){

                    // Created on demand so the search below never runs on null.
                    if(currentZone.killedEntities == null){
                        currentZone.killedEntities = new ArrayList<>();
                    }

                    matchingEntity = currentZone.killedEntities.stream().filter(x -> x.Id == slot.entityId).findFirst().orElse(null);

                    // With no killed record the slot stays alive, and the search repeats on the
                    // next pass.
                    if(matchingEntity == null){
                        if(slot.npcType != null){
                            Logger.information("Failed to find killed entity in dead entity list " + slot.npcType.type);
                        }
                        else{
                            Logger.information("Failed to find killed entity in dead entity list " + slot.name);
                        }

                        continue;
                    }
                }

                slot.isDead = true;

                // roll for respawn date

                long respawnTime = -1;
                // The multiplier treats one hour as 3000 ticks. For example, a roll of 10 at tick
                // 120000 gives a respawn at tick 150000.
                int hoursUntilRespawn = Utils.randInt(8, 16);
                WorldTime worldTime = service.worldTime;
                respawnTime = worldTime.getTimeInTicks() + (3000 * hoursUntilRespawn);

                // Also sets SpawnAtDate, handing the slot to processLocationQueueReadyNpcs.
                setDataForRespawn(slot, matchingEntity.getMonsterKey(),matchingEntity, respawnTime);
            }
        }
    }

}
