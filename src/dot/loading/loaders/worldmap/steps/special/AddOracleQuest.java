/*
 * Adds the oracle quest offer by handing the whole generation context to
 * OracleCreateQuestOffer.create; this step makes no selection of its own.
 */
package dot.loading.loaders.worldmap.steps.special;

import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;

import modules.quests.fixed.oracle.OracleCreateQuestOffer;

public class AddOracleQuest extends CreateOverworldStep {
	private static final long serialVersionUID = 6047160334218870775L;

	@Override
	public String getKey() { return "add_oracle_quest"; }

	@Override
	public String getDescription() { return JavaScanner.M("quests"); }

	
	@Override
	public void execute(CreateOverworldContext context) {
		OracleCreateQuestOffer quest = new OracleCreateQuestOffer();
		// Unlike the machine step, it receives the context, not just the service.
		quest.create(context);
	} 

}
