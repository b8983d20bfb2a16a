/*
 * Awards quartermastery experience and wisdom whenever the player repairs, salvages or bolsters an
 * item. After subscribe registers one handler per event type on the event bus, each handler asks
 * the matching service for the item's reward XP, grants half of it as wisdom, and passes both,
 * with a reason from the experience service and a localized activity label, to
 * gainExperienceAndWisdom.
 */
package modules.skills.interaction.quartermastery;

import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;
import dot.data.items.ItemData;
import dot.interaction.bolster.events.PlayerBolsteredItemEvent;
import dot.interaction.repair.events.PlayerRepairedItemEvent;
import dot.interaction.salvage.events.PlayerSalvagedItemEvent;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class QuartermasteryExperiencedGained implements ISubscribes {

    private static final long serialVersionUID = 3017046732788443892L;
    private GameContextService service;

    public QuartermasteryExperiencedGained(GameContextService service){
        this.service = service;
    }

    @Override
    public void subscribe() {
        // None of the three handlers run until this registers them.
        EventBus.subscribe(PlayerRepairedItemEvent.class, e -> repairItem(e));
        EventBus.subscribe(PlayerSalvagedItemEvent.class, e -> salvageItem(e));
        EventBus.subscribe(PlayerBolsteredItemEvent.class, e -> bolsterItem(e));
    }

    private void bolsterItem(PlayerBolsteredItemEvent event) {
        var bolsterService = service.bolsterService;
        var playerExperienceService = service.playerExperienceService;

        ItemData itemData = event.item.itemData;

        float xp = bolsterService.getRewardXp(itemData);
        // Wisdom is half the XP, widened to double: 12 XP gives 6.0 wisdom; the same ratio is used
        // in all three handlers.
        double wisdom = xp * .5;

        var experienceReason = playerExperienceService.getBolsterReason(itemData);

        // The skill key "quartermastery" is the same in all three handlers; only the reward
        // source, reason and label differ.
        playerExperienceService.gainExperienceAndWisdom( "quartermastery", xp, experienceReason, wisdom, T("bolstering items") );
    }

    public void salvageItem(PlayerSalvagedItemEvent event){
        var playerExperienceService = service.playerExperienceService;
        var salvageService = service.salvageService;

        ItemData itemData = event.item.itemData;

        float xp = salvageService.getRewardXp(itemData);
        double wisdom = xp * .5;

        var experienceReason = playerExperienceService.getSalvageReason(itemData);

        playerExperienceService.gainExperienceAndWisdom( "quartermastery", xp, experienceReason, wisdom, T("salvaging items") );
    }

    public void repairItem(PlayerRepairedItemEvent event){
        var playerExperienceService = service.playerExperienceService;
        var repairService = service.repairService;

        ItemData itemData = event.item.itemData;

        float xp = repairService.getRewardXp(itemData);
        double wisdom = xp * .5;

        // event.item.itemData is the same object already held in itemData.
        var experienceReason = playerExperienceService.getRepairReason(event.item.itemData);

        playerExperienceService.gainExperienceAndWisdom( "quartermastery", xp, experienceReason, wisdom, T("repairing items") );
    }
}
