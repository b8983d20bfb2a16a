/*
 * Plays one-shot sound effects by resolving a key, table or effect to a sound and running a player
 * from the configured backend on a shared ten-thread pool. The volume is built from the global
 * setting, the effect's own volume and a per-request modifier. Each submitted run is tracked, so
 * finished ones can be pruned and a cap on ordinary sounds enforced. The combat helpers pick a
 * miss, crit or hit sound from weapon, monster or ability packs based on the attack result.
 * Switching backends clears or rebuilds the clip pool.
 */
package dot.sound;

import dot.GameContextService;
import dot.Logger;
import dot.combat.AttackResult;
import dot.combat.AttemptedDebuffResult;
import dot.data.debug.GameSettings;
import dot.data.debug.SoundEffectType;
import dot.data.items.ItemData;
import dot.data.monsters.Monster;
import dot.data.sounds.AbilitySoundPack;
import dot.data.sounds.MonsterSoundPackBank;
import dot.data.sounds.SoundBank;
import dot.data.sounds.SoundEffect;
import dot.data.sounds.SoundTable;
import dot.data.sounds.WeaponSoundPackBank;
import dot.sound.java.JavaClipSoundPlayer;
import dot.sound.java.JavaClipSoundPlayerClipPool;
import dot.sound.java.JavaSoundPlayer;
import dot.sound.lwjgl.LwjglSoundPlayer;

