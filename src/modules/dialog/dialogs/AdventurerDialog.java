/*
 * Builds the conversation for an adventurer NPC whom the player can buy an ale for 5 gold. The
 * standard node shows the town's context messages, or a fallback line if there are none. It offers
 * the ale only when the player's gold stack, read once at build time, holds at least 5, and it
 * always offers leaving. Choosing the ale goes to a decision node, which leads either to a "no
 * money" reply or to a line that takes the gold, plays a coin sound, posts a notification and
 * speaks a thank-you and a bonus remark, then returns to the standard node. Both remarks are drawn
 * at random from pools keyed by a flag "1" to "5". getFlag assigns that flag to each adventurer
 * NPC once, taking it from a global counter that then advances and wraps from 5 back to 1.
 */
package modules.dialog.dialogs;

import static dot.GameContextService.L;
import static dot.GameContextService.LocalizationDescription.__description__;
import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;
import dot.Logger;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.ItemStack;
import dot.engine.component.Entity;
import dot.gui.dialog.DialogUtil;
import dot.interaction.notification.NotificationType;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.localization.ILocalizableReplace;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

/**
 * Factory for the conversation whose id is "adventurer". Unlike the shop dialogs it runs no
 * trade-refusal check and has no met-flag routing.
 */
public class AdventurerDialog extends DialogConversationFactory {


    public AdventurerDialog() {
        super("adventurer");
    }

    @Override
    public DialogConversation create(GameContextService gameContext, Entity npc) {
        // When dialog is refused, the refusal conversation from DialogUtil is returned and nothing
        // below runs, so the flag is not assigned either.
        if (DialogUtil.refuseDialog(gameContext)) {
            return DialogUtil.refuseDialog(gameContext, npc);
        }
        
        DialogConversation conversation = new DialogConversation();

        ICommand leaveCommand = () -> gameContext.dialogService.clearConversation();

        // The gold stack is looked up once, and both the response check below and the noMoney
        // condition test this same reference. It is null when getItem finds no gold, and every
        // check guards against that.
        ItemData goldItemData = ItemBank.instance.get("gold");
        ItemStack playerCurrency = gameContext.playerInventory.getItem(goldItemData);

        // markExtendable and addContextMessages work on this node, which is the conversation's
        // start. addContextMessages reports whether it added any text.
        DialogOption dialog = DialogOption.create("adventurer_standard").markExtendable();
        boolean didAdd = gameContext.townDialogService.addContextMessages(dialog, npc);

        // The fallback question appears only when the town service contributed no messages, so the
        // node never opens without text.
        if (!didAdd) {
            dialog.addText(T("What do you want?"));
        }

        // if the player has at least 5 gold, allow to buy a drink
        if (playerCurrency != null && playerCurrency.amount >= 5) {
            // With 4 gold, or no gold stack at all, this response is not added and the node offers
            // only Leave. With 5 or more gold it leads to the decision node, not straight to
            // payment.
            dialog.addResponse(T("Here, have some ale (pay 5 gold)."), "adventurer_line_decide");
        }

        // applyTo registers the finished standard node, including its responses, in the
        // conversation.
        dialog.addResponse(T("[Leave]"), leaveCommand).applyTo(conversation);

        // Ignores its argument and tests the gold stack captured above, returning true when it is
        // null or below 5. This is the same test as the response guard, inverted.
        ICondition noMoney = s -> {
            if (playerCurrency != null && playerCurrency.amount >= 5) {
                return false; // enough money
            } else {
                return true; // not enough money
            }  
        };

        // Runs as the action of "adventurer_line", so the 5 gold is removed only on the path that
        // passed the noMoney check. The NPC's name fills %1$s in the localized notification.
        ICommand payMoney = () -> {
            gameContext.playerInventory.removeItem("gold", 5);
            gameContext.soundService.playSound("coins_15");
            gameContext.notificationService.addMessage(L("You buy %1$s a Feverfew Ale.", __description__("%1$s is the adventurer's name."), npc.npcComponent.getNameText()), NotificationType.Standard);
        };

        // Resolved once at build time, and both text lambdas below capture this value. Because
        // getFlag also advances the global counter when an NPC has no flag yet, calling it here
        // assigns this NPC's flag the first time a conversation is built for it.
        String flag = this.getFlag(gameContext, npc);

        // Decision node with no text of its own. The conditional path to "adventurer_line_nomoney"
        // is added before the unconditional path to "adventurer_line".
        DialogOption.create("adventurer_line_decide").addPath(noMoney, "adventurer_line_nomoney").addPath("adventurer_line").applyTo(conversation);

        // Has no responses or paths, and no gold is taken on this branch.
        DialogOption.create("adventurer_line_nomoney")
                .addText(T("What is this, a trick? You don't have the money!"))
                .applyTo(conversation);

        // The texts are given as ILocalizableReplace lambdas, so the random choice of message is
        // made each time the text is requested, not once here. addForwardedPath leads back to the
        // standard node afterwards.
        DialogOption.create("adventurer_line")
                .withAction(payMoney)
                .addText((ILocalizableReplace) () -> this.getThankYouMessage(flag))
                .addText((ILocalizableReplace) () -> this.bonusMessage(flag))
                .addForwardedPath("adventurer_standard")
                .applyTo(conversation);

        conversation.setStart("adventurer_standard");

        return conversation;
    }

