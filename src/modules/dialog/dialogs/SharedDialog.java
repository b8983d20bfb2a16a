/*
 * Registers reusable dialog branches on a DialogConversation and supplies small condition and
 * command factories for shopkeeper and innkeeper conversations to plug in. Each help method builds
 * a question menu whose answers forward back to it, with a [Back] reply leading to the caller's
 * returnKey, so callers must pass a key that exists in the same conversation. The service branches
 * (repairs and potion identification) route through text-less nodes that check refusal, inventory
 * and gold before running a command that clears the conversation and then opens a shop screen or
 * changes the inventory. Room rental state is an hour count in the current zone's "room_hours"
 * flag, written by addRoomRentDays and read by hasRoomRented and daysRemaining. The returned
 * lambdas read game state when they run, not when they are created.
 */
package modules.dialog.dialogs;

import static dot.GameContextService.L;
import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;
import dot.Logger;
import dot.data.DefinedStatModifiers;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogOption;
import dot.data.items.InventoryItem;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.ItemInteractionService;
import dot.data.items.ItemStack;
import dot.data.items.SimpleItemStack;
import dot.engine.component.DeathComponent;
import dot.engine.component.Entity;
import dot.events.InventoryItemIdentifiedEvent;
import dot.gui.dialog.DialogUtil;
import dot.interaction.DialogService;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.items.PlayerInventory;
import dot.sound.SoundService;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.localization.ILocalizableReplace;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Holds only static methods and no fields, so every method works on the conversation or service
 * passed in, or on GameContextService.serviceLocator.
 */
public class SharedDialog {
    /**
     * Builds a cooking menu under "cooking_help" with three questions, each answer forwarding back
     * to it and [Back] going to returnKey. CookingHelp registers exactly the same four keys with
     * other texts, so if both are applied to one conversation, applyTo decides which texts remain.
     */
    public static void KeepersCookingHelp(GameContextService service, DialogConversation conversation, String returnKey) {
        // The tracked responses target the answer nodes created below; these key strings must
        // match those create() calls character for character.
        DialogOption.create("cooking_help")
                .addText(T("What would you like to know?"))
                .addTrackedResponse(T("How do I get started cooking?"), "cooking_help_start")
                .addTrackedResponse(T("How do I learn new recipes?"), "cooking_help_recipes")
                .addTrackedResponse(T("What are the benefits of learning to cook?"), "cooking_help_benefits")
                .addResponse(T("[Back]"), returnKey)
                .applyTo(conversation);

        // Answer nodes carry no replies of their own; each forwards to "cooking_help", closing the
        // loop with the menu above.
        DialogOption.create("cooking_help_start")
                .addText(T("Cooking is all about the ingredients. Keep your eyes open in the forest, and look for mushrooms, flowers."))
                .addText(T("Flour can be purchased from cities, or directly from the farmers who grow wheat."))
                .addText(T("Then, mix it together just right. Not too much of any ingredient, just like the recipe says."))
                .addForwardedPath("cooking_help")
                .applyTo(conversation);

        DialogOption.create("cooking_help_recipes")
                .addText(T("Mostly from stores I suppose."))
                .addText(T("If you find a good enough chef, it's possible they might teach you something new."))
                .addForwardedPath("cooking_help")
                .applyTo(conversation);

        DialogOption.create("cooking_help_benefits")
                .addText(T("We eat what The Mother provides us. In doing so we participate in something larger."))
                .addText(T("Our wounds are healed, and we grow stronger."))
                .addText(T("And if you can get your hands a superb meal, well that is extra special."))
                .addForwardedPath("cooking_help")
                .applyTo(conversation);
    }

