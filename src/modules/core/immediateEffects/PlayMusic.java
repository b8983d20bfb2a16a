/*
 * Sets the current zone's music to the package named by "music_package" and starts playing it
 * through the music service. A missing key or an unknown package is only logged, and execute
 * returns true on every path.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.Logger;
import dot.data.sounds.MusicPackage;
import dot.data.sounds.MusicPackagesBank;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;

public class PlayMusic implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("play_music", this);
    }

    @Override
    public boolean execute(GameContextService service, Entity entity, Params params) {
        final String packageKey = params.getStr("music_package", null);
        // A null key still counts as success, so callers cannot tell a skipped play from a real
        // one by the result.
        if (packageKey == null) {
            Logger.information("Attempt to play empty music package.");
            return true;
        }

        final MusicPackage musicPackage = MusicPackagesBank.instance.getSafe(packageKey);
        if (musicPackage == null) {
            Logger.information("Music package " + packageKey + " could not be found.");
            return true;
        }

        // The package is stored on the zone as well as played, so the zone's record matches what
        // is now playing.
        service.currentZone.musicPackage = musicPackage;
        service.musicService.play(musicPackage);

        return true;
    }

    @Override
    public String getDescription(GameContextService service, Params params) {
        return null;
    }
}
