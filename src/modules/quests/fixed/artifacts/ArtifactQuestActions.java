/*
 * Static event handlers for the "artifact" quest, invoked from dialogue, combat, loot and feature
 * interactions. Nearly every handler fetches the shared ArtifactQuestContext from global data and
 * reads its quest, often checks that the quest sits on one specific stage class, then calls
 * questService.nextStage, so each handler works only at its point in the sequence. Side effects
 * around those advances touch the player inventory, entities on the active map, overworld
 * locations, timers and the camera. Records written into the context (town and NPC names, location
 * ids, flags) are what other handlers and the quest log later read.
 */
package modules.quests.fixed.artifacts;

import dot.EntityCreationService;
import dot.EntityMovementService;
import dot.GameContextService;
import dot.Logger;
import dot.camera.CameraSlideService;
import dot.combat.NpcCutsceneMovementAnimation;
import dot.controls.HighlightPathService;
import dot.controls.PlayerMovementService;
import dot.data.OverworldData;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.ItemStack;
import dot.data.overworld.OverworldLocation;
import dot.deployment.localization.JavaScanner;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.engine.component.TimerComponent;
import dot.fieldofview.FieldOfView;
import dot.gui.EntityRenderService;
import dot.gui.GuiCreationService;
import dot.interaction.OverworldMovementService;
import dot.interaction.TimerService;
import dot.interaction.abilities.HotbarService;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.interaction.playerstate.PlayerState;
import dot.interaction.playerstate.PlayerStateService;
import dot.items.PlayerInventory;
import dot.mapgen3.Feature;
import dot.mapgen3.FeatureBank;
import dot.pathfinding.PathFinderService;
import dot.quests.QuestService;
import dot.quests.data.NpcType;
import dot.quests.data.Quest;
import dot.quests.data.QuestOffer;
import dot.services.data.GlobalDataService;
import dot.services.placement.EntityPlacerService;
import dot.sound.SoundService;
import dot.tilemap.TileMap;
import dot.visibility.PlayerVisionService;

import dalrovel.ICommand;
import dalrovel.Params;
import dalrovel.camera.CameraManager;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;
import dalrovel.pathfinding.Path;

import java.util.ArrayList;
import java.util.List;

import modules.quests.fixed.artifacts.interaction.PlaceCabinMapIconAtSagohaiLocation;
import modules.quests.fixed.artifacts.interaction.SagohaiStaffLocationSelection;
import modules.quests.fixed.artifacts.locationplacements.GremlinsWithStolenStaffLocationPlacement;
import modules.quests.fixed.artifacts.stages.ArtifactQuestStage10_TheDoorHologram;
import modules.quests.fixed.artifacts.stages.ArtifactQuestStage2_VisitSagohai;
import modules.quests.fixed.artifacts.stages.ArtifactQuestStage3_SlayTheCellarMonster;
import modules.quests.fixed.artifacts.stages.ArtifactQuestStage4_ReturnToSagohai;
import modules.quests.fixed.artifacts.stages.ArtifactQuestStage5_FindSagohaisStaff;
import modules.quests.fixed.artifacts.stages.ArtifactQuestStage6_WhatsNext;
import modules.quests.fixed.artifacts.stages.ArtifactQuestStage7_SeeTheConduit;
import modules.quests.fixed.artifacts.stages.ArtifactQuestStage8_CompleteTheDreamingDeep;
import modules.quests.fixed.artifacts.stages.ArtifactQuestStage9_ReturnToSagohai;
import modules.quests.fixed.thedreamingdeep.TheDreamingDeepQuestActions;
import modules.quests.fixed.thedreamingdeep.TheDreamingDeepQuestContext;

/**
 * Holds no state of its own; every member is static and reaches services through
 * GameContextService.serviceLocator, so the handlers can be called from anywhere once that locator
 * is set up.
 */
