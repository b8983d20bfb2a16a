/*
 * Adds the machine quest offer by calling TheMachineCreateQuestOffer.create with only the
 * context's service, so it gets the service and none of the placements held in the context.
 */
package dot.loading.loaders.worldmap.steps.special;

import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;

import modules.quests.fixed.themachine.TheMachineCreateQuestOffer;

public class AddTheMachineQuest extends CreateOverworldStep {
	private static final long serialVersionUID = 266396658521053798L;
	
	@Override
	public String getKey() { return "add_the_machine_quest"; }

	@Override
	public String getDescription() { return JavaScanner.M("quests"); }

	
	@Override
	public void execute(CreateOverworldContext context) {
		TheMachineCreateQuestOffer quest = new TheMachineCreateQuestOffer();
		quest.create(context.service);
	} 

}
