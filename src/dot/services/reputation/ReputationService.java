/*
 * Tracks the player's reputation per faction in reputationMap. Each record is created lazily at
 * the start value of the faction's reputation zone. addReputation logs and announces a change,
 * clamps the value between 0 and the zone maximum, rebuilds the player's reputation status effect
 * and may announce the discovery of a hidden faction. refreshReputationEffects replaces the
 * player's "reputation" status effect with one filled from every always-apply zone and from the
 * given faction's current tier, and grants time-based passive gains along the way. Tier lookups
 * sort a zone's tiers with the reversed tier comparator and take the first tier whose start the
 * reputation reaches.
 */
package dot.services.reputation;

import dot.GameContextService;
import dot.Logger;
import dot.data.MapZone;
import dot.data.OverworldData;
import dot.data.StatModifier;
import dot.data.alignment.AlignmentBank;
import dot.data.alignment.AlignmentData;
import dot.data.dates.WorldTime;
import dot.data.overworld.OverworldLocation;
import dot.data.reputation.ReputationEffect;
import dot.data.reputation.ReputationTier;
import dot.data.reputation.ReputationZone;
import dot.data.reputation.ReputationZoneBank;
import dot.data.statuseffects.ReputationStatusEffect;
import dot.engine.component.AlignmentComponent;
import dot.engine.component.Entity;
import dot.factions.Faction;
import dot.factions.FactionBank;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.interaction.overheadtext.OverheadTextService;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.interaction.triggers.ActiveTrigger;
import dot.interaction.triggers.TriggerUtil;
import dot.services.data.GlobalDataService;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import static dot.GameContextService.L;
import static dot.GameContextService.LocalizationDescription.__description__;

public class ReputationService
{
    private final GameContextService service;
    /**
     * Keyed by faction id. Entries are created only by prepareReputation, so addReputation ignores
     * a faction until a refresh has prepared its record.
     */
    public HashMap<Integer, FactionReputation> reputationMap;

    public ReputationService(GameContextService service)
    {
        this.service = service;

        reputationMap = new HashMap<>();
    }

    /**
     * -1 signals that no record exists for the faction.
     */
    public int getReputation(int factionId)
    {
        FactionReputation reputation = reputationMap.get(factionId);
        if (reputation == null)
        {
            return -1;
        }

        return reputation.reputation;
    }

    public int getReputation(Faction faction)
    {
        if (faction == null)
        {
            return -1;
        }

        int result = getReputation(faction.id);
        return result;
    }

    /**
     * Returns the existing record, or creates one at the zone's start reputation. Returns null,
     * storing nothing, when the faction is unknown or has no reputation zone.
     */
    public FactionReputation prepareReputation(int factionId)
    {
        FactionReputation factionReputation = reputationMap.get(factionId);
        if (factionReputation != null)
        {
            return factionReputation;
        }

        Faction faction = FactionBank.instance.getSafe(factionId);
        if (faction == null)
        {
            return null;
        }

        ReputationZone reputationZone = faction.getReputationZone();
        if (reputationZone == null)
        {
            return null;
        }

        factionReputation = new FactionReputation();
        factionReputation.reputation = reputationZone.startReputation;
        factionReputation.factionId = factionId;

        reputationMap.put(factionId, factionReputation);
        return factionReputation;
    }

    /**
     * Lookup only; unlike prepareReputation it never creates a record.
     */
    public FactionReputation getFactionReputation(int factionId)
    {
        FactionReputation faction = reputationMap.get(factionId);
        if (faction == null)
        {
            return null;
        }
        return faction;
    }

    public FactionReputation getFactionReputation(Faction faction)
    {
        if (faction == null)
        {
            return null;
        }

        FactionReputation result = getFactionReputation(faction.id);
        return result;
    }

