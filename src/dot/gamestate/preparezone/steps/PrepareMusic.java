/*
 * Sets up zone music. An override named in the context is looked up with getSafe and handed to the
 * music service. Only when refreshMusic is set is the zone's own package played.
 */
package dot.gamestate.preparezone.steps;

import dot.GameContextService;
import dot.data.sounds.MusicPackage;
import dot.data.sounds.MusicPackagesBank;
import dot.gamestate.preparezone.PrepareZoneContext;
import dot.gamestate.preparezone.PrepareZoneStep;

public class PrepareMusic implements PrepareZoneStep {
	@Override
	public void execute(GameContextService serviceLocator, PrepareZoneContext context) {
		if (context.overrideMusic != null) {
			MusicPackage overrideMusicPackage = MusicPackagesBank.instance.getSafe(context.overrideMusic);
			serviceLocator.musicService.setMusicOverride(overrideMusicPackage);
		}

		// With refreshMusic set, a zone with no music package stops music rather than keeping the
		// previous track; with it unset, playback is left alone.
		if (context.refreshMusic)
			if (context.zone.musicPackage == null) serviceLocator.musicService.stopMusic();
			else serviceLocator.musicService.play(context.zone.musicPackage);
	}
}
