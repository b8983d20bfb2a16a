/*
 * Reads a game text XML document, either from the `modules` folder when `GameSettings.outsideLoad`
 * is set or through `CacheLoadUtil` otherwise. It registers one `GameText` per entry in
 * `GameTextBank`, keyed by its key.
 */
package dot.loading.fileloader;

import dot.data.GameText;
import dot.data.GameTextBank;
import dot.data.debug.GameSettings;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.xml.gameText.GameTextXml;
import dot.loading.xml.gameText.GameTextsXml;

import dalrovel.StringUtils;

public class GameTextFileLoader implements IFileLoader {
	
	private final String file;

	public GameTextFileLoader(String file) {
		this.file = file;
	}
	
	public String getFile() {
		return this.file;
	}

	public void load() {
        GameTextsXml data = null;
        if (GameSettings.outsideLoad) {
            data = StringUtils.readXmlOutside("modules/" + file, GameTextsXml.class);
        } else {
            data = CacheLoadUtil.loadXmlFile(this.file, GameTextsXml.class);
        }

		for (GameTextXml gameTextXml : data.GameTexts) {
			load(gameTextXml);
		}
	}

    private void load(GameTextXml gameTextXml) {
		GameText gameText = new GameText();
		// Whitespace is stripped from the key before it is stored and used as the bank key, so
		// lookups must use the stripped form.
		gameText.key = StringUtils.removeWhitespace(gameTextXml.key);
		gameText.title = StringUtils.loadXmlText(gameTextXml.title);
		gameText.titleText = StringUtils.loadXmlLocalizableText(gameTextXml.title);
		gameText.text = StringUtils.loadXmlText(gameTextXml.text);
		gameText.textText = StringUtils.loadXmlLocalizableText(gameTextXml.text);
		
		GameTextBank.instance.put(gameText.key, gameText);
	}

}
