/*
 * Runs the oracle quest. Its progress lives in one OracleQuestContext that the handlers share,
 * read from global data under the key "oracle" or passed in by the caller. The quest can begin in
 * town, where a quest is built and a temple dungeon is placed on the overworld. It can also begin
 * in the cave, where the quest is built from the existing dungeon and the adventurer found in the
 * current zone. Later handlers, called from dialogs and world interactions, set flags on the
 * context, add quest log text and signal the quest service. The vessel puzzle moves
 * dyeiaPuzzleState from 0 to 1 on activation, 1 to 3 on a correct solve, 3 to 4 when revealFuture
 * grants the ability, and 4 to 5 when the reward is explained; revealFuture checks its state only
 * through a debug assertion.
 */
package modules.quests.fixed.oracle.content;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.data.abilities.AbilityBank;
import dot.data.abilities.AbilityData;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogOption;
import dot.data.items.ItemBank;
import dot.data.items.ItemCondition;
import dot.data.items.ItemStack;
import dot.data.items.ItemTypes;
import dot.data.overworld.OverworldLocation;
import dot.data.skills.Skills;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.engine.component.TimerComponent;
import dot.gamestate.transition.blackout.BlackoutAnimationLong;
import dot.gui.BlackFadeOverlay;
import dot.interaction.notification.NotificationType;
import dot.interaction.playerstate.PlayerState;
import dot.loading.loaders.worldmap.WorldMapUtil;
import dot.quests.data.Quest;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.gui.GuiManager;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;
import java.util.stream.Collectors;

import modules.quests.fixed.oracle.OracleQuestContext;
import modules.quests.fixed.oracle.stages.OracleStage1;

/**
 * Holds no fields; its static handlers reach game state through the service locator, the data bank
 * singletons and the quest context.
 */
public class OracleActions 
{
    /**
     * Builds the town-start quest from a context whose NPC id, start entity id, location name
     * text, dungeon position and dungeon name text are already filled. It records the current zone
     * as the start zone and makes OracleStage1 the first stage, timed from the current world tick.
     * It also places the temple dungeon at context.dungeonPosition and writes the new quest and
     * the dungeon entity id back into the context, so the quest returned is already linked both
     * ways with its context.
     */
    public static Quest createQuestTownStart(OracleQuestContext context) 
    {
        var service = GameContextService.serviceLocator;

        var factionService = service.factionInfluenceService;

        var description = OracleQuestLog.startInTownLog(context);

        // location stuff
        context.locationStartZoneId = service.currentZone.Id;

        // make quest stub
        var quest = new Quest(
            "oracle",
            context.questStartNpcId, 
            context.locationStartZoneId,
            context.startLocationEntityId,
            context.locationStartNameText
        );
        quest.title = OracleQuestContext.questName;
        quest.titleText = LocalizableText.T(OracleQuestContext.questName);
        quest.showCompleted = true;
        quest.questContext = context;

        long startTime = service.worldTime.getTimeInTicks();
        quest.currentStage = new OracleStage1(description, startTime, context);

        // store quest object on the context
        context.quest = quest;

        // build dungeon
        var position = context.dungeonPosition;

        // The dungeon goes into the overworld zone loaded from the save game by its id, not into
        // service.currentZone.
        int overworldZoneId = service.overworldData.overworldZoneId;
        var overworldZone = service.saveGameService.loadZone(overworldZoneId);

        // we need to build the dungeon
        var dungeonEntity = WorldMapUtil.addDungeon(
            service, position, overworldZone, "temple_dungeon_duranki", 
            context.locationDungeonNameText, 
            false, "overworld_cave");

        // Next, faction influence is locked at the dungeon position and that cell of the overworld
        // map is marked as not blocked; both use the same position the dungeon was placed at.
        context.locationDungeonEntityId = dungeonEntity.Id;

        // lock influence
        factionService.lockInfluence(position);
        
        // unblock position
        overworldZone.map.isBlocked[position.x][position.y] = false;
        
        // return instance
        return quest;
    }