import dalrovel.SoundObserver;
import dalrovel.SoundUtil;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class SoundService {

    private final GameContextService service;
    public double volume;
    public SoundService(GameContextService service) {
        this.service = service;
    }

    public SoundObserver playSound(String soundKey, boolean isImportant) {
        return playSound(soundKey, 0, isImportant);
    }

    public SoundObserver playSound(String soundKey) {
        return playSound(soundKey, 0, false);
    }

    public SoundObserver playSound(String soundKey, int delay) {
        return playSound(soundKey, delay, false);
    }

    /**
     * Resolves the key through SoundBank and plays it at the effect's volume with no extra
     * modifier; an unknown key is logged and returns null.
     */
    public SoundObserver playSound(String soundKey, int delay, boolean isImportant) {
        var sound = SoundBank.instance.getSafe(soundKey);
        if (sound == null) {
            Logger.information("Attempted to play not existing sound " + soundKey);
            return null;
        }
        return playSound(sound, delay, 1, isImportant);
    }
    /**
     * Static, so every instance shares it; at most ten sounds run at once, and further submissions
     * wait in the pool's queue.
     */
    private static final ExecutorService soundExecutor = Executors.newFixedThreadPool(10);

    public SoundObserver playSound(SoundEffect sound, int delay, double volumeModifier, boolean isImportant) {
        if (sound == null) return null;

        if (isDisabled) return null;

        // Pruning first makes the cap below count only tasks that are still pending or running.
        cleanSounds();

        // An ordinary sound is dropped once nine or more tasks are tracked, while an important one
        // is always queued.
        if (!isImportant && sounds.size() > 8) {
            return null;
        }
        var volume_global = this.volume;
        if (volume_global <= 0) return null;

        var volume = volume_global;
        var volume_soundEffect = sound.volume;
        // Factors equal to 1 are skipped, so a plain request passes the global volume through
        // unchanged.
        if (volume_soundEffect != 1) {
            volume = SoundUtil.combineVolumes(volume, volume_soundEffect);
        }
        var volume_thisRequest = volumeModifier;
        if (volume_thisRequest != 1.0f) {
            volume = SoundUtil.combineVolumes(volume, volume_thisRequest);
        }

        SoundObserver soundObserver = new SoundObserver();
        SoundEffectPlayer soundPlayer = getSoundPlayer(sound.file);
        soundPlayer.setDelay(delay);
        // The observer returned to the caller flips to finished from the player's finish callback.
        soundPlayer.onFinish(() -> {
            soundObserver.isFinished = true;
        });
        soundPlayer.setVolume((float) volume);

        // The cast requires each backend player to also implement Runnable, or it throws
        // ClassCastException here.
        Future<?> future = soundExecutor.submit((Runnable) soundPlayer);
        sounds.add(new SoundTask(future, soundObserver));

        return soundObserver;
    }

    private SoundEffectPlayer getSoundPlayer(String file) {
        // select sound player implementation
        SoundEffectPlayer player = switch (GameSettings.soundPlayer) {
            case JavaSourceLine -> new JavaSoundPlayer(file);
            case JavaClip -> new JavaClipSoundPlayer(file);
            case LWJGLOpenAL -> new LwjglSoundPlayer(file);
        };
        return player;
    }

    /**
     * Tasks submitted by playSound; finished ones are pruned on each request, and all are
     * cancelled at shutdown.
     */
    public ArrayList<SoundTask> sounds = new ArrayList<>();

    private void cleanSounds() {

        sounds.removeIf(soundTask -> soundTask == null);

        sounds.removeIf(soundTask -> soundTask.future.isDone());

        sounds.removeIf(soundTask -> soundTask.future.isCancelled());
    }

    /**
     * Waits up to five seconds for queued sounds, then interrupts the rest, and an interruption
     * during the wait is re-flagged on the thread. The executor is static, so it rejects any later
     * submission from any instance.
     */
    public void shutdownSoundService() {
        soundExecutor.shutdown();
        try {
            if (!soundExecutor.awaitTermination(5, TimeUnit.SECONDS)) {
                soundExecutor.shutdownNow();
            }
        } catch (InterruptedException e) {
            soundExecutor.shutdownNow();
            Thread.currentThread().interrupt();
        }

        for (SoundTask soundTask : sounds) {
            if (soundTask == null) continue;
            soundTask.future.cancel(true);
        }
        sounds.clear();
    }

    /**
     * The effect's own volume is applied once, by the called overload.
     */
    public void playSound(SoundEffect sound) {
        if (sound == null) return;

        playSound(sound, 0, 1, false);
    }

    /**
     * Only the first key in the list is played, and an empty list plays nothing.
     */
    public void playSound(ArrayList<String> sounds) {
        if (sounds.isEmpty()) return;
        playSound(sounds.get(0));
    }

    /**
     * Clamped to the range 0 to 1 with no gain curve, unlike the music volume.
     */
    public void setSoundVolume(float volume) {
        if (volume < 0) volume = 0;
        if (volume > 1) volume = 1;

        this.volume = volume;
    }

    /**
     * Looks the pack up with get rather than getSafe. A dodge plays miss, an applied crit plays
     * crit and anything else plays hit, so an escaped attack plays hit here.
     */
    public void playWeaponSound(String key, AttackResult result) {

        final var weaponSoundPack = WeaponSoundPackBank.instance.get(key);
        if (weaponSoundPack == null) return;

        if (result.attackDodged) {
            if (weaponSoundPack.miss != null) {
                service.soundService.playSound(weaponSoundPack.miss.generateDrop());
            }
            return;
        }

        if (result.critResult == AttemptedDebuffResult.Applied) {
            if (weaponSoundPack.crit != null) {
                service.soundService.playSound(weaponSoundPack.crit.generateDrop());
            }
            return;
        }

        if (weaponSoundPack.hit != null) {
            service.soundService.playSound(weaponSoundPack.hit.generateDrop());
        }
    }

    public void playMonsterHitSound(Monster monster, AttackResult result) {

        final var soundPackKey = monster.monsterSoundPack;
        if (soundPackKey == null) return;

        final var soundPack = MonsterSoundPackBank.instance.get(soundPackKey);
        if (soundPack == null) return;

        if (result.attackDodged || result.isAttackEscaped) {
            if (soundPack.miss != null) {
                var sound = soundPack.miss.generateDrop();
                service.soundService.playSound(sound);
            }
            return;
        }

        if (result.critResult == AttemptedDebuffResult.Applied) {
            if (soundPack.crit != null) {
                var sound = soundPack.crit.generateDrop();
                service.soundService.playSound(sound);
            }
            return;
        }

        // Only an attack that did damage, took self damage or reflected damage plays the hit
        // sound, and one with none of these plays nothing.
        if (
                result.realDamage > 0
            || result.selfDamage > 0
            || result.damageReflected > 0
        ) {
            if (soundPack.hit != null) {
                var sound = soundPack.hit.generateDrop();
                service.soundService.playSound(sound);
            }
            return;
        }


    }

    /**
     * There is no crit branch. With a positive hitDelay, the delayed overload is used, which
     * applies the effect's own volume once.
     */
    public void playAbilityHitSound(AbilitySoundPack soundPack, AttackResult result) {
        if (soundPack == null) return;

        // Escaped attacks are not checked, so they fall through to the hit sound.
        if (result.attackDodged) {
            if (soundPack.miss != null) {
                if (soundPack.hitDelay > 0) {
                    service.soundService.playSound(soundPack.miss, soundPack.hitDelay, 1, false);
                } else {
                    service.soundService.playSound(soundPack.miss);
                }
            }
            return;
        }

        if (soundPack.hit != null) {
            if (soundPack.hitDelay > 0) {
                service.soundService.playSound(soundPack.hit, soundPack.hitDelay, 1, false);
            } else {
                service.soundService.playSound(soundPack.hit);
            }
        }
    }

    public void playWeaponHitSound(ItemData weapon, AttackResult result) {

        //what kind of sound we want
        final var weaponInfo = weapon.weaponInfo;
        if (weaponInfo == null) return;

        // key of the weapon's sound pack
        final var weaponSoundPackKey = weaponInfo.weaponSoundPack;

        final var weaponSoundPack = WeaponSoundPackBank.instance.getSafe(weaponSoundPackKey);
        if (weaponSoundPack == null) return;

        if (result.attackDodged || result.isAttackEscaped) {
            if (weaponSoundPack.miss != null) {
                var sound = weaponSoundPack.miss.generateDrop();
                service.soundService.playSound(sound);
            }
            return;
        }

        if (result.critResult == AttemptedDebuffResult.Applied) {
            if (weaponSoundPack.crit != null) {
                var sound = weaponSoundPack.crit.generateDrop();
                service.soundService.playSound(sound);
            }
            return;
        }

        // Unlike the monster version, the hit sound plays even when the attack did no damage.
        if (weaponSoundPack.hit != null) {
            var sound = weaponSoundPack.hit.generateDrop();
            service.soundService.playSound(sound);
        }
    }

    public void checkForAudioDeviceChange() {

        if (JavaClipSoundPlayerClipPool.hasAudioSetupChanged()) {
            JavaClipSoundPlayerClipPool.reinitializeClipPool();
            Logger.hiddenWarning("Audio setup changed. Reinitialized clip pool.");
        }
    }
    /**
     * Blocks new requests only; sounds already queued or playing continue.
     */
    private boolean isDisabled;

    public void disableSound() {
        isDisabled = true;
    }
    public void enableSound() {
        isDisabled = false;
    }

    public void playSound(SoundTable table) {

        // A table can yield several keys, and each is played separately as a non-important sound,
        // so once nine tasks are tracked the rest are dropped.
        ArrayList<String> soundKeys = table.generateDrop();
        for (String soundKey : soundKeys) {
            var sound = SoundBank.instance.getSafe(soundKey);
            if (sound == null) {
                Logger.information("Attempted to play not existing sound " + soundKey);
                continue;
            }
            playSound(sound, 0, 1, false);
        }
    }
    public void playSound(SoundTable table, double volumeModifier) {
        ArrayList<String> soundKeys = table.generateDrop();
        for (String soundKey : soundKeys) {
            var sound = SoundBank.instance.getSafe(soundKey);
            if (sound == null) {
                Logger.information("Attempted to play not existing sound " + soundKey);
                continue;
            }
            playSound(sound, 0, volumeModifier, false);
        }
    }

    public void reinitializeSoundSystem(SoundEffectType before, SoundEffectType after) {
        // Only the JavaClip backend keeps a clip pool: leaving it clears the pool, entering it
        // rebuilds the pool, and an unchanged type does nothing.
        if (before == after) return;

        if (before == SoundEffectType.JavaClip) {
            JavaClipSoundPlayerClipPool.clearClipPool();
        }

        if (after == SoundEffectType.JavaClip) {
            JavaClipSoundPlayerClipPool.reinitializeClipPool();
        }
    }
}
