/*
 * Starts a blackout transition into a dungeon. It slides the camera to the player and queues
 * AfterDungeonEnteredAfterWakeupCommand on the entry location. It then adds a focused black fade
 * overlay and registers a timer entity that pairs a BlackoutAnimation with
 * EnterDungeonWhileBlackoutCommand. All three commands share the same fade and entry details.
 */
package dot.gamestate.transition.blackout;

import dot.GameContextService;
import dot.Main;
import dot.camera.CameraSlideService;
import dot.data.overworld.OverworldLocation;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.engine.component.TimerComponent;
import dot.gamestate.transition.enterdungeon.DungeonEntryDetails;
import dot.gui.BlackFadeOverlay;

import dalrovel.ICommand;
import dalrovel.gui.GuiManager;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class BlackoutEnterDungeonCommand implements ICommand {
	private static final long serialVersionUID = 304649437150026493L;
	private final GameContextService service;
	private final DungeonEntryDetails dungeonEntryDetails;
	private final DungeonEntryFadeDetails fadeDetails;

	public BlackoutEnterDungeonCommand(GameContextService service,
		DungeonEntryFadeDetails fadeDetails,
		DungeonEntryDetails dungeonEntryDetails
	) {
		this.service = service;
		this.fadeDetails = fadeDetails;
		this.dungeonEntryDetails = dungeonEntryDetails;
	}

	@Override
	public void execute() {
		Main screenInfo = service.gameStateManager;
		CameraSlideService cameraSlideService = service.cameraSlideService;
		Entity player = service.player;
		MapPosition pos = player.getMapPosition();
		cameraSlideService.slideCamera(
			pos.x,
			pos.y
		);

		// enterLocation is dereferenced without a null check, so callers must set it for this
		// transition.
		OverworldLocation overworldLocation = dungeonEntryDetails.enterLocation;
		// The list is created on first use, so several queued commands accumulate instead of
		// replacing one another.
		if(overworldLocation.oneTimeOnEntryNoSave == null){
			overworldLocation.oneTimeOnEntryNoSave = new ArrayList<>();
		}
		overworldLocation.oneTimeOnEntryNoSave
			.add(new AfterDungeonEnteredAfterWakeupCommand(
				service,
				fadeDetails, dungeonEntryDetails
			));

		BlackFadeOverlay blackFadeOverlay = new BlackFadeOverlay(screenInfo);
		// fadeSpeed from the fade details scales how fast this animation lowers the overlay's
		// fadeAmount.
		BlackoutAnimation timerCommand = new BlackoutAnimation(blackFadeOverlay, fadeDetails.fadeSpeed);
		GuiManager.Instance.addItem(blackFadeOverlay);
		GuiManager.Instance.setFocus(blackFadeOverlay);

		Entity entity = new Entity();
		EnterDungeonWhileBlackoutCommand enterDungeon = new EnterDungeonWhileBlackoutCommand(
			service,
			fadeDetails, dungeonEntryDetails
		);
		entity.timerComponent = new TimerComponent(timerCommand, enterDungeon, true);
		EntityManager.instance.addEntity(entity);
	}
}