    /**
     * Scales an amount by the remaining headroom, factor = (max - current) / max; e.g. max 100,
     * current 75 and amount 20 give 20 * 0.25 = 5. Returns 0 when the faction, its record or its
     * zone is missing.
     */
    public double scaleReputation(int factionId, double reputationAmount)
    {
        Faction faction = FactionBank.instance.getSafe(factionId);
        if (faction == null)
        {
            Logger.warning("Attempt to scale reputation to faction not enabled for reputation: " + factionId);
            return 0;
        }

        FactionReputation factionReputation = getFactionReputation(factionId);
        if (factionReputation == null)
        {
            Logger.warning("Attempt to scale reputation to faction not enabled for reputation: " + factionId);
            return 0;
        }

        ReputationZone reputationZone = faction.getReputationZone();
        if (reputationZone == null)
        {
            Logger.warning("Attempt to scale reputation to faction without reputation zone: " + factionId);
            return 0;
        }

        double factor = (double) (reputationZone.maxReputation - factionReputation.reputation) / (double) reputationZone.maxReputation;
        double result = reputationAmount * factor;

        return result;
    }

    /**
     * Credits the faction that controls the overworld location of the current zone, and does
     * nothing when that location or its controlling faction is missing.
     */
    public void addReputation(ReputationActionType type, LocalizableText description, int changeAmount)
    {
        MapZone currentZone = service.currentZone;
        OverworldData overworldData = service.overworldData;
        OverworldLocation overworldLocation = overworldData.getOverworldLocation(currentZone);
        if (overworldLocation == null)
        {
            return;
        }

        Faction faction = overworldLocation.getControllingFaction();
        if (faction == null)
        {
            return;
        }

        addReputation(type, faction.id, description, changeAmount);
    }

    public void addReputation(ReputationActionType type, int factionId, LocalizableText description, int changeAmount)
    {
        NotificationService notificationService = service.notificationService;

        // A zero change is dropped before any notification or log entry is made.
        if (changeAmount == 0)
        {
            return;
        }

        Faction faction = FactionBank.instance.getSafe(factionId);
        if (faction == null)
        {
            Logger.warning("Attempt to give reputation to unknown faction: " + factionId);
            return;
        }

        FactionReputation factionReputation = getFactionReputation(factionId);
        if (factionReputation == null)
        {
            Logger.warning("Attempt to give reputation to faction not enabled for reputation: " + factionId);
            return;
        }

        // The action is logged and announced with the requested amount before clamping, so the log
        // can differ from the change applied; e.g. reputation 3 and change -10 log -10 but only
        // lower the value to 0.
        FactionReputationAction action = new FactionReputationAction(type, description, changeAmount);
        if (action.changeAmount < 0)
        {
            notificationService.addMessage(action.getFullDescriptionWithFaction(factionId), NotificationType.ReputationBad);
        }
        else
        {
            notificationService.addMessage(action.getFullDescriptionWithFaction(factionId), NotificationType.ReputationGood);
        }
        factionReputation.reputationActions.add(action);

        // Add rep, but to minimum 0
        int reputation = factionReputation.reputation + changeAmount;
        if (reputation < 0)
        {
            reputation = 0;
        }
        // Caps at the zone maximum; e.g. reputation 95, change +10 and max 100 give a sum of 105,
        // stored as 100.
        reputation = checkMaxReputation(reputation, factionId);
        factionReputation.reputation = reputation;

        // Rebuilds the player's reputation effect from the new value; this also runs the passive
        // gains for this faction and for the always-apply zones.
        refreshReputationEffects(factionId);

        handleFactionDiscovery(faction);
    }

    /**
     * Announces each hidden faction only once: a global flag named after the faction key records
     * the first announcement.
     */
    private void handleFactionDiscovery(Faction faction)
    {
        GlobalDataService globalDataService = service.globalDataService;
        NotificationService notificationService = service.notificationService;
        OverheadTextService overheadTextService = service.overheadTextService;
        Entity player = service.player;

        if (faction.isHidden == false)
        {
            return;
        }

        String flagName = faction.key + "_discovered";
        boolean isDiscovered = globalDataService.getBoolean(flagName);
        if (isDiscovered)
        {
            return;
        }

        // The flag is set before the messages, so later calls return at the discovered check.
        globalDataService.setData(flagName, true);
        //noinspection DataFlowIssue
        notificationService.addMessage(L("Faction discovered: %1$s", __description__("%1$s is the name of the faction."), faction.nameText), NotificationType.ReputationGood);
        overheadTextService.createOverheadText(L("Faction Discovered"));
    }

