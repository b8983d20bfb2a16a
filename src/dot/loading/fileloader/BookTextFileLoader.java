/*
 * Reads book texts from XML and registers each in BookTextBank. Title, subtitle and body are each
 * stored twice from the same XML element: as plain text through loadXmlText and as localizable
 * text through loadXmlLocalizableText.
 */
package dot.loading.fileloader;

import dot.data.BookText;
import dot.data.BookTextBank;
import dot.data.debug.GameSettings;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.xml.bookText.BookTextXml;
import dot.loading.xml.bookText.BookTextsXml;

import dalrovel.StringUtils;

public class BookTextFileLoader implements IFileLoader {

    /**
     * Null when built with the no-argument constructor.
     */
    private String file;

    public BookTextFileLoader(String file) {
        this.file = file;
    }

    public BookTextFileLoader() {

    }

    public String getFile() {
        return file;
    }

    public void load() {
        BookTextsXml data = null;

        if (GameSettings.outsideLoad) {
            data = StringUtils.readXmlOutside("modules/" + file, BookTextsXml.class);
        } else {
            data = CacheLoadUtil.<BookTextsXml>loadXmlFile(file, BookTextsXml.class);
        }

        // Each entry is handed to load(BookTextXml) in file order.
        for (BookTextXml bookTextXml : data.BookTexts) {
            load(bookTextXml);
        }
    }

    public void load(BookTextXml bookTextXml) {
        BookText bookText = new BookText();

        // The bank key is the result of removeWhitespace, not the raw XML key, so lookups must use
        // that form.
        bookText.key = StringUtils.removeWhitespace(bookTextXml.key);

        bookText.title = StringUtils.loadXmlText(bookTextXml.title);
        bookText.titleText = StringUtils.loadXmlLocalizableText(bookTextXml.title);

        bookText.subtitle = StringUtils.loadXmlText(bookTextXml.subtitle);
        bookText.subtitleText = StringUtils.loadXmlLocalizableText(bookTextXml.subtitle);

        bookText.text = StringUtils.loadXmlText(bookTextXml.text);
        bookText.textText = StringUtils.loadXmlLocalizableText(bookTextXml.text);

        BookTextBank.instance.put(bookText.key, bookText);
    }
}