    /**
     * Builds the same quest without a prepared context; spokeToGarrick calls it when the context
     * has no quest yet. The context comes from global data, and its quest field points to the new
     * quest before the first stage is created, as in the town start.
     */
    public static Quest createQuestCaveStart() {
        var service = GameContextService.serviceLocator;

        // get location information for the location where the quest is located in the cave
        var questDungeon = getQuestDungeon(service, "temple_dungeon_duranki");
        // The start zone is the dungeon's starter floor rather than the current zone, and the
        // start location is the entity that owns the overworld location.
        int locationStartZoneId = questDungeon.starterFloorZoneId;
        questDungeon.getName();
        var locationStartNameText = questDungeon.getNameText();
        int startLocationEntityId = questDungeon.owner.Id;

        // get quest giver information
        var adventurer = getQuestGiver(service, "adventurer_garrick");
        // getQuestGiver searches only service.currentZone, so the adventurer must be in the zone
        // the player is standing in.
        int questStartNpcId = adventurer.Id;

        // create the quest object
        var quest = new Quest(
            "oracle", questStartNpcId, 
            locationStartZoneId, startLocationEntityId, locationStartNameText);
        quest.title = OracleQuestContext.questName;
        quest.titleText = LocalizableText.T(OracleQuestContext.questName);
        quest.showCompleted = true;

        // get quest context
        OracleQuestContext context = getQuestContext();
        quest.questContext = context;
        context.quest = quest;

        // create the quest's 1st stage
        long startTime = service.worldTime.getTimeInTicks();
        // Only the log text differs from the town start; the stage is timed from the current world
        // tick in the same way.
        quest.currentStage = new OracleStage1(OracleQuestLog.startInCaveLogText(), startTime, context);

        // return object
        return quest;
    }

    /**
     * Returns the first overworld location with a dungeon whose key equals questDungeonKey,
     * skipping locations that have no dungeon. If nothing matches, it prints a message to standard
     * output and returns null.
     */
    private static OverworldLocation getQuestDungeon(GameContextService service, String questDungeonKey) {
        var locations = service.overworldData.overworldLocations;
        var questDungeon = locations.stream()
        .filter(x->x.dungeon != null)
        .filter(x->x.dungeon.key.equals(questDungeonKey))
        .findFirst()
        .orElse(null);
        if (questDungeon == null)
            System.out.println("Failed to find a dungeon with the key \"" 
                + questDungeonKey + "\"");

        return questDungeon;
    }

