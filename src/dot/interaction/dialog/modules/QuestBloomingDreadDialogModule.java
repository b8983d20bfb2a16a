/*
 * Produces town gossip about the outcome of the blooming-dread quest. getMessages returns nothing
 * unless the player is in a zone, the quest context exists, the speaker is not the quest's
 * starting NPC and the zone belongs to the quest's town. It then offers lines for a healed or a
 * killed outcome through the inherited selectForPersonality. messageUsed increments a global
 * mention counter, which getMessages reads to thin out gossip once it has been heard often.
 */
package dot.interaction.dialog.modules;

import dot.GameContextService;
import dot.data.MapZone;
import dot.engine.component.Entity;
import dot.interaction.dialog.DialogModule;
import dot.services.data.GlobalDataService;

import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

import modules.quests.fixed.bloomingdread.BloomingDreadQuestActions;
import modules.quests.fixed.bloomingdread.BloomingDreadQuestContext;

public class QuestBloomingDreadDialogModule extends DialogModule {

    @Override
    public ArrayList<LocalizableText> getMessages(GameContextService service, Entity npc,
            int personality) {

        ArrayList<LocalizableText> m = new ArrayList<LocalizableText>();
        MapZone currentZone = service.currentZone;

        // A null zone returns the empty list before the quest context is looked up.
        if(currentZone == null)
            return m;

        BloomingDreadQuestContext context = BloomingDreadQuestActions.getQuestContext();

        if(context == null)
            return m;

        // The NPC whose Id matches the quest's start entity gets no lines from this module.
        if(context.startEntityId == npc.Id)
            return m;

        // The zone's owner entity id is what is compared with the quest's town entity, so gossip
        // is offered only inside that one town.
        int currentZoneId = currentZone.ownerEntityId;

        if(context.townEntityId != currentZoneId)
            return m;

        GlobalDataService globalDataService = service.globalDataService;

        String key = "blooming_dread_mentions";
        int mentions = globalDataService.getInt(key, 0);

        // From the eighth mention onward a successful roll suppresses the gossip. Up to seven
        // mentions it is offered whenever the earlier checks pass.
        if(mentions > 7)
            if(Utils.roll(0.7))
                return m;

        // The two outcome flags are checked independently. If both were set, all ten lines would
        // be candidates; with neither set the list stays empty.
        if(context.healedMutatedAdventurer) {
            m.add(LocalizableText.T("I heard you managed to heal the poor soul who was taken by that vine. That's... incredible."));
            m.add(LocalizableText.T("So it's true? You actually cured someone of the vine's corruption?"));
            m.add(LocalizableText.T("I didn't think anyone could save him, but you proved me wrong."));
            m.add(LocalizableText.T("The tale of you healing that man is spreading. You're gaining quite a reputation."));
            m.add(LocalizableText.T("They say you cured someone from that dreaded plant. Is that really possible?"));
        }

        if(context.killedMutatedAdventurer) {
            m.add(LocalizableText.T("So, it's true. You had to put that poor soul down."));
            m.add(LocalizableText.T("They say you killed the one who was overtaken by that cursed vine. Was it the only way?"));
            m.add(LocalizableText.T("I can't imagine what it must have been like to face Torvin after the mutation."));
            m.add(LocalizableText.T("You did what you had to, but some folks are whispering about it."));
            m.add(LocalizableText.T("Not everyone agrees with your choice to kill him, but at least the danger is gone."));
        }

        return selectForPersonality(m, personality);
    }

    @Override
    public void messageUsed(GameContextService service, Entity npc, LocalizableText message) {

        GlobalDataService globalDataService = service.globalDataService;

        // This key must match the one in getMessages, since that method reads this counter to
        // decide suppression.
        String key = "blooming_dread_mentions";
        int mentions = globalDataService.getInt(key, 0);

        // A read-then-write increment: each use of a line from this module adds one, so a count of
        // 7 becomes 8 and enables the suppression roll.
        globalDataService.setData(key, mentions + 1);
    }

}
