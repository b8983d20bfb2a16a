/*
 * One shared registry of sound tables keyed by string, reached through the static instance.
 */
package dot.data.sounds;

import dot.data.Bank;

public class SoundTableBank extends Bank<String, SoundTable> {
public static SoundTableBank instance = new SoundTableBank();
private SoundTableBank() { }
}
