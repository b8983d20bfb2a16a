/*
 * Dialog extender for the third stage, valid on the same Sagohai NPCs as the earlier stages. Its
 * apply method returns after fetching the menu and adds no options.
 */
package modules.quests.fixed.artifacts_v0516;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.engine.component.Entity;
import dot.quests.data.NpcType;
import dot.quests.data.Quest;

public class ArtifactQuestStage3Dialog extends DialogExtender {
	private static final long serialVersionUID = 1827601924181086103L;
	
	private final ArtifactQuestOffer questOffer;
	private final Quest quest;
	
	public ArtifactQuestStage3Dialog(Quest quest, ArtifactQuestOffer questOffer) {
		this.questOffer = questOffer;
		this.quest = quest;
	}
		
	@Override
	public boolean isValid(GameContextService service, Entity npc) {
		// NPCs with no npc component are rejected before their source is read, so the source
		// comparison never sees null.
		if(npc.npcComponent == null) return false; 
		if(npc.npcComponent.source != NpcType.Sagohai) return false;
		return true;
	}

		
	@Override
	public void apply(GameContextService service, Entity npc, DialogConversation conversation){		
		var menu = conversation.getExtendableOption();
		if(menu == null) return;
			

	}



}