    /**
     * Builds a two-level menu: "keepers_help" offers four questions, and "keepers_help_cities" is
     * itself a menu whose two follow-ups forward back to it rather than to the top. Only the top
     * menu's [Back] uses returnKey; the sub-menu's [Back] climbs to "keepers_help".
     */
    public static void KeepersClericHelp(GameContextService service, DialogConversation conversation, String returnKey) {
        DialogOption.create("keepers_help")
                .addText(T("What would you like to know?"))
                .addTrackedResponse(T("Tell me about your guild."), "keepers_help_guild")
                .addTrackedResponse(T("Why don't you live in the cities?"), "keepers_help_cities")
                .addTrackedResponse(T("Why don't your houses have doors?"), "keepers_help_doors")
                .addTrackedResponse(T("Can I join your guild?"), "keepers_help_join")
                .addResponse(T("[Back]"), returnKey)
                .applyTo(conversation);

        DialogOption.create("keepers_help_guild")
                .addText(T("We are Leafborn."))
                .addText(T("We strive for balance with nature, within ourselves, and in all things."))
                .addText(T("But most of all, we keep and protect that which is sacred."))
                .addForwardedPath("keepers_help")
                .applyTo(conversation);

        // Unlike the other answers, this node has replies instead of a forwarded path, which is
        // what makes it a sub-menu.
        DialogOption.create("keepers_help_cities")
                .addText(T("The outsiders - their way leads only to war."))
                .addText(T("They hide in cities, their once mighty castles abandoned and in ruin."))
                .addText(T("They do not know the Mother. They do know how to bind themselves."))
                .addTrackedResponse(T("Who is The Mother?"), "keepers_help_mother")
                .addTrackedResponse(T("Why did the castles fall to ruin?"), "keepers_help_castles")
                .addResponse(T("[Back]"), "keepers_help")
                .applyTo(conversation);

        // Forwards to the cities sub-menu, not the top menu, so the player stays one level down
        // after hearing this answer.
        DialogOption.create("keepers_help_mother")
                .addText(T("The Mother binds all things together."))
                .addText(T("She guides us and reveals the balance in everything."))
                .addForwardedPath("keepers_help_cities")
                .applyTo(conversation);

        DialogOption.create("keepers_help_castles")
                .addText(T("When the King disappeared, no one knew who was in charge. The castles became dangerous and the people fled to the countryside."))
                .addText(T("They're death traps now. Flooded with monsters and spirits."))
                .addText(T("As for us - we've always lived in nature. The Mother keeps us safe."))
                .addForwardedPath("keepers_help_cities")
                .applyTo(conversation);

        // The two short answers below forward straight back to the top menu.
        DialogOption.create("keepers_help_doors")
                .addText(T("Doors imply separation. Why separate ourselves from nature?"))
                .addForwardedPath("keepers_help")
                .applyTo(conversation);

        DialogOption.create("keepers_help_join")
                .addText(T("We're not accepting new members right now."))
                .addForwardedPath("keepers_help")
                .applyTo(conversation);
    }

    /**
     * Same menu pattern as the other help methods, plus a nested "botany_help_plants" menu for
     * mushrooms and flowers whose answers return to that sub-menu; its [Back] climbs to
     * "botany_help", and only the top menu's [Back] uses returnKey.
     */
    public static void BotanyHelp(GameContextService service, DialogConversation conversation, String returnKey) {
        DialogOption.create("botany_help")
                .addText(T("What would you like to know?"))
                .addTrackedResponse(T("How do I get started with botany?"), "botany_help_start")
                .addTrackedResponse(T("How do I learn to identify plants?"), "botany_help_identify")
                .addTrackedResponse(T("What can you tell me about the types of plants?"), "botany_help_plants")
                .addTrackedResponse(T("What are the benefits of botany?"), "botany_help_benefits")
                .addResponse(T("[Back]"), returnKey)
                .applyTo(conversation);

        DialogOption.create("botany_help_start")
                .addText(T("Look for a flower or mushroom you're not familiar with, then investigate it up close."))
                .addText(T("Then, the next time you rest, be sure to meditate on what you discovered."))
                .addText(T("Once you're started with the skill, botany is all about seeking out and harvesting new plants."))
                .addForwardedPath("botany_help")
                .applyTo(conversation);

        DialogOption.create("botany_help_identify")
                .addText(T("To the untrained, plants look dull and colorless."))
                .addText(T("Once you've discovered a plant, you can learn to identify it, changing how it appears to you."))
                .addText(T("When you see plants for what they really are, it will fill your world with color."))
                .addForwardedPath("botany_help")
                .applyTo(conversation);

        // A question node reused as a menu: it has text and replies but no forwarded path.
        DialogOption.create("botany_help_plants")
                .addText(T("What would you like to know?"))
                .addTrackedResponse(T("What can you tell me about mushrooms?"), "botany_help_mushrooms")
                .addTrackedResponse(T("What can you tell me about flowers?"), "botany_help_flowers")
                .addResponse(T("[Back]"), "botany_help")
                .applyTo(conversation);

        DialogOption.create("botany_help_mushrooms")
                .addText(T("Mushrooms are commonly found in forests and caves."))
                .addText(T("They're more difficult to harvest than flowers, and can even be dangerous."))
                .addText(T("If you fail to harvest a mushroom correctly, you could get a skin rash or worse."))
                .addForwardedPath("botany_help_plants")
                .applyTo(conversation);

        DialogOption.create("botany_help_flowers")
                .addText(T("Flowers are most plentiful in the plains, though you'll find some in forests."))
                .addText(T("They're safer to harvest than mushrooms. The worst case is you'll fail to pick them."))
                .addForwardedPath("botany_help_plants")
                .applyTo(conversation);

        DialogOption.create("botany_help_benefits")
                .addText(T("Well, mushrooms and flowers are useful for potion making and cooking."))
                .addText(T("Even certain magics require plants - or so I'm told."))
                .addText(T("The better you get at botany, the easier and more safely you can harvest the plants you need."))
                .addText(T("Of course, you can always buy plants from me. It's an option. But even I have trouble hunting down the rarer types."))
                .addForwardedPath("botany_help")
                .applyTo(conversation);
    }