public class ArtifactQuestActions 
{
    /**
     * Looks the context up under the key "artifact" on every call rather than caching it, so it
     * always reflects the current global data; orbSmashed copes with a null result, while the
     * other handlers read context.quest directly and therefore need the context to exist.
     */
    public static ArtifactQuestContext getQuestContext()
    {
        GameContextService gs = GameContextService.serviceLocator;
        GlobalDataService globalDataService = gs.globalDataService;

        ArtifactQuestContext context = globalDataService.getData("artifact", ArtifactQuestContext.class);
        return context;
    }

    public static void orbSmashed()
    {
        GameContextService gs = GameContextService.serviceLocator;
        QuestService questService = gs.questService;

        // Both checks are needed so the quest is offered only once: a second smash while the quest
        // is running, or after it is finished, returns without building a new offer.
        boolean isCompleted = questService.isCompleted("artifact");
        boolean isActive = questService.isActive("artifact");

        if (isCompleted || isActive)
        {            
            return;
        }

        ArtifactQuestContext context = getQuestContext();
        if (context == null)
            return;
        
        // The offer is built around the same context instance that later handlers fetch, so the
        // accepted quest and the handlers share one state object.
        ArtifactQuestOffer questOffer = new ArtifactQuestOffer(context);

        questService.acceptQuest(questOffer);
    }
    
    /**
     * Has no stage guard, unlike most handlers: any call records the town and NPC the player heard
     * about Sagohai from, then advances the quest one stage.
     */
    public static void directedToSagohai(Entity npc)
    {
        GameContextService gs = GameContextService.serviceLocator;
        QuestService questService = gs.questService;
        OverworldData overworldData = gs.overworldData;
        
        ArtifactQuestContext context = getQuestContext();
        Quest quest = context.quest;

        // The location is keyed by the current zone, so this records the town the player is
        // standing in when the NPC mentions Sagohai.
        OverworldLocation location = overworldData.getOverworldLocation(gs.currentZone);
        // With no overworld location for the current zone, the town falls back to a generic "town";
        // the NPC name is still stored and the stage still advances.
        if (location == null)
        {
            String name = JavaScanner.M("town");

            context.townNameHeardAboutSagohai = name;
            context.townNameHeardAboutSagohaiText = LocalizableText.T(name);
            Logger.warning("Failed to find current location name to update quest log. Defaulting to 'town'.");
        }
        else
        {
            // The plain name and its localizable text are stored as a pair in both branches, so
            // every field the log may read is always set.
            context.townNameHeardAboutSagohai = location.name;
            context.townNameHeardAboutSagohaiText = location.nameText;
        }
        // The NPC's name comes from the entity passed in, so whichever NPC triggered the event is
        // the one recorded.
        context.npcNameHeardAboutSagohai = npc.getName();
        context.npcNameHeardAboutSagohaiText = npc.getNameText();

        questService.nextStage(quest);
    }

    /**
     * Returns true when the player lacks the key and the cellar door cannot be confirmed as
     * unlocked. Trace: key in inventory gives false; no key and no door entity gives true; door
     * without a zone reference gives true; locked door gives true; only an unlocked door with a
     * zone reference and no key gives false.
     */
    public static boolean shouldGiveNewKey(GameContextService gs)
    {
        PlayerInventory playerInventory = gs.playerInventory;

        boolean hasKey = playerInventory.hasItem("sagohai_cellar_key", 1);
        if (hasKey)
            return false;

        // Scans every entity for a feature keyed "sagohai_cellar_door" and keeps the first match,
        // so with several such doors only one is examined.
        Entity cellar = EntityManager.instance.getEntities()
        .stream()
        .filter(x -> x.featureComponent != null)
        .filter(x -> x.featureComponent.feature.key.equals("sagohai_cellar_door"))
        .findFirst()
        .orElse(null);

        if (cellar == null)
            return true;

        if (cellar.mapZoneReferenceComponent == null)
            return true;

        if (cellar.mapZoneReferenceComponent.isLocked)
            return true;

        return false;
        
    }

