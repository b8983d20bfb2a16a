/*
 * Plays an open or close sound when a door changes state. The choice depends on the door's state
 * at the moment the event is handled. subscribe registers an anonymous listener that passes the
 * door entity to playDoorSound. checkRequirements checks both door keys.
 */
package modules.sounds.interaction;

import dot.GameContextService;
import dot.data.sounds.SoundBank;
import dot.engine.component.DoorComponent;
import dot.engine.component.Entity;
import dot.events.DoorOpenCloseEvent;
import dot.items.IConsumes;
import dot.services.IHasRequirements;
import dot.sound.SoundService;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class PlayDoorSounds implements ISubscribes, IHasRequirements {

	private static final long	serialVersionUID	= 6320589032829694864L;

	private GameContextService service;

	public PlayDoorSounds(GameContextService service) {
		this.service = service;
	}

	@Override
	public void subscribe() {
		final PlayDoorSounds parent = this;
		EventBus.subscribe(DoorOpenCloseEvent.class, new IConsumes<DoorOpenCloseEvent>() {

			@Override
			public void consumeEvent(DoorOpenCloseEvent event) {
				parent.playDoorSound(event.doorEntity);
			}
		});
	}

	private void playDoorSound(Entity doorEntity) {
		SoundService soundService = service.soundService;
		DoorComponent doorComponent = doorEntity.doorComponent;

		// An entity with no door component returns without a sound instead of failing on the
		// isOpen read.
		if (doorComponent == null) return;

		// The sound follows isOpen as read now, so the door's state must already be updated when
		// the event arrives. An open door plays the open sound.
		if (doorComponent.isOpen) {
			soundService.playSound("door_open_4");
		} else {
			soundService.playSound("door_close_4");
		}
	}

	@Override
	public void checkRequirements() {
		SoundBank.instance.checkRequirement("door_open_4");
		SoundBank.instance.checkRequirement("door_close_4");
	}

}