    /**
     * Three-question alchemy menu rooted at "alchemy_help"; its keys differ from the
     * "alchemy_identify_*" and "alchemy_pay_decide" keys of AlchemyIdentify, so the two never
     * register the same key.
     */
    public static void AlchemyHelp(GameContextService service, DialogConversation conversation, String returnKey) {
        DialogOption.create("alchemy_help")
                .addText(T("What would you like to know?"))
                .addTrackedResponse(T("How do I get started with alchemy?"), "alchemy_help_start")
                .addTrackedResponse(T("How do I learn new recipes?"), "alchemy_help_recipes")
                .addTrackedResponse(T("What are the benefits of alchemy?"), "alchemy_help_benefits")
                .addResponse(T("[Back]"), returnKey)
                .applyTo(conversation);

        DialogOption.create("alchemy_help_start")
                .addText(T("Getting started with alchemy is not hard. First visit any brewing station to get acquainted with the tools."))
                .addText(T("Then, the next time you rest, be sure to meditate on what you discovered."))
                .addText(T("From then on, it's all about collecting ingredients, finding new recipes and improving your brewing methods with plenty of practice."))
                .addForwardedPath("alchemy_help")
                .applyTo(conversation);

        DialogOption.create("alchemy_help_recipes")
                .addText(T("If you're a good enough alchemist, it's possible to independently uncover a recipe on your own."))
                .addText(T("But the easiest way is to find a recipe out in the world or purchase them from a store."))
                .addForwardedPath("alchemy_help")
                .applyTo(conversation);

        DialogOption.create("alchemy_help_benefits")
                .addText(T("Potions act quickly. Unlike food, you don't have to waste time with all that chewing and swallowing."))
                .addText(T("The better you get at alchemy, the more recipes you'll be able to learn, meaning your ingredients become more valuable, too."))
                .addText(T("That's why I became an alchemist. Why spend all those hours learning to swing a sword when a potion can get me what I want far quicker?"))
                .addForwardedPath("alchemy_help")
                .applyTo(conversation);
    }

    /**
     * Reading menu rooted at "reading_help", laid out like AlchemyHelp: one menu and three
     * answers, each forwarding back to it.
     */
    public static void ReadingHelp(GameContextService service, DialogConversation conversation, String returnKey) {
        DialogOption.create("reading_help")
                .addText(T("What would you like to know?"))
                .addTrackedResponse(T("How do I get started reading?"), "reading_help_start")
                .addTrackedResponse(T("What's the best way to find books?"), "reading_help_books")
                .addTrackedResponse(T("What are the benefits of reading?"), "reading_help_benefits")
                .addResponse(T("[Back]"), returnKey)
                .applyTo(conversation);

        DialogOption.create("reading_help_start")
                .addText(T("The secret to reading is studying."))
                .addText(T("Any fool can look at words on the page. But if you want to benefit, you'll need to study."))
                .addText(T("Visit a study bench to initiate a study. Then, as you continue on your journey your studying will slowly progress."))
                .addText(T("By studying books you'll gain knowledge which has many benefits, if you know how to use it..."))
                .addForwardedPath("reading_help")
                .applyTo(conversation);

        DialogOption.create("reading_help_books")
                .addText(T("Abandoned castles are highly dangerous, but I've heard many of their libraries are still intact."))
                .addText(T("There's also the guilds, which have plenty of books, including the Bard's College."))
                .addText(T("But, come to think of it, I'm not sure where to find the Bard's College."))
                .addForwardedPath("reading_help")
                .applyTo(conversation);

        DialogOption.create("reading_help_benefits")
                .addText(T("I'll be honest with you. Reading can be a slow start. But if you keep at it, it'll help jumpstart your learning with other skills."))
                .addText(T("By studying books you'll gain wisdom faster, learn new skills, and come to understand the world."))
                .addText(T("At least I hope you would. Speed readers don't seem retain much..."))
                .addForwardedPath("reading_help")
                .applyTo(conversation);
    }