    /**
     * Runs when the player closes a temple vessel and judges the two-vessel puzzle. It gathers the
     * loot components of the "temple_container" features in the current zone, plus the first
     * "temple_oracle" entity, which speaks each verdict. The checks run in order. A vessel with
     * more than one stack, or a stack of more than one item, gets the one-item rebuke. All vessels
     * empty gets the empty message. Fewer than two vessels, or any vessel still empty, ends with
     * no message. Otherwise the first stack of each of the first two vessels goes to isValidSolve.
     */
    public static void playerCloseVessel() {
        var service = GameContextService.serviceLocator;
        var dialogService = service.dialogService;

        // get containers
        var containers = service.currentZone.entities.stream()
        .filter(x->x.featureComponent != null)
        .filter(x->x.featureComponent.feature.is("temple_container"))
        .filter(x->x.containsLootComponent != null)
        .map(x->x.containsLootComponent)
        .collect(Collectors.toList());

        // get oracle
        var statue = service.currentZone.entities.stream()
        .filter(x->x.featureComponent != null)
        .filter(x->x.featureComponent.feature.is("temple_oracle"))
        .findFirst()
        .orElse(null);

        // check that there's only 1 item in each container
        var nonSingletonItemExists = containers.stream()
        .anyMatch(x->
            x.items.size() > 1
            || x.items.stream()
            .anyMatch(y->y.amount > 1)
        );

        // handle invalid state
        if (nonSingletonItemExists) {
            // Each verdict is a one-node conversation: the "start" option shows its lines and then
            // exits, and setStart must name the same key.
            var invalidDialog = new DialogConversation();
            
            DialogOption.create("start")
            .addText(LocalizableText.T("The puzzle requires one item per vessel only, silly human!"))
            .addExitAction()
            .applyTo(invalidDialog);

            invalidDialog.setStart("start");

            dialogService.initiateDialog(invalidDialog, statue);
            return;
        }

        // get whether the containers are empty
        var bothContainersEmpty = containers.stream()
        .allMatch(x->x.items.isEmpty());

        // allMatch on an empty list is true, so with no temple containers in the zone this branch
        // runs and the empty message is shown.
        if (bothContainersEmpty) {
            var trueDialog = new DialogConversation();
            
            DialogOption.create("start")
            .addText(LocalizableText.T("...it's still empty."))
            .addText(LocalizableText.T("You need to place an item."))
            .addExitAction()
            .applyTo(trueDialog);

            trueDialog.setStart("start");

            dialogService.initiateDialog(trueDialog, statue);
            return;
        }

        // check if there's enough containers
        if (containers.size() < 2) return;

        // check if containers are all nonempty
        var containersAllFull = containers.stream()
        .allMatch(x->x.items.isEmpty() == false);

        // check if all the containers are full of things
        if(containersAllFull == false) return;

        // get items
        var firstItem = containers.get(0).items.get(0);
        // Vessel order follows the zone's entity list, and isValidSolve only looks for rotten food
        // or damaged gear in the second stack, so which item sits in which vessel decides the
        // result.
        var secondItem = containers.get(1).items.get(0);

        var solveValid = isValidSolve(firstItem, secondItem);

        // if theyre not valid items..
        if (solveValid == false) {
            var falseDialog = new DialogConversation();
            
            DialogOption.create("start")
            .addText(LocalizableText.T("Hmm, let me see if it's correct..."))
            .addText(LocalizableText.T("No, that's not right."))
            .addExitAction()
            .applyTo(falseDialog);

            falseDialog.setStart("start");

            dialogService.initiateDialog(falseDialog, statue);
            return;
        }

        // puzzle done!
        var trueDialog = new DialogConversation();
        // Completion runs before the success dialog. playerCompleteDyeiaPuzzle returns unless
        // dyeiaPuzzleState is 1, so solving again still shows this dialog but changes nothing
        // else.
        playerCompleteDyeiaPuzzle(service);

        DialogOption.create("start")
        .addText(LocalizableText.T("You've done it."))
        .addText(LocalizableText.T("Come speak to me."))
        .addExitAction()
        .applyTo(trueDialog);

        trueDialog.setStart("start");

        dialogService.initiateDialog(trueDialog, statue);
    }