    /**
     * Adds the key without checking the inventory first; deciding whether a key is due is left to
     * the caller, for example shouldGiveNewKey.
     */
    public static void giveCellarKey()
    {
        GameContextService gs = GameContextService.serviceLocator;
        NotificationService notificationService = gs.notificationService;
        PlayerInventory playerInventory = gs.playerInventory;


        playerInventory.addItem("sagohai_cellar_key", 1);

        // The %1$s placeholder is filled with Sagohai's name text, and the description argument
        // documents that placeholder for translators.
        String text = GameContextService.L("%1$s gives you a key to the cellar.", GameContextService.LocalizationDescription.__description__("%1$ is the NPC name, e.g. \"Sagohai\"."), ArtifactQuestContext.SAGOHAI_NPC_NAME_TEXT);
        notificationService.addMessage(text, NotificationType.Quest);
    }

    /**
     * Ignored unless the quest is on stage 3, so killing the creature at any other point in the
     * quest does not advance it.
     */
    public static void sacredCreatureKilled()
    {
        GameContextService gs = GameContextService.serviceLocator;
        QuestService questService = gs.questService;
        
        ArtifactQuestContext context = getQuestContext();
        Quest quest = context.quest;

        if (!(quest.currentStage instanceof ArtifactQuestStage3_SlayTheCellarMonster))
            return;

        questService.nextStage(quest);
    }

    /**
     * Runs only on stage 5. The stage is advanced and the staff removed from the inventory before
     * Sagohai is looked up, so if Sagohai is not on the current map those two steps still happen
     * and only the re-equip is skipped.
     */
    public static void returnSagohaiStaff()
    {
        GameContextService gs = GameContextService.serviceLocator;
        QuestService questService = gs.questService;
        EntityRenderService entityRenderService = gs.entityRenderService;

        ArtifactQuestContext context = getQuestContext();
        Quest quest = context.quest;

        if (!(quest.currentStage instanceof ArtifactQuestStage5_FindSagohaisStaff))
            return;

        questService.nextStage(quest);

        PlayerInventory playerInventory = gs.playerInventory;
        playerInventory.removeItem("sagohai_staff", 1);


        // Finds Sagohai by monster key here, whereas sagohaiWalkToCellar matches on the NPC source
        // type.
        Entity sagohai = EntityManager.instance.getEntities()
        .stream()
        .filter(x -> x.monsterComponent != null)
        .filter(x -> x.monsterComponent.monster.is("sagohai"))
        .findFirst()
        .orElse(null);

        if (sagohai == null)
            return;
        
        // Reequip the staff.
        if (sagohai.equipmentComponent != null)
        {
            // A fresh one-item stack is created rather than reusing the removed item, and it is
            // appended to the equipped list without checking what is already equipped.
            ItemData itemData = ItemBank.instance.getSafe("sagohai_staff");    
            ItemStack itemStack = new ItemStack(itemData, 1);

            sagohai.equipmentComponent.equippedItems.add(itemStack);
            // Re-renders Sagohai so the newly added staff is reflected in how the monster is
            // drawn.
            entityRenderService.refreshMonsterRenderer(sagohai);
        }
    }

    /**
     * A one-shot log entry: the flag is set before the log update, so any later call returns at
     * the guard and the entry is added once. The quest stage is not changed.
     */
    public static void showedSagohaiFragment()
    {
        GameContextService gs = GameContextService.serviceLocator;
        QuestService questService = gs.questService;

        ArtifactQuestContext context = getQuestContext();
        if (context.didShowSagohaiFragment)
            return;

        context.didShowSagohaiFragment = true;

        Quest quest = context.quest;

        LocalizableText text = ArtifactQuestLog.showFragmentToSagohai(context);
        questService.updateLog(quest, text);

        // questUpdated is called after updateLog so the change to the log is announced for the
        // same quest object.
        questService.questUpdated(context.quest);
    }

