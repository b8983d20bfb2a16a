/*
 * Tracks quests from offer through activation, stage changes, completion or failure, and fills
 * each zone's offer sockets as world time passes. Offers sit in one shared list tagged with a
 * starting zone id. A zone's sockets point at an offer by id, with -1 meaning empty, and carry a
 * refresh tick after which they may be refilled. Accepting an offer frees its socket, moves the
 * quest into the active list and subscribes its stage listeners, while stage changes append
 * journal entries. refreshZoneQuests clears sockets before filling them, so a socket freed for
 * immediate replacement is refilled in the same call. Day counts become ticks as days × 3600 × 20.
 */
package dot.quests;

import static dot.GameContextService.L;

import dot.GameContextService;
import dot.Logger;
import dot.data.MapZone;
import dot.data.OverworldData;
import dot.data.dates.WorldTime;
import dot.data.items.SimpleItemStack;
import dot.data.items.SimpleStack;
import dot.data.map.ZoneCache;
import dot.data.overworld.OverworldLocation;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.factions.Faction;
import dot.gui.blinkers.BlinkerService;
import dot.gui.map.MapOverlayPointer;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.interaction.overheadtext.OverheadTextService;
import dot.player.PlayerExperienceService;
import dot.quests.data.Quest;
import dot.quests.data.QuestDefinition;
import dot.quests.data.QuestDefinitionBank;
import dot.quests.data.QuestOffer;
import dot.quests.data.QuestOfferSocket;
import dot.quests.data.QuestPreviousStage;
import dot.quests.data.QuestStage;
import dot.quests.events.QuestAcceptedEvent;
import dot.quests.events.QuestCompletedEvent;
import dot.services.npcslot.NpcSlotRequestedAction;
import dot.services.reputation.ReputationActionType;
import dot.services.reputation.ReputationService;
import dot.sound.SoundService;
import dot.tilemap.TileMap;

import dalrovel.ISubscribes;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.gui.GuiManager;
import dalrovel.gui.UxElement;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Holds all quest state in three public lists that other code reads directly, such as the job
 * board and map indicators, plus the day ranges used when rescheduling offer sockets.
 */
public class QuestService {

    /**
     * Range of days an expired dynamic offer's socket waits before refilling, used only when the
     * 30% immediate-replacement roll in clearDynamicSocket fails.
     */
    public int EXPIRED_QUEST_REFRESH_MIN_DAYS = 1;
    public int EXPIRED_QUEST_REFRESH_MAX_DAYS = 8;
    
    /**
     * Range of days a socket waits after its offer was accepted or found missing;
     * refreshQuestSocket converts the picked count to ticks.
     */
    public int NORMAL_SLOT_REFRESH_MIN_DAYS = 3;
    public int NORMAL_SLOT_REFRESH_MAX_DAYS = 7;

    /**
     * Quests the player is currently pursuing; entries leave this list on completion or on timing
     * out in checkFailedQuests.
     */
    public ArrayList<Quest> questsActive;
    /**
     * Receives only completed quests whose showCompleted flag is set, so isCompleted is false for
     * quests finished without that flag.
     */
    public ArrayList<Quest> questsCompleted;
    /**
     * Every open offer across all zones; a socket refers to an entry here by its Id, and
     * getQuestOffers filters it by startingZoneId.
     */
    public ArrayList<QuestOffer> questOffers;
    
    private final GameContextService service;
    
    public QuestService(GameContextService gameContextService) {
        this.service = gameContextService;
        
        questsActive = new ArrayList<>();
        questOffers = new ArrayList<>();
        questsCompleted = new ArrayList<>();
    }
    
    /**
     * Builds the quest from the offer and then runs the three-argument accept, which frees the
     * socket, drops the offer and activates the quest with messages shown.
     */
    public Quest acceptQuest(QuestOffer questOffer) {
        
        if (questOffer == null) {
            Logger.fail("Attempt to accept a null quest offer.");
        }
        
        Quest quest = questOffer.createQuest(service);
        
        acceptQuest(questOffer, quest, false);
        
        return quest;
    }

    /**
     * Same path as the one-argument form, but the caller decides whether the overhead text and
     * notification are shown.
     */
    public Quest acceptQuest(QuestOffer questOffer, boolean hideMessage) {

        Quest quest = questOffer.createQuest(service);
        
        acceptQuest(questOffer, quest, hideMessage);
        
        return quest;
    }
    