    /**
     * Accepts two combinations, checked in order. First: the first stack is of type food,
     * ingredients or raw_food, and the second is rotten_food or dreamfruit_rotted. Second: the
     * first stack is gear or a repair material, and the second is broken or damaged gear. A null
     * stack on either side is rejected before any item data is read.
     */
    private static boolean isValidSolve(ItemStack firstItem, ItemStack secondItem) {
        // invalid if either items are null
        if (firstItem == null) return false;
        if (secondItem == null) return false;

        // get item data
        var firstItemData = firstItem.itemData;
        var secondItemData = secondItem.itemData;

        // first item is valid if it's food
        var foodItemType = ItemTypes.instance.get("food");
        var ingredientsItemType = ItemTypes.instance.get("ingredients");
        var rawFoodItemType = ItemTypes.instance.get("raw_food");
        boolean firstItem_isValid = firstItemData.itemType == foodItemType
            || firstItemData.itemType == ingredientsItemType
            || firstItemData.itemType == rawFoodItemType;

        // second item is valid if it's rotted food
        boolean secondItem_isValid = secondItemData.is("rotten_food")
            || secondItemData.is("dreamfruit_rotted");

        // a valid combo is that one item is food and the other is rotted food
        if (firstItem_isValid && secondItem_isValid) return true;

        // first item is valid if it's repair items
        var repairItems = ItemBank.instance.items.entrySet()
            .stream()
            .map(x->x.getValue())
            .filter(x->x.repairInfo != null)
            .filter(x->
                x.itemType.isArmor()
                || x.itemType.isWeapon()
                || x.itemType.isJewelry())
            .flatMap(x-> x.repairInfo.items.stream())
            .map(x->x.itemData)
            .distinct()
            .collect(Collectors.toList());
        // Repair materials are the distinct items listed in the repairInfo of armor, weapons and
        // jewelry in the item bank, rebuilt on each call.
        var firstItem_isRepairItem = repairItems.contains(firstItemData);
        var firstItem_isGear = firstItemData.itemType.isArmor()
            || firstItemData.itemType.isWeapon()
            || firstItemData.itemType.isJewelry();
        // Gear counts here as well as repair material. For example, an undamaged armor piece in
        // the first vessel and a damaged weapon in the second passes.
        firstItem_isValid = firstItem_isRepairItem
            || firstItem_isGear;

        // second item is valid if it's damaged gear
        var secondItem_itemCondition = secondItem.getItemCondition();
        // Only the second stack's condition is read; Broken and Damaged pass, and any other
        // condition fails this combination.
        var secondItem_isDamaged = secondItem_itemCondition == ItemCondition.Broken
            || secondItem_itemCondition == ItemCondition.Damaged;
        var secondItem_isGear = secondItemData.itemType.isArmor()
            || secondItemData.itemType.isWeapon()
            || secondItemData.itemType.isJewelry();
        secondItem_isValid = secondItem_isDamaged
            && secondItem_isGear;
        
        // a valid combo is that one item is damaged gear and the other one is a repair part
        if (firstItem_isValid && secondItem_isValid) return true;

        // no such valid combos
        return false;
    }

    /**
     * Marks the puzzle solved, but only when dyeiaPuzzleState is 1, so a solve before activation
     * or a second solve does nothing. It sets the state to 3, switches every temple container in
     * the zone that has an image renderer to the closed sprite, and adds the completed-puzzle log
     * entry.
     */
    public static void playerCompleteDyeiaPuzzle(GameContextService service) {
        var soundService = service.soundService;
        var questService = service.questService;

        // get context and make sure teh puzzle is unlocked
        OracleQuestContext context = getQuestContext();
        if (context.dyeiaPuzzleState != 1) return;

        // play sound
        soundService.playSound("special_click_13");
        
        // update context
        context.dyeiaPuzzleState = 3;

        // get containers
        var containers = service.currentZone.entities.stream()
        .filter(x->x.featureComponent != null)
        .filter(x->x.featureComponent.feature.is("temple_container"))
        .collect(Collectors.toList());

        // get closed sprite
        var closedSprite = ImageBank.instance.getSpriteImage("temple_container_closed");

        // set containers to closed state
        for (var container : containers) {
            // Containers with no image render component are skipped; the state change above has
            // already happened.
            if (container.imageRenderComponent == null) continue;
            container.imageRenderComponent.setImage(closedSprite);
        }

        // update quest
        var description = OracleQuestLog.completedPuzzle();
        // Each log change in this class calls updateLog and then questUpdated on the same quest.
        questService.updateLog(context.quest, description);
        questService.questUpdated(context.quest);
    }

    /**
     * Mirror of the completion. It acts only when dyeiaPuzzleState is 0 and sets it to 1, the only
     * state in which playerCompleteDyeiaPuzzle proceeds. It then switches the temple container
     * sprites to open and adds the accepted-puzzle log entry.
     */
    public static void activateDyeiaPuzzle(GameContextService service) {
        var questService = service.questService;

        // get context and make sure the puzzle is not activated yet
        OracleQuestContext context = getQuestContext();
        if (context.dyeiaPuzzleState != 0) return;

        // play sound
        service.soundService.playSound("special_click_13");
        
        // update context
        context.dyeiaPuzzleState = 1;

        // get containers
        var containers = service.currentZone.entities.stream()
        .filter(x->x.featureComponent != null)
        .filter(x->x.featureComponent.feature.is("temple_container"))
        .collect(Collectors.toList());

        // get open sprite
        var openSprite = ImageBank.instance.getSpriteImage("temple_container_open");

        // set containers to open state
        for (var container : containers) {
            if (container.imageRenderComponent == null) continue;
            container.imageRenderComponent.setImage(openSprite);
        }

        // update quest
        var description = OracleQuestLog.acceptedPuzzle();
        var quest = context.quest;
        questService.updateLog(quest, description);
        questService.questUpdated(quest);
    }

