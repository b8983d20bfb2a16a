/*
 * Builds the conversation tree for the NPC Tarn, a cook, along with a three-ingredient fetch
 * quest. create declares the node keys, wires the greeting, the main menu and the lore branches,
 * and sets the start node. It then calls addItemQuest to attach the turn-in nodes under a key that
 * the main menu already references. Progress lives in string flags on the GameContextService: node
 * actions set each flag to "1" and ICondition lambdas read it back, so menu options and branches
 * change as flags are set. The turn-in branch also reads and changes the player's inventory and
 * cooking experience.
 */
package modules.quests.fixed.wakeofstorms.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.localization.LocalizableText;

/**
 * create allocates a new DialogConversation on every call, so the tree holds nothing between
 * conversations; anything that must persist is kept in service flags.
 */
public class WakeOfStormsTarnDialog extends DialogConversationFactory {

    public WakeOfStormsTarnDialog() {
        super("adventurer_tarn");
    }

    @Override
    public DialogConversation create(GameContextService service, Entity npc) {
        DialogConversation conv = new DialogConversation();

        // The root key derived from the factory's key is the argument to every makeKey call in
        // create, and the resulting strings are what paths and responses point at.
        String key = conv.makeRootKey(this.key);

        // Static Keys
        String _START = conv.makeKey(key);
        // Node keys are plain strings, so a node can be referenced before it is built: _MAIN
        // points at _TURN_IN_INGREDIENTS, whose node is only created later in addItemQuest.
        String _INTRO = conv.makeKey(key);
        String _MAIN  = conv.makeKey(key);
        String _FOOD  = conv.makeKey(key);
        String _RARE_INGREDIENTS  = conv.makeKey(key);

        // Only referenced from _MAIN here; its node is built by addItemQuest.
        String _TURN_IN_INGREDIENTS = conv.makeKey(key);

        // Tracked Keys
        String _ABOUT_WHAT = conv.makeKey(key);
        String _ABOUT_ORDER = conv.makeKey(key);
        String _CAN_HANDLE_IT = conv.makeKey(key);

        // Action & Flag Helpers
        ICommand setAskedWhat           = () -> service.setFlag("tarn_asked_whats_going_on", "1");
        // Each command writes "1" into a named service flag, and the matching condition below is
        // true only when that exact string is stored; nothing in this file clears these flags, so
        // each acts as a one-way switch.
        ICommand setMetNpc              = () -> service.setFlag("met_tarn", "1");
        ICommand setHeardIngredientRequest = () -> service.setFlag("tarn_shared_ingredients_info", "1");

        // Conditions are lambdas, so the flag is read each time a condition is evaluated, not once
        // when create runs; a flag set mid-conversation can therefore change what _MAIN offers on
        // the next visit.
        ICondition hasAskedWhat         = s -> service.getFlag("tarn_asked_whats_going_on").equals("1");
        ICondition hasMetNpc            = s -> service.getFlag("met_tarn").equals("1");
        ICondition hasHeardIngredientRequest = s -> service.getFlag("tarn_shared_ingredients_info").equals("1");


        // Conversation Tree
        DialogOption.create(_START)
                .addPath(hasMetNpc, _MAIN)
                .addPath(_INTRO)
                .applyTo(conv);

        // Its action sets met_tarn, so only the first meeting passes through here; for example,
        // the first talk goes _START to _INTRO to _MAIN, and every later talk takes the hasMetNpc
        // path from _START straight to _MAIN.
        DialogOption.create(_INTRO)
                .addText(LocalizableText.T("Hey there. Smell that? That's my hearty stew that's cooking. Don't get any ideas."))
                .addText(LocalizableText.T("I'm Tarn. Adventurer. And I Cook. Sometimes both at once."))
                .addAction(setMetNpc)
                .addForwardedPath(_MAIN)
                .applyTo(conv);

        // Hub that every lore branch forwards back to. The Order and can-you-take-them questions
        // stay hidden until _ABOUT_WHAT sets tarn_asked_whats_going_on. The turn-in option stays
        // hidden until _RARE_INGREDIENTS sets tarn_shared_ingredients_info, so a new player sees
        // only the first question, the cooking question and Leave.
        DialogOption.create(_MAIN)
                .addText(LocalizableText.T("Need something?"))
                .addTrackedResponse(LocalizableText.T("What's going on here?"), _ABOUT_WHAT)
                .addTrackedResponseIf(LocalizableText.T("Tell me about the Tempest Order."), _ABOUT_ORDER, hasAskedWhat)
                .addTrackedResponseIf(LocalizableText.T("Are you sure you can take them on?"), _CAN_HANDLE_IT, hasAskedWhat)
                .addResponse(LocalizableText.T("What are you cooking?"), _FOOD)
                .addResponseIf(LocalizableText.T("About those ingredients..."), _TURN_IN_INGREDIENTS, hasHeardIngredientRequest)
                .addExitResponse(LocalizableText.T("[Leave]"))
                .applyTo(conv);

        // 1: What's going on here?
        DialogOption.create(_ABOUT_WHAT)
                .addText(LocalizableText.T("Your guess is as good as mine. Halmar thinks it's some kind of civil war. The Tempest Order tearing itself apart."))
                .addText(LocalizableText.T("Things have been strange ever since the King vanished. I try not to think too much about it."))
                .addText(LocalizableText.T("Our job's simple. Get in, grab what we can, get out. And keep our heads."))
                .addAction(setAskedWhat)
                .addForwardedPath(_MAIN)
                .applyTo(conv);

        // 3: Can you handle it
        DialogOption.create(_CAN_HANDLE_IT)
                .addText(LocalizableText.T("Ever seen a ravager? They're blood beasts, twice as tall as a man. Halmar and I brought one down together."))
                .addText(LocalizableText.T("Compared to that a few scattered mages don't scare me."))
                .addText(LocalizableText.T("Still, we won't charge in blind. Better to wait for the right moment."))
                .addText(LocalizableText.T("Besides, I need to finish my stew."))
                .addForwardedPath(_MAIN)
                .applyTo(conv);

        // 2: Tell me about the Tempest Order
        DialogOption.create(_ABOUT_ORDER)
                .addText(LocalizableText.T("Never knew much about them. They kept to themselves. All secret rules and sacred texts."))
                .addText(LocalizableText.T("Never saw 'em fight. Never did a thing for the common folk. But if you wanted to learn magic, that was your only option."))
                .addText(LocalizableText.T("And that special artifact they always talked about? Hah! Didn't save 'em, did it? Now they're just a pile of ash."))
                .addForwardedPath(_MAIN)
                .applyTo(conv);



        // The only route into _RARE_INGREDIENTS, and so the only way to unlock the ingredient
        // turn-in option on _MAIN.
        DialogOption.create(_FOOD)
                .addText(LocalizableText.T("Whatever I can find. Turkey meat, onions, the odd mushroom."))
                .addText(LocalizableText.T("Halmar says I'm obsessed, but you fight better on a full stomach."))
                .addText(LocalizableText.T("You ever had a meaty stew made with Pleated Inkcap mushroom? Now that is a meal."))
                .addTrackedResponse(LocalizableText.T("Do you need ingredients?"), _RARE_INGREDIENTS)
                .addTrackedResponse(LocalizableText.T("[Back]"), _MAIN)
                .applyTo(conv);

        // The flag is set before forwarding, so "About those ingredients..." is already listed
        // when _MAIN is shown again.
        DialogOption.create(_RARE_INGREDIENTS)
                .addText(LocalizableText.T("Yes, actually."))
                .addText(LocalizableText.T("If you ever find Pleated Inkcap, Desert Spice, or Mulberry, bring them here and I'll make it worth your while."))
                .addAction(setHeardIngredientRequest)
                .addForwardedPath(_MAIN)
                .applyTo(conv);


        // Starting at _START makes the met_tarn check run before any greeting text.
        conv.setStart(_START);

        // Gives _TURN_IN_INGREDIENTS its node and sends the quest's Back and already-finished
        // paths to _MAIN.
        addItemQuest(service, conv, _TURN_IN_INGREDIENTS, _MAIN);

        return conv;
    }

