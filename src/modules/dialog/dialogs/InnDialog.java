/*
 * Builds the innkeeper's conversation as a graph of named dialog options, each created with
 * DialogOption.create and attached to one DialogConversation through applyTo. create first checks
 * the trade and dialog refusals. It then registers the main menu, the room-rental branch from
 * addRoomRent and the rumor branch from addInnkeeperKnowledge, lets the town dialog service inject
 * context messages and sets inn_start as the entry point. Options refer to each other only by
 * string id, so every id named in addPath, addResponse or addForwardedPath has to be registered on
 * the same conversation. Item availability and house ownership are read once while building.
 */
package modules.dialog.dialogs;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.data.items.ItemStack;
import dot.engine.component.Entity;
import dot.engine.component.NpcComponent;
import dot.interaction.dialog.TownDialogService;
import dot.mapgen3.towns.NpcItems;
import dot.mapgen3.towns.TownItemFinder;

import dalrovel.ICommand;
import dalrovel.localization.ILocalizable;
import dalrovel.localization.LocalizableText;

import java.util.List;

import static dot.GameContextService.L;
import static dot.gui.dialog.DialogUtil.refuseDialog;
import static dot.gui.dialog.DialogUtil.refuseTrade;
import static dot.gui.dialog.DialogUtil.refuseTradeDialog;
import static dalrovel.localization.LocalizableText.T;
import static dalrovel.localization.LocalizableText.Tc;
import static modules.dialog.dialogs.SharedDialog.addRoomRentDays;
import static modules.dialog.dialogs.SharedDialog.daysRemaining;
import static modules.dialog.dialogs.SharedDialog.hasNoRoomRented;
import static modules.dialog.dialogs.SharedDialog.hasRoomRented;
import static modules.dialog.dialogs.SharedDialog.lacksRoomRentReputation;
import static modules.dialog.dialogs.SharedDialog.moneyCondition;
import static modules.dialog.dialogs.SharedDialog.takeMoney;

/**
 * Has no fields, so every create call builds a new DialogConversation for one innkeeper entity and
 * nothing carries over between conversations.
 */
public class InnDialog extends DialogConversationFactory {

    public InnDialog() {
        super("inn");
    }

    @Override
    public DialogConversation create(GameContextService gc, Entity npc) {
        // Trade refusal is checked before general dialog refusal, so when both apply the player
        // gets the trade-refusal dialog.
        if (refuseTrade(gc)) {
            return refuseTradeDialog(gc, npc);
        }
        if (refuseDialog(gc)) {
            return refuseDialog(gc, npc);
        }
        DialogConversation d = new DialogConversation();

        // Clears the current conversation before opening the shop, so no dialog stays active
        // behind the shop.
        ICommand onTrade = () -> {
            gc.dialogService.clearConversation();
            gc.mapInteractionService.openShop(npc);
        };

        // The start option only paths on to inn_standard; it is the id later given to setStart
        // and, together with inn_standard, to injectContextMessages.
        DialogOption.create("inn_start")
                .addPath("inn_standard")
                .applyTo(d);

        // The two room questions use addResponseIf with hasRoomRented and hasNoRoomRented, so
        // which one appears depends on whether the player currently rents a room here.
        DialogOption.create("inn_standard")
                .markExtendable()
                .addText(T("What can I do for you?"))
                .addResponse(T("What do you have to trade?"), onTrade)
                .addResponseIf(T("How many days do I have left on my room?"), "room_days_decide", hasRoomRented())
                .addResponseIf(T("Do you have any rooms available for rent?"), "room_rent_decide", hasNoRoomRented())
                .addResponse(T("I need some information."), "innkeeper_knowledge")
                .addExitResponse(T("[Leave]"))
                .applyTo(d);

        // These helpers register the options that the menu's responses point to by id, such as
        // room_days_decide, room_rent_decide and innkeeper_knowledge.
        addRoomRent(d);
        addInnkeeperKnowledge(gc, npc, d);

        // Called only after all options are registered, with the npc and the inn_start and
        // inn_standard ids.
        gc.townDialogService.injectContextMessages(d, npc, "inn_start", "inn_standard");

        d.setStart("inn_start");
        return d;
    }