    /**
     * With no faction or no zone the value passes through uncapped; there is no lower bound here.
     */
    private int checkMaxReputation(int reputation, int factionId)
    {
        Faction faction = FactionBank.instance.getSafe(factionId);
        if (faction == null)
        {
            return reputation;
        }

        ReputationZone reputationZone = faction.getReputationZone();
        if (reputationZone == null)
        {
            return reputation;
        }

        if (reputation > reputationZone.maxReputation)
        {
            return reputationZone.maxReputation;
        }

        return reputation;
    }

    public ReputationTier getReputationTier(int factionId)
    {
        Faction faction = FactionBank.instance.getSafe(factionId);
        if (faction == null)
        {
            return null;
        }

        ReputationTier result = getReputationTier(faction);
        return result;
    }

    public ReputationTier getReputationTier(Faction faction)
    {
        ReputationZone reputationZone = faction.getReputationZone();
        if (reputationZone == null)
        {
            return null;
        }

        FactionReputation factionReputation = getFactionReputation(faction);
        if (factionReputation == null)
        {
            return null;
        }

        return getReputationTier(reputationZone, factionReputation);
    }

    /**
     * Returns null when the reputation is below every tier's start.
     */
    private ReputationTier getReputationTier(ReputationZone reputationZone, FactionReputation factionReputation)
    {
        int reputationAmount = factionReputation.reputation;
        // The sort builds a new list on every call, so reputationZone.tiers keeps its own order.
        List<ReputationTier> tiers = reputationZone.tiers.stream().sorted(ReputationTier.comparator.reversed()).toList();

        ReputationTier foundTier;
        for (ReputationTier tier : tiers)
        {
            if (reputationAmount >= tier.reputationStart)
            {
                foundTier = tier;
                return foundTier;
            }
        }

        return null;
    }

    /**
     * Counts the index back from the end of the reversed-sorted list; e.g. with 3 tiers, a match
     * at position 0 gives 3 - 1 - 0 = 2. Returns -1 when the faction, its zone or its record is
     * missing, or when no tier is reached.
     */
    public int getReputationTierIndex(Faction faction)
    {
        if (faction == null)
        {
            return -1;
        }

        ReputationZone reputationZone = faction.getReputationZone();
        if (reputationZone == null)
        {
            return -1;
        }

        FactionReputation factionReputation = getFactionReputation(faction);
        if (factionReputation == null)
        {
            return -1;
        }

        int reputationAmount = factionReputation.reputation;
        List<ReputationTier> tiers = reputationZone.tiers.stream().sorted(ReputationTier.comparator.reversed()).toList();
        int tierCount = tiers.size();

        int index;
        for (int i = 0; i < tierCount; i++)
        {
            ReputationTier checkTier = tiers.get(i);
            if (reputationAmount >= checkTier.reputationStart)
            {
                index = tierCount - 1 - i;
                return index;
            }
        }

        return -1;
    }

    /**
     * Returns false, not true, when no tier index can be found.
     */
    public boolean isLowestTier(Faction faction)
    {
        int reputationTierIndex = getReputationTierIndex(faction);
        if (reputationTierIndex < 0)
        {
            return false;
        }
        boolean result = reputationTierIndex == 0;
        return result;
    }

    /**
     * The first tier matched in reversed order gets index size - 1, which is the value compared
     * here.
     */
    public boolean isHighestTier(Faction faction)
    {
        ReputationZone reputationZone = faction.getReputationZone();
        int reputationTierIndex = getReputationTierIndex(faction);
        if (reputationZone == null || reputationTierIndex < 0)
        {
            return false;
        }

        boolean result = reputationTierIndex == reputationZone.tiers.size() - 1;
        return result;
    }