    /**
     * Scans the current zone in order and returns the first entity whose monster key equals
     * monsterKey, skipping entities with no key. A null entity list, or no match, prints a message
     * and returns null.
     */
    private static Entity getQuestGiver(GameContextService service, String monsterKey) {
        var entities = service.currentZone.entities;

        if (entities != null) {
            for (var entity : entities) {
                var entityMonsterKey = entity.getMonsterKey();
                if (entityMonsterKey == null) continue;
                if (entityMonsterKey.equals(monsterKey))
                    return entity;
            }
        }

        System.out.println("Failed to find an entity with the \"monster key\" \"" 
        + monsterKey + "\"");
        return null;
    }

    /**
     * Returns a deferred command. questContext.questOffer is read only when the command runs, so
     * an offer set after this call is the one accepted.
     */
    public static ICommand acceptQuest(OracleQuestContext questContext) 
    {
        return ()->
        {
            var service = GameContextService.serviceLocator;
            var questService = service.questService;
            
            // accept quest
            questService.acceptQuest(questContext.questOffer);
        };
    }
    
    /**
     * Most handlers that touch quest state get it here: the object stored by the global data
     * service under "oracle", typed as OracleQuestContext.
     */
    public static OracleQuestContext getQuestContext() {
        var service = GameContextService.serviceLocator;
        var globalDataService = service.globalDataService;

        return globalDataService.getData("oracle", OracleQuestContext.class);
    }
    
    /**
     * The fenwickFound flag makes this run once: the first call sets it and logs the finding, and
     * later calls return at once.
     */
    public static void foundFenwick() {
        var service = GameContextService.serviceLocator;
        var questService = service.questService;

        var questContext = getQuestContext();

        if (questContext.fenwickFound == true) return;

        questContext.fenwickFound = true;
        var description = OracleQuestLog.foundFenwick();
        var quest = questContext.quest;
        questService.updateLog(quest, description);
        questService.questUpdated(quest);
    }

    /**
     * Command for the adventurer dialog. With no quest yet, it builds and accepts the cave-start
     * quest, sets the flag and stops, so that path adds no spoke-to-Garrick entry. With a quest,
     * the flag is set before the stage check, so a first talk at a stage other than OracleStage1
     * uses up the flag without a log entry.
     */
    public static ICommand spokeToGarrick() 
    {
        return ()-> 
        {
            var service = GameContextService.serviceLocator;
            var questService = service.questService;
    
            var questContext = getQuestContext();

            // don't run on null context
            if (questContext == null) return;

            // don't run multiple times
            if (questContext.spokeToGarrick) return;

            // initialize quest if null
            var quest = questContext.quest;
            if (quest == null) {
                quest = createQuestCaveStart();
                service.questService.acceptQuest(quest, false);
                questContext.spokeToGarrick = true;
                return;
            }

            // update context
            questContext.spokeToGarrick = true;
            
            // the rest is for when the player already accepted the quest
    
            // don't run on wrong quest stage
            if (quest.isAtStage(OracleStage1.class) == false) return;

            // update
            var description = OracleQuestLog.spokeToGarrick();
            questService.updateLog(quest, description);
            questService.questUpdated(quest);
        };
    }

    /**
     * Logs the oracle's first voice once, guarded by heardOracleVoice1, which is set before the
     * log is updated.
     */
    public static ICommand heardVoice() 
    {
        return ()-> 
        {
            var service = GameContextService.serviceLocator;
    
            var questContext = getQuestContext();

            // don't run multiple times
            if (questContext.heardOracleVoice1) return;

            // update context
            questContext.heardOracleVoice1 = true;

            // update quest
            var quest = questContext.quest;
            var description = OracleQuestLog.heardVoice();
            service.questService.updateLog(quest, description);
            service.questService.questUpdated(quest);
        };
    }

