/*
 * Loads a fixed list of TrueType files from the classpath folder /fonts/ and publishes them as
 * static fields on DefinedFonts and as entries in DefinedFonts.fontMap. Each file is registered
 * with the local graphics environment unless the game runs headless. From the loaded faces it then
 * builds sheared variants of four regular faces and a series of sized variants. Only after every
 * field is set does it call DefinedFonts.initializeFonts and then localizeFonts. Any file that
 * fails to load aborts the whole step with a RuntimeException.
 */
package dot.loading.loaders;

import dot.data.debug.GameSettings;
import dot.deployment.localization.JavaScanner;
import dot.gui.DefinedFonts;
import dot.loading.Loadable;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.io.InputStream;
import java.util.HashMap;

public class LoadFonts implements Loadable {

    @Override
    public String getDescription() {
        return JavaScanner.M("Loading fonts");
    }
    
    /**
     * Builds the resource path as "/fonts/" + name, so subfolders are allowed, e.g.
     * "NotoSansThai/NotoSansThai.Bold.ttf". Any exception from opening, parsing or registering is
     * rethrown as a RuntimeException whose message is the original message followed by the file
     * name.
     */
    private Font loadFont(String name) {
        Font font = null;
        try (InputStream stream = getClass().getResourceAsStream("/fonts/" + name)) {
            // Font.createFont returns a plain face at 1 point, which is why every face used for
            // drawing later gets its size through deriveFont.
            font = Font.createFont(Font.TRUETYPE_FONT, stream);
            // Registering makes the face findable by name through the graphics environment; in
            // headless mode that step is skipped and only the returned Font object is used.
            if (!GameSettings.headless) {
                GraphicsEnvironment graphicsEnvironment =
                    GraphicsEnvironment.getLocalGraphicsEnvironment();
                graphicsEnvironment.registerFont(font);
            }
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage() + " " + name);
        }
        return font;
    }

    @Override
    public void start(LoadingContext context) {
        // These three faces and riseOfKingdom stay in local variables: they only reach the rest of
        // the program through fontMap and the sized variants derived below.
        Font calibri = loadFont("calibri.ttf");
        Font calibriBold = loadFont("calibrib.ttf");
        Font calibriItalics = loadFont("calibrii.ttf");

        DefinedFonts.FanwoodRegular     = loadFont("fanwood.regular.ttf");
        DefinedFonts.FanwoodItalic      = loadFont("fanwood.italic.ttf");
        DefinedFonts.FanwoodTextItalic  = loadFont("fanwood.text-italic.ttf");
        DefinedFonts.FanwoodTextRegular = loadFont("fanwood.text-regular.ttf");
        
        Font riseOfKingdom = loadFont("RiseOfKingdom.ttf");
        
        DefinedFonts.MedievalSharpBook = loadFont("MedievalSharp/MedievalSharp.Book.ttf");
                
        DefinedFonts.CormorantGaramondMedium = loadFont("CormorantGaramond/CormorantGaramond.Medium.ttf");        
        DefinedFonts.CormorantGaramondMediumItalic = loadFont("CormorantGaramond/CormorantGaramond.Medium-Italic.ttf");         
        DefinedFonts.CormorantSCMedium = loadFont("CormorantSC/CormorantSC.Medium.ttf");        
        
        DefinedFonts.NotoSansSimplifiedChineseRegular = loadFont("NotoSansSimplifiedChinese/NotoSansSimplifiedChinese.Regular.ttf");
        DefinedFonts.NotoSansSimplifiedChineseBold = loadFont("NotoSansSimplifiedChinese/NotoSansSimplifiedChinese.Bold.ttf");        
        
        DefinedFonts.NotoSansJapaneseRegular = loadFont("NotoSansJapanese/NotoSansJapanese.Regular.ttf");
        DefinedFonts.NotoSansJapaneseBold = loadFont("NotoSansJapanese/NotoSansJapanese.Bold.ttf");                
        
        DefinedFonts.NotoSansKoreanRegular = loadFont("NotoSansKorean/NotoSansKorean.Regular.ttf");
        DefinedFonts.NotoSansKoreanBold = loadFont("NotoSansKorean/NotoSansKorean.Bold.ttf");        
        
        DefinedFonts.NotoSansThaiRegular = loadFont("NotoSansThai/NotoSansThai.Regular.ttf");
        DefinedFonts.NotoSansThaiBold = loadFont("NotoSansThai/NotoSansThai.Bold.ttf");               
                
        // Every face loaded above appears here once, so each one gets a fontMap entry.
        Font[] baseFonts = new Font[] {
            calibri,
            calibriBold,
            calibriItalics,
            
            DefinedFonts.FanwoodRegular,
            DefinedFonts.FanwoodItalic,
            DefinedFonts.FanwoodTextItalic,
            DefinedFonts.FanwoodTextRegular,
            
            riseOfKingdom,
            
            DefinedFonts.MedievalSharpBook,
            
            DefinedFonts.CormorantGaramondMedium,
            DefinedFonts.CormorantGaramondMediumItalic,
            DefinedFonts.CormorantSCMedium,
            
            DefinedFonts.NotoSansSimplifiedChineseRegular,
            DefinedFonts.NotoSansSimplifiedChineseBold,
            
            DefinedFonts.NotoSansJapaneseRegular,
            DefinedFonts.NotoSansJapaneseBold,            
            
            DefinedFonts.NotoSansKoreanRegular,
            DefinedFonts.NotoSansKoreanBold,
            
            DefinedFonts.NotoSansThaiRegular,
            DefinedFonts.NotoSansThaiBold,
        };
          
        // The key is the face name stored inside the font file, which can differ from the file
        // name passed to loadFont.
        for (Font baseFont : baseFonts) {
            String baseFontName = baseFont.getFontName();
            DefinedFonts.fontMap.put(baseFontName, baseFont);
        }
        
        // The shear maps x to x - 0.25 * y. Java text coordinates grow downward, so a point 8
        // units above the baseline (y = -8) moves 2 units right, giving a forward-leaning
        // synthetic italic.
        AffineTransform fontShear = AffineTransform.getShearInstance(-0.25, 0);
        
        Font nsscRegularItalic = DefinedFonts.NotoSansSimplifiedChineseRegular.deriveFont(fontShear);
        Font nsjpRegularItalic = DefinedFonts.NotoSansJapaneseRegular.deriveFont(fontShear);
        Font nskrRegularItalic = DefinedFonts.NotoSansKoreanRegular.deriveFont(fontShear);
        Font nsthRegularItalic = DefinedFonts.NotoSansThaiRegular.deriveFont(fontShear);
        
        // These keys are fixed strings, not getFontName() results, because a derived font keeps
        // the face name of its source.
        DefinedFonts.fontMap.put("Noto Sans SC Regular Italic", nsscRegularItalic);
        DefinedFonts.fontMap.put("Noto Sans JP Regular Italic", nsjpRegularItalic);
        DefinedFonts.fontMap.put("Noto Sans KR Regular Italic", nskrRegularItalic);
        DefinedFonts.fontMap.put("Noto Sans Thai Regular Italic", nsthRegularItalic);
        
        // deriveFont(float) keeps the source face and style and changes only the size; sizes may
        // be fractional, as 14.5f shows.
        DefinedFonts.Text32 = calibri.deriveFont(32f);
        DefinedFonts.Text26 = calibri.deriveFont(26f);
        DefinedFonts.Text24 = calibri.deriveFont(24f);
        DefinedFonts.Text24Bold = calibriBold.deriveFont(24f);
        DefinedFonts.Text22 = calibri.deriveFont(22f);
        DefinedFonts.Text22Bold = calibriBold.deriveFont(22f);
        DefinedFonts.Text20 = calibri.deriveFont(20f);
        DefinedFonts.Text20Bold = calibriBold.deriveFont(20f);
        DefinedFonts.Text20Italics = calibriItalics.deriveFont(20f);
        DefinedFonts.Text18 = calibri.deriveFont(18f);
        DefinedFonts.Text18Bold = calibriBold.deriveFont(18f);
        DefinedFonts.Text18Italics = calibriItalics.deriveFont(18f);
        DefinedFonts.Text17 = calibri.deriveFont(17f);
        DefinedFonts.Text17Bold = calibriBold.deriveFont(17f);
        DefinedFonts.Text17Italics = calibriItalics.deriveFont(17f);
        DefinedFonts.Text16 = calibri.deriveFont(16f);
        DefinedFonts.Text16Bold = calibriBold.deriveFont(16f);
        DefinedFonts.Text16Italics = calibriItalics.deriveFont(16f);
        DefinedFonts.Text15 = calibri.deriveFont(15f);
        DefinedFonts.Text15Bold = calibriBold.deriveFont(15f);
        DefinedFonts.Text15Italics = calibriItalics.deriveFont(15f);
        DefinedFonts.Text14 = calibri.deriveFont(14f);
        DefinedFonts.Text14Half = calibri.deriveFont(14.5f);
        DefinedFonts.Text14Bold = calibriBold.deriveFont(14f);
        DefinedFonts.Text14Italics = calibriItalics.deriveFont(14f);

        // The map holds only SIZE, so PaneTitle matches RiseOfKingdom26 in face and size but is
        // built through the attribute path.
        HashMap<TextAttribute, Object> attributes = new HashMap<>();
        attributes.put(TextAttribute.SIZE, 26f);
        
        DefinedFonts.PaneTitle = riseOfKingdom.deriveFont(attributes);
        DefinedFonts.RiseOfKingdom18 = riseOfKingdom.deriveFont(18f);
        DefinedFonts.RiseOfKingdom20 = riseOfKingdom.deriveFont(20f);
        DefinedFonts.RiseOfKingdom21 = riseOfKingdom.deriveFont(21f);
        DefinedFonts.RiseOfKingdom22 = riseOfKingdom.deriveFont(22f);
        DefinedFonts.RiseOfKingdom23 = riseOfKingdom.deriveFont(23f);
        DefinedFonts.RiseOfKingdom24 = riseOfKingdom.deriveFont(24f);
        DefinedFonts.RiseOfKingdom25 = riseOfKingdom.deriveFont(25f);
        DefinedFonts.RiseOfKingdom26 = riseOfKingdom.deriveFont(26f);
        DefinedFonts.RiseOfKingdom28 = riseOfKingdom.deriveFont(28f);
        
        DefinedFonts.initializeFonts();
        
        DefinedFonts.localizeFonts();
    }
}