    /**
     * Runs only on stage 4. The stage is advanced before a tile is chosen, so if no tile is found
     * the error is logged, the quest has still moved on, and no placement or location id is
     * stored.
     */
    public static void agreeToFetchSagohaiStaff()
    {
        GameContextService gs = GameContextService.serviceLocator;
        QuestService questService = gs.questService;
        OverworldMovementService overworldMovementService = gs.overworldMovementService;

        ArtifactQuestContext context = getQuestContext();
        Quest quest = context.quest;
        if (!(quest.currentStage instanceof ArtifactQuestStage4_ReturnToSagohai))
            return;

        questService.nextStage(quest);

        // Add a location where Sagohai's staff is missing.
        SagohaiStaffLocationSelection placer = new SagohaiStaffLocationSelection();
        MapPosition selected = placer.selectTile();
        if (selected == null)
        {
            Logger.logError("Failed to find location for Sagohai's staff.");
            return;
        }

        // The tile is expected to hold a location entity that carries an
        // overworldLocationComponent, since both are dereferenced without a check.
        Entity location = overworldMovementService.getLocationAtTile(selected, true);
        context.locationSagohaiStaffMissingEntityId = location.Id;

        System.out.println("Placed Sagohai Staff at location " + location.getMapPosition());

        OverworldLocation overworldLocation = location.overworldLocationComponent.overworldLocation;
        
        // The gremlin placement is appended to that overworld location's placement list, tying the
        // stolen staff to the location whose id is kept in the context.
        overworldLocation.simplePlacements.add(new GremlinsWithStolenStaffLocationPlacement());

        // Store the entity id of the location.
        context.locationSagohaiStaffMissingEntityId = location.Id;

        
    }

    /**
     * Runs only on stage 2; the key is handed over and the cabin icon effect is queued before the
     * stage advances.
     */
    public static void agreedToHelpSagohaiWithCellar()
    {
        GameContextService gs = GameContextService.serviceLocator;
        QuestService questService = gs.questService;

        ArtifactQuestContext context = getQuestContext();
        Quest quest = context.quest;
        if (!(quest.currentStage instanceof ArtifactQuestStage2_VisitSagohai))
            return;

        giveCellarKey();
        placeSagohaiOverworldCabinIcon();
        
        questService.nextStage(quest);
    }

    /**
     * Runs only on stage 6. The walk is started and the stage advanced straight afterwards, so the
     * quest does not wait for the animation to finish.
     */
    public static void meetSagohaiInCellar()
    {
        GameContextService gs = GameContextService.serviceLocator;
        QuestService questService = gs.questService;

        ArtifactQuestContext context = getQuestContext();
        Quest quest = context.quest;
        if (!(quest.currentStage instanceof ArtifactQuestStage6_WhatsNext))
            return;

        sagohaiWalkToCellar();

        questService.nextStage(quest);
    }