    /**
     * Both entry points pass a reputation gate and then offer 1 day for 10 gold or 7 days for 50
     * gold. Each purchase checks money, takes the gold, adds the days and logs the payment. A
     * first rental ends the conversation, while an extension returns to room_days so the new count
     * is shown.
     */
    private void addRoomRent(DialogConversation d) {
        // When lacksRoomRentReputation holds, the player is sent to the refusal, otherwise to
        // room_days; the conditional path is listed first and the plain path acts as the fallback.
        DialogOption.create("room_days_decide")
                .addPath(lacksRoomRentReputation(), "room_rent_reputation")
                .addPath("room_days")
                .applyTo(d);

        DialogOption.create("room_rent_decide")
                .addPath(lacksRoomRentReputation(), "room_rent_reputation")
                .addPath("room_rent")
                .applyTo(d);

        DialogOption.create("room_rent")
                .addText(T("Sure thing, we have a room. It includes a bed and a chest for your items."))
                .addText(T("The price is 10 gold for 1 day, or 50 gold for 7 days."))
                .addResponse(T("I'll take it for one day (pay 10 gold)"), "room_rent_days_1")
                .addResponse(T("I'll stay for a week (pay 50 gold)"), "room_rent_days_7")
                .addResponse(T("[Back]"), "inn_standard")
                .applyTo(d);

        // When moneyCondition(10) holds, the player goes to room_rent_money, the not-enough-money
        // reply; the success option is the fallback after it.
        DialogOption.create("room_rent_days_1")
                .addPath(moneyCondition(10), "room_rent_money")
                .addPath("room_rent_days_1_success")
                .applyTo(d);

        DialogOption.create("room_rent_days_7")
                .addPath(moneyCondition(50), "room_rent_money")
                .addPath("room_rent_days_7_success")
                .applyTo(d);

        // takeMoney runs before addRoomRentDays, the text log records the payment, and
        // addExitAction closes the conversation after the confirmation line.
        DialogOption.create("room_rent_days_1_success")
                .addText(T("Perfect! You'll find the room just up the stairs."))
                .addAction(takeMoney(10))
                .addAction(addRoomRentDays(1))
                .addTextLog(L("You give the InnKeeper 10 gold.", GameContextService.LocalizationScope.__scope__("gui")))
                .addExitAction()
                .applyTo(d);

        DialogOption.create("room_rent_days_7_success")
                .addText(T("Perfect! You'll find the room just up the stairs."))
                .addAction(takeMoney(50))
                .addAction(addRoomRentDays(7))
                .addTextLog(L("You give the InnKeeper 50 gold.", GameContextService.LocalizationScope.__scope__("gui")))
                .addExitAction()
                .applyTo(d);

        DialogOption.create("room_rent_money")
                .addText(T("You don't have enough money! Come back when you can pay."))
                .addExitAction()
                .applyTo(d);

        DialogOption.create("room_rent_reputation")
                .addText(T("You think I'd rent a room to the likes of you? Come back when you've earned our trust."))
                .addExitAction()
                .applyTo(d);

        // The text comes from daysRemaining rather than a fixed string; the two extend responses
        // reuse the 10 and 50 gold prices from room_rent.
        DialogOption.create("room_days")
                .addText(daysRemaining())
                .addResponse(T("I'll take another day (pay 10 gold)"), "room_rent_days_add_1")
                .addResponse(T("I'd like to extend my stay for a week (pay 50 gold)"), "room_rent_days_add_7")
                .addResponse(T("Actually, I don't need any more days right now."), "inn_standard")
                .applyTo(d);

        DialogOption.create("room_rent_days_add_1")
                .addPath(moneyCondition(10), "room_rent_money")
                .addPath("room_rent_days_1_add_success")
                .applyTo(d);

        // Same money gate as room_rent_days_7, but the success target is
        // room_rent_days_add_7_success, which returns to room_days instead of exiting.
        DialogOption.create("room_rent_days_add_7")
                .addPath(moneyCondition(50), "room_rent_money")
                .addPath("room_rent_days_add_7_success")
                .applyTo(d);

        // Unlike the first-rental success options, extensions show no text of their own and path
        // back to room_days, whose daysRemaining text then reflects the added day.
        DialogOption.create("room_rent_days_1_add_success")
                .addAction(takeMoney(10))
                .addAction(addRoomRentDays(1))
                .addTextLog(L("You give the InnKeeper 10 gold.", GameContextService.LocalizationScope.__scope__("gui")))
                .addPath("room_days")
                .applyTo(d);

        DialogOption.create("room_rent_days_add_7_success")
                .addAction(takeMoney(50))
                .addAction(addRoomRentDays(7))
                .addTextLog(L("You give the InnKeeper 50 gold.", GameContextService.LocalizationScope.__scope__("gui")))
                .addPath("room_days")
                .applyTo(d);
    }