    /**
     * Scans tiers in their stored, unsorted order and returns the first start above the current
     * tier's start, or maxReputation when no start is higher.
     */
    public int getNextReputation(ReputationTier currentTier, ReputationZone reputationZone)
    {
        int reputationAmount = currentTier.reputationStart;

        for (ReputationTier tier : reputationZone.tiers)
        {
            if (tier.reputationStart > reputationAmount)
            {
                return tier.reputationStart;
            }
        }

        return reputationZone.maxReputation;
    }

    public void refreshReputationEffects(OverworldLocation location)
    {
        // A null location is forwarded as faction id -1.
        if (location == null)
        {
            refreshReputationEffects(-1);
            return;
        }

        refreshReputationEffects(location.factionId);
    }

    public void refreshReputationEffects(int factionId)
    {
        StatusEffectsService statusEffectsService = service.statusEffectsService;
        Entity player = service.player;

        // The previous "reputation" effect is removed and a new, empty one attached; the steps
        // below fill in its modifiers and triggers.
        statusEffectsService.removeByKey(player, "reputation");
        ReputationStatusEffect statusEffect = new ReputationStatusEffect();
        statusEffectsService.add(player, statusEffect);

        applyAlwaysApplyReputationZones(statusEffect);
        applyReputationForThisFaction(statusEffect, factionId);
    }

    private void applyReputationForThisFaction(ReputationStatusEffect statusEffect, int factionId)
    {
        WorldTime worldTime = service.worldTime;
        FactionReputation reputationDetails = prepareReputation(factionId);
        if (reputationDetails == null)
        {
            return;
        }

        // The current faction gains one point per day, up to 10, before its tier is read, so its
        // effects already reflect the gain.
        givePassiveReputationGain(reputationDetails, 1d, 10);

        ReputationTier tier = getReputationTier(factionId);
        applyReputationEffects(statusEffect, tier);
    }

    private void applyAlwaysApplyReputationZones(ReputationStatusEffect statusEffect)
    {
        // Zones flagged alwaysApply contribute wherever the player is; each must be linked to a
        // faction through reputationZoneKey.
        ArrayList<ReputationZone> alwaysApplyZones = ReputationZoneBank.instance.items.values().stream().filter(x -> x.alwaysApply == true).collect(Collectors.toCollection(ArrayList::new));
        for (ReputationZone reputationZone : alwaysApplyZones)
        {
            Faction faction = getFactionLinkedToZone(reputationZone.key);
            if (faction == null)
            {
                Logger.logError("No associated faction found for reputation zone: " + reputationZone.key);
                continue;
            }

            FactionReputation factionReputation = prepareReputation(faction.id);
            if (factionReputation == null)
            {
                Logger.logError("No associated reputation found for reputation zone: " + reputationZone.key);
                continue;
            }

            ReputationTier tier = getReputationTier(reputationZone, factionReputation);
            if (tier == null)
            {
                int reputationAmount = factionReputation.reputation;
                Logger.logError("No associated reputation tier found for reputation zone: " + reputationZone.key + " and reputation " + reputationAmount);
                continue;
            }

            // Here the effects are applied before the passive gain (half a point per day, up to
            // the zone's start value), so the gain shows in the tier only on a later refresh.
            applyReputationEffects(statusEffect, tier);
            givePassiveReputationGain(factionReputation, .5d, reputationZone.startReputation);
        }
    }

