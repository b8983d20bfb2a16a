package modules.quests.fixed.gremlinchief.stages;

import dot.GameContextService;
import dot.quests.data.Quest;
import dot.quests.data.QuestStage;

import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

import modules.quests.fixed.gremlinchief.GremlinKingQuestOffer;

/**
 * Quest stage with no time limit. It only points the map at a location; completion is handled by
 * GremlinKingQuestStage1Dialog.
 */
public class GremlinKingQuestStage1 extends QuestStage {
    private static final long serialVersionUID = 6498077526902926069L;

    public final GremlinKingQuestOffer questOffer;

    public ArrayList<Integer> givenNpcs = new ArrayList<Integer>();

    public String basicDescription;

    public LocalizableText basicDescriptionText;

    private final Quest quest;

    public GremlinKingQuestStage1(GameContextService service, Quest quest, LocalizableText description, long dateStarted, GremlinKingQuestOffer questOffer)
    {
        super(description, dateStarted);
        // Keeps both the plain root string and the localizable text, so readObject can rebuild the
        // text from the string.
        this.basicDescription = description.rootText();
        this.basicDescriptionText = description;
        this.quest = quest;
        this.questOffer = questOffer;
        this.expires = -1L;// unlimited time quests
        dialogueExtenders.add(new GremlinKingQuestStage1Dialog(quest, questOffer));
    }

    /**
     * Return null to cause the quest to be completed or next stage to start
     */
    @Override
    public QuestStage nextStage(GameContextService service)
    {
        return null;
    }

    @Override
    public int getTargetLocationEntityId()
    {
        // once the chief is dead, target the town so we can talk to the quest giver
        // otherwise target the dungeon
        if(GameContextService.serviceLocator.hasFlag("gremlin_chief_death")) {
            return questOffer.townEntityId;
        }
        else {
            return questOffer.dungeonEntityId;
        }
    }

    /**
     * When the stream holds no basicDescriptionText, it is rebuilt from basicDescription so the
     * field is never left null after loading.
     */
    private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException  {
        // default deserialization
        s.defaultReadObject();
        if(this.basicDescriptionText == null) {
            this.basicDescriptionText = LocalizableText.getCompatible(basicDescription);
        }
    }
}
