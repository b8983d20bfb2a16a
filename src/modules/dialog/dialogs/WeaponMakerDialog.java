/*
 * Builds the weapon maker's conversation as a graph of DialogOption nodes keyed by string ids,
 * each applied to one DialogConversation that begins at "weaponmaker_start". That start node
 * branches on the "met_weaponmaker" flag. When the flag reads "1" the talk goes to the standard
 * menu; otherwise it goes to a randomly chosen introduction, whose action sets the flag and then
 * forwards to the menu. The menu offers the shop, topic nodes and leaving, and topic nodes forward
 * back to the menu or to a nested question list. The refusal checks in DialogUtil can return a
 * different conversation before any node is built.
 */
package modules.dialog.dialogs;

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

import static dalrovel.localization.LocalizableText.T;

public class WeaponMakerDialog extends DialogConversationFactory {
    public WeaponMakerDialog () {
        super("weaponmaker");
    }

    @Override
    public DialogConversation create(GameContextService service, Entity npc) {
        // Trade refusal is tested before general dialog refusal, so when both hold, the
        // trade-refusal conversation is the one returned.
        if (DialogUtil.refuseTrade(service))
            return DialogUtil.refuseTradeDialog(service, npc);
        else if (DialogUtil.refuseDialog(service))
            return DialogUtil.refuseDialog(service, npc);

        DialogConversation conversation = new DialogConversation();

        // Clears the conversation first and only then opens the shop for this npc; both command
        // lambdas capture service and npc from this call.
        ICommand tradeCommand = () -> {
            service.dialogService.clearConversation();
            service.mapInteractionService.openShop(npc);
        };
        ICommand leaveCommand = () -> service.dialogService.clearConversation();

        // Compares with the string "1", which is the value addIntro writes, so any other stored
        // value counts as not met. The lambda ignores its argument and reads the captured service
        // instead.
        ICondition hasMetNpc = (s) -> service.getFlag("met_weaponmaker").equals("1");
        // Has two paths: a conditional one to the standard menu and an unconditional fallback to
        // "weaponmaker_introduce", which addIntro defines under that same id.
        DialogOption.create("weaponmaker_start")
                .addPath(hasMetNpc, "weaponmaker_standard")
                .addPath("weaponmaker_introduce")
                .applyTo(conversation);

        addIntro(service, conversation);

        // Hub node: the trade and leave responses run commands, while the three tracked responses
        // jump to topic ids that are applied further down in this method.
        DialogOption.create("weaponmaker_standard")
                .markExtendable()
                .addText(T("What can I do for you?"))
                .addResponse(T("What do you have to trade?"), tradeCommand)
                .addTrackedResponse(T("Can you tell me about your wares?"), "weaponmaker_wares")
                .addTrackedResponse(T("What is that blue space I see outside?"), "weaponmaker_blue_space")
                .addTrackedResponse(T("Who are you?"), "weaponmaker_who_are_you")
                .addResponse(T("[Leave]"), leaveCommand)

                .applyTo(conversation);

                // The only topic with two exits: on to the nested question list, or back to the
                // standard menu.
                DialogOption.create("weaponmaker_who_are_you")
                .addText(T("We're the Weapon Makers. We forge and master weapons from all worlds, and we believe that every realm has the right to defend itself."))
                .addText(T("That said, of course we're due our money! Gold is always needed, and it can't be duplicated. That's the rules with magic."))
                .addText(T("But fear not, for I have many rare items. Care to take a look?"))
                .addResponse(T("I have another question..."), "weaponmaker_additional_questions")
                .addResponse(T("[Back]"), "weaponmaker_standard")
                .applyTo(conversation);
    
                
                // A leaf topic; after its text it forwards straight back to the standard menu.
                DialogOption.create("weaponmaker_blue_space")
                .addText(T("That's the realm between realms. A space where magic flows freely and anything is possible. It's where we draw the power to make our weapons."))
                .addForwardedPath("weaponmaker_standard")
                .applyTo(conversation);

                // Second-level menu. Its three topics forward back here rather than to the
                // standard menu, and [Back] returns to the standard menu.
                DialogOption.create("weaponmaker_additional_questions")
                .addText(T("What else would you like to know?"))
                .addTrackedResponse(T("Why did you spawn that portal?"), "weaponmaker_portal")
                .addTrackedResponse(T("What's the shop's stance on neutrality?"), "weaponmaker_neutrality")
                .addTrackedResponse(T("What's the shop's relationship with other factions?"), "weaponmaker_factions")
                .addResponse(T("[Back]"), "weaponmaker_standard")
                .applyTo(conversation);

                DialogOption.create("weaponmaker_portal")
                .addText(T("We open portals wherever we can, but typically where there is danger or invading forces."))
                .addForwardedPath("weaponmaker_additional_questions")
                .applyTo(conversation);
            
            DialogOption.create("weaponmaker_neutrality")
                .addText(T("We do not take sides in conflicts or wars. Our only allegiance is to the right to defend oneself. That's why we operate independently of any government or authority."))
                .addForwardedPath("weaponmaker_additional_questions")
                .applyTo(conversation);
            
            DialogOption.create("weaponmaker_factions")
                .addText(T("We don't have direct relationships with factions, but we do have allies who share our philosophy of individual freedom and self-defense. We also have enemies who seek to suppress those values."))
                .addForwardedPath("weaponmaker_additional_questions")
                .applyTo(conversation);
            
        
        
        // Runs after the start and standard nodes have been applied, so both ids passed to it
        // already exist in the conversation.
        service.townDialogService.injectContextMessages(conversation, npc, "weaponmaker_start", "weaponmaker_standard");
        
        // Applied after the injection call above, and it forwards back to the menu like the other
        // leaf topics.
        DialogOption.create("weaponmaker_wares")
                .addText(T("Whatever you need to defend yourself against the dangers of the world, we have it here."))
                .addForwardedPath("weaponmaker_standard")
                .applyTo(conversation);
        
        // The entry point is the branching node, not the menu, so every conversation this method
        // builds starts with the met-flag check.
        conversation.setStart("weaponmaker_start");

        return conversation;
    }