    /**
     * Final activation step shared by every accept path; the writing sound plays even when
     * messages are hidden.
     */
    public void acceptQuest(Quest quest, boolean hideMessage) {
        
        NotificationService notificationService = service.notificationService;
        OverheadTextService overheadTextService = service.overheadTextService;
        Entity player = service.player;
        SoundService soundService = service.soundService;
        
        
        if (!hideMessage) {
            overheadTextService.createOverheadText(L("New Quest"), new Color(0xFCDF6C));
            notificationService.addMessage(L("New quest: %1$s", quest.titleText), NotificationType.Quest);
        }
        soundService.playSound("writing_2");
        
        questsActive.add(quest);
        
        // Informs the definition that it was taken again; quests whose key has no registered
        // definition skip this step.
        QuestDefinition questDefinition = QuestDefinitionBank.instance.getSafe(quest.key);
        if (questDefinition != null) {
            questDefinition.repeatQuest();
        }
        
        // Only the listeners of the stage the quest starts in are subscribed here; later stages
        // subscribe their own in nextStage.
        for (ISubscribes dungeonListener : quest.currentStage.dungeonListeners) {
            dungeonListener.subscribe();
        }
        
        // The dynamic listener list may be null, unlike the static one, hence the check.
        var dynamicListeners = quest.currentStage.getDynamicDungeonListeners();
        if (dynamicListeners != null){
            for (ISubscribes dungeonListener : dynamicListeners) {
                dungeonListener.subscribe();
            }
        }
        
        // Fired last, so subscribers see the quest already in questsActive.
        EventBus.fire(new QuestAcceptedEvent(quest));
    }
    
    /**
     * Looks up the socket in the current zone, not in the offer's starting zone, so an offer
     * accepted from elsewhere leaves its own socket untouched until clearDeadSockets notices the
     * missing offer.
     */
    public void acceptQuest(QuestOffer questOffer, Quest quest, boolean hideMessage) {
        MapZone zone = service.currentZone;
        if (zone.questOfferSockets != null) {
            QuestOfferSocket matching = zone.questOfferSockets.stream()
                    .filter(x -> x.currentOfferId == questOffer.Id)
                    .findFirst().orElse(null);
            if (matching != null) {
                // Emptying the socket and pushing its refresh time 3 to 7 days ahead keeps
                // addNewQuests from refilling it right away.
                refreshQuestSocket(matching);
            }
        }
        questOffers.remove(questOffer);
        
        acceptQuest(quest, hideMessage);
    }

    /**
     * Marks the socket empty and schedules its next fill; for example a roll of 3 days gives now +
     * 3 × 3600 × 20 = now + 216000 ticks.
     */
    public void refreshQuestSocket(QuestOfferSocket matching) {
        int daysUntilRefresh = Utils.randInt(NORMAL_SLOT_REFRESH_MIN_DAYS, NORMAL_SLOT_REFRESH_MAX_DAYS);
        matching.refreshTime = service.worldTime.getTimeInTicks() + (3600L * 20 * daysUntilRefresh);
        matching.currentOfferId = -1;
    }
    
    /**
     * Stamps the entry with the current world tick so journal order follows game time.
     */
    public void updateLog(Quest quest, LocalizableText text) {
        long time = service.worldTime.getTimeInTicks();
        quest.addJournalLog(text, time);
    }
    
    /**
     * Runs the completion feedback and bookkeeping without rewards; the three-argument overload
     * adds wisdom and reputation after calling this.
     */
    public void completeQuest(Quest quest) {
        SoundService soundService = service.soundService;
        OverheadTextService overheadTextService = service.overheadTextService;
        NotificationService notificationService = service.notificationService;
        
        soundService.playSound("special_click_13");
        overheadTextService.createOverheadText(L("Quest Completed"), new Color(0xFCDF6C));
        notificationService.addMessage(L("Completed quest: %1$s", quest.titleText), NotificationType.Quest);
        
        questsActive.remove(quest);
        // Quests without showCompleted simply vanish from tracking, though the completed event
        // still fires below.
        if (quest.showCompleted) {
            
            var currentStage = quest.currentStage;
            if (currentStage != null) {
                // Stores the final stage's text as a journal entry and then clears currentStage,
                // so completed quests keep their history but have no live stage.
                quest.addJournalLog(currentStage.descriptionText, currentStage.startTime);
            }
            
            quest.currentStage = null;
            questsCompleted.add(quest);
        }
        
        EventBus.fire(new QuestCompletedEvent(quest));
    }
    