    /**
     * Enchanting menu; the answer about new enchantments is keyed "enchanting_help_recipes", which
     * the menu's second reply must keep matching.
     */
    public static void EnchantingHelp(GameContextService service, DialogConversation conversation, String returnKey) {
        DialogOption.create("enchanting_help")
                .addText(T("What would you like to know?"))
                .addTrackedResponse(T("How do I get started enchanting?"), "enchanting_help_start")
                .addTrackedResponse(T("How do I learn new enchantments?"), "enchanting_help_recipes")
                .addTrackedResponse(T("What are the benefits of enchanting?"), "enchanting_help_benefits")
                .addResponse(T("[Back]"), returnKey)
                .applyTo(conversation);

        DialogOption.create("enchanting_help_start")
                .addText(T("To do that, take a look at the enchanting table and consider if it's something you'd like to learn."))
                .addText(T("Then, when you next sleep, focus your intention on your desire."))
                .addText(T("It's when we sleep the real learning is done."))
                .addForwardedPath("enchanting_help")
                .applyTo(conversation);

        DialogOption.create("enchanting_help_recipes")
                .addText(T("Find or purchase enchanted items, then dechant them at a enchanting table."))
                .addText(T("Dechanting releases the magic inside an item, revealing the secret behind the enchantment."))
                .addText(T("You can also buy enchanting scrolls from myself."))
                .addText(T("There's one thing to keep in mind with enchantment scrolls - they don't reward same experience as you'd gain by dechanting."))
                .addForwardedPath("enchanting_help")
                .applyTo(conversation);

        DialogOption.create("enchanting_help_benefits")
                .addText(T("Isn't it obvious! With enchanting you can add powerful effects to weapons and armor."))
                .addText(T("That said, there is a danger. The search for power is unending."))
                .addText(T("I will sell you the enchantments you seek, but do not be deceived. The truth is found where there is balance."))
                .addForwardedPath("enchanting_help")
                .applyTo(conversation);
    }

    /**
     * Generic cooking menu sharing every key with KeepersCookingHelp ("cooking_help" and its
     * "_start", "_recipes" and "_benefits" answers); only the texts differ.
     */
    public static void CookingHelp(GameContextService service, DialogConversation conversation, String returnKey) {
        DialogOption.create("cooking_help")
                .addText(T("What would you like to know?"))
                .addTrackedResponse(T("How do I get started cooking?"), "cooking_help_start")
                .addTrackedResponse(T("How do I learn new recipes?"), "cooking_help_recipes")
                .addTrackedResponse(T("What are the benefits of learning to cook?"), "cooking_help_benefits")
                .addResponse(T("[Back]"), returnKey)
                .applyTo(conversation);

        DialogOption.create("cooking_help_start")
                .addText(T("Cooking is all about trial and error. Mix together a few ingredients, add some heat at a cooking station and see what happens!"))
                .addText(T("Baking takes skill to perfect, but as you learn new techniques you'll form a good base to work from, allowing you to access many recipes."))
                .addText(T("Practice every day, meditate on what you learned before you go to bed each night and you'll be well on your way to becoming a master chef in no time."))
                .addForwardedPath("cooking_help")
                .applyTo(conversation);

        DialogOption.create("cooking_help_recipes")
                .addText(T("In the beginning you'll have to find or purchase most recipes from a store."))
                .addText(T("But if you're a good enough chef, it's possible you might discover some on your own."))
                .addForwardedPath("cooking_help")
                .applyTo(conversation);

        DialogOption.create("cooking_help_benefits")
                .addText(T("If you're the adventuring type, which you look to be, I'd wager you'll want access to the more advanced foods for the extra healing and other bonuses."))
                .addText(T("Quality meals are hard to come by, especially while travelling. Having the ability to craft your own could very well save your life!"))
                .addForwardedPath("cooking_help")
                .applyTo(conversation);
    }

