/*
 * Background thread that lowers the parent player's volume by 0.06, or 0.002 when isSlowFade was
 * set before start(), every 35 ms until quit() is called.
 */
package dot.sound.jcraft;

import dalrovel.Utils;

public class JcraftFader extends Thread {

  public boolean isSlowFade;

  private final JcraftSoundPlayer parent;
  private boolean exit = false;



  public JcraftFader(JcraftSoundPlayer parent){
    this.parent = parent;
  }

  public void quit(){
    this.exit = true;
  }

  @Override
  public void run(){
    float fadeSpeed = 0.06f;
    if (this.isSlowFade){
      fadeSpeed = 0.002f;
    }

    while(!exit){
      var volume = this.parent.volume - fadeSpeed;
      // Once a step would reach 0.01 or below, it sets the parent's exit flag and stops.
      if (volume <= 0.01){
        volume = 0;
        this.parent.exit = true;
        return;
      }
      this.parent.setVolume(volume);
      Utils.sleep(35);
    }
  }
}