    /**
     * Moves dyeiaPuzzleState from 4, which revealFuture sets after the ability is learned, to 5
     * and logs the explanation; in any other state it does nothing.
     */
    public static void puzzleRewardExplained() {
        var service = GameContextService.serviceLocator;

        var questContext = getQuestContext();

        if (questContext.dyeiaPuzzleState != 4) return;

        // update quest
        var quest = questContext.quest;
        questContext.dyeiaPuzzleState = 5;
        var description = OracleQuestLog.puzzleRewardExplained();
        service.questService.updateLog(quest, description);
        service.questService.questUpdated(quest);

    }

    /**
     * Returns a command that adds the door-note entry for the captured context; it has no flag of
     * its own, so it logs on every run.
     */
    public static ICommand updateLogPlayerFoundDoorNote(OracleQuestContext context) {

        return ()-> 
        {
            var service = GameContextService.serviceLocator;
            var questService = service.questService;

            // update log
            var description = OracleQuestLog.playerFoundDoorNote();
            questService.updateLog(context.quest, description);
            questService.questUpdated(context.quest);
        };
    }


    /**
     * revealFuture calls this at the end of its timed sequence, with the context it captured.
     */
    public static void updateLogPlayerFutureRevealed(OracleQuestContext context) {
        var service = GameContextService.serviceLocator;
        var questService = service.questService;

        // update log
        var description = OracleQuestLog.seenFutureGainedAbility();
        questService.updateLog(context.quest, description);
        questService.questUpdated(context.quest);
    }

    /**
     * Plays the vision that follows the solved puzzle. If the "mindcontrol" animation is missing,
     * it returns before changing anything. Otherwise it puts the player in the World state, mutes
     * music and queues a scream at two seconds. It then shows a black fade overlay with input
     * focus. A scaffolding entity's TimerComponent pairs the long blackout animation with
     * endCommand, which finishes the sequence.
     */
    public static void revealFuture(GameContextService service) {
        var entityCreationService = service.entityCreationService;
        var playerAbilityService = service.playerAbilityService;
        var entityPlacerService = service.entityPlacerService;
        var overheadTextService = service.overheadTextService;
        var notificationService = service.notificationService;
        var soundService = service.soundService;
        var timerService = service.timerService;
        
        var playerEntity = service.player;
        // The position is read now, before the fade, and endCommand later uses it to place the
        // animation.
        var playerPosition = playerEntity.getPosition();

        var questContext = getQuestContext();
        
        Utils.debugAssert(questContext.dyeiaPuzzleState == 3);

        // create visual effect
        var statueVfx = ImageBank.instance.getAnimationSafe("mindcontrol");
        if (statueVfx == null) return;

        overheadTextService.createOverheadText(
            GameContextService.L("Glimpse of Despair"));

        // The World state lasts for the whole sequence; both ways endCommand can finish set
        // PlayerState.Waiting.
        service.playerStateService.setState(PlayerState.World);
            
        // wait a little bit
        String blackoutOverlayText = GameContextService.L("An image of destruction...");
        var blackoutOverlay = new BlackFadeOverlay(service.gameStateManager, blackoutOverlayText);
        // fadeCommand is not run here; it goes to the scaffolding timer below, together with
        // endCommand.
        var fadeCommand = new BlackoutAnimationLong(blackoutOverlay);
        
        // mute music
        service.musicService.muteMusic();
        // screams noise
        timerService.executeAfter(2.0, ()->{
            service.soundService.playSound("screams_fire");
        });

        // The overlay is both added and pushed onto focus, so endCommand must both remove it and
        // clear its focus.
        GuiManager.Instance.addItem(blackoutOverlay);
        GuiManager.Instance.setFocusPushStack(blackoutOverlay);
        
        // then learn ability and play animation
        var endCommand = (ICommand)()-> {

            GuiManager.Instance.removeItem(blackoutOverlay);
            GuiManager.Instance.clearFocus(blackoutOverlay);

            notificationService.addMessage(GameContextService.L(
                "An image of destruction floods your mind"), 
                NotificationType.Quest);
            soundService.playSound("negative_effect_06");

            // spawn statue animation just above the player's location
            var statueAnimationPosition = playerPosition.add(0.0, -1.0);
            var animation = entityCreationService.animation(statueVfx, 
                null, statueAnimationPosition);
            animation.mapSpatialComponent.overTop = true;
            entityPlacerService.placeSimpleEntity(animation);

            AbilityData ability = AbilityBank.instance.getSafe("glimpse_of_despair");
            if (ability == null) {
                service.playerStateService.setState(PlayerState.Waiting);
                return;
            }

            // The ZunMagic skill is unlocked before the ability is learned and before the state
            // moves to 4.
            service.playerExperienceService.unlockSkill(Skills.ZunMagic);

            // learn ability
            playerAbilityService.learnAbility(ability);

            // update context
            questContext.dyeiaPuzzleState = 4;

            // Nested timers: "New Ability" shows 2 seconds after the state reaches 4. About 2
            // seconds later, 4 seconds after endCommand ran, the log is updated, the player
            // returns to Waiting and music plays again.
            timerService.executeAfter(2.0, ()->{
                service.overheadTextService.createOverheadText(
                    GameContextService.L("New Ability"));

                timerService.executeAfter(2.0, ()->{
                    updateLogPlayerFutureRevealed(questContext);
                    
                    service.playerStateService.setState(PlayerState.Waiting);

                    service.musicService.play();
                });
            });
        };

        // wait scaffolding
        var scaffolding = new Entity();
        // The scaffolding entity is given only this timer; adding it to EntityManager is the step
        // that hands over the two commands.
        scaffolding.timerComponent = new TimerComponent(fadeCommand, endCommand, true);
        EntityManager.instance.addEntity(scaffolding);
    }