    /**
     * Builds a pool of candidate lines for the given flag and returns one of them at random. flag
     * is never null here, because getFlag returns either a stored non-null value or a non-null
     * default.
     */
    private LocalizableText getThankYouMessage(String flag) {
        ArrayList<LocalizableText> messages = new ArrayList<>();
        // The five checks are independent, but a flag equals at most one of "1" to "5", so at most
        // one block adds lines.
        if (flag.equals("1")) {
            messages.add(T("Cheers! Strength and health to you my friend."));
            messages.add(T("Thank you friend."));
        }
        if (flag.equals("2")) {
            messages.add(T("Mmm so good. The more I drink the better they taste."));
            messages.add(T("You spent your gold wisely. Cheers!"));
        }
        if (flag.equals("3")) {
            messages.add(T("You spent your gold wisely. Cheers!"));
            messages.add(T("Next time it's on me."));
            messages.add(T("Delicious! thank you."));
        }
        if (flag.equals("4")) {
            messages.add(T("Delicious! thanks buddy."));
            messages.add(T("This one tastes like the first I ever had."));
        }
        if (flag.equals("5")) {
            messages.add(T("That's the last one for today. I promise."));
            messages.add(T("Next one's on me."));
            messages.add(T("Ah, I'm picking up a hint of flower, some yeast... and notes of elderberry. Delicious."));
        }

        // Any flag other than "1" to "5" falls back to a single line. Unlike bonusMessage, this
        // case logs nothing.
        if (messages.isEmpty()) {
            messages.add(T("Cheers! Strength and health to you my friend."));
        }

        // The pool always has at least one entry at this point, because of the fallback above.
        return dalrovel.Utils.randomItem(messages);
    }

    /**
     * Same flag-to-pool scheme as getThankYouMessage, with four candidate remarks for each valid
     * flag.
     */
    private LocalizableText bonusMessage(String flag) {
        ArrayList<LocalizableText> messages = new ArrayList<>();
        if (flag.equals("1")) {
            messages.add(T("I saw adventurers going to the caves without light. I never saw them again."));
            messages.add(T("Only experienced botanists should pick mushrooms. It's been 2 years and I still cant get rid of the skin rash."));
            messages.add(T("My father taught me how to salvage items. That's why my equipment is always in good shape."));
            messages.add(T("I heard people made a fortune cooking with berries. Don't know if its true."));
        }
        if (flag.equals("2")) {
            messages.add(T("I heard people made a fortune selling cloth. Don't know if its true."));
            messages.add(T("Do you hear the bells? I didn't hear any... but I didn't want to hurt his feelings."));
            messages.add(T("I drink potions unidentified. What do I care? These alchemists won't get my gold."));
            messages.add(T("My mama always said: You can't win a fight on an empty stomach."));
        }
        if (flag.equals("3")) {
            messages.add(T("Pssst, don't tell anyone this but once I was going down in a fight. I drank some feverale and the next thing I remember was walking over dead bodies."));
            messages.add(T("My old grandfather was the best smith. Everyone in Enalia knew his name. He didn't even needed a workbench to work."));
            messages.add(T("Superb food is a rip off! It all tastes the same if you ask me."));
            messages.add(T("A hunter has his crossbow always loaded. You never know what's around the next corner."));
        }
        if (flag.equals("4")) {
            messages.add(T("Its rare to see a brave adventurer with old age. Being a coward but alive is worth something, no?"));
            messages.add(T("On my last adventure I left my favourite helm behind. Days later i came back and it wasn't there anymore."));
            messages.add(T("One of my old friends never entered a town in his life. The nature offers him everything he needs to survive."));
            messages.add(T("Listen, if you are ever in trouble, don't be brave. You just run. Just run away."));
        }
        if (flag.equals("5")) {
            messages.add(T("Never follow anyone else's path. Unless you're in the woods and you're lost and you see a path. Then by all means follow that path."));
            messages.add(T("Exploring the wilds brought me to a village of wise old men. Peaceful fellows with deadly staffs."));
            messages.add(T("When you hear the thunder you better run, you better take cover."));
            messages.add(T("When I was in your age I could drink 50 beers per day. Nowadays I don't count them anymore."));
        }

        // Reached only for a flag outside "1" to "5", such as a non-numeric value stored on the
        // NPC. The fallback remark is paired with a warning that names the flag.
        if (messages.isEmpty()) {
            messages.add(T("Hmmm... I was going to say something... my mind feels cloudy these days."));
            Logger.warning("Unexpected flag '" + flag + "'.");
        }

        return dalrovel.Utils.randomItem(messages);
    }

    /**
     * The first call for an NPC stores the current global counter on that NPC and advances the
     * counter. Later calls return the stored value unchanged, so an adventurer keeps the same
     * remark pools for good.
     */
    private String getFlag(GameContextService gameContext, Entity npc){

      // Per-NPC flag map, which is separate from the global gameContext.flags used below.
      String flag = npc.npcComponent.flags.get("adventurer_dialogue");

      if (flag != null) {
        return flag;
      }

      // The global counter shared by all adventurers. When it is unset, the first NPC gets "1".
      String next = gameContext.flags.get("next_adventurer_dialogue");
      if (next == null) {
        next = "1";
      }
      // The NPC's value is stored before the counter moves, so this NPC gets the current value and
      // the next new adventurer gets the following one.
      npc.npcComponent.flags.put("adventurer_dialogue", next);

      // parseInt is given 0 as its fallback argument. For example, "2" becomes 3, and "5" becomes
      // 6, which wraps to 1 below. If parsing falls back to 0, the counter becomes 1.
      int newFlagInt = dalrovel.Utils.parseInt(next, 0) + 1;
      if (newFlagInt > 5) {
        newFlagInt = 1;
      }
      String newFlag = "" + newFlagInt;

      // Stored as a string, because the flags map holds strings.
      gameContext.flags.put("next_adventurer_dialogue", newFlag);

      return next;

    }


}