    /**
     * Moves Sagohai from its current tile to the cellar door, then removes Sagohai and returns the
     * camera to the player. If Sagohai or the door is missing it logs and returns with no cutscene
     * started; if no path is found the completion step runs at once, so Sagohai still disappears.
     */
    private static void sagohaiWalkToCellar()
    {
        GameContextService gs = GameContextService.serviceLocator;
        HighlightPathService highlightPathService = gs.highlightPathService;
        PlayerMovementService playerMovementService = gs.playerMovementService;
        EntityMovementService movementService = gs.movementService;
        HotbarService abilityBarService = gs.hotbarService;
        PathFinderService pathFinderService = gs.pathFinderService;
        TileMap activeMap = gs.activeMap;
        PlayerStateService playerStateService = gs.playerStateService;
        Entity player = gs.player;
        EntityPlacerService entityPlacerService = gs.entityPlacerService;
        CameraSlideService cameraSlideService = gs.cameraSlideService;
        FieldOfView playerFov = gs.playerFov;
        PlayerVisionService playerVisionService = gs.playerVisionService;
        CameraManager cameraManager = gs.cameraManager;

        ArtifactQuestContext context = getQuestContext();

        // Only behavior entities are searched, and a match needs both monster and NPC components
        // with the Sagohai NPC source.
        Entity sagohai = EntityManager.instance.getBehaviorEntities()
        .stream()
        .filter(x -> x.monsterComponent != null)
        .filter(x -> x.npcComponent != null)
        .filter(x -> x.npcComponent.source == NpcType.Sagohai)
        .findFirst()
        .orElse(null);
        
        if (sagohai == null)
        {
            Logger.warning("Failed to find Sagohai to walk to the cellar.");
            return;
        }
        
        Entity cellar = EntityManager.instance.getEntities()
        .stream()
        .filter(x -> x.featureComponent != null)
        .filter(x -> x.featureComponent.feature.key.equals("sagohai_cellar_door"))
        .findFirst()
        .orElse(null);
        
        if (cellar == null)
        {
            Logger.warning("Failed to find the cellar.");
            return;
        }
        MapPosition tile = cellar.getMapPosition();
        // The destination is offset one tile from the door: x decreases by 1 and y increases by 1,
        // so a door at (10, 5) gives a target of (9, 6).
        tile = tile.shift(-1, 1);

        MapPosition sagohaiPosition = sagohai.getMapPosition();

        // Sagohai's footprint is treated as a single tile when pathing.
        MapSize sagohaiSize = new MapSize(1, 1);

        // A path that may pass through occupied tiles is tried first; the plain path search is
        // only the fallback when that returns null.
        Path path = pathFinderService.createPathIncludeOccupied(activeMap, sagohaiPosition, tile, sagohaiSize, true, true, 200);

        if (path == null)
        {
            path = pathFinderService.createPath(activeMap, sagohaiPosition, tile, sagohaiSize, true, true, 200);
        }

        // Remove Sagohai and return the camera to the player.
        ICommand onComplete = () -> 
        {
                // Sets the Waiting state once the walk is over, ending the CutScene state set
                // before the animation.
                playerStateService.setState(PlayerState.Waiting);

                MapPosition sagohaiNewPosition = sagohai.getMapPosition();

                // Visibility in the player's field of view decides the removal style: a visible
                // Sagohai is queued for removal and faded out, a hidden one is removed at once and
                // the visible-entity list is refreshed.
                boolean isVisible = playerFov.isVisible(sagohaiNewPosition.x, sagohaiNewPosition.y);
                if (isVisible)
                {
                    entityPlacerService.queueRemoveEntity(sagohai);
                    entityPlacerService.animateFade(sagohai);
                }
                else
                {
                    entityPlacerService.removeEntity(sagohai);
                    playerVisionService.refreshVisibleEntities();
                }

                MapPosition playerPosition = player.getMapPosition();

                // The camera slides to wherever the player stands when the walk finishes.
                cameraSlideService.slideCamera(playerPosition.x, playerPosition.y);
        };

        // With no path the CutScene state is never entered; onComplete still runs, setting
        // Waiting, removing Sagohai and moving the camera.
        if (path == null)
        {
            Logger.warning("Failed to find a path to the cellar.");
            onComplete.execute();
            return;
        }

        // The CutScene state is set before the animation entity is added, so it is already in
        // force when the movement begins.
        playerStateService.setState(PlayerState.CutScene);
        // Play an animation of Sagohai walking to the cellar.
        NpcCutsceneMovementAnimation movementAnimation = new NpcCutsceneMovementAnimation(gs, path, sagohai);

        Entity sagohaiMoveAnimation = new Entity();
        // The animation and onComplete go into a timer component on a new bare entity, and adding
        // that entity to the manager starts the sequence.
        sagohaiMoveAnimation.timerComponent = new TimerComponent(movementAnimation, onComplete, true);

        EntityManager.instance.addEntity(sagohaiMoveAnimation);

    }

    /**
     * Does not place the icon itself; it registers a one-time entry effect with empty parameters,
     * and that effect class does the placement when it runs.
     */
    private static void placeSagohaiOverworldCabinIcon()
    {
        GameContextService gs = GameContextService.serviceLocator;
        OverworldData overworldData = gs.overworldData;
        
        PlaceCabinMapIconAtSagohaiLocation immediateEffect = new PlaceCabinMapIconAtSagohaiLocation();
        overworldData.addOneTimeEntryEffect(immediateEffect, new Params());
    }

