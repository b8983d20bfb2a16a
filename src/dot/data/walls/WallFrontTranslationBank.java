/*
 * Single shared registry mapping string keys to wall-front translations, created when the class
 * loads.
 */
package dot.data.walls;

import dot.data.Bank;

public class WallFrontTranslationBank extends Bank<String, WallFrontTranslation> {

	public static WallFrontTranslationBank instance;

	private WallFrontTranslationBank() {
	}

	static {
		instance = new WallFrontTranslationBank();
	}
}
