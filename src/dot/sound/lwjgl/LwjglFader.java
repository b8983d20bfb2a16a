package dot.sound.lwjgl;

import dalrovel.Utils;

public class LwjglFader extends Thread {

  private final LwjglSoundPlayer parent;
  private boolean exit = false;
  public boolean isSlowFade = false;

  public LwjglFader(LwjglSoundPlayer parent) {
    this.parent = parent;
  }

  public void quit() {
    this.exit = true;
  }

  @Override
  public void run() {
    float fadeSpeed = 0.06f;
    if (this.isSlowFade) {
      fadeSpeed = 0.002f;
    }

    // Same steps as the other fader: 0.06 or 0.002 every 35 ms. At 0.01 it ends playback in any
    // mode, as the other fader does, so onFinish runs when the fade ends.
    while (!this.exit) {
      var volume = this.parent.getVolume() - fadeSpeed;
      if (volume <= 0.01) {
        volume = 0;
        this.parent.setVolume(volume);
        this.parent.isLooping = false;
        this.parent.exit = true;
        return;
      }
      this.parent.setVolume(volume);
      Utils.sleep(35);
    }
  }
}