    /**
     * Adds the maintenance explanation menu "blacksmith_maintaining", the routing node
     * "blacksmith_repair_decide" and its two outcome nodes. discountTypes, currencyKey and
     * currencyRate do not affect the dialog; they are handed unchanged to the repair shop screen
     * when repairCommand runs. The refuse and nothing-to-repair nodes forward to returnKey, not
     * back to the maintenance menu.
     */
    public static void BlacksmithMaintenance(GameContextService service, DialogConversation conversation, String returnKey, String discountTypes, String currencyKey, double currencyRate) {
        // Clears the conversation first, then opens the repair shop with the pricing arguments
        // captured from this call.
        ICommand repairCommand = () -> {
            service.dialogService.clearConversation();
            service.guiCreationService.showRepairShop(discountTypes, currencyKey, currencyRate);
        };

        // Queries the inventory each time the condition is evaluated, so it reflects the gear as
        // it is at that moment; it ignores s and uses the captured service.
        ICondition hasDamagedItems = s -> {
            ArrayList<InventoryItem> items = service.playerInventory.getDamagedItems();
            return !items.isEmpty();
        };

        // Delegates to DialogUtil.refuseServices with the evaluated context s, so what counts as
        // refusal is decided there.
        ICondition servicesRejected = s -> {
            return DialogUtil.refuseServices(s);
        };

        // Three tracked questions lead to answer nodes that all forward back here; [Back] leaves
        // the branch through returnKey.
        DialogOption.create("blacksmith_maintaining")
                .addText(T("Every time you take a hit, your armor will receive a small amount of damage. If you take enough damage, well, that will reduce the item's effectiveness."))
                .addText(T("Higher quality armor degrades more slowly. Your basic shiv isn't going to last as long as a proper sword."))
                .addText(T("If you want to repair your own damaged gear you'll need to learn the art of Quartermastery."))
                .addTrackedResponse(T("How do I get started with Quartermastery?"), "blacksmith_quartermastery")
                .addTrackedResponse(T("How do I repair my gear?"), "blacksmith_repair")
                .addTrackedResponse(T("Is it possible to make my gear stronger?"), "blacksmith_bolstering")
                .addResponse(T("[Back]"), returnKey)
                .applyTo(conversation);

        DialogOption.create("blacksmith_quartermastery")
                .addText(T("In case you haven't discovered Quartermastery yet, salvage or repair any item at any workbench. Then, the next time you sleep, meditate on what that taught you."))
                .addText(T("After that, you'll gain experience every time you salvage gear or repair an item."))
                .addForwardedPath("blacksmith_maintaining")
                .applyTo(conversation);

        DialogOption.create("blacksmith_repair")
                .addText(T("Repairing damaged items requires materials like cloth, wood and scrap metal and can be done at any available workbench. Even if you find one in an abandoned castle."))
                .addForwardedPath("blacksmith_maintaining")
                .applyTo(conversation);

        DialogOption.create("blacksmith_bolstering")
                .addText(T("Yup. Someone skilled in Quartermastery can always bolster their gear. Assuming they have the right materials."))
                .addText(T("Bolstered armor and weapons are stronger and degrade at a much slower rate."))
                .addForwardedPath("blacksmith_maintaining")
                .applyTo(conversation);

        // Text-less routing node: paths are added in the order refusal, damaged items, then an
        // unconditional one to "blacksmith_repair_nothing". The second path runs repairCommand
        // instead of naming a node key.
        DialogOption.create("blacksmith_repair_decide")
                .addPath(servicesRejected, "blacksmith_refuse")
                .addPath(hasDamagedItems, repairCommand)
                .addPath("blacksmith_repair_nothing")
                .applyTo(conversation);

        DialogOption.create("blacksmith_refuse")
                .addText(T("I'm sorry, but I can't repair your gear. It's bad for business to be associated with someone like you."))
                .addForwardedPath(returnKey)
                .applyTo(conversation);

        DialogOption.create("blacksmith_repair_nothing")
                .addText(T("You currently have no damaged items. There's nothing for me to repair!"))
                .addForwardedPath(returnKey)
                .applyTo(conversation);
    }

