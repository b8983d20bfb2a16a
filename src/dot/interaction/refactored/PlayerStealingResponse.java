/*
 * Reacts to the player looting an owned feature by possibly having a nearby friendly NPC catch
 * them stealing. consumeEvent first checks, in order, for ownership, for a controlling faction
 * with a reputation zone at the current overworld location, for a nonzero loot value, and for
 * doNpcsCare's threshold and random roll. It then picks the nearest friendly NPC in range that can
 * see the player's tile. If one is found, a caught-stealing dialog is queued for the next
 * game-state step and the faction's reputation drops by a random base plus an amount scaled by
 * loot value.
 */
package dot.interaction.refactored;

import dot.GameContextService;
import dot.data.MapZone;
import dot.data.OverworldData;
import dot.data.alignment.AlignmentData;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogOption;
import dot.data.overworld.OverworldLocation;
import dot.data.reputation.ReputationZone;
import dot.engine.component.Entity;
import dot.engine.component.FeatureComponent;
import dot.factions.Faction;
import dot.gui.loot.PlayerLootItemEvent;
import dot.interaction.DialogService;
import dot.interaction.dialog.ContextDialogBuilder;
import dot.interaction.dialog.modules.PlayerCaughtStealing;
import dot.interaction.overheadtext.OverheadTextService;
import dot.items.IConsumes;
import dot.lineofsight.world.MonsterLineOfSightService;
import dot.mapregion.MapRegionService;
import dot.services.reputation.FactionReputation;
import dot.services.reputation.ReputationActionType;
import dot.services.reputation.ReputationService;
import dot.sound.SoundService;

