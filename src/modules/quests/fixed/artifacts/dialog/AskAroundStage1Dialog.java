/*
 * Adds an "ask around" branch to city NPC conversations, where the player shows an ascension
 * fragment and the NPC answers. isValid decides which NPCs get the branch, and apply adds the
 * player's line to the extendable menu and builds the NPC's reply. Lists of AskAroundDialogueUsed
 * in the quest context record which NPC gave which reply index. Nerton uses its own list, and
 * other towns use a map keyed by the zone owner's entity id. After three recorded entries, or when
 * talking to an innkeeper, the NPC gives a final answer instead of a random one picked by
 * selectResponse and turned into text by getResponse.
 */
package modules.quests.fixed.artifacts.dialog;

import dot.GameContextService;
import dot.data.MapZone;
import dot.data.OverworldData;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.data.overworld.OverworldLocation;
import dot.engine.component.Entity;
import dot.quests.data.NpcType;

import dalrovel.localization.LocalizableText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import modules.quests.fixed.artifacts.ArtifactQuestActions;
import modules.quests.fixed.artifacts.ArtifactQuestContext;
import modules.quests.fixed.artifacts.ArtifactQuestContext.AskAroundDialogueUsed;

import static dot.data.dialog.DialogOption.create;
import static dot.quests.data.NpcType.Adventurer;
import static dot.quests.data.NpcType.Civilian;
import static dot.quests.data.NpcType.Guard;
import static dot.quests.data.NpcType.Innkeeper;
import static dot.quests.data.NpcType.NpcCategory.Shop;
import static dalrovel.StringUtils.isEqual;
import static dalrovel.StringUtils.isEqualIgnoreCase;
import static dalrovel.Utils.randomItem;
import static dalrovel.localization.LocalizableText.T;

public class AskAroundStage1Dialog extends DialogExtender
{
    private static final long serialVersionUID = 1827601924181086103L;

    @Override
    public boolean isValid(GameContextService ctx, Entity npc)
    {
        if (npc.npcComponent == null) return false;
        MapZone zone = ctx.currentZone;
        if (zone == null) return false;

        boolean isSettlement = isEqual(zone.dungeonType, "city");
        if (!isSettlement) return false;

        NpcType source = npc.npcComponent.source;
        if (source == null) return false;

        if (source == Adventurer) return true;
        if (source == Guard) return true;
        if (source == Civilian) return true;
        if (source == NpcType.Innkeeper) return true;
        if (source.type == Shop) return true;

        return false;
    }

    @Override
    public void apply(GameContextService ctx, Entity npc, DialogConversation conversation)
    {
        MapZone zone = ctx.currentZone;
        OverworldData overworldData = ctx.overworldData;

        // Without an extendable option nothing is added, and the quest context is never read or
        // changed.
        DialogOption menu = conversation.getExtendableOption();
        if (menu == null) return;
        // Find the context:
        ArtifactQuestContext context = ArtifactQuestActions.getQuestContext();

        // Find the key:

        String key = conversation.makeRootKey("artifacts");
        // The player's line and every NPC reply below are created under this one key, which is how
        // choosing the line leads to the reply.
        String _RESPOND = conversation.makeKey(key);

        // Add the NPC dialog:

        menu.addResponse(T("Do you know what this is? (show ascension fragment)"), _RESPOND);

        NpcType npcType = npc.npcComponent.source;

        // Guards return before any list is touched, so asking them never counts toward the
        // three-entry threshold.
        if (npcType == Guard) { create(_RESPOND).addText(T("I'm on duty right now, why don't you ask someone else.")).applyTo(conversation); return; }

        OverworldLocation location = overworldData.getOverworldLocation(zone);
        // The owner entity id keys the per-town list, so each non-Nerton town keeps its own count.
        int locationEntityId = zone.ownerEntityId;

        boolean isNerton = location != null && isEqualIgnoreCase(location.name, "nerton");

        // Created on first use so that computeIfAbsent below has a map to work on; the Nerton list
        // is used as is.
        if (context.stage1AskAroundNpcsMap == null)
            context.stage1AskAroundNpcsMap = new HashMap<>();

        ArrayList<AskAroundDialogueUsed> askAroundNpcs = isNerton ? context.stage1AskAroundNpcs :
                context.stage1AskAroundNpcsMap.computeIfAbsent(locationEntityId, integer -> new ArrayList<>());

        int usedCount = askAroundNpcs.size();

        // Example: once three different NPCs in a town have each been recorded, size is 3 and the
        // fourth NPC gives the final answer; an innkeeper gives it even at 0. Neither final branch
        // adds to the list.
        boolean canProceed = (npcType == Innkeeper) || (usedCount >= 3);

        if (canProceed && isNerton)
        {
            // Only in Nerton does the final answer carry an action, which calls directedToSagohai
            // for this NPC.
            create(_RESPOND).addText(T("Hmm... I don't know what that is.")).
                    addText(T("But if anyone might, it's Sagohai. Strange old man, lives out in the forest near town.")).
                    addText(T("I'll mark his place on your map. Just... be careful. The forests around here are dangerous.")).
                    addAction(() -> ArtifactQuestActions.directedToSagohai(npc)).applyTo(conversation);
            return;
        }
        else if (canProceed)
        {
            create(_RESPOND).addText(T("Strange thing, that.")).
                    addText(T("I don't know what it is, and I doubt anyone here does either.")).
                    addText(T("Try asking elsewhere.")).applyTo(conversation); return;
        }

        // This records the NPC in the town's list before the reply option exists, so the count
        // grows as soon as the reply is built.
        List<LocalizableText> response = selectResponse(askAroundNpcs, npc);

        // The lines are added to the option that applyTo returns, after it has been attached to
        // the conversation.
        DialogOption dialog = create(_RESPOND).applyTo(conversation);

        for (LocalizableText line : response)
            dialog.addText(line);
    }