    public static void ItemsHelp(ArrayList<SimpleItemStack> items, DialogConversation conversation, DialogOption menu) {
        // Filters into a new list and leaves the caller's list alone; replies appear in the same
        // order as the items.
        List<SimpleItemStack> helpItems = items.stream()
                .filter(x -> x.item.findInstruction != null)
                .collect(Collectors.toList());

        if (helpItems.isEmpty()) {
            // None of the items have find instructions.
            return;
        }

        // The reply is added to the caller's menu object and targets "quest_items", which is
        // registered just below.
        menu.addResponse(T("I'm having trouble finding what you've asked for."), "quest_items");

        // The item picker; replies are added in the loop, and it is applied only after all of them
        // are in place.
        DialogOption option1 = DialogOption.create("quest_items")
                .addText(T("Which item?"));

        // Two stacks of the same item give two identical replies to the same key, and the second
        // loop then creates that key's node twice.
        for (SimpleItemStack item : helpItems) {
            LocalizableText text = T("Where can I find %1$s?", item.item.nameText);
            option1.addResponse(text, item.item.key);
        }

        // [Back] returns to menu.key, so the caller's menu must be registered in the same
        // conversation.
        option1.addResponse(T("[Back]"), menu.key).applyTo(conversation);

        // One answer node per item, keyed by the item key and showing findInstructionText; each
        // forwards back to the picker.
        for (SimpleItemStack item : helpItems) {
            LocalizableText text = item.item.findInstructionText;
            DialogOption.create(item.item.key)
                    .addText(text)
                    .addForwardedPath("quest_items")
                    .applyTo(conversation);
        }
    }

    /**
     * Builds the paid potion identification flow. No node here points at "alchemy_pay_decide", so
     * that is the node callers route into: it checks for unidentified potions and for gold, then
     * "alchemy_identify_continue" checks refusal and "alchemy_identify_continue_2" quotes the
     * price. Accepting leads to "alchemy_identify_decide", which repeats the refusal and potion
     * checks but not the gold check, and finally "alchemy_identify_success" runs identifyPotions.
     */
    public static void AlchemyIdentify(GameContextService service, DialogConversation conversation, String returnKey) {
        // True when no inventory item has type "potion_unidentified"; an empty inventory therefore
        // counts as having nothing to identify.
        ICondition hasNoUnidentified = s -> {
            return !service.playerInventory.items.stream().anyMatch(x -> x.isType("potion_unidentified"));
        };

        // One price drives the gold check, both quoted texts and the deduction, so changing it
        // here changes all of them together.
        final int identifyCost = 30;

        // True means the player cannot pay: there is no gold stack at all, or it holds fewer than
        // identifyCost. Example: 29 gold gives true and 30 gives false, so holding exactly the
        // price is enough.
        ICondition notEnoughMoney = s -> {
            ItemData goldItemData = ItemBank.instance.get("gold");
            ItemStack playerCurrency = service.playerInventory.getItem(goldItemData);
            if (playerCurrency == null) {
                return true;
            }
            if (playerCurrency.amount < identifyCost) {
                return true;
            }
            return false;
        };

        // Runs when the success node is reached. It clears the conversation and removes
        // identifyCost gold before looking at any potion, so the gold is taken whatever the loop
        // below changes.
        ICommand identifyPotions = () -> {
            DialogService dialogService = service.dialogService;
            ItemInteractionService itemInteractionService = service.itemInteractionService;
            NotificationService notificationService = service.notificationService;
            PlayerInventory playerInventory = service.playerInventory;
            SoundService soundService = service.soundService;

            dialogService.clearConversation();
            playerInventory.removeItem("gold", identifyCost);
            // Collects the matching entries into a separate list; the loop then swaps each entry's
            // itemStack field rather than adding or removing inventory entries.
            List<InventoryItem> items = playerInventory.items.stream()
                    .filter(x -> x.isType("potion_unidentified"))
                    .collect(Collectors.toList());
            boolean didIdentify = false;
            for (InventoryItem item : items) {
                ItemStack itemStack = item.itemStack;
                // Stacks already identified, or with no identifyItem, are left as they are; only a
                // swapped stack sets didIdentify.
                if (itemStack.isIdentified || itemStack.identifyItem == null) {
                    continue;
                }
                didIdentify = true;
                // The entry keeps its place in the inventory; only its stack is replaced by the
                // one getIdentifiedItem returns.
                item.itemStack = item.itemStack.getIdentifiedItem();
            }

            // When nothing was swapped, no event, condensing, sound or notification follows.
            if (!didIdentify) {
                return;
            }

            // The event fires before condensing, and condenseInventoryStack then runs over the
            // inventory list that now holds the identified stacks.
            EventBus.fire(InventoryItemIdentifiedEvent.theEvent);
            itemInteractionService.condenseInventoryStack(playerInventory.items);
            soundService.playSound("coins_15");
            notificationService.addMessage(L("The shopkeeper identifies your potions."), NotificationType.Standard);
        };

        ICondition servicesRejected = s -> {
            return DialogUtil.refuseServices(s);
        };

        DialogOption.create("alchemy_identify_continue")
                .addPath(servicesRejected, "alchemy_identify_refuse")
                .addPath("alchemy_identify_continue_2")
                .applyTo(conversation);

        // The __description__ argument is a note for translators; identifyCost fills %1$s, so the
        // quoted price is the same number that identifyPotions deducts.
        DialogOption.create("alchemy_identify_continue_2")
                .addText(T("Sure thing. I can identify all your potions for %1$s gold.", GameContextService.LocalizationDescription.__description__("%1$s is the amount of gold, e.g. \"30\"."), identifyCost))
                .addResponse(T("Yes please (pay %1$s gold)", GameContextService.LocalizationDescription.__description__("%1$s is the amount of gold, e.g. \"30\"."), identifyCost), "alchemy_identify_decide")
                .addResponse(T("[Back]"), returnKey)
                .applyTo(conversation);

        // Refusal is checked again because this node is reached from the price offer; gold is not
        // rechecked between the quote and the payment.
        DialogOption.create("alchemy_identify_decide")
                .addPath(servicesRejected, "alchemy_identify_refuse")
                .addPath(hasNoUnidentified, "alchemy_identify_nothing")
                .addPath("alchemy_identify_success")
                .applyTo(conversation);

        DialogOption.create("alchemy_identify_refuse")
                .addText(T("I'm afraid I can't identify your potions. I don't want to risk my reputation by helping someone like you."))
                .addForwardedPath(returnKey)
                .applyTo(conversation);

        // Has no text or replies; its only content is the identifyPotions action, which clears the
        // conversation itself.
        DialogOption.create("alchemy_identify_success")
                .withAction(identifyPotions)
                .applyTo(conversation);

        DialogOption.create("alchemy_identify_nothing")
                .addText(T("You have no unidentified potions!"))
                .addForwardedPath(returnKey)
                .applyTo(conversation);

        DialogOption.create("alchemy_identify_money")
                .addText(T("You don't have enough money! Come back when you can pay."))
                .addForwardedPath(returnKey)
                .applyTo(conversation);

        // Paths are added in the order no potions, not enough gold, then the unconditional
        // continue; refusal is checked one step later at "alchemy_identify_continue".
        DialogOption.create("alchemy_pay_decide")
                .addPath(hasNoUnidentified, "alchemy_identify_nothing")
                .addPath(notEnoughMoney, "alchemy_identify_money")
                .addPath("alchemy_identify_continue")
                .applyTo(conversation);
    }