    /**
     * Moves the quest to the given stage; the current stage must be non-null because its text and
     * start time are archived into the journal.
     */
    public void nextStage(Quest quest, QuestStage stage) {
        if (stage == null) {
            Logger.warning("Attempt to move to next stage of quest when no stage is present.");
            return;
        }
        
        // Subscribes the new stage's listeners before the switch; the listeners of the stage being
        // left are not touched here.
        for (ISubscribes dungeonListener : stage.dungeonListeners) {
            dungeonListener.subscribe();
        }
        
        var dynamicListeners = stage.getDynamicDungeonListeners();
        if (dynamicListeners != null) {
            for (ISubscribes dungeonListener : dynamicListeners) {
                dungeonListener.subscribe();
            }
        }
        
        // Numbers the archived stage one past the highest counter in the journal, so logs with
        // counters 1 and 2 give the next entry 3, and an empty journal gives 1.
        int previousStageCounter = quest.journalLogs.stream()
                .mapToInt(x -> x.stageCounter)
                .max()
                .orElse(0);
        
        
        QuestPreviousStage previousStage = new QuestPreviousStage(
                quest.currentStage.descriptionText, 
                quest.currentStage.startTime,
                previousStageCounter + 1);
        quest.journalLogs.add(previousStage);
        
        quest.currentStage = stage;
        
        // Only plays the update sound and messages; indicator refresh is left to the caller.
        questUpdated(quest);
    }
    
    /**
     * Advances to whatever the current stage says comes next; a null result is handled by the
     * two-argument overload, which logs a warning and leaves the quest unchanged.
     */
    public void nextStage(Quest quest) {
        QuestStage stage = quest.currentStage.nextStage(service);
        nextStage(quest, stage);
    }
    
    /**
     * Walks the stage chain until a stage of the wanted class appears; for a chain A → B → C with
     * C requested from A, B is built and skipped, and its listeners are never subscribed.
     */
    public void nextStage(Quest quest, Class<? extends QuestStage> questStageClass) {
        QuestStage stage = quest.currentStage.nextStage(service);
        
        while (stage != null && !(questStageClass.isInstance(stage))) {
            stage = stage.nextStage(service);
        }
        
        if (stage == null) {
            Logger.warning("Failed to advance the quest to the required stage.");
            return;
        }
        
        nextStage(quest, stage);
    }
    
    /**
     * Fails every active quest whose current stage has a deadline that has passed, costs
     * reputation with the faction controlling its start location, and returns true if at least one
     * quest failed.
     */
    public boolean checkFailedQuests() {
        
        BlinkerService blinkerService = service.blinkerService;
        OverworldData overworldData = service.overworldData;
        ReputationService reputationService = service.reputationService;
        WorldTime worldTime = service.worldTime;
        
        
        long time = worldTime.getTimeInTicks();
        // Iterates a copy because matching quests are removed from questsActive inside the loop.
        ArrayList<Quest> clonedList = new ArrayList<>(questsActive);
        boolean didFail = false;
        
        for (Quest quest : clonedList) {
            // An expires value of -1 or lower means the stage has no deadline; otherwise it is a
            // world tick compared against now.
            if (quest.currentStage.expires > -1
                    && time >= quest.currentStage.expires) {
                
                OverworldLocation location = overworldData.getOverworldLocation(quest.startLocationEntityId);
                // Without a known start location or controlling faction the quest is skipped
                // before removal, so it stays active and is checked again on the next call.
                if (location == null) {
                    continue;
                }
                
                Faction faction = location.getControllingFaction();
                if (faction == null) {
                    continue;
                }
                
                int lostAmount = quest.reputationLoseAmount;
                // The stored loss amount is negated, so a reputationLoseAmount of 5 adds -5
                // reputation.
                reputationService.addReputation(ReputationActionType.Quest,
                        faction.id, 
                        LocalizableText.T("failing quest \"%1$s\"", quest.titleText), 
                        -lostAmount);
                
                questsActive.remove(quest);
                
                LocalizableText failText;
                // The location part of the message is left out when the quest has no starting
                // location name.
                if (quest.startingLocationName == null) {
                    failText = LocalizableText.T("You have run out of time, causing you to fail quest \"%1$s\".", quest.titleText);
                } else {
                    failText = LocalizableText.T("You have run out of time, causing you to fail quest \"%1$s\" out of %2$s.", 
                            GameContextService.LocalizationDescription.__description__(
                                    "%1$s is the name of the quest.\n\n"
                                  + "%2$s is the name of the location where player received the quest.\n"),
                            quest.titleText, quest.startingLocationNameText);
                }
                
                LocalizableText lostText = LocalizableText.T("Lost %1$s reputation with %2$s.", 
                        GameContextService.LocalizationDescription.__description__(
                                "%1$s is the amount of reputation lost, e.g. \"5\".\n\n"
                                + "%2$s is the name of the faction failing quest causes the loss of reputation with,\n"
                                + "which is the faction controlling the location the quest was received.\n"), 
                        lostAmount, faction.nameText);
                
                LocalizableText titleText = LocalizableText.T("Quest Failed");
                // Joins the fail sentence and the reputation sentence with a paragraph marker into
                // one blinker body.
                LocalizableText textText = LocalizableText.Tc(failText, "[p]", lostText);
                blinkerService.showText(titleText, textText);
                
                didFail = true;
            }
        }
        return didFail;
    }

