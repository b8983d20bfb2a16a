/*
 * One shared registry of music packages keyed by string, reached through the static instance.
 */
package dot.data.sounds;

import dot.data.Bank;

public class MusicPackagesBank extends Bank<String, MusicPackage> {
public static MusicPackagesBank instance = new MusicPackagesBank();
private MusicPackagesBank() { }
}