    /**
     * Marks the staff as looted, shows a notification with the item's own name text and adds a log
     * entry; the stage is not changed, and the staff stays in the inventory until
     * returnSagohaiStaff removes it.
     */
    public static void foundSagohaisStaff(ItemStack questItem)
    {
        GameContextService gs = GameContextService.serviceLocator;
        NotificationService notificationService = gs.notificationService;
        QuestService questService = gs.questService;

        ArtifactQuestContext context = getQuestContext();
        Quest quest = context.quest;

        context.didLootSagohaisStaff = true;

        String textMessage = GameContextService.L("I've found %1$s.", GameContextService.LocalizationDescription.__description__("%1$ is the name of the quest item, e.g. \"Sagohai's Staff\"."), questItem.itemData.nameText);
        notificationService.addMessage(textMessage, NotificationType.Quest);

        LocalizableText logText = ArtifactQuestLog.foundSagohaisStaff(context);
        questService.updateLog(quest, logText);

        questService.questUpdated(context.quest);
    }

    /**
     * Only shows a popup; quest and context are left untouched. The second variant below differs
     * only in its text.
     */
    public static void questInProgressNotify()
    {
        GameContextService gs = GameContextService.serviceLocator;
        GuiCreationService guiCreationService = gs.guiCreationService;

        LocalizableText title = LocalizableText.T("Coming Soon");
        LocalizableText text = LocalizableText.T("The main quest is currently being reshaped. You're seeing the early stages of the new\nstoryline in this update.\n[p]\nMajor additions are planned in future releases.\n[p]\nIn the meantime, there are many worthy quests and challenges to complete!\n[p]\nVisit towns to accept quests. If you're ready for a serious challenge, seek out Wizard\nMoreld Rothk in his tower at the island's center.\n");

        guiCreationService.showPopup(title, text);
    }
    public static void questInProgressNotify2()
    {
        GameContextService gs = GameContextService.serviceLocator;
        GuiCreationService guiCreationService = gs.guiCreationService;

        LocalizableText title = LocalizableText.T("Coming Soon");
        LocalizableText text = LocalizableText.T("The Oraculum has revealed further dangers, but this next part of the main quest is not yet available.\n[p]\nIn the meantime, there are many worthy quests and challenges to complete!\n[p]\nMajor additions are planned in future releases.\n[p]\nVisit towns to accept quests. If you're ready for a serious challenge, seek out Wizard\nMoreld Rothk in his tower at the island's center.");

        guiCreationService.showPopup(title, text);
    }

    /**
     * Adds identified items: 3 baked potatoes, 3 bandages and 1 blink potion. Items are fetched
     * straight from the bank's item map by key.
     */
    public static void giveStaffQuestCarePackage()
    {
        GameContextService gs = GameContextService.serviceLocator;
        PlayerInventory playerInventory = gs.playerInventory;

        ItemData bakedPotato = ItemBank.instance.items.get("baked_potato");
        playerInventory.addItemIdentified(bakedPotato, 3, true);

        ItemData bandage = ItemBank.instance.items.get("bandage");
        playerInventory.addItemIdentified(bandage, 3, true);

        ItemData blinkPotion = ItemBank.instance.items.get("blink_potion");
        playerInventory.addItemIdentified(blinkPotion, 1, true);
    }
    
    /**
     * Adds one bone broth and one restoring vial, both identified.
     */
    public static void giveStaffReturnedReward()
    {
        GameContextService gs = GameContextService.serviceLocator;
        PlayerInventory playerInventory = gs.playerInventory;
        
        ItemData blinkPotion = ItemBank.instance.items.get("bone_broth");
        playerInventory.addItemIdentified(blinkPotion, 1, true);

        ItemData restoringVial = ItemBank.instance.items.get("restoring_vial");
        playerInventory.addItemIdentified(restoringVial, 1, true);
    }