    /**
     * Returns a condition that is true when the player cannot afford amount. It works like
     * notEnoughMoney but takes the price as a parameter and reads the inventory from the context
     * s. Example: amount 50 with 50 gold gives false; with 49 gold, or no gold stack, it gives
     * true.
     */
    public static ICondition moneyCondition(int amount) {
        return s -> {
            ItemData goldItemData = ItemBank.instance.get("gold");
            ItemStack playerCurrency = s.playerInventory.getItem(goldItemData);
            if (playerCurrency == null) {
                return true;
            }
            if (amount > playerCurrency.amount) {
                return true;
            }
            return false;
        };
    }

    /**
     * Removes amount gold and plays the coin sound when run. It does no balance check of its own,
     * so it needs a moneyCondition check earlier in the dialog.
     */
    public static ICommand takeMoney(int amount) {
        return () -> {
            // ICommand takes no arguments, so the service comes from the global locator at run
            // time.
            GameContextService service = GameContextService.serviceLocator;
            service.playerInventory.removeItem("gold", amount);
            service.soundService.playSound("coins_15");
        };
    }

    /**
     * Extends the current zone's rental by days * 24 hours in the "room_hours" flag, which is
     * stored as a decimal string and read through Utils.parseInt with a default of 0. A count of
     * exactly 0 is raised to 1 before adding. Example: no flag and days 1 gives 1 + 24 = 25; a
     * flag of "10" and days 2 gives 10 + 48 = 58.
     */
    public static ICommand addRoomRentDays(int days) {
        return () -> {
            GameContextService service = GameContextService.serviceLocator;
            HashMap<String, String> flags = service.currentZone.flags;
            String loggedHoursStr = flags.get("room_hours");
            int currentHours = Utils.parseInt(loggedHoursStr, 0);
            // The bump applies only at exactly zero; a negative count is added to unchanged.
            if (currentHours == 0) {
                currentHours++;
            }
            int totalHours = currentHours + (days * 24);
            flags.put("room_hours", "" + totalHours);
        };
    }

