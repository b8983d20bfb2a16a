/*
 * One shared registry of sound effects keyed by string, reached through the static instance.
 */
package dot.data.sounds;

import dot.data.Bank;

public class SoundBank extends Bank<String, SoundEffect> {
public static SoundBank instance = new SoundBank();
private SoundBank() { }
}