    /**
     * The rare-item question is always offered; the furniture question appears only when
     * hasBoughtAnyHouse was true at build time. The answers are registered by handleRareItems and
     * handleFurniture.
     */
    private void addInnkeeperKnowledge(GameContextService gc, Entity npc, DialogConversation d) {

        boolean hasTown = SharedDialog.hasBoughtAnyHouse(gc);

        DialogOption.create("innkeeper_knowledge")
                .addText(T("What would you like to know?"))
                .addResponse(T("Know of anyone selling rare items?"), "innkeeper_item_sales")
                .addResponseIf(T("Know of anyone selling furniture?"), "innkeeper_furniture_sales", hasTown)
                .addResponse(T("[Back]"), "inn_standard")
                .applyTo(d);

        handleRareItems(gc, npc, d);
        handleFurniture(gc, npc, d);

    }

    /**
     * Fetches the enchanted-item sellers once. If there are any, it builds one option with a line
     * per seller from getItemLine. innkeeper_item_sales then routes to that option or to a nothing
     * line chosen for this innkeeper.
     */
    private void handleRareItems(GameContextService gc, Entity innKeeper, DialogConversation d) {
        TownDialogService townDialogService = gc.townDialogService;
        // Fetched at conversation creation, so later changes to sellers' stock are not reflected
        // until a new conversation is built.
        List<NpcItems> rareItems = TownItemFinder.getEnchantedItems(gc, 4);
        boolean rareItemsAvailable = !rareItems.isEmpty();
        List<LocalizableText> rareFirstLineSingleFormats = List.of(
                T("If you're looking for something special, {npc} has a {item} for sale."),
                T("Word is, {npc} recently got their hands on a {item}."),
                T("{npc} has a rare {item} in stock right now."),
                T("Rumor has it that {npc} is offering {item}."),
                T("I heard {npc} has a powerful {item} for sale—worth checking out.")
        );

        List<LocalizableText> rareFirstLineMultipleFormats = List.of(
                T("If you're after something unique, {npc} has several rare items available."),
                T("{npc} has multiple rare items for sale right now."),
                T("I've heard {npc} is selling a collection of rare items."),
                T("A trader mentioned that {npc} has more than one rare artifact."),
                T("{npc} is offering multiple rare finds—could be worth looking into.")
        );

        List<LocalizableText> rareProceedingSingleFormats = List.of(
                T("There's also {npc}, they have a {item}."),
                T("You might also check with {npc}, they have {item} available."),
                T("{npc} is selling a {item} as well."),
                T("Another option is {npc}, they're offering {item}."),
                T("You could see if {npc} has {item} for sale.")
        );

        List<LocalizableText> rareProceedingMultipleFormats = List.of(
                T("And {npc} has several rare items too."),
                T("{npc} is another seller with multiple rare finds."),
                T("You might also check with {npc}, they have a stash of rare items."),
                T("I've heard {npc} has quite a few rare artifacts available."),
                T("If you're still looking, {npc} has multiple rare items in stock.")
        );

        List<LocalizableText> nothingLines = List.of(
                T("Haven't heard of anything worth buying lately."),
                T("No one's selling anything special right now. Maybe check back later."),
                T("Afraid not. Check back later."),
                T("If someone's selling something unique, they're keeping quiet about it."),
                T("Not today, but keep your ears open.")
        );

        if (rareItemsAvailable) {
            // Each seller adds one text line in list order; sellerIndex 0 picks a first-line
            // format and later indexes pick a proceeding format. With three sellers, the option
            // shows three lines and then forwards to innkeeper_knowledge.
            DialogOption rareOption = DialogOption.create("innkeeper_item_sales_rare");
            int sellerIndex = 0;
            for (NpcItems npcItem : rareItems) {
                LocalizableText itemLine = getItemLine(npcItem, rareFirstLineSingleFormats, rareFirstLineMultipleFormats, rareProceedingSingleFormats, rareProceedingMultipleFormats, sellerIndex);
                rareOption.addText(itemLine);
                sellerIndex++;
            }
            rareOption.addForwardedPath("innkeeper_knowledge").applyTo(d);
        }
        // The boolean path leads to the rare option only when it was created above; the none
        // option is registered in every case, so the fallback target always exists.
        DialogOption.create("innkeeper_item_sales")
                .addPath(rareItemsAvailable, "innkeeper_item_sales_rare")
                .addPath("innkeeper_item_sales_none")
                .applyTo(d);
        // getLineForPersonality picks from the five candidates for this innkeeper; unlike the rare
        // option, the none option forwards to inn_standard.
        LocalizableText line = townDialogService.getLineForPersonality(nothingLines, innKeeper);
        DialogOption.create("innkeeper_item_sales_none")
                .addText(line)
                .addForwardedPath("inn_standard")
                .applyTo(d);
    }

