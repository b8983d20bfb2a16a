/*
 * Builds the Keepers cleric's conversation with the same refusal checks and flag-based one-time
 * introduction as the bakery dialog, keyed here on met_keepers_cleric and greeting with the npc's
 * name. From keepers_cleric_standard the player can ask about the cleric's role, reach shared help
 * added by SharedDialog.KeepersClericHelp, or ask for curse removal. The curse request is a
 * decision node that checks for refused service first. Otherwise it opens the curse shop when any
 * inventory item is cursed, and failing that it says there is nothing to remove.
 */
package modules.dialog.dialogs;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.localization.LocalizableText;

import static dot.gui.dialog.DialogUtil.refuseDialog;
import static dot.gui.dialog.DialogUtil.refuseServices;
import static dot.gui.dialog.DialogUtil.refuseTrade;
import static dot.gui.dialog.DialogUtil.refuseTradeDialog;
import static dalrovel.localization.LocalizableText.T;

public class KeepersClericDialog extends DialogConversationFactory {

    public KeepersClericDialog() {
        super("keepers_cleric");
    }

    @Override
    public DialogConversation create(GameContextService gc, Entity npc) {
        if( refuseTrade(gc)){
            return refuseTradeDialog(gc,npc);
        }
        if(refuseDialog(gc)){
            return refuseDialog(gc,npc);
        }

        DialogConversation d = new DialogConversation();

        ICommand onTrade = () ->
        {
            gc.dialogService.clearConversation();
            gc.mapInteractionService.openShop(npc);
        };
        ICommand onLeave = () ->
        {
            gc.dialogService.clearConversation();
        };
        ICommand onIntroduce = () ->
        {
            gc.setFlag("met_keepers_cleric", "1");
        };
        // Compares against "1", the value onIntroduce sets, so the introduction is only shown
        // until it has run once.
        ICondition hasMetNpc = (s) -> gc.getFlag("met_keepers_cleric").equals("1");

        LocalizableText name = npc.npcComponent.getNameText();

        DialogOption.create("keepers_cleric_start")
                .addPath(hasMetNpc, "keepers_cleric_standard")
                .addPath("keepers_cleric_introduce")
                .applyTo(d);

        // withTextReplacement fills {name} with the npc's name text read when the conversation is
        // built.
        DialogOption.create("keepers_cleric_introduce")
                .addText(T("Hello Stranger. I am {name}."))
                .withTextReplacement("{name}",name)
                .withAction(onIntroduce)
                .addPath("keepers_cleric_standard")
                .applyTo(d);

        DialogOption.create("keepers_cleric_standard")
                .markExtendable()
                .addText(T("What can I do for you?"))
                .addTrackedResponse(T("What's your role here?"), "keepers_cleric_role")
                .addTrackedResponse(T("What can you tell me about this place?"), "keepers_help")
                .addTrackedResponse(T("I need you to remove a curse."), "keepers_cleric_curse_decide")
                .addResponse(T("[Leave]"), onLeave)
                .applyTo(d);

        // Of the two follow-ups, the sick-tree answer forwards back to this role option and the
        // curses answer forwards to the standard menu.
        DialogOption.create("keepers_cleric_role")
                .addText(T("As Guild Cleric, my duties concern the world of spirit."))
                .addText(T("I lead ceremonies, offer guidance, and tend to our Sacred Tree in the village center."))
                .addText(T("I also handle more... specific problems, such as the removal of curses."))
                .addTrackedResponse(T("That tree doesn't look very healthy."), "keepers_cleric_sick_tree")
                .addTrackedResponse(T("You can remove curses?"), "keepers_cleric_curses")
                .addResponse(T("[Back]"), "keepers_cleric_standard")
                .applyTo(d);

        DialogOption.create("keepers_cleric_sick_tree")
                .addText(T("*the cleric lets out a heavy sigh*"))
                .addText(T("It is a difficult time for our tree, and for us. A deep sorrow."))
                .addText(T("Forgive me, but our sacred tree is an internal matter. Not something for outsiders to concern themselves with."))
                .addForwardedPath("keepers_cleric_role")
                .applyTo(d);

        DialogOption.create("keepers_cleric_curses")
                .addText(T("Not all spiritual beings are helpful. Some spirits are known to curse items, making them harmful to use or hold."))
                .addText(T("Recently curses have become more common. It's those horrible castles. They've become an attractor for spirits!"))
                .addForwardedPath("keepers_cleric_standard")
                .applyTo(d);

        // Clears the conversation before showing the curse shop, mirroring how onTrade handles the
        // regular shop.
        ICommand onRemoveCurse = () -> {
            gc.dialogService.clearConversation();
            gc.guiCreationService.showCurseShop();
        };
        // Being a lambda condition, it scans the player's inventory when the decision node is
        // evaluated, not when the conversation is built.
        ICondition knowsPlayerItems = s -> {
            return gc.playerInventory.items.stream().anyMatch(x->x.itemStack.isCursed());
        };
        // Wraps refuseServices as a condition, passing along the same argument the condition
        // receives.
        ICondition turnedAwayFromServices = s -> refuseServices(s);

        // Order matters: a player refused services gets the refusal even while carrying cursed
        // items. Only otherwise does a cursed item trigger onRemoveCurse; with no cursed items,
        // keepers_cleric_curse_nothing is the fallback.
        DialogOption.create("keepers_cleric_curse_decide")
                .addPath(turnedAwayFromServices,"keepers_cleric_curse_refuse")
                .addPath(knowsPlayerItems, onRemoveCurse)
                .addPath("keepers_cleric_curse_nothing")
                .applyTo(d);

        DialogOption.create("keepers_cleric_curse_refuse")
                .addText(T("I'm sorry, but I can't risk helping someone like you."))
                .addForwardedPath("keepers_cleric_standard")
                .applyTo(d);

        DialogOption.create("keepers_cleric_curse_nothing")
                .addText(T("You currently have no cursed items. There's nothing for me to remove!"))
                .addForwardedPath("keepers_cleric_standard")
                .applyTo(d);

        // Given keepers_cleric_standard as the option to return to, alongside the conversation and
        // game context.
        SharedDialog.KeepersClericHelp(gc,d,"keepers_cleric_standard");

        d.setStart("keepers_cleric_start");

        return d;
    }


}