    /**
     * Runs only on stage 7. After advancing, it searches the pending offers for
     * "the_dreaming_deep" and accepts it; if no such offer exists a warning is logged, and the
     * artifact quest has still advanced.
     */
    public static void agreeToVisitLeafborn()
    {
        GameContextService gs = GameContextService.serviceLocator;
        QuestService questService = gs.questService;

        ArtifactQuestContext context = getQuestContext();
        Quest quest = context.quest;
        if (!(quest.currentStage instanceof ArtifactQuestStage7_SeeTheConduit))
            return;

        questService.nextStage(quest);

        // Start The Dreaming Deep
        QuestOffer otherOffer = questService.questOffers
        .stream()
        .filter(x -> x.questKey.equals("the_dreaming_deep"))
        .findFirst()
        .orElse(null);
        

        if (otherOffer == null)
        {
            Logger.warning("Failed to find The Dreaming Deep quest offer. Could not start quest.");
            return;
        }

        questService.acceptQuest(otherOffer);

    }
    
    /**
     * Removes every cave and door hologram entity and, if an active oraculum exists, swaps it to
     * the inactive feature; with no active oraculum only the holograms are removed.
     */
    public static void resetOraculum()
    {
        GameContextService gs = GameContextService.serviceLocator;
        EntityCreationService entityCreationService = gs.entityCreationService;
        EntityPlacerService entityPlacerService = gs.entityPlacerService;

        ArrayList<String> hologramTypes = new ArrayList<String>();
        hologramTypes.add("laboratory_hologram_cave");
        hologramTypes.add("laboratory_hologram_door_1");

        List<Entity> holograms = EntityManager.instance.getFeatureEntities(hologramTypes);
        entityPlacerService.removeEntities(holograms);

        // A null result means no active oraculum is on the map, which leaves nothing to swap.
        Entity oraculumEntity = EntityManager.instance.getFeatureEntity("laboratory_oraculum_active");
        if (oraculumEntity != null)
        {
            entityCreationService.swapFeature(oraculumEntity, "laboratory_oraculum_inactive");
        }
    }
    
    /**
     * Resets the oraculum, then finds the platform and the oraculum and after a 0.2 delay turns
     * the oraculum on and fades in the door hologram. Returning early on a missing platform or
     * oraculum still leaves the reset done.
     */
    public static void turnOnSagohaiConduit2()
    {
        GameContextService gs = GameContextService.serviceLocator;
        EntityCreationService entityCreationService = gs.entityCreationService;
        EntityPlacerService entityPlacerService = gs.entityPlacerService;
        TimerService timerService = gs.timerService;
        SoundService soundService = gs.soundService;

        resetOraculum();

        Entity platformEntity = EntityManager.instance.getFeatureEntity("laboratory_hologram_platform");
        if (platformEntity == null)
        {
            Logger.warning("Failed to find oraculum platform.");
            return;
        }

        // Accepts either oraculum state, since resetOraculum has just swapped an active one to the
        // inactive feature.
        Entity oraculumEntity = EntityManager.instance.getEntities()
        .stream()
        .filter(x -> x.featureComponent != null)
        .filter(x -> x.featureComponent.feature.is("laboratory_oraculum_inactive") || x.featureComponent.feature.is("laboratory_oraculum_active"))
        .findFirst()
        .orElse(null);

        if (oraculumEntity == null)
        {
            Logger.warning("Failed to find oraculum.");
            return;
        }

        // The delayed action captures the oraculum and platform entities found now and uses them
        // when the timer fires.
        timerService.executeAfter(0.2, () -> 
        {
            entityCreationService.swapFeature(oraculumEntity, "laboratory_oraculum_active");
            soundService.playSound("oraculum_turn_on"); 

            // Place the door hologram.
            Feature hologram = FeatureBank.instance.getSafe("laboratory_hologram_door_1");
            // The hologram is created at the platform's map position, so it appears on the
            // platform tile.
            Entity hologramEntity = entityCreationService.feature(hologram, platformEntity.getMapPosition());
            entityPlacerService.placeSimpleEntity(hologramEntity, true);
            entityPlacerService.animateFadeIn(hologramEntity);

        });
    }
    