    private void addIntro(GameContextService service, DialogConversation conversation) {
        // Writes "1", the exact value that hasMetNpc in create compares against; the command is
        // attached to the intro node at the end of this method.
        ICommand markNpcAsMet = () -> service.setFlag("met_weaponmaker", "1");

        // Chooses one of three greeting variants each time the conversation is built. The branches
        // below test 1, 2 and 3, and any other value would leave the node without text.
        int intro = Utils.randInt(1, 3);
        DialogOption introDialog = DialogOption.create("weaponmaker_introduce");
        if (intro == 1) {
            introDialog
                    .addText(LocalizableText.T("Greetings, traveler. Welcome to the Weapon Shop."))
                    .addText(LocalizableText.T("And you come from Enalia, do you?"))
                    .addText(LocalizableText.T("Ah, yes, I've heard that your land is in the midst of a dire struggle. But fear not, my friend, for here in this shop you may find the means to turn the tide of battle."));
        }
        else if (intro == 2) {
            introDialog
                    .addText(LocalizableText.T("Ah, another visitor to my humble establishment. And from Enalia, no less!"))
                    .addText(LocalizableText.T("Yes, yes, I can tell that your homeland is beset by great turmoil. But fret not, my friend, for in this shop you may discover the tools to triumph over any adversity."));
        }
        else if (intro == 3){
            introDialog
                    .addText(LocalizableText.T("Welcome, welcome! I am the keeper of the Weapon Shop, and I see that you hail from the besieged realm of Enalia."))
                    .addText(LocalizableText.T("Yes, I can sense the weight of your troubles upon you. But take heart, my friend, for within these walls lies the power to overcome even the mightiest foes."));
        }


        // Common tail for every variant: mark the npc as met, then forward to the standard menu,
        // so that later conversations take the met path at the start node.
        introDialog
                .withAction(markNpcAsMet)
                .addForwardedPath("weaponmaker_standard")
                .applyTo(conversation);
    }

}