    /**
     * Mirrors handleRareItems with furniture sellers and furniture wording; the available option
     * returns to innkeeper_knowledge and the none option to inn_standard.
     */
    private void handleFurniture(GameContextService gc, Entity innKeeper, DialogConversation d) {
        TownDialogService townDialogService = gc.townDialogService;
        List<NpcItems> furnitureItems = TownItemFinder.getFurnitureItems(gc, 4);
        boolean furnitureItemsAvailable = !furnitureItems.isEmpty();

        List<LocalizableText> furnitureFirstLineSingleFormats = List.of(
                T("If you need to decorate, I've heard {npc} has a {item} for sale."),
                T("Looking for furniture? {npc} is selling a {item}."),
                T("{npc} has a fine {item} for sale if you're interested."),
                T("I heard that {npc} recently got a {item} in stock."),
                T("You might be interested—{npc} has a well-crafted {item} available.")
        );

        List<LocalizableText> furnitureFirstLineMultipleFormats = List.of(
                T("If you're looking for variety, {npc} has several pieces of furniture available."),
                T("{npc} has multiple furniture items for sale right now."),
                T("I've heard {npc} has quite a collection of furniture for sale."),
                T("Need to furnish a place? {npc} has several things you might like."),
                T("{npc} has a stockpile of furniture available at the moment.")
        );

        List<LocalizableText> furnitureProceedingSingleFormats = List.of(
                T("There's also {npc}, they have a {item}."),
                T("You might also check with {npc}, they have a {item} available."),
                T("{npc} is selling a {item} as well."),
                T("Another option is {npc}, they're offering a {item}."),
                T("You could see if {npc} has a {item} for sale.")
        );

        List<LocalizableText> furnitureProceedingMultipleFormats = List.of(
                T("And {npc} has several furniture pieces too."),
                T("{npc} is another seller with multiple items available."),
                T("You might also check with {npc}, they have a collection of furniture."),
                T("I've heard {npc} has quite a few furniture options."),
                T("If you're still looking, {npc} has multiple pieces in stock.")
        );

        List<LocalizableText> nothingLines = List.of(
                T("No furniture for sale that I'm aware of."),
                T("You might try checking a nearby town."),
                T("Haven't heard of anyone selling furniture recently."),
                T("Nothing special for sale right now, but you never know who might have something."),
                T("You could ask around—someone might be looking to sell.")
        );

        if(furnitureItemsAvailable) {
            DialogOption furnitureOption = DialogOption.create("innkeeper_furniture_sales_available");
            int sellerIndex = 0;
            for (NpcItems npcItem : furnitureItems) {
                LocalizableText itemLine = getItemLine(npcItem, furnitureFirstLineSingleFormats, furnitureFirstLineMultipleFormats, furnitureProceedingSingleFormats, furnitureProceedingMultipleFormats, sellerIndex);
                furnitureOption.addText(itemLine);
                sellerIndex++;
            }
            furnitureOption.addForwardedPath("innkeeper_knowledge").applyTo(d);
        }

        DialogOption.create("innkeeper_furniture_sales")
                .addPath(furnitureItemsAvailable, "innkeeper_furniture_sales_available")
                .addPath("innkeeper_furniture_sales_none")
                .applyTo(d);

        LocalizableText line = townDialogService.getLineForPersonality(nothingLines, innKeeper);
        DialogOption.create("innkeeper_furniture_sales_none")
                .addText(line)
                .addForwardedPath("inn_standard")
                .applyTo(d);
    }