    /**
     * If The Dreaming Deep context exists and records that all roots were cleaned, the artifact
     * quest jumps straight to stage 10 and the door hologram variant runs; otherwise the cave
     * hologram is shown. There is no stage guard, and unlike the door variant this path does not
     * call resetOraculum first.
     */
    public static void turnOnSagohaiConduit()
    {
        GameContextService gs = GameContextService.serviceLocator;
        EntityCreationService entityCreationService = gs.entityCreationService;
        EntityPlacerService entityPlacerService = gs.entityPlacerService;
        QuestService questService = gs.questService;
        SoundService soundService = gs.soundService;
        TimerService timerService = gs.timerService;

        TheDreamingDeepQuestContext dreamingContext = TheDreamingDeepQuestActions.getQuestContext();
        // The null check lets this run before The Dreaming Deep has any stored context; in that
        // case the cave hologram branch is taken.
        if (dreamingContext != null && dreamingContext.didCleanAllRoots)
        {
            ArtifactQuestContext context = getQuestContext();
            Quest quest = context.quest;

            // Passing a stage class moves the quest to that specific stage rather than to
            // whichever stage follows the current one.
            questService.nextStage(quest, ArtifactQuestStage10_TheDoorHologram.class);
            turnOnSagohaiConduit2();
            return;
        }

        Entity entity = EntityManager.instance.getEntities()
        .stream()
        .filter(x -> x.featureComponent != null)
        .filter(x -> x.featureComponent.feature.is("laboratory_oraculum_inactive") || x.featureComponent.feature.is("laboratory_oraculum_active"))
        .findFirst()
        .orElse(null);

        if (entity == null)
        {
            Logger.warning("Failed to find oraculum.");
            return;
        }

        Entity platformEntity = EntityManager.instance.getFeatureEntity("laboratory_hologram_platform");
        if (platformEntity == null)
        {
            Logger.warning("Failed to find oraculum platform.");
            return;
        }

        // Same delayed sequence as the door variant, but places the cave hologram.
        timerService.executeAfter(0.2, () -> 
        {
            entityCreationService.swapFeature(entity, "laboratory_oraculum_active");
            soundService.playSound("oraculum_turn_on");  

            // Place the cave hologram.
            Feature hologram = FeatureBank.instance.getSafe("laboratory_hologram_cave");
            Entity hologramEntity = entityCreationService.feature(hologram, platformEntity.getMapPosition());
            entityPlacerService.placeSimpleEntity(hologramEntity, true);
            entityPlacerService.animateFadeIn(hologramEntity);

        });
    }

    /**
     * Runs only on stage 9.
     */
    public static void nextStageTempest()
    {
        GameContextService gs = GameContextService.serviceLocator;
        QuestService questService = gs.questService;

        ArtifactQuestContext context = getQuestContext();
        Quest quest = context.quest;
        if (!(quest.currentStage instanceof ArtifactQuestStage9_ReturnToSagohai))
            return;

        questService.nextStage(quest);
    }
    
    /**
     * Runs only on stage 10, the stage that turnOnSagohaiConduit can jump to directly.
     */
    public static void agreedToVisitTempestOrder()
    {
        GameContextService gs = GameContextService.serviceLocator;
        QuestService questService = gs.questService;

        ArtifactQuestContext context = getQuestContext();
        Quest quest = context.quest;
        if (!(quest.currentStage instanceof ArtifactQuestStage10_TheDoorHologram))
            return;

        questService.nextStage(quest);
    }

    /**
     * Runs only on stage 8. The quest is advanced first, then oraculumRequiresReset is set in the
     * context.
     */
    public static void theDreamingDeepCompleted()
    {
        GameContextService gs = GameContextService.serviceLocator;
        QuestService questService = gs.questService;

        ArtifactQuestContext context = getQuestContext();
        Quest quest = context.quest;
        if (!(quest.currentStage instanceof ArtifactQuestStage8_CompleteTheDreamingDeep))
            return;

        questService.nextStage(quest);
        context.oraculumRequiresReset = true;

    }
}
