/*
 * Turns a volume setting into music player gain and chooses which package to play from the game
 * state: the main menu, character creation or the current zone, with a set override taking
 * precedence over any of them. Muting keeps the raw last input so unmuting restores it, and focus
 * changes mute or unmute only when the setting allows.
 */
package dot.sound;

import dot.GameContextService;
import dot.Logger;
import dot.data.debug.GameSettings;
import dot.data.sounds.MusicPackage;
import dot.data.sounds.MusicPackagesBank;
import dot.gamestate.state.mainmenu.MainMenuGameState;

public class MusicService {

    private final GameContextService service;
    private MusicPackagePlayer currentPlayer;
    private float volume;
    private MusicPackage musicOverride;
    private float lastVolume;
    private boolean isMuted;
    private float lastInputVolume;

    public MusicService(GameContextService service) {
        this.service = service;
        currentPlayer = new MusicPackagePlayer();
    }

    /**
     * slowFade is not reset afterwards, so later quit() calls on this player also fade slowly.
     */
    public void stopMusicSlowFade() {

        if (currentPlayer != null) {
            currentPlayer.slowFade = true;
            currentPlayer.quit();
        }
    }

    public void stopMusic() {
        if (currentPlayer != null) {
            currentPlayer.quit();
        }
    }
    public float getVolume() {
        return volume;
    }
    public void setVolume(float volume) {
        // The raw input is kept before mapping, so muteMusic can save it and unmuting maps it once
        // rather than twice.
        lastInputVolume = volume;
        // gain mapping function

        if (volume > 0f) {
            float before = volume;
            // A quadratic gain curve: 1 maps to about 0.988 and 0.5 to about 0.235, while zero
            // skips the curve and stays zero; the player then scales by 0.85, so an input of 0.5
            // ends near 0.199.
            volume = ((1.04449f * (float) Math.pow(volume,2)) + (-0.0589942f * volume) + 0.00290135f);
        }

        if (volume < 0) volume = 0;
        if (volume > 1) volume = 1;



        this.volume = volume;

        if (currentPlayer != null) {
            currentPlayer.setVolume(this.volume);
        }

        // Any positive volume also restarts the music chosen for the current game state.
        if (this.volume > 0) {
            play();
        }

    }

    public void playMenu() {
        if (GameSettings.muteMenuMusic) {
            service.musicService.stopMusic();
            return;
        }

        var musicPackage = MusicPackagesBank.instance.getSafe("menu");
        service.musicService.play(musicPackage);
    }

    private void playCharacterCreate() {

        if (GameSettings.muteMenuMusic) {
            service.musicService.stopMusic();
            return;
        }

        var musicPackage = MusicPackagesBank.instance.getSafe("creation");
        service.musicService.play(musicPackage);
    }

    /**
     * Character creation is checked only after the main menu, and a zone's package is used only
     * when neither applies.
     */
    public void play() {
        if (isMuted) {
            unmuteMusic();
        }

        if (service.gameStateManager == null) return;

        var currentGameState = service.gameStateManager.currentGameState;
        if (currentGameState instanceof MainMenuGameState) {
            playMenu();
            return;
        }

        if (service.isCreatingCharacter()) {
            playCharacterCreate();
            return;
        }

        var currentZone = service.currentZone;

        if (currentZone != null) {
            var musicPackage = currentZone.musicPackage;
            service.musicService.play(musicPackage);
        }
    }

    public void play(MusicPackage musicPackage) {
        if (isMuted) {
            unmuteMusic();
        }

        // A volume of zero plays nothing, so a later positive setVolume is what starts the music.
        if (volume == 0) return;

        // An override replaces whatever package was requested.
        if (musicOverride != null) {
            currentPlayer.playPackage(musicOverride);
            return;
        }

        if (musicPackage == null) {
            Logger.information("Failed to find music file");
            return;
        }

        currentPlayer.playPackage(musicPackage);
    }


    public void clearMusicOverride() {
        musicOverride = null;
    }

    public void setMusicOverride(MusicPackage musicPackage) {
        musicOverride = musicPackage;
    }

    public String getMusicOverrideKey() {
        if (musicOverride == null) {
            return "";
        }

        return musicOverride.key;
    }

    public boolean hasMusicOverride() {
        return musicOverride != null;
    }

    public void muteMusic() {
        if (isMuted) return;

        isMuted = true;
        // Saves the last raw input before setVolume(0f) overwrites it with zero.
        lastVolume = lastInputVolume;
        setVolume(0f);
    }

    public void unmuteMusic() {
        if (!isMuted) return;

        // Cleared before setVolume, which calls play(); if the flag were still set, play() would
        // call unmuteMusic again and recurse.
        isMuted = false;
        setVolume(lastVolume);
        lastVolume = 0f;
    }

    public void focusLost() {
        if (GameSettings.muteMusicWithoutFocus) {
            muteMusic();
        }
    }

    public void focusGained() {
        if (GameSettings.muteMusicWithoutFocus) {
            unmuteMusic();
        }
    }
}
