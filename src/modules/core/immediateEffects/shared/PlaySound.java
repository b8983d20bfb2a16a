/*
 * Plays a sound chosen by params. A sound table under "soundtable" takes priority over a single
 * sound named by "key", or by "sound" when "key" is absent. Each name is checked against its bank
 * first, and an absent or unknown name is logged and ends the effect. A positive "delay" selects
 * the delayed playSound overload, and every path returns true.
 */
package modules.core.immediateEffects.shared;

import dot.GameContextService;
import dot.Logger;
import dot.data.sounds.SoundBank;
import dot.data.sounds.SoundEffect;
import dot.data.sounds.SoundTable;
import dot.data.sounds.SoundTableBank;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.sound.SoundService;

import dalrovel.Params;

public class PlaySound implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("PlaySound", this);
    }

    @Override
    public String getDescription(GameContextService gameContextService, Params params) {
        return null;
    }

    @Override
    public boolean execute(GameContextService gameContextService, Entity source, Params params) {
        SoundService soundService = gameContextService.soundService;

        String soundTableKey = params.getStr("soundtable");
        // When a sound table key is given, this path always returns, so the key and sound params
        // are never read.
        if (soundTableKey != null) {
            SoundTable soundTable = SoundTableBank.instance.getSafe(soundTableKey);
            if (soundTable == null) {
                Logger.information("Failed to find sound table " + soundTableKey);
                return true;
            }
            int delay = params.getInt("delay", 0);
            // A delay of zero or below, including the default 0, plays the sound at once.
            if (delay > 0) {
                soundService.playSound(soundTable, delay);
            } else {
                soundService.playSound(soundTable);
            }

            return true;
        }

        String soundKey = params.getStr("key");
        // Falls back to the "sound" param only when "key" is absent.
        if (soundKey == null) {
            soundKey = params.getStr("sound");
        }
        if (soundKey == null) {
            Logger.information("Sound key not present for PlaySound event.");
            return true;
        }

        SoundEffect sound = SoundBank.instance.getSafe(soundKey);
        if (sound == null) {
            Logger.information("Failed to find sound " + soundKey);
            return true;
        }

        int delay = params.getInt("delay", 0);
        if (delay > 0) {
            // The single-sound path passes the key string to the service; the bank lookup above
            // serves only to confirm that the key exists.
            soundService.playSound(soundKey, delay);
        } else {
            soundService.playSound(soundKey);
        }


        return true;
    }
}
