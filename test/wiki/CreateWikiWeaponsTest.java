/*
 * Loads the game data, then renders the nine weapon type pages, the item pages and the monster
 * pages into a JUnit temporary directory. It then checks that each type page still names every
 * weapon of its type that lacks the wikihide tag. It also checks that monster pages exist,
 * including an XML page for stormbringer_tent. user.dir is redirected only while the generators
 * run and is restored in finally.
 */
package wiki;

import dot.data.items.ItemBank;
import dot.data.items.ItemData;

import freemarker.template.Configuration;
import freemarker.template.TemplateExceptionHandler;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class CreateWikiWeaponsTest {

    @TempDir
    Path projectDir;

    /**
     * With the game's data loaded as WikiCreate loads it, the weapon type pages and then the item
     * pages are written in WikiCreate's order: each type page items/weapons/<type>/ still lists its
     * type's weapons afterwards, and the monsters get their pages (the stormbringers with their XML).
     */
    @Test
    @SuppressWarnings("deprecation")
    void itemPagesLeaveTheWeaponTypePagesAndMonstersGetTheirPages() throws Exception {
        // This must run before the generators and before the loop below reads ItemBank.instance.
        WikiCreate.loadModules();
        Configuration cfg = new Configuration();
        cfg.setDirectoryForTemplateLoading(new File("src/wiki/templates").getAbsoluteFile());
        cfg.setDefaultEncoding("UTF-8");
        cfg.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
        // Map.of gives no fixed iteration order, so the type pages are built and checked in no set
        // order; none of the assertions depends on it.
        Map<String, String> types = Map.of("dagger", "Daggers", "sword", "Swords", "axe", "Axes", "mace", "Maces",
                "staff", "Staffs", "flail", "Flails", "bow", "Bows", "crossbow", "Crossbows", "unarmed", "Fist Weapons");
        String userDir = System.getProperty("user.dir");
        System.setProperty("user.dir", projectDir.toString());
        try {
            // Every type page is written before the item pages, so the later checks show that item
            // generation leaves those listings in place.
            types.forEach((type, title) -> CreateWikiWeapons.generateWeaponPage(cfg, type, title));
            CreateWikiItems.generateItemPages(cfg);
            CreateWikiMonsters.generateMonstersPage(cfg);
        } finally {
            System.setProperty("user.dir", userDir);
        }

        Path wiki = projectDir.resolve("src/wiki/output/wiki");
        for (Map.Entry<String, String> type : types.entrySet()) {
            String page = Files.readString(wiki.resolve("items/weapons/" + type.getKey() + "/index.html"));
            assertTrue(page.contains("<h1>" + type.getValue() + "</h1>"), page);
            for (ItemData item : ItemBank.instance.items.values()) {
                if (item.isType(type.getKey()) && !item.hasTag("wikihide")) {
                    // The name must appear as link text. For example, an item named Dagger counts
                    // only as ">Dagger</a>", not as a bare mention anywhere on the page.
                    assertTrue(page.contains(">" + item.name + "</a>"), type.getKey() + " lists " + item.key);
                }
            }
        }
        assertTrue(Files.exists(wiki.resolve("monsters/rat/index.html")));
        assertTrue(Files.exists(wiki.resolve("monsters/null_defender/index.html")));
        assertTrue(Files.exists(wiki.resolve("monsters/stormbringer_tent/xml/index.html")));
    }
}
