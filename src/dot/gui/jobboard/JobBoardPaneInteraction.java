/*
 * Builds the handler that the job board subscribes for quest-accepted events. The handler accepts
 * the offer through the quest service and then rebuilds the board's offer grid.
 */
package dot.gui.jobboard;

import dot.GameContextService;
import dot.gui.jobboard.events.JobBoardQuestAcceptedEvent;
import dot.items.IConsumes;
import dot.quests.data.QuestOffer;

public class JobBoardPaneInteraction {
	public static IConsumes<JobBoardQuestAcceptedEvent> questAccepted(GameContextService service, JobBoardPane parent) {
		return new IConsumes<JobBoardQuestAcceptedEvent>() {
			@Override
			public void consumeEvent(JobBoardQuestAcceptedEvent event) {
				// Accept quest and refresh the board.
				QuestOffer questOffer = event.questOffer;
				service.questService.acceptQuest(questOffer);
				// The grid is rebuilt only after acceptance, so the refreshed grid is built from
				// the quest state as it stands after accepting.
				parent.refreshJobs();
			}
		};
	}
}