    /**
     * Called when the adventurer is told to return to town. It sets backToTown, then advances the
     * quest one stage only if it is at OracleStage1; at any other stage it stops there. After
     * advancing, it queues a one-time SpawnAdventurersInTownCommand on the start overworld
     * location, creating the list if it is absent. It also adds a one-time exit action to the
     * current zone that despawns the adventurers.
     */
    public static void informedGarrickToReturn() 
    {
        var service = GameContextService.serviceLocator;
        var questService = service.questService;

        var questContext = getQuestContext();
        var quest = questContext.quest;

        // The flag is set before the stage check, so it stays true even when the call returns
        // early.
        questContext.backToTown = true;
        
        // next quest stage
        if (quest.currentStage instanceof OracleStage1) {
            questService.nextStage(quest);
        }
        else {
            return;
        }

        //spawn other adventurers                        
        var startLocation = service.overworldData.getOverworldLocation(
            questContext.startLocationEntityId);
        
        // If the start location id does not resolve, the stage has still advanced, but neither the
        // spawn nor the despawn is queued.
        if (startLocation == null) return;
        
        if (startLocation.oneTimeOnEntry == null) {
            startLocation.oneTimeOnEntry = new ArrayList<>();
        }
        
        startLocation.oneTimeOnEntry.add(
            new SpawnAdventurersInTownCommand()
                );
        
        service.currentZone.addOneTimeExitAction(new DespawnAdventurersCommand());
    }

    /**
     * Gives one iron_ring with a random enchantment, plays a sound and adds the ring to the player
     * inventory. It sets fenwickRewardGiven without checking it first.
     */
    public static void giveFenwickReward() 
    {
        var service = GameContextService.serviceLocator;
        var playerInventory = service.playerInventory;
        var enchantingService = service.enchantingService;
        
        var questContext = getQuestContext();
        
        questContext.fenwickRewardGiven = true;
        
        var itemData = ItemBank.instance.get("iron_ring");
        var item = new ItemStack(itemData, 1);
        enchantingService.applyRandomEnchantment(item, false);

        service.soundService.playSound("valuable_move_01");
        
        playerInventory.addItem(item, true);
    }
}