import dalrovel.ISubscribes;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class PlayerStealingResponse implements 
        IConsumes<PlayerLootItemEvent>, 
        ISubscribes
{
    private static final long serialVersionUID = 2794472515582017804L;

    private GameContextService service;
    
    public PlayerStealingResponse(GameContextService service) { this.service = service; }

    @Override
    public void subscribe() {
        EventBus.subscribe(PlayerLootItemEvent.class, this);
    }

    /**
     * When the player steals items from a friendly organisation can trigger losing reputation.
     */
    @Override
    public void consumeEvent(PlayerLootItemEvent event)
    {
        MapRegionService mapRegionService = service.mapRegionService;
        DialogService dialogService = service.dialogService;
        ReputationService reputationService = service.reputationService;
        Entity player = service.player;
        OverworldData overworldData = service.overworldData;
        MapZone currentZone = service.currentZone;
        OverheadTextService overheadTextService = service.overheadTextService;
        SoundService soundService = service.soundService;

        // Only a non-null looted entity whose feature carries the is_owned flag can lead to a
        // theft response.
        Entity entity = event.lootedEntity;

        if (!isOwnedFeature(entity)) return;

        // The current overworld location is used as the feature's owner.
        
        OverworldLocation overworldLocation = overworldData.getOverworldLocation(currentZone);
        // Each lookup here ends handling silently. If there is no overworld location for the
        // current zone, no controlling faction or no reputation zone, nobody responds.
        if (overworldLocation == null) return;

        Faction faction = overworldLocation.getControllingFaction();
        if (faction == null) return;
        
        ReputationZone reputationZone = faction.getReputationZone();
        if (reputationZone == null) return;

        // Are the loot items valuable enough to trigger catching the player stealing?

        int lootedItemsValue = event.lootedItems.stream()
            .map(x -> x.getTotalPrice())
            .reduce(0, Integer::sum);

        // The loot value is the sum of each stack's getTotalPrice. A total of 0 stops here, before
        // any random roll.
        if (lootedItemsValue == 0) return;

        // doNpcsCare repeats the location and faction lookups itself and may roll randomly, so two
        // calls for the same loot can give different answers.
        boolean doNpcsCare = doNpcsCare(lootedItemsValue);

        if (!doNpcsCare) return;

        // ----------------------------------------------------------------------

        MapPosition playerPosition = player.getMapPosition();
        // The same range is used twice: once for the region query and once for the lineDistanceTo
        // filter, which keeps only entities within 15 by straight-line distance.
        final int searchRange = 15;

        // An NPC counts as a possible witness only if its alignment id matches the id of one of
        // the zone's friendly alignments.
        ArrayList<AlignmentData> friendlyAlignments = reputationZone.friendlyAlignments;

        // Candidates must be non-player NPCs that have an alignment, are in range and have a
        // friendly alignment. They are sorted nearest first, so the witness loop tries close NPCs
        // first.
        List<Entity> nearbyNpcs = mapRegionService.getNearbyEntities(playerPosition, searchRange).stream()
            
            // Checks
            .filter(x -> x.npcComponent != null) 
            .filter(x -> x.alignmentComponent != null)
            .filter(x -> !x.isPlayer())
            .filter(x -> x.lineDistanceTo(player) <= searchRange)

            // Trigger NPCs only in the reputation zone

            .filter(x -> friendlyAlignments.stream().anyMatch(y -> y.id == x.alignmentComponent.alignment))
            
            // Order by distance

            .sorted(Comparator.comparingDouble(x -> x.lineDistanceTo(player)))
            .collect(Collectors.toList());

        if (nearbyNpcs.isEmpty()) return;

        // Calculate whether there were any NPC witnesses

        MonsterLineOfSightService lineOfSightService = new MonsterLineOfSightService(service);

        // Stays null unless some candidate can see the player's tile, and in that case no dialog
        // and no reputation loss follow.
        Entity alertedNpc = null;

        // The first candidate by distance that can see the player's tile becomes the witness.
        // Farther NPCs are not checked after a hit.
        for (Entity nearbyNpc : nearbyNpcs)
        {
            // Can this NPC see us?
            boolean canSeeUs = lineOfSightService.canSeeTile(nearbyNpc, playerPosition);
            if (canSeeUs)
            {
                alertedNpc = nearbyNpc;
                break;
            }
        }

        if (alertedNpc == null) return;

        DialogConversation conversation = new DialogConversation();
        DialogOption startNode = DialogOption.create("start").applyTo(conversation);
        // The builder is bound to the alerted NPC and fills the start node from the
        // PlayerCaughtStealing module. setStart then makes that node the conversation's entry
        // point.
        ContextDialogBuilder builder = new ContextDialogBuilder(service, alertedNpc);
        builder.addModule(new PlayerCaughtStealing());
        builder.apply(startNode);
        conversation.setStart("start");
        
        // A separate final variable is needed for the lambda to capture, because alertedNpc is
        // reassigned in the loop.
        Entity finalAlertedNpc = alertedNpc;
        // The dialog opens on the game state manager's next step, not now, while the reputation
        // loss below is applied immediately.
        service.gameStateManager.onNext(() -> {
            dialogService.initiateDialog(conversation, finalAlertedNpc);
        });

        // ----------------------------------------------------------------------

        int reputationListBase = Utils.randInt(1, 2);
        // The value part is a tenth of the loot value, capped at 10 and truncated toward zero.
        // Loot worth 47 gives 4.7, which becomes 4. Loot worth 250 gives 25, capped to 10. Loot
        // worth under 10 adds 0, leaving only the random base.
        int reputationLostFromValue = (int)Math.min((lootedItemsValue / 10.0), 10);
        int reputationLost = reputationListBase + reputationLostFromValue;

        if (reputationLost <= 0) return;
        
        // Feedback to the player, overhead text and a sound, comes before the reputation change is
        // recorded.
        overheadTextService.createOverheadText(GameContextService.L("Reputation lost"));
        soundService.playSound("magic_negative_01");

        // Focus on Cheating for this message. 
        reputationService.addReputation(ReputationActionType.Cheating, faction.id, LocalizableText.T("stealing"), -reputationLost);
    }

    /**
     * True only for a non-null entity that has a feature component carrying the is_owned flag.
     */
    private boolean isOwnedFeature(Entity entity)
    {
        if (entity == null) return false;
        
        FeatureComponent featureComponent = entity.featureComponent;
        if (featureComponent == null) return false;

        boolean hasOwnershipFlag = featureComponent.hasFlag("is_owned");
        if (!hasOwnershipFlag) return false;

        return true;
    }

    /**
     * Loot worth more than the threshold always matters. At or below the threshold, whether NPCs
     * care is a random roll. The threshold is 5, or 10 when the player's reputation with the
     * controlling faction is at least 90. A missing location or faction returns false.
     */
    private boolean doNpcsCare(int lootedItemsValue)
    {
        ReputationService reputationService = service.reputationService;
        OverworldData overworldData = service.overworldData;

        OverworldLocation overworldLocation = overworldData.getOverworldLocation(service.currentZone);
        if (overworldLocation == null) return false;

        Faction faction = overworldLocation.getControllingFaction();
        if (faction == null) return false;

        if (lootedItemsValue == 0) return false;

        // ----------------------------------------------------------------------

        int importantValueThreshold = 5;

        // At 90 reputation or more, NPCs are more lenient about small thefts.
        FactionReputation factionReputation = reputationService.getFactionReputation(faction.id);
        // A missing reputation record keeps the default threshold of 5.
        if (factionReputation != null && factionReputation.reputation >= 90)
        {
            importantValueThreshold += 5;
        }

        // Example at threshold 5: loot worth 4 gives a chance of 0.2 + 4/8 = 0.7, and loot worth 5
        // gives 0.825. At threshold 10, loot worth 4 gives 0.2 + 4/13, about 0.51. Loot worth 6 at
        // threshold 5 skips the roll and returns true.
        if (lootedItemsValue <= importantValueThreshold)
        {
            // Not enough. Roll for whether they care.
            double divisor = importantValueThreshold + 3.0;
            double baseNpcCaresChance = 0.2;
            double npcCaresChance = baseNpcCaresChance + (lootedItemsValue / (divisor));

            if (!Utils.roll(npcCaresChance)) return false;
        }

        return true;
    }
}
