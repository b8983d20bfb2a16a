/*
 * Drives MainLocalizationSupport end to end as a separate JVM inside a temporary folder, after
 * copying the project files it needs there. It then reads the German bundle XML back to check the
 * results. The first test runs text_scan twice, writes token maps, runs translate_out, writes
 * answer files beside its output, and runs translate_in. The second test prepares the answers and
 * an empty python3 script by hand, then runs the combined run command. Each tool run must exit
 * with 0 within five minutes.
 */
package dot.deployment;

import dot.deployment.localization.LocalizationSupportUtil;
import dot.loading.xml.localization.LocalizationBundleXml;

import dalrovel.StringUtils;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.*;

/**
 * One round trip of the localization pipeline on a small data folder: the tool runs, as from the
 * project's root, in a folder that holds the prompts, the localization data and one Java source;
 * the AI's answers (texts and names) are written by hand between translate_out and translate_in.
 */
class MainLocalizationSupportTest {

    /**
     * JUnit gives each test a fresh folder, which serves as the tool's working folder and as the
     * target of every copy.
     */
    @TempDir
    Path root;

    /**
     * Copies a file or a whole folder tree, given relative to the test's own working folder, to
     * the same relative path under root. Files.copy throws if the target already exists, so each
     * path can be copied only once per test.
     */
    private void copy(String path) throws Exception {
        Path from = Path.of(path);
        try (Stream<Path> files = Files.walk(from)) {
            // toList() gathers the walk before copying, and the try-with-resources closes the
            // directory handles that the walk opened.
            for (Path file : files.filter(Files::isRegularFile).toList()) {
                Path to = root.resolve(file.toString());
                Files.createDirectories(to.getParent());
                Files.copy(file, to);
            }
        }
    }