    /**
     * Returns a new list of offers whose starting zone is this zone; offers with startingZoneId -1
     * are not bound to any zone yet.
     */
    public ArrayList<QuestOffer> getQuestOffers(MapZone zone) {
        return questOffers.stream()
                .filter(x -> x.startingZoneId == zone.Id)
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Complement of getQuestOffers: every offer not tied to this zone, unbound ones included.
     */
    public ArrayList<QuestOffer> getOtherZoneQuestOffers(MapZone zone) {
        return questOffers.stream()
                .filter(x -> x.startingZoneId != zone.Id)
                .collect(Collectors.toCollection(ArrayList::new));
    }
    
    /**
     * Fills the board with every static offer of the zone and then tops it up with dynamic ones,
     * in list order, until six entries; for example 4 static and 5 dynamic yields the 4 static
     * plus the first 2 dynamic.
     */
    public ArrayList<QuestOffer> getJobBoardQuestOffers(MapZone zone, OverworldLocation lastEnteredLocation) {
        ArrayList<QuestOffer> questOffers = new ArrayList<>();
        ArrayList<QuestOffer> zoneQuestOffers = getQuestOffers(zone);
        
        List<QuestOffer> dynamicQuestsOffers = zoneQuestOffers.stream().filter(x -> x.isDynamic).collect(Collectors.toList());
        List<QuestOffer> staticQuestOffers = zoneQuestOffers.stream().filter(x -> !x.isDynamic).collect(Collectors.toList());
        
        // Prioritize static quests.
        questOffers.addAll(staticQuestOffers);
        // The cap only limits dynamic offers, so a zone with seven static offers shows all seven
        // and no dynamic ones.
        while (questOffers.size() < 6 && dynamicQuestsOffers.size() > 0) {
            QuestOffer next = dynamicQuestsOffers.get(0);
            questOffers.add(next);
            dynamicQuestsOffers.remove(next);
        }
        
        return questOffers;
    }

    /**
     * Returns null when no open offer has this id, which clearDeadSockets treats as a socket
     * pointing at a removed offer.
     */
    public QuestOffer getQuestOffer(int offerId) {
        return questOffers.stream()
                .filter(x -> x.Id == offerId)
                .findFirst().orElse(null);
    }

    /**
     * Repairs sockets whose offer disappeared from questOffers, for instance after it was accepted
     * from another zone, by emptying them and scheduling a 3 to 7 day refill.
     */
    public void clearDeadSockets(MapZone zone) {
        if (zone.questOfferSockets == null) {
            return;
        }
        
        for (QuestOfferSocket questSocket : zone.questOfferSockets) {
            if (questSocket.currentOfferId == -1) {
                continue;
            }
            QuestOffer questOffer = getQuestOffer(questSocket.currentOfferId);
            if (questOffer == null) {
                refreshQuestSocket(questSocket);
            }
        }
    }

    /**
     * Binds unbound static offers to this zone when their NPC exists anywhere in the entity
     * manager, not only among the zone's own entities.
     */
    public void assignedFloatingQuests(MapZone zone) {
        List<Entity> npcs = EntityManager.instance.getEntities().stream()
                .filter(x -> x.npcComponent != null)
                .collect(Collectors.toList());
        ArrayList<QuestOffer> questsHere = questOffers.stream()
                .filter(x -> !x.isDynamic)
                .filter(x -> x.startingZoneId == -1)
                .filter(x -> npcs.stream().anyMatch(y -> y.Id == x.npcEntityId))
                .collect(Collectors.toCollection(ArrayList::new));
        
        for (QuestOffer questHere : questsHere) {
            questHere.startingZoneId = zone.Id;
        }
    }

    /**
     * Rebuilds quest highlights and map pointers for the zone from the current stage targets of
     * active quests.
     */
    public void refreshQuestIndicators(MapZone zone) {
        
        ArrayList<Quest> activeQuests = service.questService.questsActive;
        
        // Collects the target entity id of each active quest's current stage; the zone's entities
        // are then matched against these ids.
        List<Integer> questsSquareEntities = activeQuests.stream()
                        .map(x -> x.currentStage.getTargetLocationEntityId())
                        .collect(Collectors.toList());
                
        TileMap map = zone.map;
        // Clearing first ensures targets of finished or advanced stages lose their highlight.
        map.clearHighlightSpecial();
                
        List<Entity> questEntities = zone.entities.stream()
                .filter(x -> questsSquareEntities.contains(x.Id))
                .collect(Collectors.toList());
        
        for (Entity entity : questEntities) {
            MapPosition position = entity.getMapPosition();
            map.setHighlightSpecial(position, true);
        }
                
        // Replace map pointers.
        for (UxElement item : GuiManager.Instance.items) {
            if (item instanceof MapOverlayPointer) {
                GuiManager.Instance.queueRemove(item);
            }
        }
        for (Entity entity : questEntities) {
            MapPosition pos = entity.getMapPosition();
            // When several active quests target one entity, only the first in questsActive
            // supplies the pointer's title.
            Quest quest = activeQuests.stream()
                    .filter(x -> x.currentStage != null)
                    .filter(x -> entity.Id == x.currentStage.getTargetLocationEntityId())
                    .findFirst().orElse(null);
            if (quest == null) {
                continue;
            }
            // Passes a new MapPosition built from the entity's position rather than the entity's
            // position object itself.
            MapOverlayPointer mapOverlayPointer = new MapOverlayPointer(service, new MapPosition(pos), quest.titleText);
            GuiManager.Instance.queueAdd(mapOverlayPointer);
        }
    }

    /**
     * Zero or negative rewards give nothing and show no message.
     */
    private void rewardWisdom(int wisdomReward) {
        NotificationService notificationService = service.notificationService;
        PlayerExperienceService playerExperienceService = service.playerExperienceService;
        
        if (wisdomReward <= 0) {
            return;
        }


        notificationService.addMessage(L("Received %1$s wisdom.", wisdomReward), NotificationType.Quest);
        playerExperienceService.gainWisdom(wisdomReward, LocalizableText.T("quests"),
                LocalizableText.T("completed quest"));
    }

    /**
     * Builds display text for one reward stack and prefixes a single item with "a", so one sword
     * reads "a sword" while three keep the list text as is.
     */
    public LocalizableText getItemText(SimpleItemStack rewardItem) {
        ArrayList<SimpleStack> displayStack  = new ArrayList<>();
        displayStack.add(rewardItem.getDisplay());
        
        LocalizableText text = dot.data.items.SimpleStack.createListText(displayStack);
                
        if (rewardItem.amount == 1) {
            text = LocalizableText.T("a %1$s", text);
        }
        
        return text;
    }
    
    /**
     * Builds one combined list text for several stacks, without the singular article used by the
     * single-stack form.
     */
    public LocalizableText getItemText(ArrayList<SimpleItemStack> rewardItems) {
        ArrayList<SimpleStack> displayStack  = new ArrayList<>();
        for (SimpleItemStack rewardItem : rewardItems) {
            displayStack.add(rewardItem.getDisplay());
        }
        
        return dot.data.items.SimpleStack.createListText(displayStack);
    }


    /**
     * Order matters only for messages: the completion notice appears before the wisdom notice.
     */
    public void completeQuest(Quest quest, int wisdomReward, int reputationReward) {
        completeQuest(quest);
        rewardWisdom(wisdomReward);
        rewardReputation(quest, reputationReward);
    }

    /**
     * Gives reputation to the faction controlling the owner location of the quest's starting zone;
     * failure instead uses the quest's start location entity directly.
     */
    private void rewardReputation(Quest quest, int reputationReward) {
        
        ReputationService reputationService = service.reputationService;
        
        if (reputationReward <= 0) {
            return;
        }
        MapZone zone = ZoneCache.instance.getSafe(quest.startingZoneId);
        // A missing zone is logged, while a missing location or faction below ends silently.
        if (zone == null) {
            Logger.warning("Failed to give quest reward, could not find zone " + quest.startingZoneId + ".");
            return;
        }
        OverworldLocation location = service.overworldData.getOverworldLocation(zone.ownerEntityId);
        if (location == null) {
            return;
        }
        Faction faction = location.getControllingFaction();
        if (faction == null) {
            return;
        }
        reputationService.addReputation(ReputationActionType.Quest, faction.id, LocalizableText.T("completing quest '%1$s'", quest.titleText), reputationReward);
    }

    /**
     * Refreshes the zone's offer sockets; zones with no sockets or an empty socket list are left
     * alone.
     */
    public void refreshZoneQuests(OverworldLocation location, MapZone zone) {
        
        // No quest sockets.
        if (zone.questOfferSockets == null) {
            return;
        }
        if (zone.questOfferSockets.isEmpty()) {
            return;
        }
        
        // Clearing must run first because a cleared dynamic socket may get refreshTime equal to
        // now, which makes addNewQuests refill it in this same call.
        clearExpiredQuests(location, zone);
        addNewQuests(location, zone);
    }
    
    private void clearExpiredQuests(OverworldLocation location, MapZone zone) {
        long currentTime = service.worldTime.getTimeInTicks();
        // Picks occupied sockets whose refresh tick has arrived; empty due sockets need no
        // clearing and go straight to addNewQuests.
        List<QuestOfferSocket> socketsToClear = zone.questOfferSockets.stream()
                .filter(x -> x.currentOfferId != -1)
                .filter(x -> x.refreshTime <= currentTime)
                .collect(Collectors.toList());
        
        if (socketsToClear.isEmpty()) {
            return;
        }
        
        for (QuestOfferSocket socket : socketsToClear) {
            clearDynamicSocket(socket, zone);
        }
    }
    
    /**
     * Frees a due socket holding a dynamic offer and drops that offer; the name fits only that
     * case, as static offers are left in place.
     */
    private void clearDynamicSocket(QuestOfferSocket socket, MapZone zone) {
        
        QuestOffer matching = questOffers.stream()
                .filter(x -> x.Id == socket.currentOfferId)
                .findFirst().orElse(null);
        
        // When the offer is already gone the socket is only marked empty; its refresh tick is
        // already due, so addNewQuests fills it next.
        if (matching == null) {
            socket.currentOfferId = -1;
            return;
        }
        
        // A static offer stays in questOffers and the socket keeps its past refresh tick.
        if (!matching.isDynamic) {
            return;
        }
        
        questOffers.remove(matching);
        
        long currentTime = service.worldTime.getTimeInTicks();
        // Replace with new quest immediately.
        if (Utils.roll(0.3)) {
            socket.refreshTime = currentTime;
        } else {
            int daysUntilRefresh = Utils.randInt(EXPIRED_QUEST_REFRESH_MIN_DAYS, EXPIRED_QUEST_REFRESH_MAX_DAYS);
            socket.refreshTime = currentTime + (3600L * 20 * daysUntilRefresh);
        }
        socket.currentOfferId = -1;
    }

    /**
     * Fills due sockets with offers built from quest definitions, choosing NPCs in the zone that
     * are alive, not despawning, and not already tied to a quest or local offer.
     */
    private void addNewQuests(OverworldLocation location, MapZone zone) {

        if (location == null) {
            Logger.warning("Unable to refresh quest list, no location specified");
            return;
        }
        
        long currentTime = service.worldTime.getTimeInTicks();
        List<QuestOfferSocket> slotsToFill = zone.questOfferSockets.stream()
                .filter(x -> x.refreshTime <= currentTime)
                .collect(Collectors.toList());

        if (slotsToFill.isEmpty()) {
            return;
        }
        
        // Every due socket is emptied here, including one still pointing at a static offer, before
        // any early return below.
        for (QuestOfferSocket slot : slotsToFill) {
            slot.currentOfferId = -1;
        }
        
        List<Entity> npcs = zone.entities.stream()
                .filter(x -> x.npcComponent != null)
                .collect(Collectors.toList());

        // Cannot give quests to anyone!?
        if (npcs.isEmpty()) {
            return;
        }
        
        // Snapshot of this zone's offers taken before any new offer is added; the shared lists
        // passed to assignSlot keep this pass from reusing a quest or NPC.
        ArrayList<QuestOffer> questOffersLocal = service.questService.getQuestOffers(zone);
        
        // Determine which entities are "alive" in this location.
        List<Integer> aliveNpcs = location.npcReferences.stream()
                .filter(x -> !x.isDead)
                .filter(x -> x.requestedAction == NpcSlotRequestedAction.None
                    || x.requestedAction == NpcSlotRequestedAction.Spawn)
                .map(x -> x.entityId)
                .collect(Collectors.toList());
        
        // An NPC already giving an active quest or an open local offer is excluded, so each NPC
        // holds at most one quest at a time.
        List<Entity> availableNpcs = npcs.stream()
                .filter(x -> service.questService.questsActive.stream().noneMatch(y -> y.npcEntityId == x.Id))
                .filter(x -> questOffersLocal.stream().noneMatch(y -> y.npcEntityId == x.Id))
                .collect(Collectors.toList());

        List<Entity> availableNpcsAndAlive = availableNpcs.stream()
                .filter(x -> aliveNpcs.contains(x.Id))
                .collect(Collectors.toList());

        // Cannot give quests to anyone!
        if (availableNpcsAndAlive.isEmpty()) {
            return;
        }
        
        Collection<QuestDefinition> quests = QuestDefinitionBank.instance.items.values();

        // Drops definitions that already have an offer in this zone, compared by quest key.
        List<QuestDefinition> availableQuests = quests.stream()
                .filter(x -> questOffersLocal.stream().noneMatch(y -> y.questKey.equals(x.key)))
                .collect(Collectors.toList());

        // No quests available.
        if (availableQuests.isEmpty()) {
            return;
        }
        
        if (location != null) {
            // Keeps only definitions whose isOfferedInLocation accepts this location's name.
            availableQuests = availableQuests.stream().filter(x -> x.isOfferedInLocation(location.getName()))
                    .collect(Collectors.toList());
        }
        
        if (availableQuests.isEmpty()) {
            return;
        }
        
        // Keeps only definitions whose questMayBeRepeated check passes.
        availableQuests = availableQuests.stream().filter(x -> x.questMayBeRepeated())
                .collect(Collectors.toList());
        if (availableQuests.isEmpty()) {
            return;
        }
        

        // Slots share availableQuests and availableNpcsAndAlive, so each slot filled removes its
        // quest and NPC from the choices of later slots.
        for (QuestOfferSocket slot : slotsToFill) {
            assignSlot(slot, zone, location, currentTime, availableQuests, availableNpcsAndAlive);
        }
    }

    /**
     * Tries random definitions until one has a matching NPC, then either leaves the slot empty for
     * a while or places a new offer in it; each retry removes a quest, so the loop ends.
     */
    private void assignSlot(QuestOfferSocket slot, MapZone zone, OverworldLocation location, long currentTime, List<QuestDefinition> availableQuests, List<Entity> availableNpcs) {
        
        while (true) {
            if (availableQuests.isEmpty()) {
                return;
            }
            
            if (availableNpcs.isEmpty()) {
                return;
            }
            
            QuestDefinition selectedQuest = Utils.randomItem(availableQuests);
            if (selectedQuest == null) {
                return;
            }
            
            // An NPC qualifies when its npcComponent.source is among the definition's sources.
            List<Entity> validNpcs = availableNpcs.stream()
                    .filter(x -> selectedQuest.sources.contains(x.npcComponent.source))
                    .collect(Collectors.toList());

            if (validNpcs.isEmpty()) {
                availableQuests.remove(selectedQuest);
                continue;
            }
            Entity selectedNpc = Utils.randomItem(validNpcs);

            if (selectedNpc == null) {
                availableQuests.remove(selectedQuest);
                continue;
            }
            
            // With a 20% chance the slot stays empty for 1 to 3 days; the chosen quest and NPC are
            // not consumed and remain for later slots.
            if (Utils.roll(0.2)) {
                int daysUntilRefresh = Utils.randInt(1, 3);
                slot.currentOfferId = -1;
                slot.refreshTime = currentTime + (3600L * 20 * daysUntilRefresh);
                return;
            }
            availableQuests.remove(selectedQuest);
            availableNpcs.remove(selectedNpc);
            
            // The location is already known to be non-null from addNewQuests, so its name and
            // owner id are used.
            LocalizableText locationName = new LocalizableText("");
            int locationId = -1;
            if (location != null) {
                locationName = location.nameText;
                locationId = location.owner.Id;
            }
            QuestOffer questOffer = selectedQuest.createOffer(zone.Id, locationId, locationName, selectedNpc);
            // If the definition creates no offer, the slot stays empty with its old, already due
            // refresh tick, so it is retried on the next refresh, while the quest and NPC stay
            // removed for this pass.
            if (questOffer == null) {
                return;
            }

            // A placed offer keeps its socket for 3 to 8 days before clearExpiredQuests may
            // replace it.
            int daysUntilRefresh = Utils.randInt(3, 8);
            slot.currentOfferId = questOffer.Id;
            slot.refreshTime = currentTime + (3600L * 20 * daysUntilRefresh);
            service.questService.questOffers.add(questOffer);
            
            return;
        }
    }

    /**
     * Shared feedback for a stage change: sound, overhead text and a notification naming the
     * quest.
     */
    public void questUpdated(Quest quest) {
        NotificationService notificationService = service.notificationService;
        OverheadTextService overheadTextService = service.overheadTextService;
        SoundService soundService = service.soundService;
        Entity player = service.player;
        
        soundService.playSound("writing_2");
        overheadTextService.createOverheadText(L("Quest Updated"), new Color(0xFCDF6C));
        notificationService.addMessage(L("Quest updated: %1$s", quest.titleText), NotificationType.Quest);
    }

    /**
     * Looks in active quests first, then completed ones; an active quest whose context has the
     * wrong type returns null at once, while one with no context falls through to the completed
     * list.
     */
    public <T> T getQuestContext(String questKey, Class<T> type) {
        
        Quest quest = questsActive.stream()
                .filter(x -> questKey.equals(x.key))
                .findFirst().orElse(null);
        
        if (quest != null && quest.questContext != null) {
            if (type.isInstance(quest.questContext)) {
                // The cast cannot fail because isInstance was checked just above.
                return (T) quest.questContext;
            } else {
                return null;
            }
        }
        
        quest = questsCompleted.stream()
                .filter(x -> questKey.equals(x.key))
                .findFirst().orElse(null);

        if (quest != null && quest.questContext != null) {
            if (type.isInstance(quest.questContext)) {
                return (T) quest.questContext;
            } else {
                return null;
            }
        }
        
        return null;
    }

    /**
     * Matches completed quests by key, so any completed quest sharing the key counts; a null key
     * gives false.
     */
    public boolean isCompleted(String key) {
        if (key == null) {
            return false;
        }
        
        return questsCompleted.stream()
                .anyMatch(x -> StringUtils.isEqual(x.key, key));
    }

    /**
     * Matches by identity, so a different Quest object with the same key is not counted.
     */
    public boolean isCompleted(Quest quest) {
        if (quest == null) {
            return false;
        }
        
        return questsCompleted.stream()
                .anyMatch(x -> x == quest);
    }

    /**
     * Active check by key; a null key gives false instead of searching.
     */
    public boolean isActive(String key) {
        if (key == null) {
            return false;
        }
        
        return questsActive.stream()
                .anyMatch(x -> StringUtils.isEqual(x.key, key));
    }
}
