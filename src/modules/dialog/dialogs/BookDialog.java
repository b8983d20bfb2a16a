/*
 * Builds the bookseller's conversation, with the same refusal checks, met-flag introduction and
 * shop command as the other merchant dialogs. It adds a branching thread about the Artifact of
 * Ascension. One step is gated on the player's Reading skill level, read once while the graph is
 * built. A failed skill check ends the conversation. Reading help nodes are added by a shared
 * helper and link back to the standard menu.
 */
package modules.dialog.dialogs;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.data.skills.Skills;
import dot.engine.component.Entity;
import dot.gui.dialog.DialogUtil;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.localization.LocalizableText;

public class BookDialog extends DialogConversationFactory {

    public BookDialog() {
        super("book");
    }

    @Override
    public DialogConversation create(GameContextService service, Entity npc) {
        // The trade refusal takes precedence over the general dialog refusal.
        if (DialogUtil.refuseTrade(service)) {
            return DialogUtil.refuseTradeDialog(service, npc);
        }

        if (DialogUtil.refuseDialog(service)) {
            return DialogUtil.refuseDialog(service, npc);
        }

        DialogConversation conversation = new DialogConversation();

        ICommand tradeCommand = () -> { service.dialogService.clearConversation(); service.mapInteractionService.openShop(npc); };
        ICommand leaveCommand = () -> service.dialogService.clearConversation();
        ICommand meetNpc = () -> service.setFlag("met_book", "1");
        // True only when the flag set by meetNpc equals "1"; the lambda argument is unused.
        ICondition hasMetNpc = (s) -> service.getFlag("met_book").equals("1");

        LocalizableText npcName = npc.npcComponent.getNameText();

        // With the conditional route listed first, returning players go straight to the menu, and
        // everyone else falls through to the introduction.
        DialogOption.create("book_start")
                .addPath(hasMetNpc, "book_standard").addPath("book_introduce")
                .applyTo(conversation);

        // The localization description tells translators what {name} stands for. The replacement
        // below supplies the NPC's own name text.
        DialogOption.create("book_introduce")
                .addText(LocalizableText.T("You must be new here. This is {name}'s Books, Scrolls and Writing Supplies.", GameContextService.LocalizationDescription.__description__("{name} is the name of the bookseller NPC.")))
                .withTextReplacement("{name}", npcName)
                .addText(LocalizableText.T("Plenty of books in stock, just let me know what you need."))
                .withAction(meetNpc)
                .addPath("book_standard")
                .applyTo(conversation);

        // The tracked responses lead into the artifact thread, the shared reading help and the
        // wares text.
        DialogOption.create("book_standard")
                .markExtendable()
                .addText(LocalizableText.T("What can I do for you?"))
                .addResponse(LocalizableText.T("What do you have to trade?"), tradeCommand)
                .addTrackedResponse(LocalizableText.T("Do you know anything about the Artifact of Ascension?"), "reading_ascension")
                .addTrackedResponse(LocalizableText.T("Can you tell me about reading?"), "reading_help")
                .addTrackedResponse(LocalizableText.T("Can you tell me about your wares?"), "book_wares")
                .addResponse(LocalizableText.T("[Leave]"), leaveCommand)
                .applyTo(conversation);

        // Context messages are attached using the start and standard keys, so this call follows
        // the creation of both nodes.
        service.townDialogService.injectContextMessages(conversation, npc, "book_start", "book_standard");

        // The forwarded path returns the player to the standard menu after the wares text.
        DialogOption.create("book_wares")
                .addText(LocalizableText.T("Well the name of the shop is Books, Scrolls and Writing Supplies. That should give you a pretty good hint."))
                .addText(LocalizableText.T("Ah, I'm just kidding with ya! No harm in asking. There's a lot of shops in town, y'know?"))
                .addForwardedPath("book_standard")
                .applyTo(conversation);

        // Both responses converge on "reading_ascension2". The fragments claim first takes a
        // detour through "reading_ascension5".
        DialogOption.create("reading_ascension")
                .addText(LocalizableText.T("Yes, the Eye of Ascension. Ever since the king disappeared it's been missing."))
                .addTrackedResponse(LocalizableText.T("What else can you tell me?"), "reading_ascension2")
                .addTrackedResponse(LocalizableText.T("The artifact has broke into fragments."), "reading_ascension5")
                .applyTo(conversation);

        // The level is captured when the conversation is built. A change to Reading during the
        // conversation does not affect the check in "reading_ascension3".
        int readingLevel = service.playerSkills.getSkillLevel(Skills.Reading);

        DialogOption.create("reading_ascension5")
                .addText(LocalizableText.T("What? Where'd you hear that?"))
                .addText(LocalizableText.T("Such a thing would be impossible."))
                .addText(LocalizableText.T("Why, if the artifact were broken into fragments the whole kingdom would be flooded with magic."))
                .addTrackedResponse(LocalizableText.T("What else can you tell me?"), "reading_ascension2")
                .applyTo(conversation);

        // The "[requires 8 reading]" label is only text. The real gate is the threshold in
        // "reading_ascension3", and the two must be kept in agreement by hand.
        DialogOption.create("reading_ascension2")
                .addText(LocalizableText.T("Look, I may know a few things, but this is a topic best left for scholars."))
                .addResponse(LocalizableText.T("I happen to be a scholar myself. [requires 8 reading]"), "reading_ascension3")
                .addResponse(LocalizableText.T("Ok, thanks."), "book_standard")
                .applyTo(conversation);

        // A routing node with no text. For example, a Reading level of 7 fails the first condition
        // and falls to the fail node, while 8 or more reaches the success node.
        DialogOption.create("reading_ascension3")
                .addPath( (s) -> readingLevel >= 8, "reading_ascension4_success")
                .addPath("reading_ascension4_fail")
                .applyTo(conversation);

        // The success branch returns to the standard menu through an ordinary response.
        DialogOption.create("reading_ascension4_success")
                .addText(LocalizableText.T("Ah, I see you too are a man of study."))
                .addText(LocalizableText.T("I have read that the artifact emits a glowing aura over a huge area."))
                .addText(LocalizableText.T("There are rumours of such a glow emanating from the center of this Island."))
                .addText(LocalizableText.T("Seek out the center, and you may find the source of this glow."))
                .addResponse(LocalizableText.T("Ok, thanks."), "book_standard")
                .applyTo(conversation);

        // The fail branch has no response. Its action clears the conversation, so the player must
        // start talking to the NPC again.
        DialogOption.create("reading_ascension4_fail")
                .addText(LocalizableText.T("No you're not!"))
                .addText(LocalizableText.T("What, thought you could trick me?"))
                .addAction(() -> service.dialogService.clearConversation())
                .applyTo(conversation);

        // reading help dialog for book merchant
        SharedDialog.ReadingHelp(service, conversation, "book_standard");

        // Entry is the routing node, which picks between introduction and menu.
        conversation.setStart("book_start");

        return conversation;
    }
}
