package wiki;

import freemarker.template.Configuration;
import freemarker.template.TemplateExceptionHandler;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class CreateWikiGuideTest {

    /**
     * JUnit creates a fresh directory for each test run and deletes it afterwards, so the
     * generated files never mix with the real output folder.
     */
    @TempDir
    Path projectDir;

    /** The guide generator renders its pages, with their text and crumbs, from src/wiki/templates into <user.dir>/src/wiki/output/wiki. */
    @Test
    @SuppressWarnings("deprecation")
    void guidePagesRenderFromTheTemplates() throws Exception {
        // Configured as WikiCreate.setTemplateFolder does.
        Configuration cfg = new Configuration();
        // This path is made absolute before user.dir changes, so the templates are still found in
        // the real project.
        cfg.setDirectoryForTemplateLoading(new File("src/wiki/templates").getAbsoluteFile());
        cfg.setDefaultEncoding("UTF-8");
        // Rethrowing turns a template error into a test failure instead of text written into the
        // page.
        cfg.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
        String userDir = System.getProperty("user.dir");
        System.setProperty("user.dir", projectDir.toString());
        try {
            CreateWikiGuide.generateGuidePages(cfg);
        } finally {
            // Restoring user.dir in finally keeps a failed generation from leaving later tests
            // resolving paths inside the temporary directory.
            System.setProperty("user.dir", userDir);
        }

        Path wiki = projectDir.resolve("src/wiki/output/wiki");
        String guide = Files.readString(wiki.resolve("guide/index.html"));
        assertTrue(guide.contains("<h1>Guide</h1>"), guide);
        assertTrue(guide.contains("href=\"../../css/wiki.css\""), guide);
        assertTrue(guide.contains("href=\"combat/\""), guide);
        String combat = Files.readString(wiki.resolve("guide/combat/index.html"));
        assertTrue(combat.contains("<h1>Combat</h1>"), combat);
        assertTrue(combat.contains("<a href=\"../../\">Home</a>"), combat);
        assertTrue(combat.contains("<a href=\"../../guide/\">Guide</a>"), combat);
        assertTrue(combat.contains("X attacks the nearest one"), combat);
        assertTrue(Files.readString(wiki.resolve("guide/getting_started/index.html")).contains("character creation"));
        assertTrue(Files.readString(wiki.resolve("guide/leveling/index.html")).contains("Wisdom"));
        String todo = Files.readString(wiki.resolve("todo/index.html"));
        assertTrue(todo.contains("<a href=\"../\">Home</a>"), todo);
        assertTrue(todo.contains("<a href=\"../guide/\">Guide</a>"), todo);
    }
}