    /**
     * Once more than a day has passed since the last gain, adds weightedRound(days * rate), capped
     * at maxGain; e.g. 3 days at rate 0.5 gives 1.5 before rounding.
     */
    private void givePassiveReputationGain(FactionReputation factionReputation,
                                           double gainRate,
                                           int maxGain)
    {
        WorldTime worldTime = service.worldTime;
        if (factionReputation.reputation >= maxGain)
        {
            // At or above the cap the timer is only reset, so time spent there never builds up a
            // later gain.
            factionReputation.lastPassiveReputationGainTime = worldTime.getTimeInTicks();
            return;
        }

        double daysPassed = worldTime.getPassedDays(factionReputation.lastPassiveReputationGainTime);
        // The timestamp is left as it is, so days keep adding up until more than one has passed.
        if (daysPassed <= 1)
        {
            return;
        }

        factionReputation.lastPassiveReputationGainTime = worldTime.getTimeInTicks();
        int addAmount = Utils.weightedRound(daysPassed * gainRate);
        // A gain that rounds to zero still uses up the elapsed time, because the timestamp was
        // updated first.
        if (addAmount <= 0)
        {
            return;
        }

        factionReputation.reputation += addAmount;
        factionReputation.reputation = Math.min(maxGain, factionReputation.reputation);

        // Consecutive passive gains merge into the last log entry; the logged amount is addAmount
        // before the cap, so it can exceed what was applied.
        FactionReputationAction lastAction = Utils.getLast(factionReputation.reputationActions);
        if (lastAction != null && lastAction.type == ReputationActionType.Passive)
        {
            lastAction.changeAmount += addAmount;
            return;
        }

        FactionReputationAction reputationAction = new FactionReputationAction(ReputationActionType.Passive,
                LocalizableText.T("passage of time"), addAmount);
        factionReputation.reputationActions.add(reputationAction);
    }

    private Faction getFactionLinkedToZone(String reputationZoneKey)
    {
        // Takes the first faction whose reputationZoneKey matches, in the iteration order of the
        // bank's map.
        Faction faction = FactionBank.instance.items.values().stream().filter(x -> StringUtils.isEqual(x.reputationZoneKey, reputationZoneKey)).findFirst().orElse(null);
        return faction;
    }

    /**
     * Enabled effects add their enable modifiers and triggers; disabled effects add only their
     * disable modifiers.
     */
    private void applyReputationEffects(ReputationStatusEffect statusEffect, ReputationTier tier)
    {
        for (ReputationEffect effect : tier.enabledEffects)
        {
            ArrayList<StatModifier> cloneModifiers = new ArrayList<>(effect.enableModifiers);
            statusEffect.modifiers.addAll(cloneModifiers);

            ArrayList<ActiveTrigger> triggers = TriggerUtil.createActiveTriggers(effect.enableTriggers);
            statusEffect.safeAddTriggers(triggers);
        }

        for (ReputationEffect effect : tier.disabledEffects)
        {
            ArrayList<StatModifier> clone = new ArrayList<>(effect.disableModifiers);
            statusEffect.modifiers.addAll(clone);
        }
    }

    /**
     * Clears hostility aimed at the player's alignment for every entity in the current zone that
     * has an alignment component; hostility toward other alignments is left as it is.
     */
    public void resetZoneHate()
    {
        MapZone currentZone = service.currentZone;
        AlignmentData playerAlignment = AlignmentBank.instance.get("player");
        byte playerAlignmentId = playerAlignment.id;

        AlignmentComponent alignmentComponent;
        for (Entity entity : currentZone.entities)
        {
            alignmentComponent = entity.alignmentComponent;
            if (alignmentComponent == null)
            {
                continue;
            }

            if (alignmentComponent.hatefulTowardsAlignment == playerAlignmentId)
            {
                alignmentComponent.hatefulTowardsAlignment = -1;
            }
        }
    }

    /**
     * True when the faction's current tier enables an effect identified as "safe_passage"; false
     * when the faction or its tier is missing.
     */
    public boolean hasSafePassage(int factionId)
    {
        ReputationTier reputationTier = getReputationTier(factionId);
        if (reputationTier == null)
        {
            return false;
        }

        boolean result = reputationTier.enabledEffects.stream().anyMatch(x -> x.is("safe_passage"));
        return result;
    }

    public boolean hasSafePassage(Faction faction)
    {
        if (faction == null)
        {
            return false;
        }

        boolean result = hasSafePassage(faction.id);
        return result;
    }
}