    /**
     * Builds the turn-in branch: a router at _TURN_IN_INGREDIENTS, a menu of up to three
     * ingredients, a has-item check with a success and a fail node per ingredient, and a one-time
     * completion reward. Its node keys come from makeKey called with the factory's key field. Each
     * ingredient has its own tarn_turned_in_* flag, and the final reward uses
     * tarn_received_reward.
     */
    private void addItemQuest(GameContextService service, DialogConversation conv, String _TURN_IN_INGREDIENTS, String _MAIN) {
        String _TURN_IN_INKCAP = conv.makeKey(key);
        String _TURN_IN_SPICE = conv.makeKey(key);
        String _TURN_IN_MULBERRY = conv.makeKey(key);
        String _TURN_IN_INKCAP_SUCCESS = conv.makeKey(key);
        String _TURN_IN_INKCAP_FAIL = conv.makeKey(key);
        String _TURN_IN_SPICE_SUCCESS = conv.makeKey(key);
        String _TURN_IN_SPICE_FAIL = conv.makeKey(key);
        String _TURN_IN_MULBERRY_SUCCESS = conv.makeKey(key);
        String _TURN_IN_MULBERRY_FAIL = conv.makeKey(key);
        String _TURN_IN_INGREDIENTS_MENU = conv.makeKey(key);
        String _TURN_IN_COMPLETE = conv.makeKey(key);

        // Declare boolean conditions
        ICondition hasNotTurnedInInkcap = s -> !service.getFlag("tarn_turned_in_inkcap").equals("1");
        // Each hasNotTurnedIn condition hides its menu response once that ingredient's flag is
        // "1", so an ingredient can be handed in at most once through the menu.
        ICondition hasNotTurnedInSpice = s -> !service.getFlag("tarn_turned_in_spice").equals("1");
        ICondition hasNotTurnedInMulberry = s -> !service.getFlag("tarn_turned_in_mulberry").equals("1");
        // True only when all three ingredient flags are "1"; with two of three it is false and the
        // router falls through to the menu.
        ICondition turnedInEverything = s -> service.getFlag("tarn_turned_in_inkcap").equals("1") &&
                    service.getFlag("tarn_turned_in_spice").equals("1") &&
                    service.getFlag("tarn_turned_in_mulberry").equals("1");

        // Completion plus the absence of tarn_received_reward; the reward node's own action sets
        // that flag, so this is true only until the reward has been given once.
        ICondition shouldGiveReward = s -> {
            boolean didReceiveReward = service.getFlag("tarn_received_reward").equals("1");
            return turnedInEverything.test(s) && !didReceiveReward;
        };
        // Each check needs one unit and is evaluated when the ingredient node is entered, so the
        // player can pick a menu response without carrying the item and is then routed to its fail
        // node.
        ICondition hasInInkcap = s ->  service.playerInventory.hasItem("pleated_inkcap", 1);
        ICondition hasInSpice = s ->  service.playerInventory.hasItem("desert_spice", 1);
        ICondition hasInMulberry = s ->  service.playerInventory.hasItem("mulberry", 1);



        // we are already asking him about ingredient, lets do a quick branch
        DialogOption.create(_TURN_IN_INGREDIENTS)
                .addPath(shouldGiveReward, _TURN_IN_COMPLETE)
                .addPath(turnedInEverything, _MAIN)
                .addPath(_TURN_IN_INGREDIENTS_MENU)
                .applyTo(conv);

        // The router tests shouldGiveReward before turnedInEverything because both are true right
        // after the last turn-in; in the other order the player would be sent to _MAIN and never
        // receive the recipe. This node gives one tarns_stew_recipe and has no forwarded path.
        DialogOption.create(_TURN_IN_COMPLETE)
                .addText(LocalizableText.T("That's all of them! Thank you so much."))
                .addText(LocalizableText.T("Here's a little something extra for your trouble."))
                .addAction(() -> {
                    service.setFlag("tarn_received_reward", "1");
                    service.playerInventory.giveItem("tarns_stew_recipe", 1);
                })
                .applyTo(conv);

        // Turn-in node with dynamic condition checking
        DialogOption.create(_TURN_IN_INGREDIENTS_MENU)
                .addText(LocalizableText.T("Did you find an ingredient for me?"))
                .addResponseIf(LocalizableText.T("Here's a Pleated Inkcap."), _TURN_IN_INKCAP, hasNotTurnedInInkcap)
                .addResponseIf(LocalizableText.T("Here's the Desert Spice."), _TURN_IN_SPICE, hasNotTurnedInSpice)
                .addResponseIf(LocalizableText.T("Here's a Mulberry."), _TURN_IN_MULBERRY, hasNotTurnedInMulberry)
                .addResponse(LocalizableText.T("[Back]"), _MAIN)
                .applyTo(conv);

        // Turn in Inkcap
        DialogOption.create(_TURN_IN_INKCAP)
                .addPath(hasInInkcap, _TURN_IN_INKCAP_SUCCESS)
                .addPath(_TURN_IN_INKCAP_FAIL)
                .applyTo(conv);

        // The action sets the flag, takes one pleated_inkcap, grants 200 cooking experience and
        // gives two tarns_stew; across all three ingredients that totals 600 experience and six
        // stews before the recipe. It returns to the menu rather than the router, so the
        // completion reward is only reached by choosing the ingredients option from _MAIN again.
        DialogOption.create(_TURN_IN_INKCAP_SUCCESS)
                .addText(LocalizableText.T("*Tarn inspects the ingredient.*"))
                .addText(LocalizableText.T("That's the Pleated Inkcap all right. This one's hard to come by. Thanks."))
                .addText(LocalizableText.T("Here, take this as a reward."))
                .addAction(() -> {
                    // This flag is what removes the Inkcap response from the menu on return.
                    service.setFlag("tarn_turned_in_inkcap", "1");
                    service.playerInventory.removeItem("pleated_inkcap", 1);
                    service.playerExperienceService.gainExperience("cooking", 200, LocalizableText.T("questing"));
                    service.playerInventory.giveItem("tarns_stew", 2);
                })
                .addForwardedPath(_TURN_IN_INGREDIENTS_MENU)
                .applyTo(conv);

        // Changes no flags or items, so the player can come back with the item and pick the same
        // response again.
        DialogOption.create(_TURN_IN_INKCAP_FAIL)
                .addText(LocalizableText.T("You don't have a Pleated Inkcap. Bring it when you find it."))
                .addForwardedPath(_TURN_IN_INGREDIENTS_MENU)
                .applyTo(conv);

        // Turn in Desert Spice
        DialogOption.create(_TURN_IN_SPICE)
                .addPath(hasInSpice, _TURN_IN_SPICE_SUCCESS)
                .addPath(_TURN_IN_SPICE_FAIL)
                .applyTo(conv);

        // Same effects as the Inkcap success node, using desert_spice and tarn_turned_in_spice.
        DialogOption.create(_TURN_IN_SPICE_SUCCESS)
                .addText(LocalizableText.T("*Tarn sniffs the air appreciatively*"))
                .addText(LocalizableText.T("Ahh, Desert Spice... now that'll give my stew a real kick."))
                .addText(LocalizableText.T("Thanks. Here's something for your trouble."))
                .addAction(() -> {
                    service.setFlag("tarn_turned_in_spice", "1");
                    service.playerInventory.removeItem("desert_spice", 1);
                    service.playerExperienceService.gainExperience("cooking", 200, LocalizableText.T("questing"));
                    service.playerInventory.giveItem("tarns_stew", 2);
                })
                .addForwardedPath(_TURN_IN_INGREDIENTS_MENU)
                .applyTo(conv);

        // Leaves state unchanged and returns to the menu.
        DialogOption.create(_TURN_IN_SPICE_FAIL)
                .addText(LocalizableText.T("You don't have the Desert Spice."))
                .addForwardedPath(_TURN_IN_INGREDIENTS_MENU)
                .applyTo(conv);

        // Turn in Mulberry
        DialogOption.create(_TURN_IN_MULBERRY)
                .addPath(hasInMulberry, _TURN_IN_MULBERRY_SUCCESS)
                .addPath(_TURN_IN_MULBERRY_FAIL)
                .applyTo(conv);

        // Same effects using mulberry; if this was the last missing ingredient, the menu it
        // returns to offers only [Back].
        DialogOption.create(_TURN_IN_MULBERRY_SUCCESS)
                .addText(LocalizableText.T("*Tarn grins*"))
                .addText(LocalizableText.T("Sweet Mulberry. This'll balance the spice just right."))
                .addText(LocalizableText.T("Thanks. Here's your reward."))
                .addAction(() -> {
                    service.setFlag("tarn_turned_in_mulberry", "1");
                    service.playerInventory.removeItem("mulberry", 1);
                    service.playerExperienceService.gainExperience("cooking", 200, LocalizableText.T("questing"));
                    service.playerInventory.giveItem("tarns_stew", 2);
                })
                .addForwardedPath(_TURN_IN_INGREDIENTS_MENU)
                .applyTo(conv);

        // Leaves state unchanged and returns to the menu.
        DialogOption.create(_TURN_IN_MULBERRY_FAIL)
                .addText(LocalizableText.T("You don't have a Mulberry."))
                .addForwardedPath(_TURN_IN_INGREDIENTS_MENU)
                .applyTo(conv);

    }
}