    private List<LocalizableText> selectResponse(ArrayList<AskAroundDialogueUsed> askAroundNpcs, Entity npc)
    {
        // An NPC already in the list gets its stored index again, so asking twice repeats the same
        // text and does not grow the list.
        for (AskAroundDialogueUsed dialogueUsed : askAroundNpcs)
            if (dialogueUsed.npcEntityId == npc.Id)
                return getResponse(dialogueUsed.dialogueUsedId, npc);

        // Seven slots cover the adventurer indices 0 to 6, and entries from any NPC type mark
        // their index as taken.
        boolean[] usedDialogues = new boolean[7];

        for (AskAroundDialogueUsed dialogueUsed : askAroundNpcs)
            usedDialogues[dialogueUsed.dialogueUsedId] = true;

        ArrayList<Integer> unusedDialogues = new ArrayList<>();

        // Example: when indices 0, 2 and 4 are taken, an adventurer draws from 1, 3, 5 and 6,
        // while anyone else draws only from 1 and 3.
        int howManyAvailable = usedDialogues.length;

        if (npc.npcComponent.source != Adventurer)
            howManyAvailable = 5; // only adventurers have all 7 responses, everyone else has 5

        for (int i = 0; i < howManyAvailable; ++i)
            if (!usedDialogues[i])
                unusedDialogues.add(i);

        Integer selected = randomItem(unusedDialogues);
        // When randomItem returns null, -1 is stored and used, and getResponse answers it with its
        // default branch.
        if (selected == null) selected = -1;

        // Even a -1 pick is recorded, so this NPC keeps the same fallback reply on later asks.
        AskAroundDialogueUsed dialogueUsed = new AskAroundDialogueUsed(npc.Id, selected);
        askAroundNpcs.add(dialogueUsed);

        List<LocalizableText> response = getResponse(selected, npc);
        return response;
    }

    private List<LocalizableText> getResponse(Integer selected, Entity npc)
    {
        // The reply set depends on the NPC type, not on who used an index first, so the same index
        // means different text for adventurers and others.
        if (npc.npcComponent.source == Adventurer)
        {
            List<LocalizableText> response = switch (selected)
            {
                case 0 ->
                        List.of(T("Strange... there's some kind of energy inside."), T("Doesn't feel like any enchantment I've seen before."),
                                T("Sorry, I don't know what it is."));
                case 1 ->
                        List.of(T("Now that's an interesting sight. Too big for a gem, and glowing too."), T("Good on you, fellow adventurer, seeking what can be sought."),
                                T("Wish I could help you, but I just don't know what it is."));
                case 2 ->
                        List.of(T("Looks like an artifact to me."), T("Stories speak of them, but you hardly ever see one in the flesh."), T("Just a guess, though, I really don't know."));

                case 3 -> List.of(T("With all the strange magic and happenings lately..."),
                        T("Honestly, I'm not surprised you found something like this."), T("But no, I've got no idea what it is."));
                case 4 ->
                        List.of(T("No idea what that is."), T("Be careful, stranger. People are getting desperate. Something like that could draw the wrong kind of attention."), T("Then again... an adventurer should never fear the crowd."));

                case 5 -> List.of(T("Let me have a look at that..."), T("Hm. I've seen potent gear, alchemical blades, ogrebone armor, cursed rings."),
                        T("But never anything quite like *this*."), T("So no, can't say I've seen it before."));

                case 6 ->
                        List.of(T("No, but I hope you find out."), T("All of us adventurers are searching for answers, for power, for something."), T("Maybe you've found something there. I'd be careful with it."));

                // Reached by the -1 fallback or by any index outside 0 to 6.
                default -> List.of(T("Can't help you, sorry."));
            };
            return response;
        }
        else
        {
            List<LocalizableText> response = switch (selected)
            {
                case 0 ->
                        List.of(T("I'm not sure what that is..."), T("But it's something, that's for sure."), T("It's impressive what you adventurers manage to dig up."));
                case 1 ->
                        List.of(T("In these strange times... who knows?"), T("Could be valuable, could be dangerous."), T("You're an adventurer, though. I suppose it's your job to carry things like that."));
                case 2 ->
                        List.of(T("Doesn't look like anything from around here."), T("Strange light, strange shape... not natural, if you ask me."), T("I don't know... you're the adventurer, not me, you figure it out."));
                case 3 ->
                        List.of(T("No, and I don't want to."), T("Do you know what I've had to deal with? There's monsters everywhere. Gremlins in the forest."), T("You adventurers spend too much time treasure-hunting if you ask me. Start doing your job."));
                case 4 ->
                        List.of(T("What in the darnation? You should put that back, right away. It might destroy the town!"), T("Every time one of you adventurers shows up, it's trouble for all of us commoners."), T("Anyway, I've got to get back to my cooking."));

                // Reached by the -1 fallback, and by indices 5 and 6, which this branch has no
                // text for.
                default -> List.of(T("No, I don't know."), T("But I wouldn't keep showing that around, if I were you."));
            };
            return response;
        }
    }
}