    /** Runs the tool in the small folder, its data first on the class path, as the game reads it. */
    private void run(String... arguments) throws Exception {
        // The child process runs this JVM's java binary with root/src first on the class path, so
        // the copied data there is found before the same resources on the test class path.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", root.resolve("src") + File.pathSeparator + System.getProperty("java.class.path"),
                MainLocalizationSupport.class.getName()));
        command.addAll(Arrays.asList(arguments));
        // Output and errors are merged into tool.log under root, and the exit-code check below
        // reads that log.
        Process process = new ProcessBuilder(command).directory(root.toFile()).redirectErrorStream(true)
                .redirectOutput(root.resolve("tool.log").toFile()).start();
        // waitFor with a limit returns false on timeout, so the test fails here instead of
        // hanging.
        assertTrue(process.waitFor(5, TimeUnit.MINUTES), "the tool finishes");
        // A non-zero exit reports the arguments and the whole log.
        assertEquals(0, process.exitValue(), String.join(" ", arguments) + ":\n" + Files.readString(root.resolve("tool.log")));
    }

    /**
     * Reads the German bundle from disk on every call, so it always reflects the latest tool run.
     */
    private LocalizationBundleXml german() {
        return StringUtils.readXml(root.resolve("src/modules/localization/data/localization_de.xml"), LocalizationBundleXml.class);
    }

    /** The prompts, the localization data and the sources that text_scan reads. */
    private void copyScannedSources() throws Exception {
        copy("src/dot/deployment/localization/prompt");
        copy("src/dot/data/dialog/DialogOption.java");
        copy("src/dot/gamestate/state/mainmenu/UpdateNoticeButton.java");
        copy("src/modules/localization/data");
        copy("src/modules/core/data/steamTexts.xml");
    }

    /** The outside language step's token maps, for the glossary terms and the texts. */
    private void writeLemmas() throws Exception {
        // Maps each root text, after normalizeRemoveFormat, to its lower-cased words split on
        // non-word characters. For example, a lemma "New Game" gives the sorted set [game, new].
        // The glossary map is written empty.
        Path lemmas = Files.createDirectories(root.resolve("lemma"));
        Map<String, TreeSet<String>> textTokens = new TreeMap<>();
        for (var value : StringUtils.readXml(root.resolve("src/modules/localization/data/root_localization.xml"),
                LocalizationBundleXml.class).localizationValues) {
            String lemma = LocalizationSupportUtil.normalizeRemoveFormat(value.rootValue);
            textTokens.put(lemma, new TreeSet<>(Arrays.asList(lemma.toLowerCase().split("\\W+"))));
        }
        LocalizationSupportUtil.writeToJson(lemmas.resolve("lemma_text_token.json"), textTokens);
        LocalizationSupportUtil.writeToJson(lemmas.resolve("lemma_glossary_token.json"), Map.of());
    }

    @Test
    void aTextScannedFromTheCodeGoesOutToTheTranslatorAndItsTranslationComesBack() throws Exception {
        copyScannedSources();

        // Both scans use the same change file name, and the second scan must keep what the first
        // one found.
        run("text_scan", "-change_file", "changes");
        String text = "Update %1$s ready, click to restart";
        // Texts are keyed by their root text, so the string scanned from the code is its own key.
        var scanned = Arrays.stream(german().localizationValues).filter(value -> value.key.equals(text)).findFirst().orElseThrow();
        // A newly scanned text has no translation yet, so its local value is the empty string.
        assertEquals("", scanned.localValue);
        assertEquals("%1$s is the version string, e.g. \"0.6.3\".", scanned.description.trim());
        // A second scan finds no changed Java file and keeps what the first one found.
        run("text_scan", "-change_file", "changes");
        // The second scan's description is compared with the entry read before that scan.
        assertEquals(scanned.description, Arrays.stream(german().localizationValues).filter(value -> value.key.equals(text)).findFirst().orElseThrow().description);

        writeLemmas();

        // translate_out reads the token maps from lemma and writes prompts and key lists into unit
        // and scope folders under out.
        run("translate_out", "-language", "de", "-output_dir", "out", "-data_dir", "lemma");
        Path scope = root.resolve("out/unit_gui/scope_gui");
        assertTrue(Files.exists(scope.resolve("prompt_translate_de.md")));
        // The key list is a JSON array of objects, each with a value field. The answer gives each
        // value a local text.
        var keys = (com.fasterxml.jackson.databind.node.ArrayNode) LocalizationSupportUtil.objectMapper.readTree(
                scope.resolve("key_translate_de.json").toFile());
        var results = LocalizationSupportUtil.objectMapper.createArrayNode();
        for (var key : keys) {
            String value = key.get("value").textValue();
            // Only the scanned text gets a German text, and every other value is answered with
            // itself.
            results.add(LocalizationSupportUtil.objectMapper.createObjectNode()
                    .put("value", value).put("local", value.equals(text) ? "Update %1$s bereit, zum Neustart klicken" : value));
        }
        LocalizationSupportUtil.writeToJson(scope.resolve("result_translate_de.json"), results);
        // The translator's answer for two of the male names that translate_out offered (the first one,
        // Adaro, is confirmed in German and stays).
        var offeredNames = LocalizationSupportUtil.objectMapper.readTree(root.resolve("out/translate_de_male.json").toFile());
        // Takes index 1 and the last index of the offered list. For example, with five names
        // offered, indexes 1 and 4 are used.
        String firstName = offeredNames.get(1).textValue(), lastName = offeredNames.get(offeredNames.size() - 1).textValue();
        // Each answer appends "e" to the offered name, which the name check at the end expects.
        LocalizationSupportUtil.writeToJson(root.resolve("out/result_translate_de_male.json"), List.of(
                Map.of("value", firstName, "local", firstName + "e"), Map.of("value", lastName, "local", lastName + "e")));

        // translate_in reads the answers under out and writes them into the German bundles for
        // texts and for names.
        run("translate_in", "-language", "de", "-input_dir", "out");
        var translated = Arrays.stream(german().localizationValues).filter(value -> value.key.equals(text)).findFirst().orElseThrow();
        assertEquals("Update %1$s bereit, zum Neustart klicken", translated.localValue.trim());
        // The translated entry's comment must contain the AI-translation mark, and the message
        // shows the whole comment.
        assertTrue(translated.comment.contains("DEVELOPMENT AI-BASED TRANSLATION."), translated.comment);
        // A text the language already had stays as it was.
        var kept = Arrays.stream(german().localizationValues).filter(value -> value.key.equals("New Game")).findFirst().orElseThrow();
        assertEquals("Neues Spiel", kept.localValue);
        // Names are kept in a separate German bundle in the names folder.
        var names = StringUtils.readXml(root.resolve("src/modules/localization/data/names/localization_de.xml"), LocalizationBundleXml.class);
        for (String name : List.of(firstName, lastName)) {
            var translatedName = Arrays.stream(names.localizationValues).filter(value -> value.key.equals(name)).findFirst().orElseThrow();
            assertEquals(name + "e", translatedName.localValue.trim());
        }
    }

    @Test
    void runWithoutALanguageKeepsATranslationWhenNoSourceChanged() throws Exception {
        // This starts like the first test, but the answer files are written by hand into in rather
        // than produced by translate_out.
        copyScannedSources();
        run("text_scan", "-change_file", "changes");
        writeLemmas();
        // run also prepares the glossary, which needs the glossary terms' tokens.
        Map<String, TreeSet<String>> glossaryTokens = new TreeMap<>();
        // Both glossary files feed the glossary token map. findValues collects every rootTerm
        // field in each XML tree, at any depth.
        for (String glossary : List.of("root_glossary.xml", "extracted/root_glossary.xml")) {
            for (var term : StringUtils.xmlMapper.readTree(root.resolve("src/modules/localization/data/" + glossary).toFile()).findValues("rootTerm")) {
                String lemma = LocalizationSupportUtil.normalizeRemoveFormat(term.textValue());
                glossaryTokens.put(lemma, new TreeSet<>(Arrays.asList(lemma.toLowerCase().split("\\W+"))));
            }
        }
        LocalizationSupportUtil.writeToJson(root.resolve("lemma/lemma_glossary_token.json"), glossaryTokens);
        String text = "Update %1$s ready, click to restart";
        // The answer goes into the same unit and scope folder layout that translate_out writes.
        Path scope = Files.createDirectories(root.resolve("in/unit_gui/scope_gui"));
        // The key list holds one entry, the scanned text, and the result file gives that same
        // value its German text.
        LocalizationSupportUtil.writeToJson(scope.resolve("key_translate_de.json"), List.of(Map.of("key", text, "value", text)));
        LocalizationSupportUtil.writeToJson(scope.resolve("result_translate_de.json"),
                List.of(Map.of("value", text, "local", "Update %1$s bereit, zum Neustart klicken")));
        // The outside word-break step for Thai, which has no results here.
        Path python = Files.createDirectories(root.resolve("l10n_python3_venv/bin")).resolve("python3");
        Files.writeString(python, "#!/bin/sh\n");
        // setExecutable returns false when the permission cannot be set, and then the test stops
        // here.
        assertTrue(python.toFile().setExecutable(true));

        // The combined command is given the same change file as the scan, plus the input answers,
        // the output folder and the token maps. The hand-written answer must end up in the bundle.
        run("run", "-change_file", "changes", "-input_dir", "in", "-output_dir", "out", "-data_dir", "lemma");
        var translated = Arrays.stream(german().localizationValues).filter(value -> value.key.equals(text)).findFirst().orElseThrow();
        assertEquals("Update %1$s bereit, zum Neustart klicken", translated.localValue.trim());
    }
}
