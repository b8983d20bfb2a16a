/*
 * Builds the archery shop conversation. It follows the same refusal checks and global met-flag
 * routing as the other shop dialogs: the start node goes to the standard menu once met_archery is
 * "1", and to an introduction before that. Utils.roll picks, once per conversation build, one of
 * two introductions. Both define "archery_introduce" and set the flag, but only one adds a
 * follow-up question before reaching the menu. The menu offers the shop, gear repair and
 * maintenance advice (whose nodes SharedDialog.BlacksmithMaintenance adds), a wares node with
 * three sub-topics that each lead back to it, and leaving. Town context messages are injected
 * using the start and standard node ids.
 */
package modules.dialog.dialogs;

import static dot.GameContextService.LocalizationDescription.__description__;
import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.gui.dialog.DialogUtil;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

/**
 * Factory for the conversation whose id is "archery".
 */
public class ArcheryDialog extends DialogConversationFactory {

    
    public ArcheryDialog() {
        super("archery");
    }

    @Override
    public DialogConversation create(GameContextService gameContext, Entity npc) {
        // Trade refusal is checked before dialog refusal, so when both hold, the trade refusal
        // conversation wins.
        if (DialogUtil.refuseTrade(gameContext)) {
            return DialogUtil.refuseTradeDialog(gameContext, npc);
        }
        if (DialogUtil.refuseDialog(gameContext)) {
            return DialogUtil.refuseDialog(gameContext, npc);
        }
        
        DialogConversation conversation = new DialogConversation();

        // Clears the conversation first, then opens the shop for this NPC.
        ICommand tradeCommand = () -> {
            gameContext.dialogService.clearConversation();
            gameContext.mapInteractionService.openShop(npc);
        };

        ICommand leaveCommand = () -> gameContext.dialogService.clearConversation();
        // A global flag under a fixed key, so meeting one archery NPC counts for all of them.
        ICommand meetNpc= () -> gameContext.setFlag("met_archery", "1");
        ICondition hasMetNpc = s -> gameContext.getFlag("met_archery").equals("1");

        LocalizableText npcName = npc.npcComponent.getNameText();

        // Routing node only. The met-flag path to the standard menu is added before the
        // unconditional introduction path.
        DialogOption.create("archery_start")
            .addPath(hasMetNpc, "archery_standard")
            .addPath("archery_introduce")
        .applyTo(conversation);

        // The roll is made each time a conversation is built, not once per NPC. Both branches
        // register the same "archery_introduce" id, so the start node's path always has a target.
        if (Utils.roll(0.5)) {
            // This variant has no path of its own to the standard menu; the player reaches it only
            // through the tracked response and "archery_introduce2". The flag is still set by this
            // node's action.
            DialogOption.create("archery_introduce")
                .addText(T("Welcome to {name}'s Archery supplies. Best quality bows and crossbows this side of the mountain!", __description__("{name} is the name of the archery shop master NPC.")))
                    .withTextReplacement("{name}", npcName)
                .withAction(meetNpc)
                .addTrackedResponse(T("What's on the other side of the mountain?") ,"archery_introduce2")
            .applyTo(conversation);

            // Ends the longer introduction by moving on to the standard menu.
            DialogOption.create("archery_introduce2")
               .addText(T("Never been there myself, so I can't say for sure. But if you're heading that way, I'd advise you bring along one of my bows. I guarantee you won't regret it!"))
               .addPath("archery_standard")
            .applyTo(conversation);

        }else{

        // Shorter variant that sets the flag and moves straight on to the standard menu.
        DialogOption.create("archery_introduce")
            .addText(T("This is {name}'s Archery supplies. Best quality bows and crossbows in the region."))
                .withTextReplacement("{name}", npcName)
            .withAction(meetNpc)
            .addPath("archery_standard")
        .applyTo(conversation);
        }

        // "blacksmith_repair_decide" and "blacksmith_maintaining" are not defined in this file;
        // they have to come from SharedDialog.BlacksmithMaintenance below.
        DialogOption.create("archery_standard")
                .markExtendable()
                .addText(T("What can I do ya for?"))
                .addResponse(T("What do you have to trade?"), tradeCommand)
                .addResponse(T("I need you to repair my gear."), "blacksmith_repair_decide")
                .addForwardedTrackedResponse(T("Can you tell me about maintaining gear?") ,"blacksmith_maintaining")
                .addForwardedTrackedResponse(T("Can you tell me about your wares?") ,"archery_wares")
                .addResponse(T("[Leave]"), leaveCommand)
            .applyTo(conversation);

        // Receives the start and standard ids after both nodes are applied, in the same way as the
        // other shop dialogs.
        gameContext.townDialogService.injectContextMessages(conversation, npc, "archery_start", "archery_standard");

        // ARCHERY WARES REPONSE
        DialogOption.create("archery_wares")
            .addText(T("I specialize in ranged weaponry of only the highest caliber. That includes a wide variety of bows, and a small selection of crossbows. Y'know, if you're into that sorta thing."))
            .addText(T("And believe you me, finding better prices than mine won't be easy."))
            .addText(T("Heck - you might be able to find some third-rate bow at the general store. But those prices! Goodness, you'd be paying double my going rate!"))
            .addForwardedTrackedResponse(T("What's so special about bows?") ,"archery_bows")
            .addForwardedTrackedResponse(T("Why don't you like crossbows?") ,"archery_crossbows")
            .addForwardedTrackedResponse(T("Do you have any throwing weapons?") ,"archery_throwing weapons")
            .addResponse(T("[Back]"), "archery_standard")
        .applyTo(conversation);

            // ARCHERY BOW SUB REPONSE
            DialogOption.create("archery_bows")
            .addText(T("Bows are the best. The absolute best. Why, when I was young my father would take me hunting nearly every day. And do y'know what he always told me?"))
            .addText(T("'Aim true and trust your bow.' That's the short of it, friend. Find yourself a solid bow, land your shots, and nothin' will ever stand in your way."))
            .addForwardedPath("archery_wares")
            .applyTo(conversation);
                
            // ARCHERY CROSSBOWS SUB REPONSE
            DialogOption.create("archery_crossbows")
            .addText(T("The time! Those darn things take so much extra time to load! Make me choose a hundred times and I'd always pick the bow. No question!"))
            .addText(T("Sure I sell 'em. Heck, some customers even prefer 'em. But I could think on it all day and wouldn't be able to tell ya why."))
            .addText(T("I'd have two shots off before you could load a single bolt. Four if you miss! Believe me when I say, buy yourself a bow and save yourself the time."))
            .addForwardedPath("archery_wares")
            .applyTo(conversation);
                
            // ARCHERY THROWING WEAPONS SUB REPONSE
            DialogOption.create("archery_throwing weapons")
            .addText(T("You know, come to think of it I'm not sure I've ever even seen a weapon I'd be comfortable just throwin' at my target."))
            .addText(T("If you do happen to find one, be sure to let me know. I'd be very interested to see how it stands up to my bow."))
            .addForwardedPath("archery_wares")
            .applyTo(conversation);
            
        // Semicolon-separated list of three item types, passed to the shared maintenance dialog as
        // its discount types.
        String discountTypes = "bow;crossbow;throwing";
        // Adds the repair and maintenance nodes that the standard menu refers to. The arguments
        // are the node to return to, the discount types, the "gold" currency id and a factor of
        // 1.0.
        SharedDialog.BlacksmithMaintenance(gameContext, conversation, "archery_standard", discountTypes, "gold", 1.0); // BLACKSMITH(Maintenance) -> returns to: "archery_standard"

        // Starting at the routing node makes the met-flag check decide between an introduction and
        // the menu.
        conversation.setStart("archery_start");
        return conversation;      
    }

  
}
