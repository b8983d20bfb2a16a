/*
 * Plays one music package at a time by picking a random track from it, playing the track's
 * optional intro once and then its main file on loop. A switch either replaces the current track
 * at once or waits for a looping track to fade out, and the fade's finish callback does the
 * switch. Players told to fade are kept in a shared list until the next switch quits them all. The
 * playback state guards the intro's finish callback, so an intro that ends after a stop or switch
 * does not start its loop.
 */
package dot.sound;

import dot.Logger;
import dot.data.debug.GameSettings;
import dot.data.debug.MusicPlayerType;
import dot.data.sounds.MusicPackage;
import dot.data.sounds.MusicTrack;
import dot.sound.jcraft.JcraftSoundPlayer;
import dot.sound.lwjgl.LwjglSoundPlayer;

import dalrovel.Utils;

import java.util.ArrayList;
import java.util.List;

public class MusicPackagePlayer {

    /**
     * Set when a track is chosen, and cleared when its loop finishes or fails, by quit(), or by a
     * switch with no package.
     */
    public boolean isRunning;
    /**
     * isPlaying compares this by identity, so an equal but distinct package object counts as not
     * playing.
     */
    public MusicPackage currentPackage;
    /**
     * Set before any switch so the deferred fade callback plays the latest request; null makes
     * _playPackage stop instead of start.
     */
    private MusicPackage nextPackage;
    private enum PlaybackState {
        IDLE,
        PLAYING_INTRO,
        PLAYING_LOOP
    }
    private PlaybackState playbackState = PlaybackState.IDLE;
    private String currentLoopFile; // file path of the loop to play
    private SoundPlayer currentPlayer;
    private SoundPlayer currentIntroPlayer;
    public float volume;
    public boolean slowFade;

    /**
     * Fades the intro if one is playing, else the loop, and keeps it in the fading list so the
     * next switch quits it; the IDLE state makes a late intro finish callback do nothing.
     */
    public void quit() {
        if (currentIntroPlayer != null) {
            currentIntroPlayer.fadeout(slowFade);
            fadingMusicPlayers.add(currentIntroPlayer);
        }
        else if (currentPlayer != null) {
            currentPlayer.fadeout(slowFade);
            fadingMusicPlayers.add(currentPlayer);
        }
        if (currentIntroPlayer != null) {
            currentIntroPlayer = null;
        }
        if (currentPlayer != null) {
            currentPlayer = null;
        }
        nextPackage = null;
        playbackState = PlaybackState.IDLE;
        isRunning = false;
    }

    public void setVolume(float volume) {
        if (volume < 0) volume = 0;
        if (volume > 1) volume = 1;

        // The result is the clamped input times 0.85: 1.2 clamps to 1 and becomes 0.85, and 0.5
        // becomes 0.425.
        this.volume = volume * 0.85f;

        if (currentPlayer != null) currentPlayer.setVolume(this.volume);
        if (currentIntroPlayer != null) currentIntroPlayer.setVolume(this.volume);
    }

    public boolean isPlaying(MusicPackage musicPackage) {
        if (!isRunning) return false;
        if (musicPackage == null) return false;
        if (currentPackage == musicPackage) return true;
        return false;
    }

    public void playPackage(MusicPackage musicPackage) {
        // Recorded even when the package is already playing, and a second call during a fade
        // replaces the first, so the last request wins.
        nextPackage = musicPackage;

        if (isPlaying(musicPackage)) {
            return;
        }
        // An intro is cut off at once. A running looping track fades first, and the switch happens
        // in its finish callback. With nothing running, the switch happens now.
        if (currentIntroPlayer != null) {
            _playPackage();
        }
        else if (isRunning && currentPlayer != null && currentPlayer.isLooping()) {
            currentPlayer.onFinish(this::_playPackage);
            currentPlayer.fadeout(false);
            fadingMusicPlayers.add(currentPlayer);
        }
        else {
            _playPackage();
        }
    }

    private void _playPackage() {

        if (currentPlayer != null) {
            currentPlayer.quit();
            currentPlayer = null;
        }

        if (currentIntroPlayer != null) {
            currentIntroPlayer.quit();
            currentIntroPlayer = null;
        }


        if (nextPackage == null) {
            playbackState = PlaybackState.IDLE;
            isRunning = false;
            return;
        }

        // Every player still fading is quit before the new track starts, including the one whose
        // finish callback led here.
        for (SoundPlayer fading : fadingMusicPlayers) {
            fading.quit();
        }
        fadingMusicPlayers.clear();

        currentPackage = nextPackage;
        nextPackage = null;

        //select randomly track from available tracks in package
        final var selectedTrack = Utils.randomItem(currentPackage.musicTracks);

        if (selectedTrack == null) {
            playbackState = PlaybackState.IDLE;
            return;
        }
        // Stored before the intro starts, because both the intro's finish callback and its error
        // fallback read it to start the loop.
        currentLoopFile = selectedTrack.file;
        isRunning = true;

        // if track has intro, play it first; otherwise start loop immediately
        if (selectedTrack.introFile != null && !selectedTrack.introFile.isEmpty()) {
            playIntro(selectedTrack);
        } else {
            playLoop();
        }

    }
    /**
     * Players told to fade out; _playPackage quits and clears all of them before it starts a new
     * track.
     */
    public List<SoundPlayer> fadingMusicPlayers = new ArrayList<>();

     private void playIntro(MusicTrack track) {
        try {
            playbackState = PlaybackState.PLAYING_INTRO;
            currentIntroPlayer = createSoundPlayer(track.introFile);
            currentIntroPlayer.setVolume(volume);
            currentIntroPlayer.setLooping(false);
            currentIntroPlayer.onFinish(() -> {
                // after intro completes, transition to loop
                if (playbackState != PlaybackState.PLAYING_INTRO) return;
                currentIntroPlayer = null;
                playLoop();
            });
            currentIntroPlayer.start();
        } catch (Exception ex) {
            Logger.warning("Error playing intro music: " + ex.getMessage());
            // fallback to loop
            playLoop();
        }
    }

    private void playLoop() {
        try {
            playbackState = PlaybackState.PLAYING_LOOP;
            // Loops until stopped; its finish callback only clears isRunning, and a failure to
            // create or start it is logged and also clears isRunning.
            currentPlayer = createSoundPlayer(currentLoopFile);
            currentPlayer.setVolume(volume);
            currentPlayer.setLooping(true);
            currentPlayer.onFinish(() -> {
                isRunning = false;
            });
            currentPlayer.start();
        } catch (Exception ex) {
            Logger.warning("Error playing music loop: " + ex.getMessage());
            isRunning = false;
        }
    }
    /**
     * GameSettings.musicPlayer chooses the decoder, and any value other than JOrbis uses the LWJGL
     * player.
     */
    private SoundPlayer createSoundPlayer(String file) throws Exception {
        if (GameSettings.musicPlayer == MusicPlayerType.JOrbis) {
            return new JcraftSoundPlayer(file);
        } else {
            return new LwjglSoundPlayer(file);
        }
    }
}