    /**
     * True only while the parsed hour count is above zero; a flag that parses to the default 0
     * means no room.
     */
    public static ICondition hasRoomRented() {
        return s -> {
            HashMap<String, String> flags = s.currentZone.flags;
            String hours = flags.get("room_hours");
            int hoursRemaining = Utils.parseInt(hours, 0);
            return hoursRemaining > 0;
        };
    }

    /**
     * Wraps a freshly built hasRoomRented condition and negates it, so it also reads the flag at
     * test time.
     */
    public static ICondition hasNoRoomRented() {
        return s -> !hasRoomRented().test(s);
    }

    /**
     * Produces the text for the remaining rental time from "room_hours". Under one full day it
     * reports hours; exactly one whole day uses the singular text; every other case uses the
     * plural days text, which drops any leftover hours. Examples: 7 gives "You have 7 hours
     * remaining.", 25 gives 1 day, 50 gives 2 days, and 0 gives "You have 0 days remaining."
     */
    public static ILocalizableReplace daysRemaining() {
        return () -> {
            GameContextService service = GameContextService.serviceLocator;
            HashMap<String, String> flags = service.currentZone.flags;
            String hours = flags.get("room_hours");
            int hoursRemaining = Utils.parseInt(hours, 0);
            // Math.floor on a double differs from integer division only for negatives: -5 hours
            // gives -1 days with 19 remainder hours, which falls through to the plural days text.
            int daysRemaining = (int) Math.floor((double) hoursRemaining / 24);
            int remainderHours = hoursRemaining - (daysRemaining * 24);
            if (daysRemaining == 0 && remainderHours > 0) {
                LocalizableText text = T("You have %1$s hours remaining.", GameContextService.LocalizationDescription.__description__("%1$s is the number of remaining hours, e.g. \"7\"."), remainderHours);
                return text;
            }

            if (daysRemaining == 1) {
                return T("You have 1 day remaining.");
            }

            LocalizableText text = T("You have %1$s days remaining.", GameContextService.LocalizationDescription.__description__("%1$s is the number of remaining days, e.g. \"2\"."), daysRemaining);
            return text;
        };
    }

    /**
     * True when the player's total for the allow_rent_inn stat modifier is zero or below.
     */
    public static ICondition lacksRoomRentReputation() {
        return s -> {
            return s.player.statsComponent.getTotal(DefinedStatModifiers.allow_rent_inn) <= 0;
        };
    }

    /**
     * Gives one unit of itemKey when run. The getSafe result is null-checked, so an unknown key
     * only logs a warning and leaves the inventory untouched. The lookup happens at run time, not
     * when the command is built.
     */
    public static ICommand giveItem(String itemKey) {
        return () -> {
            GameContextService service = GameContextService.serviceLocator;
            ItemData item = ItemBank.instance.getSafe(itemKey);
            if (item == null) {
                Logger.warning("Failed to find item " + itemKey);
                return;
            }
            ItemStack itemStack = new ItemStack(item, 1);
            service.playerInventory.addItem(itemStack, true);
        };
    }

    /**
     * Checks the per-map flag "has_house_" plus the current zone's mapKey for the value "1".
     * equals is called on the getFlag result, so that result must not be null or this throws.
     */
    public static boolean hasBoughtHouse(GameContextService service) {
        return service.getFlag("has_house_" + service.currentZone.mapKey).equals("1");
    }

    /**
     * Matches on the key prefix only, so any flag whose name starts with "has_house" counts
     * whatever its value. hasBoughtHouse, by contrast, also requires the value "1".
     */
    public static boolean hasBoughtAnyHouse(GameContextService service) {
        return service.flags.keySet().stream().anyMatch(x -> x.startsWith("has_house"));
    }

    /**
     * Captures entity and, when run, empties the item list held by its death component; an entity
     * without one is left alone. The component is read at run time, so one attached after the
     * command is built is still cleared.
     */
    public static ICommand clearDropItems(Entity entity) {
        return () -> {
            DeathComponent deathComponent = entity.deathComponent;
            if (deathComponent == null) {
                return;
            }

            deathComponent.items.items.clear();
        };
    }
}