    /**
     * Builds one rumor sentence for one seller. A seller with more than one item gets a
     * multiple-items format, which has no {item} placeholder. A seller with exactly one item gets
     * a single format whose {item} is filled with that item's description without count.
     */
    private LocalizableText getItemLine(
            NpcItems npcItems,
            List<LocalizableText> firstLineSingleFormats,
            List<LocalizableText> firstLineMultipleFormats,
            List<LocalizableText> proceedingSingleFormats,
            List<LocalizableText> proceedingMultipleFormats,
            int sellerIndex) {

        // A null entry, a null npc or an empty item list falls back to a generic sentence, which
        // also keeps items.get(0) below from running on an empty list.
        if (npcItems == null || npcItems.npc == null || npcItems.items.isEmpty()) {
            return T("Haven't heard of anything for sale lately.");
        }

        NpcComponent npcComponent = npcItems.npc.npcComponent;
        if (npcComponent == null) {
            return T("Haven't heard of anything for sale lately.");
        }

        // The name is localized to plain text here, so {npc} is filled with finished text before
        // the line is wrapped by Tc.
        String textNpcName = L(npcComponent.getFullNameText());
        boolean hasMultipleItems = npcItems.items.size() > 1;

        List<LocalizableText> chosenFirstFormats = hasMultipleItems ? firstLineMultipleFormats : firstLineSingleFormats;
        List<LocalizableText> chosenProceedingFormats = hasMultipleItems ? proceedingMultipleFormats : proceedingSingleFormats;

        ILocalizable formattedText;
        if (sellerIndex == 0) {
            // The first seller's format depends on its npc Id, so the same seller always gets the
            // same opening. Math.abs keeps the index non-negative: Id 7 or -7 with five formats
            // both give index 2.
            int index = Math.abs(npcItems.npc.Id % chosenFirstFormats.size());
            formattedText = chosenFirstFormats.get(index).replace("{npc}", textNpcName);
            if (!hasMultipleItems) {
                ItemStack item = npcItems.items.get(0);
                String text = item.getDescriptionNoCountText().localText();
                formattedText = formattedText.replace("{item}", text);
            }
        } else {
            // Follow-up sellers cycle by position: sellerIndex 1 picks the second format, and with
            // five formats sellerIndex 6 would wrap back to index 1.
            int index = sellerIndex % chosenProceedingFormats.size();
            formattedText = chosenProceedingFormats.get(index).replace("{npc}", textNpcName);
            if (!hasMultipleItems) {
                ItemStack item = npcItems.items.get(0);
                String text = item.getDescriptionNoCountText().localText();
                formattedText = formattedText.replace("{item}", text);
            }


        }

        // Tc wraps the already substituted text as a LocalizableText so it can be passed to
        // addText.
        return Tc(formattedText);
    }
}
