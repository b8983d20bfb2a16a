/*
 * Keeps the localization data under src/modules/localization/data in step with the game code, and
 * exchanges JSON lists and markdown prompts with an external translation step. main builds one
 * instance from the options and runs the command named by the first argument. The commands chain
 * the same steps. normalizeGlossaries and normalizeLocalizationData align each root file with its
 * language files. The XML and Java scans fill the shared LocalizationBundleBank and record scanned
 * files in a change file. updateLocalizationContext merges units and scopes into root_context.xml.
 * The prepare methods write translate, key, confirmed and prompt files to the output folder, and
 * the import methods read result files back from the input folder. Most data paths are relative to
 * the working directory, and the prompt templates load when the class initializes.
 */
package dot.deployment;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.sun.source.tree.ClassTree;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.EmptyStatementTree;
import com.sun.source.tree.Tree;
import com.sun.source.util.JavacTask;

import dot.GameContextService;
import dot.data.debug.CacheSetting;
import dot.data.debug.GameSettings;
import dot.data.dialog.DialogOption;
import dot.data.dungeons.NameGenerator;
import dot.data.items.ItemStack;
import dot.data.localization.LocalizationBundleBank;
import dot.data.names.NpcUtil;
import dot.deployment.localization.JavaScanner;
import dot.deployment.localization.LocalizationSupportUtil;
import dot.deployment.localization.TextTokenization;
import dot.deployment.localization.XmlScanner;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.loaders.LoadLocalizationBundleModule;
import dot.loading.loaders.LoadLocalizationModule;
import dot.loading.loaders.LoadingContext;
import dot.loading.loaders.worldmap.steps.CreateCaveEntities;
import dot.loading.loaders.worldmap.steps.CreateLeafbornVillageEntities;
import dot.loading.loaders.worldmap.steps.CreateSanctumEntities;
import dot.loading.loaders.worldmap.steps.CreateSettlementEntities;
import dot.loading.loaders.worldmap.steps.CreateTempleEntities;
import dot.loading.loaders.worldmap.steps.regions.greenhaven.GreenHavenBlackwoodMarauders;
import dot.loading.xml.gameText.GameTextsXml;
import dot.loading.xml.localization.LocalizationBundleXml;
import dot.loading.xml.localization.LocalizationValueXml;

import dalrovel.StringUtils;
import dalrovel.Tuple;
import dalrovel.Utils;
import dalrovel.localization.LocalizationBundle;
import dalrovel.localization.LocalizationService;
import dalrovel.localization.LocalizationUsage;
import dalrovel.localization.LocalizationValue;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.JavaFileObject;
import javax.tools.ToolProvider;

/**
 * One instance holds the parsed options; the main_* methods read them, and the static helpers work
 * only on files and the bundle bank.
 */
public class MainLocalizationSupport {

    /**
     * Points to the serialized map of source file sizes and modification times. When it is null,
     * every Java and XML source counts as changed and nothing is saved between runs.
     */
    private final Path changeFilePath;
    /**
     * Limits most commands to one language tag. When it is null, glossary steps loop over
     * languageNames and text steps take every loaded bundle.
     */
    private final String languageTag;

    /**
     * Folder that TextTokenization.load reads from. It is stored as a real path, so it is absolute
     * and has symbolic links resolved.
     */
    private final Path dataDirPath;
    /**
     * Folder holding result files such as result_translate_*.json and collation_final.json, and
     * receiving import_not_found.json. Because it is absolute, the glob patterns built from it
     * match the absolute paths that Files.find returns under it.
     */
    private final Path inputDirPath;
    /**
     * Folder receiving the translate, key, confirmed and prompt files. Unit-scope files go into
     * unit_<unit>/scope_<scope> subfolders created as needed.
     */
    private final Path outputDirPath;

    /**
     * When set, texts and glosses that already have a local value are neither sent again nor
     * overwritten on import; only blank ones are filled. It also stops the glossary and confirmed
     * JSON files from being written during text preparation.
     */
    private final boolean updateMode;
    /**
     * When set, imported text and glossary translations are marked confirmed and may replace
     * entries that were already confirmed. Name imports ignore it.
     */
    private final boolean confirmMode;

    /**
     * Text from -comment. When it is null, the imports use the development marker sentence as the
     * comment to add.
     */
    private final String additionalComment;

    /**
     * Cached tokenization shared by every prompt built in this run; getTextTokenization fills it
     * on first use.
     */
    private TextTokenization textTokenization;

    /**
     * The language tags this tool knows. Without -language, the glossary steps loop over these,
     * and prepareForTranslation needs the bundle's tag to be listed here.
     */
    public static final Map<String, String> languageNames = Map.ofEntries(
            Map.entry("cs", "Czech"),
            Map.entry("de", "German"),
            Map.entry("es", "Spanish"),
            Map.entry("fr", "French"),
            Map.entry("hu", "Hungarian"),
            Map.entry("it", "Italian"),
            Map.entry("ja", "Japanese"),
            Map.entry("ko", "Korean"),
            Map.entry("nl", "Dutch"),
            Map.entry("pl", "Polish"),
            Map.entry("pt", "Portuguese"),
            Map.entry("ru", "Russian"),
            Map.entry("th", "Thai"),
            Map.entry("tr", "Turkish"),
            Map.entry("uk", "Ukrainian"),
            Map.entry("zh", "Chinese")
    );

    /**
     * Prompt templates are plain text with {__NAME__} placeholders filled by String.replace. A
     * placeholder a template does not contain is simply left unused, and one the code does not
     * fill stays in the output.
     */
    private static String glossaryExtractTemplate;
    private static String translateGlossaryTemplate;

    /**
     * One template per name kind; prepareForTranslationSpecial picks the template by kind.
     */
    private static String translateBanditTemplate;
    private static String translateCaveTemplate;
    private static String translateFemaleTemplate;
    private static String translateGremlinTemplate;
    private static String translateLeafbornTemplate;
    private static String translateLocationTemplate;
    private static String translateMaleTemplate;
    private static String translateSanctumTemplate;
    private static String translateSettlementTemplate;
    private static String translateTempleTemplate;
    private static String translateUnisexTemplate;

    /**
     * The text template serves ordinary unit-scopes, and the dialog template serves scopes whose
     * name contains "dialog".
     */
    private static String translateTextTemplate;
    private static String translateDialogTemplate;

    /**
     * Full text of DialogOption's source file, pasted into each dialog prompt so the translation
     * step sees how options are built.
     */
    private static String dialogOptionJavaSource;

    static {
        // The templates and the DialogOption source are read relative to the working directory
        // when the class loads. A missing file fails class initialization, so the tool must start
        // from the folder that holds src.
        var promptDirPath = Path.of("src", "dot", "deployment", "localization", "prompt");
        // Name-kind templates sit in a names subfolder of the prompt folder.
        var promptNamesDirPath = promptDirPath.resolve("names");

        try {
            // Files.readString decodes as UTF-8 and throws on a missing file. The first failure
            // stops the rest from loading.
            glossaryExtractTemplate = Files.readString(promptDirPath.resolve("glossary_extract.md.template"));
            translateGlossaryTemplate = Files.readString(promptDirPath.resolve("translate_glossary.md.template"));

            translateBanditTemplate = Files.readString(promptNamesDirPath.resolve("translate_bandit.md.template"));
            translateCaveTemplate = Files.readString(promptNamesDirPath.resolve("translate_cave.md.template"));
            translateFemaleTemplate = Files.readString(promptNamesDirPath.resolve("translate_female.md.template"));
            translateGremlinTemplate = Files.readString(promptNamesDirPath.resolve("translate_gremlin.md.template"));
            translateLeafbornTemplate = Files.readString(promptNamesDirPath.resolve("translate_leafborn.md.template"));
            translateLocationTemplate = Files.readString(promptNamesDirPath.resolve("translate_location.md.template"));
            translateMaleTemplate = Files.readString(promptNamesDirPath.resolve("translate_male.md.template"));
            translateSanctumTemplate = Files.readString(promptNamesDirPath.resolve("translate_sanctum.md.template"));
            translateSettlementTemplate = Files.readString(promptNamesDirPath.resolve("translate_settlement.md.template"));
            translateTempleTemplate = Files.readString(promptNamesDirPath.resolve("translate_temple.md.template"));
            translateUnisexTemplate = Files.readString(promptNamesDirPath.resolve("translate_unisex.md.template"));

            translateTextTemplate = Files.readString(promptDirPath.resolve("translate_text.md.template"));
            translateDialogTemplate = Files.readString(promptDirPath.resolve("translate_dialog.md.template"));

        } catch (Exception exception) {
            // Wrapped because a static initializer cannot throw a checked exception. The class
            // then fails to initialize, and every later use of it fails too.
            throw new RuntimeException(exception);
        }

        // DialogOption's source is embedded in every dialog prompt.
        var className = DialogOption.class.getName();
        // The path comes from the class name. Example: dot.data.dialog.DialogOption gives
        // src/dot/data/dialog/DialogOption.java, so the class must be top-level in a file of its
        // own name.
        var dialogOptionSourcePath = Path.of("src", className.replace(".", File.separator) + ".java");

        try {
            dialogOptionJavaSource = Files.readString(dialogOptionSourcePath);
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Options are parsed from the whole argument list. args[0], the command name, simply matches
     * no case, and any other unknown word is ignored too. An option that takes a value reads the
     * next element, so one given last without its value throws ArrayIndexOutOfBoundsException.
     */
    private MainLocalizationSupport(String[] args) throws IOException {
        // Options are collected in locals and copied into the final fields after the loop.
        Path changeFilePath = null;
        String languageTag = null;

        // The data folder defaults to the working directory.
        Path dataDirPath = Path.of(".");
        // Input and output default to ".", not to the -data_dir value, because they are copied
        // before the loop runs. Pass -input_dir and -output_dir to move them as well.
        Path inputDirPath = dataDirPath;
        Path outputDirPath = dataDirPath;

        boolean updateMode = false;
        boolean confirmMode = false;

        String comment = null;

        // Example: "run -language de -update_mode" skips "run", sets languageTag to "de" and sets
        // updateMode, leaving changeFilePath null.
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "-change_file" -> {
                    // The index is advanced before the value is read, so the value is consumed
                    // here and is never tested as an option on the next pass.
                    i++;
                    changeFilePath = Path.of(args[i]);
                }
                case "-comment" -> {
                    i++;
                    comment = args[i];
                }
                // Flags take no value and only switch a mode on; nothing switches them off again.
                case "-confirm_mode" -> confirmMode = true;
                case "-data_dir" -> {
                    i++;
                    dataDirPath = Path.of(args[i]);
                }
                case "-input_dir" -> {
                    i++;
                    inputDirPath = Path.of(args[i]);
                }
                case "-language" -> {
                    i++;
                    languageTag = args[i];
                }
                case "-output_dir" -> {
                    i++;
                    outputDirPath = Path.of(args[i]);
                }
                case "-update_mode" -> updateMode = true;
            }
        }

        // The directories are created first because toRealPath fails on a path that does not
        // exist.
        for (var path : new Path[] { dataDirPath, inputDirPath, outputDirPath }) {
            if (!Files.exists(path)) {
                // createDirectories also creates any missing parent folders, so a nested path
                // given on the command line works.
                Files.createDirectories(path);
            }
        }

        this.changeFilePath = changeFilePath;
        this.languageTag = languageTag;

        // toRealPath makes each path absolute and resolves links. Later resolve calls and glob
        // patterns built from these fields are therefore absolute too.
        this.dataDirPath = dataDirPath.toRealPath();
        this.inputDirPath = inputDirPath.toRealPath();
        this.outputDirPath = outputDirPath.toRealPath();

        this.updateMode = updateMode;
        this.confirmMode = confirmMode;

        this.additionalComment = comment;
    }

    /**
     * Loaded on first use and reused for every later prompt.
     */
    private TextTokenization getTextTokenization() throws IOException {
        // Later calls return the cached instance without touching the disk.
        if (textTokenization != null) {
            return textTokenization;
        }

        // If loading throws, the field stays null and the next call tries again.
        textTokenization = TextTokenization.load(dataDirPath);

        return textTokenization;
    }

    /**
     * Merges newly extracted terms from collation_final.json into extracted/root_glossary.xml.
     * Terms already in the main root glossary are skipped, compared case-insensitively on the raw
     * text. Terms already in the extracted glossary, matched exactly after normalization, keep
     * their existing entry.
     */
    private void importGlossaryExtraction() throws IOException {
        // A path relative to the working directory, like the other data paths in this class.
        var mainGlossaryPath = Path.of("src/modules/localization/data/", "root_glossary.xml");
        var mainGlossaryFile = mainGlossaryPath.toFile();
        if (!mainGlossaryFile.exists()) {
            Utils.NOT_IMPLEMENTED_YET();
        }

        // The XML mapper reads the file as a tree; findValue then returns the first gloss element
        // found anywhere inside.
        var mainGlossary = (ObjectNode) StringUtils.xmlMapper.readTree(mainGlossaryFile);
        var mainGlosses = (ArrayNode) mainGlossary.findValue("gloss");

        // Lowercased root terms of the main glossary, so a term differing only in case is not
        // imported. Example: main "Sword" blocks an extracted "sword".
        var mainGlossSet = new HashSet<String>();

        for (var mainGloss : mainGlosses) {
            var valueKey = mainGloss.get("rootTerm").textValue().toLowerCase();
            mainGlossSet.add(valueKey);
        }

        // The extracted glossary lives in an extracted subfolder and receives the new terms.
        var glossaryPath = Path.of("src/modules/localization/data/", "extracted", "root_glossary.xml");
        var glossaryFile = glossaryPath.toFile();
        if (!glossaryFile.exists()) {
            Utils.NOT_IMPLEMENTED_YET();
        }

        var glossary = (ObjectNode) StringUtils.xmlMapper.readTree(glossaryFile);
        var glosses = (ArrayNode) glossary.findValue("gloss");

        // Keyed by the exact rootTerm text as stored, so the lookup below compares normalized text
        // with stored text.
        var glossMap = new HashMap<String, ObjectNode>();
        for (var gloss : glosses) {
            glossMap.put(gloss.get("rootTerm").textValue(), (ObjectNode) gloss);
        }

        // The extraction result is a JSON array of objects, each with value and valueDesc.
        var extractedFile = inputDirPath.resolve("collation_final.json");
        if (!Files.exists(extractedFile)) {
            // Without an extraction result, the extracted glossary is left untouched.
            return;
        }

        var extractedTerms = LocalizationSupportUtil.readFromJson(extractedFile, new TypeReference<List<Map<String, String>>>() {});
        for (var extractedTerm : extractedTerms) {
            var valueText = extractedTerm.get("value");
            var descriptionText = extractedTerm.get("valueDesc");

            // The case-insensitive check uses the raw value, before normalization.
            var valueKey = valueText.toLowerCase();
            if (mainGlossSet.contains(valueKey)) {
                continue;
            }

            // The term is normalized with the 100 and 81 arguments and the description with 100
            // and 0, so stored terms share one layout.
            var value = StringUtils.normalizeMultilineBB(valueText, 100, 81);
            var description = StringUtils.normalizeMultiline(descriptionText, 100, 0);

            // An existing entry is never changed by the extraction, even if its description
            // differs.
            var gloss = glossMap.get(value);

            if (gloss != null) {
                continue;
            }

            // A new gloss carries only rootTerm and rootDescription. normalizeGlossaries later
            // adds matching empty entries to the language glossaries in the same folder.
            var glossNode = LocalizationSupportUtil.objectMapper.createObjectNode()
                    .put("rootTerm", value)
                    .put("rootDescription", description);

            // Putting the new gloss in the map also makes a repeat within the same extraction file
            // hit the check above and be skipped.
            glossMap.put(value, glossNode);
        }

        // Order comes from ItemStack.itemNameComparator applied to rootTerm, so the file is
        // written in the same order the other glossary steps use.
        var glossList = glossMap.values().stream()
                .sorted(Comparator.comparing((ObjectNode node) -> node.get("rootTerm").textValue(), ItemStack.itemNameComparator)).toList();
        // The whole list is replaced in sorted order.
        glosses.removeAll().addAll(glossList);

        // The whole extracted glossary is rewritten with root element glossary;
        // collation_final.json itself is not changed or removed.
        StringUtils.xmlMapper.writer()
                .withRootName("glossary")
                .writeValue(glossaryFile, glossary);
    }

    /**
     * Writes translations from translationMap into one directory's glossary for a language, if
     * that file exists. Confirmed glosses change only in confirm mode, and in update mode only
     * empty ones are filled. The file is rewritten even when nothing changed.
     */
    private void importGlossaryTranslation(Path directory, String languageTag, Map<String, String> translationMap) throws IOException {
        // The comment added to each changed gloss: the -comment text when given, else the
        // development marker sentence.
        String additionalComment;
        if (this.additionalComment != null) {
            additionalComment = this.additionalComment;
        } else {
            additionalComment = "DEVELOPMENT AI-BASED TRANSLATION.";
        }

        // Example: folder names with tag "de" gives names/glossary_de.xml.
        var glossaryFile = directory.resolve("glossary_" + languageTag + ".xml").toFile();
        if (!glossaryFile.exists()) {
            return;
        }

        var glossary = (ObjectNode) StringUtils.xmlMapper.readTree(glossaryFile);
        var glosses = (ArrayNode) glossary.findValue("gloss");

        // The loop reads localTerm, confirmed and comment without null checks; normalizeGlossaries
        // pads every gloss with them, and both callers of the import normalize first.
        for (var gloss : glosses) {
            var glossNode = (ObjectNode) gloss;
            var value = glossNode.get("rootTerm").textValue();
            var local = glossNode.get("localTerm").textValue();
            var confirmed = glossNode.get("confirmed").asBoolean(false);

            if (value.isBlank()) {
                continue;
            }

            // Example: a confirmed gloss with a localTerm is skipped outside confirm mode. In
            // confirm mode with update mode it is still skipped, because its localTerm is not
            // blank.
            if (!confirmMode && confirmed) {
                continue;
            }

            if (updateMode && !local.isBlank()) {
                continue;
            }

            // The translation map is keyed by the value text of the result files, so a gloss only
            // changes when its stored rootTerm equals that text exactly.
            var translation = translationMap.get(value);
            if (translation == null) {
                continue;
            }

            // When the stored term counts as multi-line and the translation does not, a newline is
            // appended so the written term keeps a multi-line layout.
            if (StringUtils.isMultiLine(local) && !StringUtils.isMultiLine(translation)) {
                translation = translation + "\n";
            }
            glossNode.put("localTerm", translation);

            // Confirm mode marks the gloss confirmed; otherwise the confirmed field is left as it
            // was.
            if (confirmMode) {
                glossNode.put("confirmed", true);
            }

            // The existing comment and the chosen text go through
            // LocalizationSupportUtil.updateAdditionalComment, and its result replaces the
            // comment.
            var comment = glossNode.get("comment").textValue();
            var newComment = LocalizationSupportUtil.updateAdditionalComment(comment, additionalComment);
            glossNode.put("comment", newComment);
        }

        StringUtils.xmlMapper.writer()
                .withRootName("glossary")
                .writeValue(glossaryFile, glossary);
    }

    /**
     * Reads every glossary result file for the language, including split ones, in sorted order, so
     * a later file wins when two give the same term. The result is then applied to every
     * directory.
     */
    private void importGlossaryTranslation(String languageTag) throws IOException {
        // Maps a root term to its translation, gathered over all result files for the language.
        var translationMap = new HashMap<String, String>();

        // A null tag cannot form the result file names, so callers pass a tag.
        if (languageTag == null) {
            Utils.NOT_IMPLEMENTED_YET();
        }

        // Example for "de": the glob matches result_translate_de_glossary.json and
        // result_translate_de_glossary_000.json in the input folder.
        var resultPattern = inputDirPath.resolve("result_translate_" + languageTag + "_glossary*" + ".json");
        var resultMatcher = FileSystems.getDefault().getPathMatcher("glob:" + resultPattern);
        List<Path> resultPaths;
        // Depth 1 limits the search to the input folder's direct children. The found paths are
        // absolute like the pattern, so they can match.
        try (var resultPathStream = Files.find(inputDirPath, 1, (path, attributes) -> attributes.isRegularFile() && resultMatcher.matches(path))) {
            // Sorted by path. The plain file sorts before its numbered splits, because '.' comes
            // before '_'.
            resultPaths = resultPathStream.sorted().toList();
        }

        for (var resultPath : resultPaths) {
            var results = LocalizationSupportUtil.readFromJson(resultPath, new TypeReference<List<Map<String, String>>>() {});
            for (var result : results) {
                // Each result object gives the original term as value and the translation as
                // local.
                var value = result.get("value");
                var translation = result.get("local");

                translationMap.put(value, translation);
            }
        }

        List<Path> directories;
        // Unlimited depth walks every folder below the data folder, the data folder included.
        // Sorting fixes the order in which folders are updated.
        try (var directoryStream = Files.find(Path.of("src/modules/localization/data/"), Integer.MAX_VALUE, (path, attributes) -> attributes.isDirectory())) {
            directories = directoryStream.sorted().toList();
        }
        for (var directory : directories) {
            importGlossaryTranslation(directory, languageTag, translationMap);
        }
    }

    /**
     * Without -language, every known language is processed.
     */
    private void importGlossaryTranslation() throws IOException {
        if (languageTag != null) {
            importGlossaryTranslation(languageTag);
        } else {
            // languageNames is built with Map.ofEntries, so the order of languages here is
            // unspecified.
            for (var languageTag : languageNames.keySet()) {
                importGlossaryTranslation(languageTag);
            }
        }
    }

    /**
     * Scores how much translation data a gloss carries: confirmed adds 4, localTerm adds 2,
     * localDescription adds 1. Confirmed outweighs the other two together (4 > 3). A missing gloss
     * scores -1, so any existing gloss beats it.
     */
    private static int glossRichness(ObjectNode gloss) {
        if (gloss == null) {
            return -1;
        }

        int score = 0;

        // get returns null when the element is absent, hence the null test before asBoolean.
        var confirmed = gloss.get("confirmed");
        if (confirmed != null && confirmed.asBoolean(false)) {
            score += 4;
        }

        // Presence is judged by StringUtils.xmlFieldExists, not by has. Example: a confirmed gloss
        // with a localTerm and no localDescription scores 4 + 2 = 6; an unconfirmed one with both
        // scores 3.
        if (StringUtils.xmlFieldExists(gloss, "localTerm")) {
            score += 2;
        }
        if (StringUtils.xmlFieldExists(gloss, "localDescription")) {
            score += 1;
        }

        return score;
    }

    /**
     * Lists, in field-name order, each field whose values differ. A field present on only one side
     * shows null on the other.
     */
    private static String glossDifference(ObjectNode retained, ObjectNode discarded) {
        var sb = new StringBuilder();
        // A TreeSet unites both sides' field names and iterates them sorted.
        var fieldNames = new TreeSet<String>();

        retained.fieldNames().forEachRemaining(fieldNames::add);
        discarded.fieldNames().forEachRemaining(fieldNames::add);

        for (var fieldName : fieldNames) {
            var retainedField = retained.get(fieldName);
            var discardedField = discarded.get(fieldName);
            // JsonNode.equals compares content, so equal values in separate nodes are not
            // reported.
            if (Objects.equals(retainedField, discardedField)) {
                continue;
            }

            // JsonNode.toString prints a text value with its quotes, and a field missing on one
            // side prints null.
            sb.append("    ").append(fieldName).append(":\n");
            sb.append("      retained:  ").append(retainedField).append("\n");
            sb.append("      discarded: ").append(discardedField).append("\n");
        }

        return sb.toString();
    }

    /**
     * For one language, pools the glosses from every directory's glossary file, keeps one per
     * term, and rewrites every file with the terms that belong to it. A file that ends up with no
     * terms is still written, with an empty gloss list.
     */
    private static void redistributeGlossaries(String languageTag, List<Path> directories, HashMap<String, Path> termDirectoryMap) throws IOException {
        // LinkedHashMap keeps the sorted folder order, so pooling and writing visit folders in the
        // same order.
        var glossaries = new LinkedHashMap<Path, ObjectNode>();
        for (var directory : directories) {
            // Folders without a file for this language take no part and receive no terms.
            var glossaryFile = directory.resolve("glossary_" + languageTag + ".xml").toFile();
            if (!glossaryFile.exists()) {
                continue;
            }

            var glossary = (ObjectNode) StringUtils.xmlMapper.readTree(glossaryFile);
            glossaries.put(directory, glossary);
        }
        if (glossaries.isEmpty()) {
            return;
        }

        // glossPool holds the gloss kept for each term, and glossSourceDir the folder it was read
        // from. Both are updated together.
        var glossPool = new HashMap<String, ObjectNode>();
        final var glossSourceDir = new HashMap<String, Path>();

        for (var entry : glossaries.entrySet()) {
            var directory = entry.getKey();
            var glosses = (ArrayNode) entry.getValue().findValue("gloss");
            // A file without glosses contributes nothing but can still receive terms below.
            if (glosses == null) {
                continue;
            }

            for (var gloss : glosses) {
                var glossNode = (ObjectNode) gloss;
                // Terms are compared as exact rootTerm text.
                var term = gloss.get("rootTerm").textValue();

                var chosen = glossPool.get(term);
                var glossRichness = glossRichness(glossNode);
                // For a term seen first, chosen is null and scores -1, so any gloss replaces it.
                var chosenRichness = glossRichness(chosen);

                // Identical duplicates merge silently. Differing ones are logged with the fields
                // that differ.
                if (chosen != null && !chosen.equals(glossNode)) {
                    var retained = (glossRichness > chosenRichness) ? glossNode : chosen;
                    var discarded = (glossRichness > chosenRichness) ? chosen : glossNode;

                    System.out.println("redistributeGlossaries: discarding a non-identical duplicate gloss for term \"" + term + "\""
                            + " in language \"" + languageTag + "\", keeping the richer one."
                            + " Differing fields:\n" + glossDifference(retained, discarded));
                }

                // Only a strictly richer gloss replaces the current one. On a tie, the first one
                // seen in sorted directory order is kept, even when the two differ.
                if (glossRichness > chosenRichness) {
                    // Example: a gloss with only a localTerm (2) is seen first, and a later
                    // confirmed one with a localTerm (6) replaces it; its folder becomes the
                    // source.
                    glossPool.put(term, glossNode);
                    glossSourceDir.put(term, directory);
                }
            }
        }

        // Groups the kept glosses by the folder whose file will receive them.
        var glossesByTargetDir = new HashMap<Path, List<ObjectNode>>();

        for (var entry : glossPool.entrySet()) {
            var term = entry.getKey();
            var gloss = entry.getValue();

            // A term goes to the directory whose root glossary defines it. If that directory has
            // no glossary file for this language, the term stays where the kept gloss came from.
            var targetDir = termDirectoryMap.getOrDefault(term, glossSourceDir.get(term));
            if (!glossaries.containsKey(targetDir)) {
                targetDir = glossSourceDir.get(term);
            }

            glossesByTargetDir.computeIfAbsent(targetDir, key -> new ArrayList<>()).add(gloss);
        }

        for (var entry : glossaries.entrySet()) {
            var directory = entry.getKey();
            var glossary = entry.getValue();

            // A file read without a glosses element gets an empty glosses/gloss structure, so it
            // can receive terms and findValue below finds an array.
            if (!glossary.has("glosses")) {
                var glossArray = StringUtils.xmlMapper.createArrayNode();
                var glossesObject = StringUtils.xmlMapper.createObjectNode().set("gloss", glossArray);
                glossary.set("glosses", glossesObject);
            }

            var glosses = (ArrayNode) glossary.findValue("gloss");
            // The gloss array is cleared and refilled in HashMap order. normalizeGlossaries sorts
            // every file right after redistribution.
            glosses.removeAll();

            for (var gloss : glossesByTargetDir.getOrDefault(directory, List.of())) {
                glosses.add(gloss);
            }

            // The file written is named after the tag passed in, so it matches the file name it
            // was read from.
            var glossaryFile = directory.resolve("glossary_" + languageTag + ".xml").toFile();
            StringUtils.xmlMapper.writer()
                    .withRootName("glossary")
                    .writeValue(glossaryFile, glossary);
        }
    }

    /**
     * Builds the term-to-directory map from the root glossaries and collects language tags from
     * glossary_<tag>.xml file names, then redistributes per language. Example: glossary_de.xml
     * gives tag "de".
     */
    private static void redistributeGlossaries() throws IOException {
        // Folders are walked in sorted order so the term map and the tags come out the same on
        // every run.
        List<Path> directories;
        try (var directoryStream = Files.find(Path.of("src/modules/localization/data/"), Integer.MAX_VALUE, (path, attributes) -> attributes.isDirectory())) {
            directories = directoryStream.sorted().toList();
        }

        // Maps each root term to the folder whose root_glossary.xml lists it.
        var termDirectoryMap = new HashMap<String, Path>();

        for (var directory : directories) {
            var rootFile = directory.resolve("root_glossary.xml").toFile();
            if (!rootFile.exists()) {
                continue;
            }

            var rootGlossary = (ObjectNode) StringUtils.xmlMapper.readTree(rootFile);
            var rootGlosses = (ArrayNode) rootGlossary.findValue("gloss");

            for (var rootGloss : rootGlosses) {
                var term = rootGloss.get("rootTerm").textValue();
                // A term listed in two root glossaries reaches Utils.NOT_IMPLEMENTED_YET rather
                // than being assigned silently.
                var already = termDirectoryMap.put(term, directory);
                if (already != null) {
                    Utils.NOT_IMPLEMENTED_YET();
                }
            }
        }

        // A TreeSet collects each tag once, sorted, even when several folders hold the same
        // language.
        var languageTags = new TreeSet<String>();
        for (var directory : directories) {
            try (Stream<Path> pathStream = Files.list(directory)) {
                pathStream.forEach(path -> {
                    var fileName = path.getFileName().toString();
                    if (!(fileName.startsWith("glossary_") && fileName.endsWith(".xml"))) {
                        return;
                    }

                    // Example: "glossary_pt.xml" has length 15; cutting 9 characters of prefix and
                    // 4 of suffix gives substring(9, 11), which is "pt".
                    var languageTag = fileName.substring("glossary_".length(), fileName.length() - ".xml".length());
                    languageTags.add(languageTag);
                });
            }
        }

        // Languages are processed one at a time; each call reads and rewrites only that language's
        // files.
        for (var languageTag : languageTags) {
            redistributeGlossaries(languageTag, directories, termDirectoryMap);
        }
    }

    /**
     * Makes the root glossary and every language glossary in one directory list the same terms. A
     * term found only in a language file is added to the root with its rootTerm and
     * rootDescription, and each language file gets an empty entry for every root term. Also
     * collects the root term descriptions into glossaryTermMap.
     */
    private static void normalizeGlossaries(Path directory, HashMap<String, String> glossaryTermMap) throws IOException {
        // Folders without a root glossary are left as they are and add no terms to the map.
        var rootFile = directory.resolve("root_glossary.xml").toFile();
        if (!rootFile.exists()) {
            return;
        }

        // rootMap grows as terms found only in language files are added to the root.
        var rootMap = new HashMap<String, ObjectNode>();

        // The root gloss array is edited in place and written back below.
        var rootGlossary = (ObjectNode) StringUtils.xmlMapper.readTree(rootFile);
        var rootGlosses = (ArrayNode) rootGlossary.findValue("gloss");
        for (var i = 0; i < rootGlosses.size(); i++) {
            var rootGloss = (ObjectNode) rootGlosses.get(i);
            rootMap.put(rootGloss.get("rootTerm").textValue(), rootGloss);
        }

        var glossaryPattern = directory.resolve("glossary_*.xml");
        // root_glossary.xml does not match, since a matching name must begin with glossary_.
        var glossaryMatcher = FileSystems.getDefault().getPathMatcher("glob:**" + glossaryPattern);
        List<Path> glossaryPaths;
        // Depth 1 covers only files directly in this folder; subfolders are handled by their own
        // call.
        try (var glossaryPathStream = Files.find(directory, 1, (path, attributes) -> attributes.isRegularFile() && glossaryMatcher.matches(path))) {
            glossaryPaths = glossaryPathStream.sorted().toList();
        }

        // glossaries and glossaryMaps are parallel lists: the same index refers to the same
        // language file.
        var glossaries = new ArrayList<JsonNode>();
        var glossaryMaps = new ArrayList<HashMap<String, ObjectNode>>();

        for (var glossaryPath : glossaryPaths) {
            var glossary = (ObjectNode) StringUtils.xmlMapper.readTree(glossaryPath.toFile());
            var glossaryMap = new HashMap<String, ObjectNode>();

            glossaries.add(glossary);
            glossaryMaps.add(glossaryMap);

            // A language file without a glosses element gets an empty structure, so the padding
            // pass has an array to add to.
            if (!glossary.has("glosses")) {
                var glossArray = StringUtils.xmlMapper.createArrayNode();
                var glossesObject = StringUtils.xmlMapper.createObjectNode().set("gloss", glossArray);
                glossary.set("glosses", glossesObject);
            }

            var glosses = (ArrayNode) glossary.findValue("gloss");
            for (var i = 0; i < glosses.size(); i++) {
                var gloss = (ObjectNode) glosses.get(i);
                var term = gloss.get("rootTerm").textValue();

                // Each language file's map is used in the second pass to see which root terms it
                // already has.
                glossaryMap.put(term, gloss);

                var rootGloss = rootMap.get(term);
                if (rootGloss == null) {
                    // deepCopy keeps the language file's own gloss whole, since retain would
                    // otherwise strip its local fields.
                    var glossCopy = gloss.deepCopy();
                    glossCopy.retain("rootTerm", "rootDescription");
                    // Every root gloss gets a rootDescription so that it can be read as text
                    // later.
                    if (glossCopy.get("rootDescription") == null) {
                        glossCopy.put("rootDescription", "");
                    }

                    // Added to the live root array, so the padding pass below sees it and every
                    // other language file receives an entry for it.
                    rootGlosses.add(glossCopy);
                    rootMap.put(term, glossCopy);
                } else {
                    // A description from a language file fills an empty root description but never
                    // replaces one.
                    if (StringUtils.xmlFieldExists(gloss, "rootDescription") && !StringUtils.xmlFieldExists(rootGloss, "rootDescription")) {
                        var descriptionCopy = gloss.get("rootDescription").deepCopy();
                        rootGloss.set("rootDescription", descriptionCopy);
                    }
                }
            }
        }

        // This pass starts only after every language file has fed the root. A term first seen in
        // one language file therefore reaches all others too.
        for (var i = 0; i < glossaries.size(); i++) {
            var glossary = glossaries.get(i);
            var glossaryMap = glossaryMaps.get(i);

            var glosses = (ArrayNode) glossary.findValue("gloss");

            for (var j = 0; j < rootGlosses.size(); j++) {
                var rootGloss = (ObjectNode) rootGlosses.get(j);
                var term = rootGloss.get("rootTerm").textValue();

                var gloss = glossaryMap.get(term);
                if (gloss != null) {
                    // Existing glosses are padded field by field; present fields keep their
                    // values.
                    if (!gloss.has("localTerm")) {
                        gloss.put("localTerm", "");
                    }
                    if (!gloss.has("localDescription")) {
                        gloss.put("localDescription", "");
                    }
                    // confirmed is padded with an empty string, which Jackson's asBoolean(false)
                    // reads as false.
                    if (!gloss.has("confirmed")) {
                        gloss.put("confirmed", "");
                    }
                    if (!gloss.has("comment")) {
                        gloss.put("comment", "");
                    }
                } else {
                    // Example: root term "Sword" missing from glossary_de.xml gets a new entry
                    // with rootTerm "Sword" and empty localTerm, localDescription, confirmed and
                    // comment.
                    var rootGlossCopy = rootGloss.deepCopy()
                        .retain("rootTerm")
                        .put("localTerm", "")
                        .put("localDescription", "")
                        .put("confirmed", "")
                        .put("comment", "");
                    glosses.add(rootGlossCopy);
                }
            }
        }

        // One reusable list sorts the root first and then each language file, all by
        // itemNameComparator on rootTerm.
        var glossList = new ArrayList<JsonNode>();

        rootGlosses.forEach(glossList::add);
        glossList.sort(Comparator.comparing((JsonNode node) -> node.get("rootTerm").textValue(), ItemStack.itemNameComparator));
        rootGlosses.removeAll().addAll(glossList);

        // The root is written before the language files.
        StringUtils.xmlMapper.writer()
                .withRootName("glossary")
                .writeValue(rootFile, rootGlossary);

        for (var glossary : glossaries) {
            var glosses = (ArrayNode) glossary.findValue("gloss");
            glossList.clear();
            glosses.forEach(glossList::add);
            glossList.sort(Comparator.comparing((JsonNode node) -> node.get("rootTerm").textValue(), ItemStack.itemNameComparator));
            glosses.removeAll().addAll(glossList);

            // The file written is named after the languageTag element inside the glossary, not
            // after the path it was read from.
            var languageTag = glossary.get("languageTag").textValue();

            var glossaryFile = directory.resolve("glossary_" + languageTag + ".xml").toFile();
            StringUtils.xmlMapper.writer()
                    .withRootName("glossary")
                    .writeValue(glossaryFile, glossary);
        }

        // Runs over the sorted root after writing, so the map collects terms and descriptions
        // across all folders.
        for (var rootGloss : rootGlosses) {
            var rootTerm = rootGloss.get("rootTerm").textValue();
            var rootDescription = rootGloss.get("rootDescription").textValue();

            var already = glossaryTermMap.put(rootTerm, rootDescription);
            if (already != null) {
                // A term defined in two folders' root glossaries reaches
                // Utils.NOT_IMPLEMENTED_YET.
                Utils.NOT_IMPLEMENTED_YET();
            }
        }
    }

    /**
     * Returns each root term mapped to its root description, collected over every folder's root
     * glossary after all files are aligned.
     */
    private static HashMap<String, String> normalizeGlossaries() throws IOException {
        // Redistribution runs first, so each term sits in its root glossary's directory before the
        // per-directory padding.
        redistributeGlossaries();

        // Filled by each folder's normalization in turn.
        var glossaryTermMap = new HashMap<String, String>();

        List<Path> directories;
        // Sorted so the folders, and the order in which terms enter the map, are the same on every
        // run.
        try (var directoryStream = Files.find(Path.of("src/modules/localization/data/"), Integer.MAX_VALUE, (path, attributes) -> attributes.isDirectory())) {
            directories = directoryStream.sorted().toList();
        }
        for (var directory : directories) {
            normalizeGlossaries(directory, glossaryTermMap);
        }

        return glossaryTermMap;
    }

    /**
     * For one language, writes the JSON of glossary terms that already have a translation, the
     * JSON of terms still to translate, and one prompt per split of those terms.
     */
    private void prepareGlossaryForTranslation(String languageTag, Path outputDirPath, HashMap<String, String> glossaryTermMap) throws IOException {
        // The tag must be listed in languageNames, since the name fills the language placeholder.
        var languageName = languageNames.get(languageTag);
        if (languageName == null) {
            Utils.NOT_IMPLEMENTED_YET();
        }
        System.out.println("localization: " + languageTag);

        var sourceDirPath = Path.of("src/modules/localization/data/");

        var glossaryPattern = sourceDirPath.resolve("**glossary_" + languageTag + ".xml");
        var glossaryMatcher = FileSystems.getDefault().getPathMatcher("glob:" + glossaryPattern);
        List<Path> glossaryFilePaths;
        try (var glossaryPathStream = Files.find(sourceDirPath, Integer.MAX_VALUE, (path, attributes) -> attributes.isRegularFile() && glossaryMatcher.matches(path))) {
            glossaryFilePaths = glossaryPathStream.sorted().toList();
        }

        // Existing translations for the prompts, one object per term with value, valueDesc, local,
        // localDesc and comment.
        var confirmedNode = LocalizationSupportUtil.objectMapper.createArrayNode();

        // Terms in this set are left out of the list to translate.
        var confirmedSet = new HashSet<String>();

        for (var glossaryFilePath : glossaryFilePaths) {
            var glossary = StringUtils.xmlMapper.readTree(glossaryFilePath.toFile());
            var glosses = (ArrayNode) glossary.findValue("gloss");

            for (var gloss : glosses) {
                var value = gloss.get("rootTerm").textValue();
                var local = gloss.get("localTerm").textValue();
                var confirmed = gloss.get("confirmed").asBoolean(false);

                if (value.isBlank()) {
                    continue;
                }

                if (local.isBlank()) {
                    continue;
                }

                // Outside update mode only confirmed translations count as existing. In update
                // mode any non-blank translation does, and its term is not sent again.
                if (!confirmed && !updateMode) {
                    continue;
                }

                confirmedSet.add(value);

                // The description comes from the root glossary map built by normalizeGlossaries,
                // and is empty for a term the map lacks.
                var valueDescText = glossaryTermMap.getOrDefault(value, "");
                var localDescText = gloss.get("localDescription").textValue();
                var commentNode = gloss.get("comment");
                var commentText = (commentNode == null) ? "" : commentNode.textValue();

                // Every text is passed through normalizeRemoveFormat before it goes into JSON.
                var valueDesc = LocalizationSupportUtil.normalizeRemoveFormat(valueDescText);
                var localDesc = LocalizationSupportUtil.normalizeRemoveFormat(localDescText);
                var comment = LocalizationSupportUtil.normalizeRemoveFormat(commentText);

                var valueNode = LocalizationSupportUtil.objectMapper.createObjectNode()
                        .put("value", value)
                        .put("valueDesc", valueDesc)
                        .put("local", local)
                        .put("localDesc", localDesc)
                        .put("comment", comment);

                confirmedNode.add(valueNode);
            }
        }

        var confirmedJson = LocalizationSupportUtil.writeToJson(confirmedNode);
        // Example name: confirmed_de_glossary.json in the output folder.
        var confirmedPath = outputDirPath.resolve("confirmed_" + languageTag + "_glossary.json");
        Files.writeString(confirmedPath, confirmedJson);
        System.out.println(languageTag + ": " + confirmedNode.size() + " existing confirmed glossary translations.");

        // Terms to translate come only from the top-level and extracted root glossaries. Both
        // files are read unconditionally and must exist.
        var rootGlossaryFiles = List.of(
                sourceDirPath.resolve("root_glossary.xml").toFile(),
                sourceDirPath.resolve("extracted").resolve("root_glossary.xml").toFile()
        );

        // translateNode is the JSON array written out; translateList is sorted first and then
        // copied into it.
        var translateNode = LocalizationSupportUtil.objectMapper.createArrayNode();
        var translateList = new ArrayList<ObjectNode>();
        // Running character count of value plus description over all terms, compared with the
        // split threshold below.
        var translateTextLength = 0;

        for (var glossaryFile : rootGlossaryFiles) {
            var glossary = (ObjectNode) StringUtils.xmlMapper.readTree(glossaryFile);
            var glosses = (ArrayNode) glossary.findValue("gloss");

            for (var gloss : glosses) {
                var value = gloss.get("rootTerm").textValue();
                var description = gloss.get("rootDescription").textValue();

                if (value.isBlank()) {
                    continue;
                }

                // Terms with an existing translation (confirmed, or any in update mode) are not
                // sent again.
                if (confirmedSet.contains(value)) {
                    continue;
                }

                var valueNode = LocalizationSupportUtil.objectMapper.createObjectNode()
                        .put("value", value)
                        .put("valueDesc", LocalizationSupportUtil.normalizeRemoveFormat(description));

                translateList.add(valueNode);

                // Size is measured as the characters of value plus description, not as JSON
                // length.
                translateTextLength += valueNode.get("value").textValue().length();
                translateTextLength += valueNode.get("valueDesc").textValue().length();
            }
        }

        // Sorted by value with itemNameComparator, so each split holds neighbouring terms.
        translateList.sort(Comparator.comparing((ObjectNode node) -> node.get("value").textValue(), ItemStack.itemNameComparator));
        translateNode.addAll(translateList);

        var translateJson = LocalizationSupportUtil.writeToJson(translateNode);
        var translatePath = outputDirPath.resolve("translate_" + languageTag + "_glossary.json");
        Files.writeString(translatePath, translateJson);
        System.out.println(languageTag + ": " + translateNode.size() + " terms to translate.");

        // Starts as one part holding the whole list and JSON; it is replaced only when the total
        // passes the threshold.
        var translateSplitList = Utils.arrayListOf(new Tuple<>(translateNode, translateJson));
        // Parts are cut by the characters of value plus description. Example: a total of 100,000
        // against 49,152 gives (100,000 + 49,151) / 49,152 = 3 parts, with base 33,333 and
        // remainder 1, so the cumulative limits are 33,334, 66,667 and 100,000.
        var characterThreshold = 48 * 1024;
        if (translateTextLength > characterThreshold) {
            // Ceiling division: any total above the threshold gives at least two parts.
            var splitCount = (translateTextLength + characterThreshold - 1) / characterThreshold;

            translateSplitList.clear();

            // The remainder spreads one extra character of limit over the first parts.
            var splitBaseLength = translateTextLength / splitCount;
            var splitRemainder = translateTextLength % splitCount;

            // Split limits are cumulative. If a split overshoots by one long entry, the next split
            // gets less room. The final limit equals the total, so the last split always takes
            // every remaining entry.
            var splitLimitLength = 0;
            var splitCurrentLength = 0;
            var index = 0;
            for (var i = 0; i < splitCount; i++) {
                splitLimitLength += splitBaseLength + ((i < splitRemainder) ? 1 : 0);

                var splitNode = LocalizationSupportUtil.objectMapper.createArrayNode();
                var splitBeforeLength = splitCurrentLength;

                // An entry is added while the running total is still below the limit. A split can
                // therefore end above its limit, and a split can be empty when earlier ones
                // already went past it.
                while (splitCurrentLength < splitLimitLength && index < translateNode.size()) {
                    // index persists across parts, so each term goes into exactly one part, in
                    // sorted order.
                    var valueNode = translateNode.get(index++);
                    splitNode.add(valueNode);

                    splitCurrentLength += valueNode.get("value").textValue().length();
                    splitCurrentLength += valueNode.get("valueDesc").textValue().length();
                }

                var splitJson = LocalizationSupportUtil.writeToJson(splitNode);
                translateSplitList.add(new Tuple<>(splitNode, splitJson));

                // Example names: translate_de_glossary_000.json, translate_de_glossary_001.json.
                var splitFileName = StringUtils.format("translate_" + languageTag + "_glossary_%03d.json", i);
                var splitFilePath = outputDirPath.resolve(splitFileName);
                Files.writeString(splitFilePath, splitJson);

                // The character figure printed is this part's own share of the running total.
                System.out.println(splitFileName + ": " + splitNode.size() + " terms, " + (splitCurrentLength - splitBeforeLength) + " characters.");
            }
        }

        // The language placeholder is filled once; the per-part placeholders are filled in the
        // loop.
        var promptTemplate = translateGlossaryTemplate.replace("{__LANGUAGE__}", languageName);

        var translateSplitCount = translateSplitList.size();

        String promptFileNameFormat;
        // A single part keeps the plain file name; several parts get a three-digit index.
        if (translateSplitCount == 1) {
            promptFileNameFormat = "prompt_translate_" + languageTag + "_glossary.md";
        } else {
            promptFileNameFormat = "prompt_translate_" + languageTag + "_glossary_%03d.md";
        }

        // Loaded before the loop, so one tokenization serves every part and every later prompt.
        var textTokenization = getTextTokenization();

        for (var i = 0; i < translateSplitCount; i++) {
            var splitNodeJson = translateSplitList.get(i);
            var splitNode = splitNodeJson.x;
            var splitJson = splitNodeJson.y;

            // Tokens come from the value of each term in this part only.
            var splitTokenSet = textTokenization.getTokenSet(splitNode, node -> node.get("value").textValue());

            var splitConfirmedNode = LocalizationSupportUtil.objectMapper.createArrayNode();

            // Each part is checked against all existing translations, so one term may appear in
            // several parts' prompts.
            for (var valueNode : confirmedNode) {
                var value = valueNode.get("value").textValue();

                // A confirmed term goes into a split's prompt only when checkDisjointness returns
                // false against that split's token set. Each prompt therefore carries a subset
                // rather than every confirmed term.
                if (textTokenization.checkDisjointness(value, splitTokenSet)) {
                    continue;
                }

                splitConfirmedNode.add(valueNode);
            }

            var splitConfirmedJson = LocalizationSupportUtil.writeToJson(splitConfirmedNode);

            var promptText = promptTemplate
                    .replace("{__GLOSSARY_EXISTING_TRANSLATIONS__}", splitConfirmedJson)
                    .replace("{__GLOSSARY_TERMS__}", splitJson);

            // With one part the name has no index, for example prompt_translate_de_glossary.md.
            var promptFileName = StringUtils.format(promptFileNameFormat, i);
            var promptFilePath = outputDirPath.resolve(promptFileName);
            Files.writeString(promptFilePath, promptText);
        }
    }

    /**
     * Aligns root_localization.xml with every localization_<tag>.xml in one directory, drops root
     * entries that carry no information, and writes the files back. Returns how many used,
     * non-empty texts are still untranslated across the language files, or 0 when the directory
     * has no root file.
     */
    private static int normalizeLocalizationData(Path directory, ArrayList<String> localizableTextList) throws IOException {
        // True only for the data folder itself, matched on its last three path names.
        var topmost = directory.endsWith(Path.of("modules", "localization", "data"));

        var rootFile = directory.resolve("root_localization.xml").toFile();
        if (!rootFile.exists()) {
            return 0;
        }

        // StringUtils.readXml maps the file onto LocalizationBundleXml.
        var rootLocalization = StringUtils.readXml(rootFile, LocalizationBundleXml.class);

        var rootMap = new HashMap<String, LocalizationValueXml>();

        // Root values are keyed by key; keys added from language files join this map below.
        for (var rootValue : rootLocalization.localizationValues) {
            rootMap.put(rootValue.key, rootValue);
        }

        var localizationPattern = directory.resolve("localization_*.xml");
        var localizationMatcher = FileSystems.getDefault().getPathMatcher("glob:**" + localizationPattern);
        List<Path> localizationPaths;
        try (var localizationPathStream = Files.find(directory, 1, (path, attributes) -> attributes.isRegularFile() && localizationMatcher.matches(path))) {
            localizationPaths = localizationPathStream.sorted().toList();
        }

        // localizations and localizationMaps are parallel lists: the same index refers to the same
        // language file.
        var localizations = new ArrayList<LocalizationBundleXml>();
        var localizationMaps = new ArrayList<HashMap<String, LocalizationValueXml>>();

        for (var localizationPath : localizationPaths) {
            var localization = StringUtils.readXml(localizationPath, LocalizationBundleXml.class);
            var localizationMap = new HashMap<String, LocalizationValueXml>();

            localizations.add(localization);
            localizationMaps.add(localizationMap);

            // A language file with no values still takes part and is padded with every root key
            // below.
            if (localization.localizationValues == null) {
                continue;
            }

            for (var value : localization.localizationValues) {
                localizationMap.put(value.key, value);

                var rootValue = rootMap.get(value.key);

                if (rootValue == null) {
                    // This parses as (usages > 1) || !topmost. In the top data directory, a key
                    // missing from the root is promoted only if it is used more than once; in
                    // subdirectories it is always promoted. The promoted root copy takes its root
                    // text as local value and counts as confirmed.
                    if (value.usages != null && value.usages.length > 1 || !topmost) {
                        // The copy constructor starts from the language entry; the fields below
                        // then turn it into a root entry.
                        var valueCopy = new LocalizationValueXml(value);

                        valueCopy.localValue = valueCopy.rootValue;
                        valueCopy.confirmed = true;
                        valueCopy.comment = "";

                        rootMap.put(value.key, valueCopy);
                    }
                } else {
                    // A language file's description fills a blank root description but never
                    // replaces one.
                    if (!value.description.isBlank() && rootValue.description.isBlank()) {
                        rootValue.description = value.description;
                    }
                }
            }
        }

        // Every language file gets an entry for every root key, with an empty local value, no
        // usages and not confirmed.
        for (var localizationMap : localizationMaps) {
            for (var rootValue : rootMap.values()) {
                var value = localizationMap.get(rootValue.key);

                if (value == null) {
                    // The copy starts from the root entry, so key, root text and description come
                    // from the root.
                    var rootValueCopy = new LocalizationValueXml(rootValue);

                    rootValueCopy.localValue = "";
                    rootValueCopy.confirmed = false;
                    rootValueCopy.comment = "";
                    rootValueCopy.usages = null;

                    localizationMap.put(rootValue.key, rootValueCopy);
                } else {
                    // Descriptions also flow the other way: a blank language description takes the
                    // root's.
                    if (!rootValue.description.isBlank() && value.description.isBlank()) {
                        value.description = rootValue.description;
                    }
                }
            }
        }

        // Keys dropped from the root here are filtered out of every language file when they are
        // written.
        var keysToRemove = new HashSet<String>();

        // A root entry is kept if it has usages, if it differs from a plain key == text == local
        // entry, or if any language has something for it. Example: key "OK" with root and local
        // "OK", no description, comment or usages, and no language data, is removed from the root
        // and from all language files.
        rootLocalization.localizationValues = rootMap.values().stream()
                .filter(rootValue -> {
                    // Any usages array keeps the entry, even an empty one.
                    if (rootValue.usages != null) {
                        return true;
                    }

                    var noAdditionalRootInfo = rootValue.key.equals(rootValue.rootValue)
                            && rootValue.key.equals(rootValue.localValue)
                            && rootValue.description.isBlank()
                            && rootValue.comment.isBlank();

                    if (!noAdditionalRootInfo) {
                        return true;
                    }

                    for (var localizationMap : localizationMaps) {
                        var localValue = localizationMap.get(rootValue.key);
                        if (localValue == null) {
                            continue;
                        }

                        // Any language entry that is confirmed, translated or commented keeps the
                        // root entry.
                        if (localValue.confirmed || !localValue.localValue.isBlank() || !localValue.comment.isBlank()) {
                            return true;
                        }
                    }

                    keysToRemove.add(rootValue.key);
                    return false;
                })
                .sorted().toArray(LocalizationValueXml[]::new);
        // The root is written first; its sorted order then sets the order of every language file.
        StringUtils.writeXml(rootFile, rootLocalization);

        // Maps each kept root key to its position in the written root.
        var orderMap = new HashMap<String, Integer>();

        for (var i = 0; i < rootLocalization.localizationValues.length; i++) {
            orderMap.put(rootLocalization.localizationValues[i].key, i);
        }

        for (var i = 0; i < localizations.size(); i++) {
            var localization = localizations.get(i);
            var localizationMap = localizationMaps.get(i);

            // Language files follow the root order, keys not in the root come last, with natural
            // order breaking ties.
            localization.localizationValues = localizationMap.values().stream()
                    .filter(value -> !keysToRemove.contains(value.key))
                    .sorted(Comparator.comparing((LocalizationValueXml value) -> orderMap.getOrDefault(value.key, Integer.MAX_VALUE)).thenComparing(Comparator.naturalOrder()))
                    .toArray(LocalizationValueXml[]::new);

            // The file written is named after the languageTag inside the bundle, not after the
            // path it was read from.
            var localizationFile = directory.resolve("localization_" + localization.languageTag + ".xml").toFile();
            StringUtils.writeXml(localizationFile, localization);
        }

        // The names directory is normalized like the others but adds no texts and no untranslated
        // count.
        if (directory.endsWith("data/names")) {
            return 0;
        }

        // Every kept root text is collected, used or not. Only the count below is limited to used
        // keys.
        for (var localizationValue : rootLocalization.localizationValues) {
            localizableTextList.add(localizationValue.rootValue);
        }

        // Only keys that are non-blank and have at least one usage count toward the untranslated
        // total.
        var usedSet = Arrays.stream(rootLocalization.localizationValues)
                .filter(value -> value.key != null && !value.key.isBlank())
                .filter(value -> value.usages != null && value.usages.length > 0)
                .map(value -> value.key)
                .collect(Collectors.toSet());

        // Example: a used key with root text "Open", blank and unconfirmed in both de and fr, adds
        // 2.
        var untranslatedCount = 0;
        for (var localization : localizations) {
            for (var value : localization.localizationValues) {
                // Counting is per language file, so a text missing in three languages counts three
                // times.
                if (usedSet.contains(value.key) && value.localValue.isBlank() && !value.confirmed && !value.rootValue.isBlank()) {
                    untranslatedCount++;
                }
            }
        }

        return untranslatedCount;
    }

    /**
     * Normalizes every folder under the data folder in sorted order. Returns the root texts
     * collected from all folders and the untranslated count summed over them.
     */
    private static Tuple<ArrayList<String>, Integer> normalizeLocalizationData() throws IOException {
        var localizableTextList = new ArrayList<String>();

        List<Path> directories;
        // Sorted so root texts are collected in the same folder order on every run.
        try (var directoryStream = Files.find(Path.of("src/modules/localization/data/"), Integer.MAX_VALUE, (path, attributes) -> attributes.isDirectory())) {
            directories = directoryStream.sorted().toList();
        }

        var untranslatedCount = 0;
        for (var directory : directories) {
            // Each folder adds its own root texts to the shared list and returns its count.
            untranslatedCount += normalizeLocalizationData(directory, localizableTextList);
        }

        return new Tuple<>(localizableTextList, untranslatedCount);
    }

    /**
     * Returns null when no change file is set; callers then treat every file as changed and save
     * nothing. A missing or empty file yields an empty map, so the first run parses everything and
     * creates the file. The map holds, per source path, the size and last-modified time seen when
     * that file was last processed.
     */
    private static HashMap<String, Tuple<Long, Long>> loadFileChangeMap(Path changeDataFilePath) {
        if (changeDataFilePath == null) {
            return null;
        }

        // Starts empty, so a missing or zero-length change file gives an empty map rather than
        // null.
        var fileChangeMap = new HashMap<String, Tuple<Long, Long>>();

        try (var fileInput = new FileInputStream(changeDataFilePath.toFile())) {
            try (var objectInput = new ObjectInputStream(fileInput)) {
                // An unchecked cast; the file is expected to hold the map written by
                // saveFileChangeMap.
                fileChangeMap = (HashMap<String, Tuple<Long, Long>>) objectInput.readObject();
            }
        }
        catch (FileNotFoundException | EOFException ignored) {
        }
        catch (IOException | ClassNotFoundException exception) {
            // Any other read failure, such as a corrupt stream or an unknown class, ends the run.
            throw new RuntimeException(exception);
        }

        return fileChangeMap;
    }

    /**
     * Does nothing without a change file or a map.
     */
    private static void saveFileChangeMap(Path changeDataFilePath, HashMap<String, Tuple<Long, Long>> fileChangeMap) {
        if (changeDataFilePath == null || fileChangeMap == null) {
            return;
        }

        // FileOutputStream truncates the file, so the whole map is rewritten each time.
        try (var fileOutput = new FileOutputStream(changeDataFilePath.toFile())) {
            try (var objectOutput = new ObjectOutputStream(fileOutput)) {
                objectOutput.writeObject(fileChangeMap);
            }
        }
        catch (IOException exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Finds the Java sources to parse in the dot, dalrovel and modules packages and compiles them
     * to attributed trees with the system compiler. It then runs JavaScanner over them, writes the
     * root and language bundles out, and saves the change map. The returned scanner's maps feed
     * updateLocalizationContext.
     */
    private static JavaScanner updateLocalizationDataJava(Path changeFilePath) throws IOException {
        // The system compiler is available only when running on a JDK; ToolProvider returns null
        // otherwise.
        var compiler = ToolProvider.getSystemJavaCompiler();
        // Sources are decoded as UTF-8.
        var fileManager = compiler.getStandardFileManager(null, null, StandardCharsets.UTF_8);

        var packageNames = new String[]{ "dot", "dalrovel", "modules" };

        // Source files are found from the Class objects that MainSerialInfo.streamPackageClasses
        // gives for each package.
        var classInfoList = Arrays.stream(packageNames)
                .flatMap(MainSerialInfo::streamPackageClasses)
                .collect(Utils.toArrayList());

        // Loaded after the XML step saved its entries, so those entries are kept when this map is
        // saved again.
        var fileChangeMap = loadFileChangeMap(changeFilePath);

        // Each package-info sorts by its bare package name, which comes before every class of that
        // package. Example: "dot.items" sorts before "dot.items.ItemStack". This way a changed
        // package-info is seen before the classes it marks as changed.
        classInfoList.sort(Comparator.<Class<?>, String>comparing(Class::getPackageName)
                .thenComparing(classInfo -> {
                    var name = classInfo.getName();
                    if (name.endsWith("package-info")) {
                        return classInfo.getPackageName();
                    } else {
                        return name;
                    }
                }));

        // Packages whose package-info changed in this run. Their classes are parsed even when
        // their own files are unchanged.
        var changedPackageNameList = new ArrayList<String>();
        var classFileList = new ArrayList<File>();

        System.out.println();

        for (var classInfo : classInfoList) {
            var className = classInfo.getName();
            // Nested classes share the source file of their outer class.
            if (className.contains("$")) {
                continue;
            }

            // Example: dot.data.items.ItemStack maps to src/dot/data/items/ItemStack.java,
            // relative to the working directory.
            var classFilePath = "src" + File.separator + className.replace(".", File.separator) + ".java";

            var classFile = new File(classFilePath);
            // A class without a source file under src is skipped.
            if (!classFile.exists()) {
                continue;
            }

            var isPackageInfo = classFilePath.endsWith("package-info.java");
            // The startsWith test also catches subpackages, and any package whose name merely
            // begins with the same text.
            var isInChangedPackage = changedPackageNameList.stream().anyMatch(packageName -> className.startsWith(packageName));

            // Without a change map, every file counts as changed.
            var isChanged = true;

            if (fileChangeMap != null) {
                var size = classFile.length();
                var time = classFile.lastModified();

                // Keyed by the relative path string, so runs must start from the same working
                // directory to match earlier entries.
                var processedSizeTime = fileChangeMap.get(classFilePath);

                isChanged = (processedSizeTime == null)
                        || (processedSizeTime.x != size)
                        || (processedSizeTime.y != time);

                // Unchanged files are skipped unless their package-info changed. Package-info
                // files themselves are always parsed.
                if (!isChanged && !isInChangedPackage && !isPackageInfo) {
                    continue;
                }

                // The new size and time are recorded for every file that is parsed, so an
                // unchanged file is skipped next run.
                fileChangeMap.put(classFilePath, new Tuple<>(size, time));
            }

            // Only a changed package-info marks its package. One parsed merely because
            // package-info files are always parsed does not.
            if (isChanged && isPackageInfo) {
                var packageName = classInfo.getPackageName();
                changedPackageNameList.add(packageName);
            }

            System.out.println(classFilePath);
            classFileList.add(classFile);
        }
        // With nothing to parse, every bundle is still written out, root first, as on the normal
        // path below.
        if (classFileList.isEmpty()) {
            System.out.println("No modified files to parse.");

            var rootBundle = LocalizationBundleBank.instance.get("root");
            // Writing the root returns the key order map that the language bundles follow when
            // written.
            var orderMap = rootBundle.writeOut();
            for (var localizationBundle : LocalizationBundleBank.instance.items.values()) {
                if (!localizationBundle.languageTag.isEmpty()) {
                    localizationBundle.writeOut(orderMap);
                }
            }

            // A scanner over no files: the context keeps the units, scopes and source files stored.
            return new JavaScanner((JavacTask) compiler.getTask(null, fileManager, null, null, null, null));
        }

        System.out.println();

        // The files are wrapped as JavaFileObjects for the compiler task.
        Iterable<? extends JavaFileObject> compilationUnits = fileManager.getJavaFileObjectsFromFiles(classFileList);

        // Lombok runs as it does in the build, so the trees it completes (val, getters) attribute
        // without errors. It is found on the class path the tool runs with.
        var options = List.of("-proc:full", "-processorpath", System.getProperty("java.class.path"));
        var javacTask = (JavacTask) compiler.getTask(null, fileManager, null, options, null, compilationUnits);

        var compilationUnitTrees = new ArrayList<CompilationUnitTree>();
        // parse must run before analyze; the trees are collected so they can be sorted before
        // scanning.
        javacTask.parse().forEach(compilationUnitTrees::add);
        // analyze() attributes the parsed trees, so type and symbol information is available
        // through the task handed to JavaScanner.
        javacTask.analyze();

        // Units are sorted by package and then by their smallest top-level type name, so the scan
        // order does not depend on file order. A unit without types sorts first in its package.
        compilationUnitTrees.sort(Comparator.comparing((CompilationUnitTree t) -> t.getPackageName().toString())
                .thenComparing(t -> {
                    List<? extends Tree> typeDecls = t.getTypeDecls();
                    if (typeDecls.size() == 0) {
                        return "";
                    }

                    var typeNames = new ArrayList<String>();
                    for (var typeDecl : typeDecls) {
                        if (typeDecl instanceof ClassTree classTree) {
                            typeNames.add(classTree.getSimpleName().toString());
                        } else if (typeDecl instanceof EmptyStatementTree) {
                            continue;
                        } else {
                            Utils.NOT_IMPLEMENTED_YET();
                        }
                    }

                    // Example: a file declaring Zed and Alpha sorts under Alpha.
                    return Collections.min(typeNames);
                }));

        var javaScanner = new JavaScanner(javacTask);
        // Each unit is handed to process in the sorted order above.
        compilationUnitTrees.forEach(javaScanner::process);

        var rootBundle = LocalizationBundleBank.instance.get("root");
        // The root bundle is written first, and its order map sets the order of each language
        // file.
        var orderMap = rootBundle.writeOut();

        var localizationBundles = LocalizationBundleBank.instance.items.values();

        for (var localizationBundle : localizationBundles) {
            if (localizationBundle.languageTag.isEmpty()) {
                continue;
            }

            localizationBundle.writeOut(orderMap);
        }

        // Saved only after the scan and write-out succeed. If anything throws earlier, the stored
        // map stays as it was and the same files are parsed again next run.
        saveFileChangeMap(changeFilePath, fileChangeMap);

        return javaScanner;
    }

    /**
     * Runs XmlScanner over every XML file under src, except the localization data files, with the
     * shared change map, and then saves that map.
     */
    private static XmlScanner updateLocalizationDataXml(Path changeFilePath) throws IOException {
        var srcDirPath = Path.of("src");

        var xmlFilePattern = srcDirPath.resolve("**").resolve("*.xml");
        // Excludes every .xml file under the localization data folder, at any depth.
        var localizationPattern = Path.of("src/modules/localization/data/").resolve("**.xml");

        var fileSystem = FileSystems.getDefault();
        var xmlFileMatcher = fileSystem.getPathMatcher("glob:" + xmlFilePattern);
        var localizationMatcher = fileSystem.getPathMatcher("glob:" + localizationPattern);

        List<Path> xmlFilePaths;
        try (var xmlFilePathStream = Files.find(srcDirPath, Integer.MAX_VALUE,
                (path, attributes) -> (attributes.isRegularFile() && xmlFileMatcher.matches(path) && !localizationMatcher.matches(path)))) {
            // Sorted so files are scanned in the same order on every run.
            xmlFilePaths = xmlFilePathStream.sorted().toList();
        }

        // The Java step runs after this one and loads the map saved here, so XML and Java paths
        // end up in the same change file.
        var fileChangeMap = loadFileChangeMap(changeFilePath);

        var xmlScanner = new XmlScanner();

        xmlScanner.process(xmlFilePaths, fileChangeMap);

        saveFileChangeMap(changeFilePath, fileChangeMap);

        return xmlScanner;
    }

    /**
     * Lists the root keys containing "_::_" that lack a description, together with where each one
     * is used.
     */
    private static void checkDisambiguatedDescriptions() {
        var rootBundle = LocalizationBundleBank.instance.get("root");

        // Example: a key "Close_::_door" whose description stringExists does not accept is listed,
        // with each of its usages.
        var missingList = rootBundle.localizationDataMap.values().stream()
                .filter(localizationValue -> localizationValue.key.contains("_::_") && !StringUtils.stringExists(localizationValue.description))
                .sorted()
                .toList();

        if (missingList.isEmpty()) {
            return;
        }

        System.out.println("\n" + missingList.size() + " disambiguated localization key(s) without a description:\n");

        for (var localizationValue : missingList) {
            System.out.println("  " + localizationValue.key);

            // Each usage prints as package / scope / method.
            for (var usage : localizationValue.usages) {
                System.out.println("    " + usage.packageName + " / " + usage.scopeName + " / " + usage.methodName);
            }
        }

        // Reached only when at least one such key was found, after the whole list has been
        // printed.
        Utils.NOT_IMPLEMENTED_YET();
    }

    /**
     * Builds one list per usage: package parts, scope parts, then the method name. Repeats are
     * kept.
     */
    private static ArrayList<ArrayList<String>> usageContextPlain(ArrayList<LocalizationUsage> localizationUsages) {
        var contexts = new ArrayList<ArrayList<String>>();
        for (var usage : localizationUsages) {
            var context = new ArrayList<String>();

            // split takes a regular expression, hence the escaped dot. Example: package dot.a,
            // scope X.Y and method m give [dot, a, X, Y, m].
            var packagePath = usage.packageName.split("\\.");
            context.addAll(Arrays.asList(packagePath));

            var scopePath = usage.scopeName.split("\\.");
            context.addAll(Arrays.asList(scopePath));

            context.add(usage.methodName);

            contexts.add(context);
        }

        return contexts;
    }

    /**
     * Flattens all usages into one list without repeats, keeping first-seen order. Example: dot.a
     * / X / m and dot.b / X / n give dot, a, X, m, b, n.
     */
    private static ArrayList<String> usageContextJoint(ArrayList<LocalizationUsage> localizationUsages) {
        // contextSet records what has been seen, and contextList keeps the first-seen order.
        var contextSet = new HashSet<String>();
        var contextList = new ArrayList<String>();
        for (var usage : localizationUsages) {
            var packagePath = usage.packageName.split("\\.");
            for (var packageName : packagePath) {
                if (contextSet.add(packageName)) {
                    contextList.add(packageName);
                }
            }

            var scopePath = usage.scopeName.split("\\.");
            for (var scopeName : scopePath) {
                if (contextSet.add(scopeName)) {
                    contextList.add(scopeName);
                }
            }

            if (contextSet.add(usage.methodName)) {
                contextList.add(usage.methodName);
            }
        }

        return contextList;
    }

    /**
     * Returns the distinct (unit, scope) pairs sorted by unit, then by scope. Empty usages give an
     * empty list.
     */
    private static ArrayList<Map.Entry<String, String>> usageContextUnitsScopesList(ArrayList<LocalizationUsage> localizationUsages) {
        // SimpleEntry's equals and hashCode use key and value, so repeated (unit, scope) pairs
        // collapse into one.
        var contextSet = new HashSet<Map.Entry<String, String>>();
        for (var usage : localizationUsages) {
            var unitScopeKey = new AbstractMap.SimpleEntry<>(usage.localizationUnit, usage.localizationScope);
            contextSet.add(unitScopeKey);
        }

        // Example: (b, x), (a, y) and (a, x) sort to (a, x), (a, y), (b, x).
        var contextList = contextSet.stream().sorted(Map.Entry.<String, String>comparingByKey().thenComparing(Map.Entry.<String, String>comparingByValue())).collect(Utils.toArrayList());

        return contextList;
    }

    /**
     * Turns the pairs into a JSON array of objects with unit and scope fields, in list order.
     * Map.of has no fixed iteration order, so the order of the two fields inside each object is
     * not fixed.
     */
    private static JsonNode usageContextUnitsScopes(ObjectMapper objectMapper, ArrayList<Map.Entry<String, String>> contextList) {
        var context = contextList.stream().map(entry -> Map.of("unit", entry.getKey(), "scope", entry.getValue())).collect(Utils.toArrayList());
        JsonNode contextNode = objectMapper.valueToTree(context);

        return contextNode;
    }

    /**
     * Jackson's XML tree reading returns an empty list as empty text, a single item as an object
     * and several as an array, the same as for sourceFile below. The list is put back as an array
     * so that every case reads alike; root_context.xml is written with empty lists when the code
     * declares no unit or scope.
     */
    private static ArrayNode xmlList(ObjectNode parent, String listName, String itemName) {
        // findValue searches depth-first, so the first element named itemName anywhere under
        // parent is taken.
        var items = parent.findValue(itemName);
        if (items instanceof ArrayNode itemArray) {
            return itemArray;
        }

        var itemArray = StringUtils.xmlMapper.createArrayNode();
        if (items != null) {
            itemArray.add(items);
        }
        // The list element is replaced by a new wrapper, so parent now holds listName with an
        // itemName array inside.
        parent.set(listName, StringUtils.xmlMapper.createObjectNode().set(itemName, itemArray));
        return itemArray;
    }

    /**
     * Merges units, scopes and their source files from the scanner into root_context.xml, creating
     * the file's structure when it does not exist. Returns descriptions keyed "unit:<name>" and
     * "scope:<name>".
     */
    private static HashMap<String, String> updateLocalizationContext(JavaScanner javaScanner) throws IOException {
        // Relative to the working directory, like the other data paths.
        File rootContextFile = new File("src/modules/localization/data/root_context.xml");

        ObjectNode rootContextData;

        if (rootContextFile.exists()) {
            rootContextData = (ObjectNode) StringUtils.xmlMapper.readTree(rootContextFile);
        } else {
            // A new file starts with an empty language tag, the name English, and empty unit and
            // scope lists.
            rootContextData = StringUtils.xmlMapper.createObjectNode();

            rootContextData.put("languageTag", "");
            rootContextData.put("name", "English");

            var rootUnits = StringUtils.xmlMapper.createObjectNode();
            rootUnits.set("unit", StringUtils.xmlMapper.createArrayNode());

            rootContextData.set("units", rootUnits);

            var rootScopes = StringUtils.xmlMapper.createObjectNode();
            rootScopes.set("scope", StringUtils.xmlMapper.createArrayNode());

            rootContextData.set("scopes", rootScopes);
        }

        // Both lists are arrays from here on, whatever shape the file had.
        var rootUnits = xmlList(rootContextData, "units", "unit");
        var rootScopes = xmlList(rootContextData, "scopes", "scope");

        // Name-to-node maps let the scanner's units and scopes update existing entries in place.
        var rootUnitMap = new HashMap<String, ObjectNode>();
        var rootScopeMap = new HashMap<String, ObjectNode>();

        for (var i = 0; i < rootUnits.size(); i++) {
            var rootUnit = (ObjectNode) rootUnits.get(i);
            rootUnitMap.put(rootUnit.get("name").textValue(), rootUnit);
        }

        // Paths of the source files the scanner read in this run.
        var processedPathSet = new HashSet<String>(javaScanner.sourceFilePathList);

        for (var i = 0; i < rootScopes.size(); i++) {
            var rootScope = (ObjectNode) rootScopes.get(i);
            rootScopeMap.put(rootScope.get("name").textValue(), rootScope);

            // The source file list of this scope, in whichever shape the XML reader produced.
            var sourceFileNode = rootScope.findValue("sourceFile");

            ArrayNode sourceFiles;

            if (sourceFileNode instanceof ArrayNode sourceFileArrayNode) {
                sourceFiles = sourceFileArrayNode;
            } else {
                // Jackson's XML tree reading returns a single <sourceFile> as a text node and
                // several as an array. The single node is wrapped and put back so the code below
                // can treat every scope alike.
                sourceFiles = StringUtils.xmlMapper.createArrayNode().add(sourceFileNode);

                var sourceFilesNode = (ObjectNode) rootScope.findValue("sourceFiles");
                sourceFilesNode.set("sourceFile", sourceFiles);
            }

            // Keeps only stored paths of files not scanned in this run.
            var sourceFileList = new ArrayList<JsonNode>();
            for (var j = 0; j < sourceFiles.size(); j++) {
                var sourceFile = sourceFiles.get(j);

                var sourceFilePath = sourceFile.textValue();
                // Paths of files scanned in this run are dropped here and re-added from the
                // scanner below. A file that no longer defines this scope therefore loses it.
                if (!processedPathSet.contains(sourceFilePath)) {
                    sourceFileList.add(sourceFile);
                }
            }

            // The scope's list shrinks to the kept paths; scanned files are added back further
            // down.
            sourceFiles.removeAll().addAll(sourceFileList);
        }

        for (var unitInfo : javaScanner.unitDescriptionMap.entrySet()) {
            var unitName = unitInfo.getKey();
            var unitDescription = unitInfo.getValue();

            var rootUnit = rootUnitMap.get(unitName);

            // A new unit is added with the scanner's description, even a blank one.
            if (rootUnit == null) {
                rootUnit = StringUtils.xmlMapper.createObjectNode();
                rootUnit.put("name", unitName).put("description", unitDescription);
                rootUnits.add(rootUnit);
                rootUnitMap.put(unitName, rootUnit);
            } else {
                // A blank description from the scanner keeps the stored one.
                if (!unitDescription.isBlank()) {
                    rootUnit.put("description", unitDescription);
                }
            }
        }

        for (var scopeInfo : javaScanner.scopeDescriptionMap.entrySet()) {
            var scopeName = scopeInfo.getKey();
            var scopeDescription = scopeInfo.getValue();

            var rootScope = rootScopeMap.get(scopeName);

            // A new scope starts with an empty sourceFile array; the next loop fills it from the
            // scanner.
            if (rootScope == null) {
                rootScope = StringUtils.xmlMapper.createObjectNode();
                var sourceFiles = StringUtils.xmlMapper.createObjectNode();
                sourceFiles.set("sourceFile", StringUtils.xmlMapper.createArrayNode());

                rootScope.put("name", scopeName).put("description", scopeDescription).set("sourceFiles", sourceFiles);
                rootScopes.add(rootScope);
                rootScopeMap.put(scopeName, rootScope);
            } else {
                // As for units, a blank scanned description keeps the stored one.
                if (!scopeDescription.isBlank()) {
                    rootScope.put("description", scopeDescription);
                }
            }
        }

        for (var entry : javaScanner.scopeSourceFileMap.entrySet()) {
            var scopeName = entry.getKey();
            var sourceFilePathList = entry.getValue();

            var rootScope = rootScopeMap.get(scopeName);

            // Relies on every scope in scopeSourceFileMap also being in scopeDescriptionMap or
            // already in the file.
            var sourceFiles = (ArrayNode) rootScope.findValue("sourceFile");
            // Union of the scanner's paths for this scope and the stored paths kept above.
            var sourceFilePathSet = new HashSet<String>(sourceFilePathList);

            for (var i = 0; i < sourceFiles.size(); i++) {
                var sourceFileNode = (TextNode) sourceFiles.get(i);

                var sourceFilePath = sourceFileNode.textValue();
                sourceFilePathSet.add(sourceFilePath);
            }

            // The scanner's list is replaced in place with the sorted, deduplicated union, so the
            // caller's map sees the merged lists.
            sourceFilePathList.clear();
            sourceFilePathList.addAll(sourceFilePathSet);
            // sort(null) uses natural String order.
            sourceFilePathList.sort(null);

            sourceFiles.removeAll();
            // The file's list is rebuilt from the same sorted paths, so file and scanner agree.
            sourceFilePathList.forEach(sourceFiles::add);
        }

        for (var i = 0; i < rootScopes.size(); i++) {
            var rootScope = (ObjectNode) rootScopes.get(i);

            var scopeName = rootScope.get("name").textValue();

            // Scopes not scanned in this run still need their stored source files for dialog
            // prompts.
            if (!javaScanner.scopeSourceFileMap.containsKey(scopeName)) {
                var sourceFiles = (ArrayNode) rootScope.findValue("sourceFile");
                var sourceFilePathList = new ArrayList<String>();
                for (var j = 0; j < sourceFiles.size(); j++) {
                    var sourceFileNode = (TextNode) sourceFiles.get(j);

                    var sourceFilePath = sourceFileNode.textValue();
                    sourceFilePathList.add(sourceFilePath);
                }

                // Filled into the scanner's own map, which main_run passes to
                // prepareForTranslation for dialog sources.
                javaScanner.scopeSourceFileMap.put(scopeName, sourceFilePathList);
            }
        }

        var unitList = new ArrayList<JsonNode>();
        var scopeList = new ArrayList<JsonNode>();

        var descriptionMap = new HashMap<String, String>();

        // Units are all kept and all enter the description map.
        for (var rootUnit : rootUnits) {
            unitList.add(rootUnit);

            var name = rootUnit.get("name").textValue();
            var description = rootUnit.get("description").textValue();
            // The prefixes keep a unit and a scope with the same name apart.
            descriptionMap.put("unit:" + name, description);
        }

        for (var rootScope : rootScopes) {
            var sourceFiles = (ArrayNode) rootScope.findValue("sourceFile");
            // A scope left without source files is dropped from the file and from the returned
            // map. Units are never dropped.
            if (sourceFiles.size() <= 0) {
                continue;
            }

            scopeList.add(rootScope);

            var name = rootScope.get("name").textValue();
            var description = rootScope.get("description").textValue();
            descriptionMap.put("scope:" + name, description);
        }

        // Units and scopes are written sorted by name.
        unitList.sort(Comparator.comparing(node -> node.get("name").textValue()));

        rootUnits.removeAll().addAll(unitList);

        scopeList.sort(Comparator.comparing(node -> node.get("name").textValue()));

        rootScopes.removeAll().addAll(scopeList);

        // The whole context is rewritten with root element context.
        StringUtils.xmlMapper.writer()
                .withRootName("context")
                .writeValue(rootContextFile, rootContextData);

        return descriptionMap;
    }

    /**
     * Applies translated results from the input directory to one bundle. The name results go into
     * names/localization_<tag>.xml on disk, then the per-unit-scope results go into the bundle in
     * memory. Bundles with an empty language tag are skipped.
     */
    private void updateFromAIResult(LocalizationBundle localizationBundle) throws IOException, InterruptedException {
        // The root bundle has an empty tag and takes no results.
        var languageTag = localizationBundle.languageTag;
        if (languageTag.isEmpty()) {
            return;
        }

        // Prefix of the result files; Thai switches it to the adjusted files below.
        var resultPrefix = "result_translate_";

        // Only Thai results are run through the external script.
        if (languageTag.equals("th")) {
            // Thai results are first run through an external word-break script, which writes adjusted result files.
            var processBuilder = new ProcessBuilder(
                "l10n_python3_venv/bin/python3",
                "src/dot/deployment/localization/thai_word_break.py",
                inputDirPath.toString()
            );
            // inheritIO sends the script's output to this console.
            processBuilder.inheritIO();
            var process = processBuilder.start();
            // waitFor blocks until the script exits; a non-zero exit code reaches
            // Utils.NOT_IMPLEMENTED_YET.
            var exitCode = process.waitFor();
            if (exitCode != 0) {
                Utils.NOT_IMPLEMENTED_YET();
            }

            // From here, both the name results and the unit-scope results are read from the
            // adjusted files.
            resultPrefix = "adjusted_result_translate_";
        }

        // Name translations are written straight to this file on disk, not through a bundle.
        var nameDataPath = Path.of("src/modules/localization/data/", "names", "localization_" + languageTag + ".xml");
        File nameDataFile = nameDataPath.toFile();
        if (nameDataFile.exists()) {
            var nameData = (ObjectNode) StringUtils.xmlMapper.readTree(nameDataFile);
            var localizationValues = (ArrayNode) nameData.findValue("localizationValue");

            // Keyed by root text, because name results identify a name by its original text, not
            // by a key.
            var localizationValueMap = new HashMap<String, ObjectNode>();
            for (var localizationValue : localizationValues) {
                var value = localizationValue.get("rootValue").textValue();

                // putIfAbsent returns the earlier entry when a root text repeats, and a repeat
                // reaches Utils.NOT_IMPLEMENTED_YET.
                var previous = localizationValueMap.putIfAbsent(value, (ObjectNode) localizationValue);

                if (previous != null) {
                    Utils.NOT_IMPLEMENTED_YET();
                }
            }

            // These kinds match the translate_<tag>_<kind>.json files written by
            // prepareForTranslationSpecial.
            var nameKinds = new String[]{
                    "bandit", "cave", "female", "gremlin", "leafborn", "location", "male", "sanctum", "settlement", "temple", "unisex"
            };

            for (var nameKind : nameKinds) {
                // Example: result_translate_de_female.json, or
                // adjusted_result_translate_th_female.json for Thai.
                var resultFile = inputDirPath.resolve(resultPrefix + languageTag + "_" + nameKind + ".json");
                if (!Files.exists(resultFile)) {
                    continue;
                }

                // Each result object gives the original name as value and the translation as
                // local.
                var results = LocalizationSupportUtil.readFromJson(resultFile, new TypeReference<List<Map<String, String>>>() {});
                for (var result : results) {
                    var value = result.get("value");
                    var translation = result.get("local");

                    if (value.isBlank()) {
                        continue;
                    }

                    // Every translated name must already be in the names file.
                    var localizationValue = localizationValueMap.get(value);
                    if (localizationValue == null) {
                        Utils.NOT_IMPLEMENTED_YET();
                    }

                    var local = localizationValue.get("localValue").textValue();
                    var confirmed = localizationValue.get("confirmed").asBoolean(false);

                    // Confirmed names are never overwritten here, even in confirm mode.
                    var toSkipTranslation = (updateMode && !local.isBlank());
                    if (toSkipTranslation || confirmed) {
                        continue;
                    }

                    // The value is stored before the marker check, so an entry that already has
                    // the marker still gets the new translation.
                    localizationValue.put("localValue", translation);

                    var comment = localizationValue.get("comment").textValue();

                    // A comment already holding the marker is left as is.
                    if (comment.contains("DEVELOPMENT AI-BASED TRANSLATION.")) {
                        continue;
                    }

                    String newComment;
                    if (comment.isBlank()) {
                        newComment = "DEVELOPMENT AI-BASED TRANSLATION.\n";
                    } else {
                        // The marker goes in front of any existing comment, separated by a blank
                        // line.
                        newComment = StringUtils.normalizeMultiline ("DEVELOPMENT AI-BASED TRANSLATION.\n\n" + comment, 100);
                    }

                    localizationValue.put("comment", newComment);
                }
            }

            // The names file is rewritten whenever it exists, even if no result file was found.
            StringUtils.xmlMapper.writer()
                    .withRootName("localizationBundle")
                    .writeValue(nameDataFile, nameData);
        }

        // Groups candidate entries by normalized root text, and in the map below by text and
        // description.
        var valueMap = new HashMap<String, ArrayList<LocalizationValue>>();
        // This map is a TreeMap so that keys sharing a prefix can be found by a range lookup
        // below.
        var valueKeyMap = new TreeMap<String, LocalizationValue>();
        var valueDescriptionMap = new HashMap<Tuple<String, String>, ArrayList<LocalizationValue>>();

        // Only candidate entries enter valueKeyMap; the pairing step below relies on that.
        for (var localizationValue : localizationBundle.localizationDataMap.values()) {
            if (localizationValue.key.isBlank()) {
                continue;
            }

            if (localizationValue.rootValue.isBlank()) {
                continue;
            }

            // Outside confirm mode, confirmed values are not candidates for update.
            if (!confirmMode && localizationValue.confirmed) {
                continue;
            }

            // Root text and description are normalized before grouping.
            var valueText = StringUtils.normalizeMultilineBB(localizationValue.rootValue);
            var descriptionText = LocalizationSupportUtil.normalizeRemoveFormat(localizationValue.description);

            var valueList = valueMap.computeIfAbsent(valueText, key -> new ArrayList<>());
            valueList.add(localizationValue);

            // Two candidates with the same key reach Utils.NOT_IMPLEMENTED_YET.
            var valueKeyAlready = valueKeyMap.put(localizationValue.key, localizationValue);
            if (valueKeyAlready != null) {
                Utils.NOT_IMPLEMENTED_YET();
            }

            var valueDescription = new Tuple<>(valueText, descriptionText);

            var valueDescriptionList = valueDescriptionMap.computeIfAbsent(valueDescription, key -> new ArrayList<>());
            valueDescriptionList.add(localizationValue);
        }

        // The comment added to each updated value: the -comment text or the marker sentence.
        String additionalComment;
        if (this.additionalComment != null) {
            additionalComment = this.additionalComment;
        } else {
            additionalComment = "DEVELOPMENT AI-BASED TRANSLATION.";
        }

        // Only files exactly two folders below the input directory match, which is the unit/scope
        // layout prepareForTranslation writes. Glossary and name results at the top level are read
        // elsewhere.
        var resultPattern = inputDirPath
                .resolve("*")
                .resolve("*")
                .resolve(resultPrefix + languageTag + "*.json");
        var resultMatcher = FileSystems.getDefault().getPathMatcher("glob:" + resultPattern);
        List<Path> resultPaths;
        // Depth 3 reaches files at <input>/unit_x/scope_y/.
        try (var resultPathStream = Files.find(inputDirPath, 3, (path, attributes) -> attributes.isRegularFile() && resultMatcher.matches(path))) {
            resultPaths = resultPathStream.sorted().toList();
        }

        // notFoundList collects result values that have no entry in their key file, and is written
        // out at the end.
        var notFoundList = new ArrayList<Map.Entry<String, ArrayList<String>>>();
        var mismatchedList = new ArrayList<Tuple<Map.Entry<String, ArrayList<String>>, ArrayList<Map<String, String>>>>();

        for (var resultPath : resultPaths) {
            var results = LocalizationSupportUtil.readFromJson(resultPath, new TypeReference<List<Map<String, String>>>() {});

            // Each result file pairs with the key file of the same name in the same folder, with
            // the prefix swapped. Example: result_translate_de_000.json reads
            // key_translate_de_000.json, and for Thai, adjusted_result_translate_th.json reads
            // key_translate_th.json.
            var translateFileName = resultPath.getFileName().toString().replaceAll("^" + resultPrefix, "key_translate_");
            var translatePath = resultPath.getParent().resolve(translateFileName);
            // A key file must sit next to every result file.
            var translates = LocalizationSupportUtil.readFromJson(translatePath, new TypeReference<List<Map<String, String>>>() {});

            // resultMap maps each normalized value to its translations in file order; translateMap
            // maps it to the key file's entries in file order.
            var resultMap = new HashMap<String, ArrayList<String>>();
            var translateMap = new HashMap<String, ArrayList<Map<String, String>>>();
            // Starts with every key in the key file; keys consumed below are removed.
            var keySet = new HashSet<>();

            for (var result : results) {
                var value = result.get("value");
                var valueText = StringUtils.normalizeMultilineBB(value);
                var local = result.get("local");

                // Values are normalized on both sides, so small layout differences still pair.
                resultMap.computeIfAbsent(valueText, s -> new ArrayList<>()).add(local);
            }
            for (var translate : translates) {
                var value = translate.get("value");
                var valueText = StringUtils.normalizeMultilineBB(value);

                translateMap.computeIfAbsent(valueText, s -> new ArrayList<>()).add(translate);

                var key = translate.get("key");
                keySet.add(key);
            }

            for (var resultEntry : resultMap.entrySet()) {
                var value =  resultEntry.getKey();
                var localList = resultEntry.getValue();

                var translateList = translateMap.get(value);
                // A result value with no entry in the key file is printed and collected.
                if (translateList == null) {
                    System.out.println(resultPath);
                    System.out.println("unmatched result:\n" + resultEntry);
                    notFoundList.add(resultEntry);
                    continue;
                }

                var localSize = localList.size();
                var translateSize = translateList.size();

                // A single translation returned for a value that several keys share is reused for
                // all of them. Example: one local for "Close" against three keys becomes a list of
                // three.
                if (localSize == 1 && translateSize > 1) {
                    var local = localList.getFirst();
                    for (var i = 1; i < translateSize; i++) {
                        localList.add(local);
                    }
                    // After padding, the counts are equal and pairing by position proceeds.
                    localSize = translateSize;

                } else if (localSize != translateSize) {
                    // Any other count difference cannot be paired by position, so the value is
                    // reported and skipped.
                    System.out.println(resultPath);
                    System.out.println("mismatched result (size " + localSize + "):\n" + resultEntry);
                    System.out.println("translation data (size " + translateSize + "):\n" + translateList);

                    mismatchedList.add(new Tuple<>(resultEntry, translateList));
                    continue;
                }

                // Results and keys are paired by position within the same normalized value, in
                // file order.
                for (var i = 0; i < localSize; i++) {
                    var local = localList.get(i);
                    var key = translateList.get(i).get("key");

                    // Each key consumed here is removed so that the leftovers can be reported as
                    // unmatched.
                    keySet.remove(key);

                    // A key that is in the bundle but not a candidate (blank text, or confirmed
                    // outside confirm mode) is skipped. Only a key missing from the bundle goes on
                    // to the prefix lookup.
                    if (!valueKeyMap.containsKey(key) && localizationBundle.localizationDataMap.containsKey(key)) {
                        continue;
                    }

                    // Range lookup for keys that start with the given key. Example: key "Open"
                    // with only "Open_::_door" in the map finds that one entry. With both
                    // "Open_::_door" and "Open_::_menu", the exact key "Open" must exist.
                    var localizationValues = new ArrayList<>(valueKeyMap.subMap(key, key + "\uffff").values());

                    LocalizationValue localizationValue = null;

                    if (localizationValues.isEmpty()) {
                        Utils.NOT_IMPLEMENTED_YET();
                    }
                    else if (localizationValues.size() > 1) {
                        localizationValue = valueKeyMap.get(key);
                        if (localizationValue == null) {
                            Utils.NOT_IMPLEMENTED_YET();
                        }
                    } else {
                        localizationValue = localizationValues.getFirst();
                    }

                    // The stored local value decides both the update mode check and the multi-line
                    // check.
                    var localValue = localizationValue.localValue;

                    var localValueIsBlank = localValue.isBlank();
                    // Outside update mode every matched value is overwritten. In update mode only
                    // blank ones are filled.
                    if (!updateMode || localValueIsBlank) {
                        // When the stored value counts as multi-line and the result does not, a
                        // newline is appended before normalizing, to keep the stored value's
                        // multi-line form.
                        if (StringUtils.isMultiLine(localValue) && !StringUtils.isMultiLine(local)) {
                            local = local + "\n";
                        }
                        // Text values are normalized with 100 and 77, unlike the 100 and 81 used
                        // for glossary terms.
                        var localText = StringUtils.normalizeMultilineBB(local, 100, 77);

                        localizationValue.localValue = localText;
                        // Marks the bundle as changed.
                        localizationBundle.wasUpdated = true;

                        if (confirmMode) {
                            localizationValue.confirmed = true;
                        }

                        // The chosen comment text is applied through the value's
                        // updateAdditionalComment.
                        localizationValue.updateAdditionalComment(additionalComment);
                    }
                }
            }

            // Keys left here had no result value paired with them and are only printed.
            if (!keySet.isEmpty()) {
                System.out.println(resultPath);
                System.out.println("unmatched keys:\n" + keySet);
            }
        }

        if (!notFoundList.isEmpty()) {
            var notFoundPath = inputDirPath.resolve("import_not_found.json");

            // The file lists each unmatched value with the translations that came for it.
            LocalizationSupportUtil.writeToJson(notFoundPath, notFoundList);
            System.out.println("Not found " + notFoundList.size() + " root keys.");
        }
    }

    /**
     * Writes name lists and prompts for each name kind. In update mode, names that already have a
     * local value in names/localization_<tag>.xml are left out; otherwise all names are sent. A
     * kind with nothing left writes no files.
     */
    private void prepareForTranslationSpecial(String languageTag, String languageName) throws IOException {
        // Empty outside update mode, so then no name is filtered out.
        var alreadySet = new HashSet<String>();
        if (updateMode) {
            var nameDataPath = Path.of("src/modules/localization/data/", "names", "localization_" + languageTag + ".xml");
            File nameDataFile = nameDataPath.toFile();
            if (nameDataFile.exists()) {
                var nameData = (ObjectNode) StringUtils.xmlMapper.readTree(nameDataFile);
                var localizationValues = (ArrayNode) nameData.findValue("localizationValue");

                for (var localizationValue : localizationValues) {
                    var value = localizationValue.get("rootValue").textValue();
                    var local = localizationValue.get("localValue").textValue();

                    if (local.isBlank()) {
                        continue;
                    }

                    // Matching is by root text across all kinds, so a name translated under one
                    // kind is skipped in every kind.
                    alreadySet.add(value);
                }
            }
        }

        // The record stores the names array as given, and equals compares it by identity.
        record NameData(String kind, String[] names, String promptTemplate) {
        }

        // Plain name lists. Temple, sanctum, gremlin and location follow with their own shapes.
        var nameDataList = List.of(
                new NameData("bandit", GreenHavenBlackwoodMarauders.getHideoutNameList().toArray(String[]::new), translateBanditTemplate),
                new NameData("cave", CreateCaveEntities.getCaveNameList().toArray(String[]::new), translateCaveTemplate),
                new NameData("female", NpcUtil.namesFemale, translateFemaleTemplate),
                new NameData("leafborn", CreateLeafbornVillageEntities.getVillageNameList().toArray(String[]::new), translateLeafbornTemplate),
                new NameData("male", NpcUtil.namesMale, translateMaleTemplate),
                new NameData("settlement", CreateSettlementEntities.getTownNameList().toArray(String[]::new), translateSettlementTemplate),
                new NameData("unisex", NpcUtil.namesUnisex, translateUnisexTemplate)
        );

        for (var nameData : nameDataList) {
            var translateNode = LocalizationSupportUtil.objectMapper.createArrayNode();

            // Names keep their list order; no sorting is done.
            for (var name : nameData.names) {
                if (alreadySet.contains(name)) {
                    continue;
                }

                translateNode.add(name);
            }

            // A kind with nothing left writes neither its list nor its prompt.
            if (translateNode.size() <= 0) {
                continue;
            }

            var translateJson = LocalizationSupportUtil.writeToJson(translateNode);
            // Example files: translate_de_female.json and prompt_translate_de_female.md.
            var translatePath = outputDirPath.resolve("translate_" + languageTag + "_" + nameData.kind + ".json");
            Files.writeString(translatePath, translateJson);
            System.out.println(languageTag + ": " + translateNode.size() + " " + nameData.kind + " names to translate.");

            // The names JSON is pasted into the prompt as written to the list file.
            var promptText = nameData.promptTemplate
                    .replace("{__LANGUAGE__}", languageName)
                    .replace("{__NAMES__}", translateJson);
            var promptFilePath = outputDirPath.resolve("prompt_translate_" + languageTag + "_" + nameData.kind + ".md");
            Files.writeString(promptFilePath, promptText);
        }

        // Temple names go as objects with value and valueDesc, unlike the plain name lists.
        var translateTempleNode = LocalizationSupportUtil.objectMapper.createArrayNode();

        for (var name : CreateTempleEntities.getTempleNameList()) {
            if (alreadySet.contains(name)) {
                continue;
            }

            // Every listed temple name needs an entry in templeNameMap.
            var description = CreateTempleEntities.templeNameMap.get(name);
            if (description == null) {
                Utils.NOT_IMPLEMENTED_YET();
            }

            var valueDesc = LocalizationSupportUtil.normalizeRemoveFormat(description);

            var nameNode = LocalizationSupportUtil.objectMapper.createObjectNode()
                    .put("value", name)
                    .put("valueDesc", valueDesc);

            translateTempleNode.add(nameNode);
        }

        if (translateTempleNode.size() > 0) {
            var translateTempleJson = LocalizationSupportUtil.writeToJson(translateTempleNode);
            var translateTemplePath = outputDirPath.resolve("translate_" + languageTag + "_temple.json");
            Files.writeString(translateTemplePath, translateTempleJson);
            System.out.println(languageTag + ": " + translateTempleNode.size() + " temple names to translate.");

            var translateTemplePromptText = translateTempleTemplate
                    .replace("{__LANGUAGE__}", languageName)
                    .replace("{__NAMES__}", translateTempleJson);
            var translateTemplePromptPath = outputDirPath.resolve("prompt_translate_" + languageTag + "_temple.md");
            Files.writeString(translateTemplePromptPath, translateTemplePromptText);
        }

        // Sanctum names follow the same pattern as temple names, with descriptions from
        // sanctumNameMap.
        var translateSanctumNode = LocalizationSupportUtil.objectMapper.createArrayNode();

        for (var name : CreateSanctumEntities.getSanctumNameList()) {
            if (alreadySet.contains(name)) {
                continue;
            }

            // Every listed sanctum name needs an entry in sanctumNameMap.
            var description = CreateSanctumEntities.sanctumNameMap.get(name);
            if (description == null) {
                Utils.NOT_IMPLEMENTED_YET();
            }

            var valueDesc = LocalizationSupportUtil.normalizeRemoveFormat(description);

            var nameNode = LocalizationSupportUtil.objectMapper.createObjectNode()
                .put("value", name)
                .put("valueDesc", valueDesc);

            translateSanctumNode.add(nameNode);
        }

        if (translateSanctumNode.size() > 0) {
            var translateSanctumJson = LocalizationSupportUtil.writeToJson(translateSanctumNode);
            var translateSanctumPath = outputDirPath.resolve("translate_" + languageTag + "_sanctum.json");
            Files.writeString(translateSanctumPath, translateSanctumJson);
            System.out.println(languageTag + ": " + translateSanctumNode.size() + " sanctum names to translate.");

            var translateSanctumPromptText = translateSanctumTemplate
                .replace("{__LANGUAGE__}", languageName)
                .replace("{__NAMES__}", translateSanctumJson);
            var translateSanctumPromptPath = outputDirPath.resolve("prompt_translate_" + languageTag + "_sanctum.md");
            Files.writeString(translateSanctumPromptPath, translateSanctumPromptText);
        }

        // Gremlin names are sent as two part lists, first parts and second parts.
        var translateGremlinFirstNode = LocalizationSupportUtil.objectMapper.createArrayNode();
        var translateGremlinSecondNode = LocalizationSupportUtil.objectMapper.createArrayNode();

        for (var name : NameGenerator.getGremlinFirstParts()) {
            if (alreadySet.contains(name)) {
                continue;
            }

            translateGremlinFirstNode.add(name);
        }
        for (var name : NameGenerator.getGremlinSecondParts()) {
            if (alreadySet.contains(name)) {
                continue;
            }

            translateGremlinSecondNode.add(name);
        }

        // Files are written when either list has entries; an empty list is written as an empty
        // array.
        if (translateGremlinFirstNode.size() > 0 || translateGremlinSecondNode.size() > 0) {
            var translateGremlinFirstJson = LocalizationSupportUtil.writeToJson(translateGremlinFirstNode);
            var translateGremlinSecondJson = LocalizationSupportUtil.writeToJson(translateGremlinSecondNode);

            var translateGremlinPath = outputDirPath.resolve("translate_" + languageTag + "_gremlin.json");
            // The gremlin file is an array of two arrays: first parts, then second parts, matching
            // the two template slots.
            var translateGremlinNode = LocalizationSupportUtil.objectMapper.createArrayNode()
                    .add(translateGremlinFirstNode)
                    .add(translateGremlinSecondNode);
            LocalizationSupportUtil.writeToJson(translateGremlinPath, translateGremlinNode);

            System.out.println(languageTag + ": " + (translateGremlinFirstNode.size() + translateGremlinSecondNode.size()) + " gremlin name parts to translate.");

            var translateGremlinPromptText = translateGremlinTemplate
                .replace("{__LANGUAGE__}", languageName)
                .replace("{__NAMES_FIRST__}", translateGremlinFirstJson)
                .replace("{__NAMES_SECOND__}", translateGremlinSecondJson);

            var translateGremlinPromptPath = outputDirPath.resolve("prompt_translate_" + languageTag + "_gremlin.md");
            Files.writeString(translateGremlinPromptPath, translateGremlinPromptText);
        }

        // Location names are sent as four part lists.
        var translateLocationStartNode = LocalizationSupportUtil.objectMapper.createArrayNode();
        var translateLocationMiddleNode = LocalizationSupportUtil.objectMapper.createArrayNode();
        var translateLocationMiddleExtraNode = LocalizationSupportUtil.objectMapper.createArrayNode();
        var translateLocationEndNode = LocalizationSupportUtil.objectMapper.createArrayNode();

        for (var name : NameGenerator.getNameStarts()) {
            // Blank parts are skipped for location names only.
            if (alreadySet.contains(name) || name.isBlank()) {
                continue;
            }

            translateLocationStartNode.add(name);
        }
        for (var name : NameGenerator.getNameMiddles()) {
            if (alreadySet.contains(name) || name.isBlank()) {
                continue;
            }

            translateLocationMiddleNode.add(name);
        }
        for (var name : NameGenerator.getNameMiddleExtras()) {
            if (alreadySet.contains(name) || name.isBlank()) {
                continue;
            }

            translateLocationMiddleExtraNode.add(name);
        }
        for (var name : NameGenerator.getNameEnds()) {
            if (alreadySet.contains(name) || name.isBlank()) {
                continue;
            }

            translateLocationEndNode.add(name);
        }

        // As for gremlins, any non-empty part list writes all four.
        if (translateLocationStartNode.size() > 0 || translateLocationMiddleNode.size() > 0 || translateLocationMiddleExtraNode.size() > 0 || translateLocationEndNode.size() > 0) {
            var translateLocationStartJson = LocalizationSupportUtil.writeToJson(translateLocationStartNode);
            var translateLocationMiddleJson = LocalizationSupportUtil.writeToJson(translateLocationMiddleNode);
            var translateLocationMiddleExtraJson = LocalizationSupportUtil.writeToJson(translateLocationMiddleExtraNode);
            var translateLocationEndJson = LocalizationSupportUtil.writeToJson(translateLocationEndNode);

            var translateLocationPath = outputDirPath.resolve("translate_" + languageTag + "_location.json");
            // The order is start, middle, middle extra, end, matching the four template slots.
            var translateLocationNode = LocalizationSupportUtil.objectMapper.createArrayNode()
                .add(translateLocationStartNode)
                .add(translateLocationMiddleNode)
                .add(translateLocationMiddleExtraNode)
                .add(translateLocationEndNode);
            LocalizationSupportUtil.writeToJson(translateLocationPath, translateLocationNode);

            System.out.println(languageTag + ": " + (translateLocationStartNode.size() + translateLocationMiddleNode.size()
                    + translateLocationMiddleExtraNode.size() + translateLocationEndNode.size()) + " location name parts to translate.");

            var translateLocationPromptText = translateLocationTemplate
                .replace("{__LANGUAGE__}", languageName)
                .replace("{__NAMES_START__}", translateLocationStartJson)
                .replace("{__NAMES_MIDDLE__}", translateLocationMiddleJson)
                .replace("{__NAMES_MIDDLE_EXTRA__}", translateLocationMiddleExtraJson)
                .replace("{__NAMES_END__}", translateLocationEndJson);

            var translateLocationPromptPath = outputDirPath.resolve("prompt_translate_" + languageTag + "_location.md");
            Files.writeString(translateLocationPromptPath, translateLocationPromptText);
        }
    }

    /**
     * Builds every translation input for one language: the name lists, the whole-language
     * translate and key files, the per-unit-scope translate and key files, the glossary and
     * confirmed context files, and one prompt per unit-scope part.
     */
    private void prepareForTranslation(
        HashMap<String, String> glossaryTermMap,
        HashMap<String, String> unitScopeDescriptionMap,
        HashMap<String, ArrayList<String>> scopeSourceFileMap,
        LocalizationBundle rootBundle,
        LocalizationBundle localizationBundle,
        HashMap<String, Integer> orderMap,
        List<? extends Map.Entry<String, String>> unitScopeList
    ) throws IOException {
        // The root bundle has an empty tag and gets no translation files.
        var languageTag = localizationBundle.languageTag;
        if (languageTag.isEmpty()) {
            return;
        }

        // The tag must be listed in languageNames, which supplies the language name for every
        // prompt.
        var languageName = languageNames.get(languageTag);
        if (languageName == null) {
            Utils.NOT_IMPLEMENTED_YET();
        }
        System.out.println("localization: " + languageTag);

        // Name lists and prompts are written first, even when no text of this language needs
        // translating.
        prepareForTranslationSpecial(languageTag, languageName);

        // Whole-language arrays; the maps below hold one array per (unit, scope) pair, plus that
        // array's JSON once written.
        var translateNode = LocalizationSupportUtil.objectMapper.createArrayNode();
        var translateKeyNode = LocalizationSupportUtil.objectMapper.createArrayNode();
        var translateUnitScopeNodeMap = new HashMap<Map.Entry<String, String>, ArrayNode>();
        var translateKeyUnitScopeNodeMap = new HashMap<Map.Entry<String, String>, ArrayNode>();
        var translateUnitScopeJsonMap = new HashMap<Map.Entry<String, String>, String>();
        var translateKeyUnitScopeJsonMap = new HashMap<Map.Entry<String, String>, String>();

        // Context computed in the first pass is cached per root value and reused when collecting
        // existing translations.
        var contextListMap = new HashMap<LocalizationValue, ArrayList<Map.Entry<String, String>>>();
        var contextNodeMap = new HashMap<LocalizationValue, JsonNode>();

        // Values follow the root order from orderMap, with natural order breaking ties, so every
        // key must be in orderMap.
        var localizationValues = localizationBundle.localizationDataMap.values().stream()
                .sorted(Comparator.comparing((LocalizationValue value) -> orderMap.get(value.key)).thenComparing(Comparator.naturalOrder()))
                .toList();
        for (var localizationValue : localizationValues) {
            // Every key in a language bundle is expected in the root bundle, which supplies the
            // source text, description and usages.
            var rootValue = rootBundle.localizationDataMap.get(localizationValue.key);

            var value = rootValue.rootValue;
            var local = localizationValue.localValue;

            // Outside update mode, every unconfirmed used value is sent again, even if it already
            // has a translation.
            var toSkipTranslation = updateMode && !local.isBlank();
            if (toSkipTranslation || localizationValue.confirmed) {
                continue;
            }

            // Values never used in code are not sent.
            if (rootValue.usages.isEmpty()) {
                continue;
            }

            if (localizationValue.key.isBlank() || value.isBlank()) {
                continue;
            }

            // The root description, with formatting removed, travels with the text.
            var valueDesc = LocalizationSupportUtil.normalizeRemoveFormat(rootValue.description);

            var valueNode = LocalizationSupportUtil.objectMapper.createObjectNode()
                    .put("value", value)
                    .put("valueDesc", valueDesc);
            // The keyed twin carries the key; import pairs result values with these keys by
            // position.
            var valueKeyNode = LocalizationSupportUtil.objectMapper.createObjectNode()
                    .put("key", rootValue.key)
                    .put("value", value)
                    .put("valueDesc", valueDesc);

            var contextList = usageContextUnitsScopesList(rootValue.usages);
            contextListMap.put(rootValue, contextList);
            // Each value goes to exactly one unit-scope file: the first pair in unit-then-scope
            // order. Index 0 always exists because values without usages were skipped above.
            var unitScopeKey = contextList.get(0);

            var translateUnitScopeNode = translateUnitScopeNodeMap.computeIfAbsent(unitScopeKey, key -> LocalizationSupportUtil.objectMapper.createArrayNode());
            var translateKeyUnitScopeNode = translateKeyUnitScopeNodeMap.computeIfAbsent(unitScopeKey, key -> LocalizationSupportUtil.objectMapper.createArrayNode());
            // These copies are taken before "context" is set below. The per-unit-scope files
            // therefore carry only value, description and, in the key file, the key, while the
            // whole-language files also carry context.
            translateUnitScopeNode.add(valueNode.deepCopy());
            translateKeyUnitScopeNode.add(valueKeyNode.deepCopy());

            var contextNode = usageContextUnitsScopes(LocalizationSupportUtil.objectMapper, contextList);
            contextNodeMap.put(rootValue, contextNode);
            // The same context node is set on both the value node and the keyed node.
            valueNode.set("context", contextNode);
            valueKeyNode.set("context", contextNode);

            translateNode.add(valueNode);
            translateKeyNode.add(valueKeyNode);
        }

        // Whole-language files: translate_<tag>.json and key_translate_<tag>.json in the output
        // folder.
        var translateJson = LocalizationSupportUtil.writeToJson(translateNode);
        var translatePath = outputDirPath.resolve("translate_" + languageTag + ".json");
        Files.writeString(translatePath, translateJson);

        var translateKeyJson = LocalizationSupportUtil.writeToJson(translateKeyNode);
        var translateKeyPath = outputDirPath.resolve("key_translate_" + languageTag + ".json");
        Files.writeString(translateKeyPath, translateKeyJson);

        // The count covers values sent in this run.
        System.out.println(languageTag + ": " + translateNode.size() + " text fragments to translate.");

        // unitSet and unitScopeSet record which units and unit-scopes got files, and so need
        // confirmed files and prompts.
        var unitSet = new HashSet<String>();
        var unitScopeSet = new HashSet<Map.Entry<String, String>>();

        // Unit-scopes with nothing to translate get empty arrays but no files and no prompts.
        for (var unitScopeKey : unitScopeList) {
            var translateUnitScopeNode = translateUnitScopeNodeMap.get(unitScopeKey);
            if (translateUnitScopeNode == null) {
                translateUnitScopeNode = LocalizationSupportUtil.objectMapper.createArrayNode();
                translateUnitScopeNodeMap.put(unitScopeKey, translateUnitScopeNode);
            }

            var translateKeyUnitScopeNode = translateKeyUnitScopeNodeMap.get(unitScopeKey);
            if (translateKeyUnitScopeNode == null) {
                translateKeyUnitScopeNode = LocalizationSupportUtil.objectMapper.createArrayNode();
                translateKeyUnitScopeNodeMap.put(unitScopeKey, translateKeyUnitScopeNode);
            }

            if (translateUnitScopeNode.size() <= 0) {
                continue;
            }

            var unit = unitScopeKey.getKey();
            var scope = unitScopeKey.getValue();
            // Slashes become dots so each name forms one folder. Example: unit ui/menu and scope
            // main give unit_ui.menu/scope_main.
            var unitStr = unit.replace("/", ".");
            var scopeStr = scope.replace("/", ".");

            var translateUnitScopePath = outputDirPath.resolve("unit_" + unitStr).resolve("scope_" + scopeStr).resolve("translate_" + languageTag + ".json");
            var translateUnitScopeJson = LocalizationSupportUtil.writeToJson(translateUnitScopeNode);

            // Creates the unit and scope folders if needed.
            Files.createDirectories(translateUnitScopePath.getParent());
            Files.writeString(translateUnitScopePath, translateUnitScopeJson);

            translateUnitScopeJsonMap.put(unitScopeKey, translateUnitScopeJson);

            // updateFromAIResult later reads this file next to each result file of the same
            // folder, matching the names by swapping the prefix.
            var translateKeyUnitScopePath = outputDirPath.resolve("unit_" + unitStr).resolve("scope_" + scopeStr).resolve("key_translate_" + languageTag + ".json");
            var translateKeyUnitScopeJson = LocalizationSupportUtil.writeToJson(translateKeyUnitScopeNode);

            Files.createDirectories(translateKeyUnitScopePath.getParent());
            Files.writeString(translateKeyUnitScopePath, translateKeyUnitScopeJson);

            translateKeyUnitScopeJsonMap.put(unitScopeKey, translateKeyUnitScopeJson);

            // A rough estimate of three characters per token: 30,000 characters prints about
            // 10,000.
            var approximateTokenCount = translateUnitScopeJson.length() / 3;
            System.out.println(languageTag + ": " + unit + ": " + scope + ": " + translateUnitScopeNode.size() + " text fragments to translate (approximately " + approximateTokenCount + " tokens).");

            // Only unit-scopes with something to translate reach the confirmed files and prompts
            // below.
            unitSet.add(unit);
            unitScopeSet.add(unitScopeKey);
        }

        var sourceDirPath = Path.of("src/modules/localization/data/");
        // Same pattern as in prepareGlossaryForTranslation: the language's glossary files in every
        // folder.
        var glossaryPattern = sourceDirPath.resolve("**glossary_" + languageTag + ".xml");
        var glossaryMatcher = FileSystems.getDefault().getPathMatcher("glob:" + glossaryPattern);
        List<Path> glossaryFilePaths;
        try (var glossaryPathStream = Files.find(sourceDirPath, Integer.MAX_VALUE, (path, attributes) -> attributes.isRegularFile() && glossaryMatcher.matches(path))) {
            glossaryFilePaths = glossaryPathStream.sorted().toList();
        }

        var glossaryNode = LocalizationSupportUtil.objectMapper.createArrayNode();

        // Keyed by ObjectNode, whose equals and hashCode compare content, so two identical entries
        // share one key.
        var glossaryConfirmedSet = new HashSet<ObjectNode>();
        var glossaryLengthMap = new HashMap<ObjectNode, Integer>();

        for (var glossaryFilePath : glossaryFilePaths) {
            var glossary = StringUtils.xmlMapper.readTree(glossaryFilePath.toFile());
            var glosses = (ArrayNode) glossary.findValue("gloss");

            for (var gloss : glosses) {
                var value = gloss.get("rootTerm").textValue();
                var local = gloss.get("localTerm").textValue();

                if (value.isBlank()) {
                    continue;
                }

                // Glosses without a translation give no example.
                if (local.isBlank()) {
                    continue;
                }

                // The root description comes from the glossary term map, as in the glossary
                // preparation.
                var valueDescText = glossaryTermMap.getOrDefault(value, "");
                var localDescText = gloss.get("localDescription").textValue();
                var commentNode = gloss.get("comment");
                var commentText = (commentNode == null) ? "" : commentNode.textValue();
                // The marker text and its trailing whitespace are cut from comments, so prompts
                // show only the rest of the comment.
                commentText = commentText.replaceAll("DEVELOPMENT AI-BASED TRANSLATION\\.\\s++", "");

                var valueDesc = LocalizationSupportUtil.normalizeRemoveFormat(valueDescText);
                var localDesc = LocalizationSupportUtil.normalizeRemoveFormat(localDescText);
                var comment = LocalizationSupportUtil.normalizeRemoveFormat(commentText);

                var valueNode = LocalizationSupportUtil.objectMapper.createObjectNode()
                        .put("value", value)
                        .put("valueDesc", valueDesc)
                        .put("local", local)
                        .put("localDesc", localDesc)
                        .put("comment", comment);

                // Unlike the glossary preparation, any translated gloss goes in, confirmed or not.
                glossaryNode.add(valueNode);

                var confirmed = gloss.get("confirmed").asBoolean(false);
                if (confirmed) {
                    glossaryConfirmedSet.add(valueNode);
                }

                // Each entry's JSON length is kept for the size warning per prompt.
                var valueJson = LocalizationSupportUtil.writeToJson(valueNode);
                glossaryLengthMap.put(valueNode, valueJson.length());
            }
        }

        var glossList = new ArrayList<JsonNode>();
        glossaryNode.forEach(glossList::add);
        // Sorted by value with itemNameComparator before writing and prompting.
        glossList.sort(Comparator.comparing((JsonNode node) -> node.get("value").textValue(), ItemStack.itemNameComparator));
        glossaryNode.removeAll().addAll(glossList);

        // In update mode the glossary and confirmed files are not written, but the same data still
        // goes into the prompts.
        if (!updateMode) {
            var glossaryJson = LocalizationSupportUtil.writeToJson(glossaryNode);
            var glossaryFile = outputDirPath.resolve("glossary_" + languageTag + ".json");
            Files.writeString(glossaryFile, glossaryJson);
        }

        // Also used as the divisor in the pruning summary at the end.
        var glossaryCount = glossaryNode.size();

        System.out.println(languageTag + ": " + glossaryCount + " existing glossary translations.");

        var confirmedNode = LocalizationSupportUtil.objectMapper.createArrayNode();

        var confirmedConfirmedSet = new HashSet<ObjectNode>();
        var confirmedLengthMap = new HashMap<ObjectNode, Integer>();
        var confirmedUnitNodeMap = new HashMap<String, ArrayNode>();
        var confirmedUnitJsonMap = new HashMap<String, String>();
        var confirmedUnitScopeNodeMap = new HashMap<Map.Entry<String, String>, ArrayNode>();
        var confirmedUnitScopeJsonMap = new HashMap<Map.Entry<String, String>, String>();

        // Second pass over the same sorted values, this time collecting existing translations as
        // examples for the prompts.
        for (var localizationValue : localizationValues) {
            var rootValue = rootBundle.localizationDataMap.get(localizationValue.key);

            var value = rootValue.rootValue;
            var local = localizationValue.localValue;

            // In update mode any translated value serves as context, not only confirmed ones.
            // Confirmed ones are ranked first later.
            var toUseTranslation = localizationValue.confirmed || updateMode;
            if (localizationValue.key.isBlank() || value.isBlank() || local.isBlank() || !toUseTranslation) {
                continue;
            }

            var valueDesc = LocalizationSupportUtil.normalizeRemoveFormat(rootValue.description);
            // The marker sentence is cut from the comment, as it was for glossary comments.
            var commentText = localizationValue.comment.replaceAll("DEVELOPMENT AI-BASED TRANSLATION\\.\\s++", "");
            var comment = LocalizationSupportUtil.normalizeRemoveFormat(commentText);

            var valueNode = LocalizationSupportUtil.objectMapper.createObjectNode()
                    .put("value", value)
                    .put("valueDesc", valueDesc)
                    .put("local", local)
                    .put("comment", comment);

            // Values skipped in the first pass have no cached context.
            var contextList = contextListMap.get(rootValue);
            var contextNode = contextNodeMap.get(rootValue);

            // Values skipped in the first pass have no cached context, so it is computed here.
            if (contextList == null) {
                contextList = usageContextUnitsScopesList(rootValue.usages);
                contextNode = usageContextUnitsScopes(LocalizationSupportUtil.objectMapper, contextList);
            }

            // Copied so each example owns its own context node.
            JsonNode contextNodeCopy = contextNode.deepCopy();
            valueNode.set("context", contextNodeCopy);

            confirmedNode.add(valueNode);

            // A value used in several scopes of one unit is added to that unit's list once per
            // scope.
            for (var unitScopeKey : contextList) {
                var unit = unitScopeKey.getKey();

                var confirmedUnitNode = confirmedUnitNodeMap.computeIfAbsent(unit, key -> LocalizationSupportUtil.objectMapper.createArrayNode());
                // Each unit and unit-scope list gets its own copy of the entry.
                confirmedUnitNode.add(valueNode.deepCopy());

                var confirmedUnitScopeNode = confirmedUnitScopeNodeMap.computeIfAbsent(unitScopeKey, key -> LocalizationSupportUtil.objectMapper.createArrayNode());
                confirmedUnitScopeNode.add(valueNode.deepCopy());
            }

            // Confirmed examples are ranked first when a prompt chooses among them.
            if (localizationValue.confirmed) {
                confirmedConfirmedSet.add(valueNode);
            }

            var valueJson = LocalizationSupportUtil.writeToJson(valueNode);
            // The JSON length counts toward the 192 * 1024 budget per prompt.
            confirmedLengthMap.put(valueNode, valueJson.length());
        }

        // In update mode the file is not written, but the examples still go into the prompts.
        if (!updateMode) {
            var confirmedJson = LocalizationSupportUtil.writeToJson(confirmedNode);
            var confirmedPath = outputDirPath.resolve("confirmed_" + languageTag + ".json");
            Files.writeString(confirmedPath, confirmedJson);
        }

        var confirmedCount = confirmedNode.size();

        if (updateMode) {
            System.out.println(languageTag + ": " + confirmedCount + " existing translations.");
        } else {
            System.out.println(languageTag + ": " + confirmedCount + " existing confirmed translations.");
        }

        // Units in unitScopeList order, each once.
        var unitList = unitScopeList.stream().map(entry -> entry.getKey()).distinct().toList();

        for (var unit : unitList) {
            // A unit with nothing to translate gets no confirmed file.
            if (!unitSet.contains(unit)) {
                continue;
            }

            var confirmedUnitNode = confirmedUnitNodeMap.get(unit);
            if (confirmedUnitNode == null) {
                confirmedUnitNode = LocalizationSupportUtil.objectMapper.createArrayNode();
                confirmedUnitNodeMap.put(unit, confirmedUnitNode);
            }

            var confirmedUnitJson = LocalizationSupportUtil.writeToJson(confirmedUnitNode);
            confirmedUnitJsonMap.put(unit, confirmedUnitJson);

            if (!updateMode) {
                var unitStr = unit.replace("/", ".");

                // Example: unit ui/menu gives unit_ui.menu/confirmed_de.json.
                var confirmedUnitPath = outputDirPath.resolve("unit_" + unitStr).resolve("confirmed_" + languageTag + ".json");
                Files.createDirectories(confirmedUnitPath.getParent());
                Files.writeString(confirmedUnitPath, confirmedUnitJson);
            }

            System.out.println(languageTag + ": " + unit + ": " + confirmedUnitNode.size() + " existing confirmed translations.");
        }

        for (var unitScopeKey : unitScopeList) {
            // As with units, only unit-scopes with files get a confirmed file.
            if (!unitScopeSet.contains(unitScopeKey)) {
                continue;
            }

            var confirmedUnitScopeNode = confirmedUnitScopeNodeMap.get(unitScopeKey);
            if (confirmedUnitScopeNode == null) {
                confirmedUnitScopeNode = LocalizationSupportUtil.objectMapper.createArrayNode();
                confirmedUnitScopeNodeMap.put(unitScopeKey, confirmedUnitScopeNode);
            }

            var confirmedUnitScopeJson = LocalizationSupportUtil.writeToJson(confirmedUnitScopeNode);
            confirmedUnitScopeJsonMap.put(unitScopeKey, confirmedUnitScopeJson);

            var unit = unitScopeKey.getKey();
            var scope = unitScopeKey.getValue();

            if (!updateMode) {
                var unitStr = unit.replace("/", ".");
                var scopeStr = scope.replace("/", ".");

                var confirmedUnitScopePath = outputDirPath.resolve("unit_" + unitStr).resolve("scope_" + scopeStr).resolve("confirmed_" + languageTag + ".json");
                Files.createDirectories(confirmedUnitScopePath.getParent());
                Files.writeString(confirmedUnitScopePath, confirmedUnitScopeJson);
            }

            System.out.println(languageTag + ": " + unit + ": " + scope + ": " + confirmedUnitScopeNode.size() + " existing confirmed translations.");
        }

        // A confirmed translation ranked for inclusion in a prompt.
        // Record equality compares node with equals and similarity with Double.compare.
        record PriorityData(JsonNode node, int length, boolean confirmed, double similarity) {
        }

        var textTokenization = getTextTokenization();

        // Counts every prompt written, across all unit-scopes and parts, for the summary.
        var promptCount = 0;

        // Counted per prompt, so the same entry pruned from three prompts counts three times.
        var glossaryPrunedCount = 0;
        var confirmedPrunedCount = 0;

        for (var unitScopeKey : unitScopeList) {
            var translateUnitScopeNode = translateUnitScopeNodeMap.get(unitScopeKey);
            var translateKeyUnitScopeNode = translateKeyUnitScopeNodeMap.get(unitScopeKey);

            var translateUnitScopeJson = translateUnitScopeJsonMap.get(unitScopeKey);
            var translateKeyUnitScopeJson = translateKeyUnitScopeJsonMap.get(unitScopeKey);
            // A unit-scope with nothing to translate has no JSON recorded and gets no prompt.
            if (translateUnitScopeJson == null) {
                continue;
            }

            var translateUnitScopeJsonLength = 0;

            // The split measure sums each entry's own JSON length, not the length of the array's
            // JSON.
            for (var valueNode : translateUnitScopeNode) {
                var valueJson = LocalizationSupportUtil.writeToJson(valueNode);
                translateUnitScopeJsonLength += valueJson.length();
            }

            var unit = unitScopeKey.getKey();
            var scope = unitScopeKey.getValue();

            // Any scope whose name contains "dialog" uses the dialog template and embeds the
            // source of all its files. scopeSourceFileMap must then have an entry for the scope.
            var hasDialog = scope.contains("dialog");

            String promptTranslateTemplate;
            if (hasDialog) {
                promptTranslateTemplate = translateDialogTemplate;
            } else {
                promptTranslateTemplate = translateTextTemplate;
            }

            // Descriptions are JSON-encoded strings, so quotes and line breaks are escaped in the
            // prompt.
            var unitDescription = unitScopeDescriptionMap.getOrDefault("unit:" + unit, "");
            JsonNode unitDescriptionNode = LocalizationSupportUtil.objectMapper.valueToTree(unitDescription);
            var unitDescriptionJson = LocalizationSupportUtil.writeToJson(unitDescriptionNode);

            var scopeDescription = unitScopeDescriptionMap.getOrDefault("scope:" + scope, "");
            JsonNode scopeDescriptionNode = LocalizationSupportUtil.objectMapper.valueToTree(scopeDescription);
            var scopeDescriptionJson = LocalizationSupportUtil.writeToJson(scopeDescriptionNode);

            // Starts as one part holding the whole unit-scope, text and key file together.
            var translateUnitScopeList = Utils.arrayListOf(new Tuple<>(translateUnitScopeNode, translateUnitScopeJson));
            var translateKeyUnitScopeList = Utils.arrayListOf(new Tuple<>(translateKeyUnitScopeNode, translateKeyUnitScopeJson));

            // Here the size is the JSON length of each entry. Example: 60,000 characters against
            // 24,576 gives (60,000 + 24,575) / 24,576 = 3 parts of about 20,000 each.
            var characterThreshold = 24 * 1024;
            if (translateUnitScopeJsonLength > characterThreshold) {
                var splitCount = (translateUnitScopeJsonLength + characterThreshold - 1) / characterThreshold;

                translateUnitScopeList.clear();
                translateKeyUnitScopeList.clear();

                var splitBaseLength = translateUnitScopeJsonLength / splitCount;
                var splitRemainder = translateUnitScopeJsonLength % splitCount;

                var splitLimitLength = 0;
                var splitCurrentLength = 0;
                var index = 0;
                for (var i = 0; i < splitCount; i++) {
                    splitLimitLength += splitBaseLength + ((i < splitRemainder) ? 1 : 0);

                    var splitNode = LocalizationSupportUtil.objectMapper.createArrayNode();
                    var splitKeyNode = LocalizationSupportUtil.objectMapper.createArrayNode();
                    var splitBeforeLength = splitCurrentLength;

                    // Entries and their keyed twins are taken at the same index. This holds only
                    // because both arrays were filled together, entry by entry, for this
                    // unit-scope.
                    while (splitCurrentLength < splitLimitLength && index < translateUnitScopeNode.size()) {
                        var valueNode = translateUnitScopeNode.get(index);
                        var valueKeyNode = translateKeyUnitScopeNode.get(index);
                        index++;
                        splitNode.add(valueNode);
                        splitKeyNode.add(valueKeyNode);

                        var valueJson = LocalizationSupportUtil.writeToJson(valueNode);
                        splitCurrentLength += valueJson.length();
                    }

                    var splitJson = LocalizationSupportUtil.writeToJson(splitNode);
                    var splitKeyJson = LocalizationSupportUtil.writeToJson(splitKeyNode);

                    translateUnitScopeList.add(new Tuple<>(splitNode, splitJson));
                    translateKeyUnitScopeList.add(new Tuple<>(splitKeyNode, splitKeyJson));

                    // Example names: translate_de_000.json and key_translate_de_000.json in the
                    // unit-scope folder, next to the unsplit files written earlier.
                    var splitFileName = StringUtils.format("translate_" + languageTag + "_%03d.json", i);
                    var splitPath = outputDirPath.resolve("unit_" + unit.replace("/", ".")).resolve("scope_" + scope.replace("/", ".")).resolve(splitFileName);
                    Files.writeString(splitPath, splitJson);

                    var splitKeyFileName = StringUtils.format("key_translate_" + languageTag + "_%03d.json", i);
                    var splitKeyPath = outputDirPath.resolve("unit_" + unit.replace("/", ".")).resolve("scope_" + scope.replace("/", ".")).resolve(splitKeyFileName);
                    Files.writeString(splitKeyPath, splitKeyJson);

                    var unitStr = unit.replace("/", ".");
                    var scopeStr = scope.replace("/", ".");

                    System.out.println(unitStr + "/" + scopeStr + "/" + splitFileName + ": " + splitNode.size() + " entries, " + (splitCurrentLength - splitBeforeLength) + " characters.");
                }
            }

            // Non-dialog prompts get an empty string for the combined source placeholder.
            var dialogCombinedJavaSource = "";
            if (hasDialog) {
                // Each source file is read from disk when its prompt is built.
                var sourceFilePathList = scopeSourceFileMap.get(scope);

                var sourceContentList = new ArrayList<String>();
                for (var sourceFilePath : sourceFilePathList) {
                    // Stored source paths are relative to src.
                    var path2 = Path.of("src", sourceFilePath);
                    var content = Files.readString(path2);

                    sourceContentList.add(content);
                }

                // Sources are joined with a blank line between files.
                dialogCombinedJavaSource = String.join("\n\n", sourceContentList);
            }

            // Placeholders shared by every part of the unit-scope are filled once; the unit and
            // scope names are wrapped in double quotes.
            var promptTranslateTextTemplate = promptTranslateTemplate
                    .replace("{__LANGUAGE__}", languageName)
                    .replace("{__LOCALIZATION_UNIT__}", "\"" + unit + "\"")
                    .replace("{__LOCALIZATION_UNIT_DESCRIPTION__}", unitDescriptionJson)
                    .replace("{__LOCALIZATION_SCOPE__}", "\"" + scope + "\"")
                    .replace("{__LOCALIZATION_SCOPE_DESCRIPTION__}", scopeDescriptionJson)
                    .replace("{__DIALOG_COMBINED_JAVA_SOURCE__}", dialogCombinedJavaSource)
                    .replace("{__DIALOG_OPTION_JAVA_SOURCE__}", dialogOptionJavaSource);

            var unitStr = unit.replace("/", ".");
            var scopeStr = scope.replace("/", ".");

            var translateUnitScopeCount = translateUnitScopeList.size();

            String promptFileNameFormat;
            // With one part the prompt has no index, for example prompt_translate_de.md.
            if (translateUnitScopeCount == 1) {
                promptFileNameFormat = "prompt_translate_" + languageTag + ".md";
            } else {
                promptFileNameFormat = "prompt_translate_" + languageTag + "_%03d.md";
            }

            for (var i = 0; i < translateUnitScopeCount; i++) {
                promptCount++;

                var splitNodeJson = translateUnitScopeList.get(i);
                var splitNode = splitNodeJson.x;
                var splitJson = splitNodeJson.y;

                // Tokens come from the values of this part only.
                var splitTokenSet = textTokenization.getTokenSet(splitNode, node -> node.get("value").textValue());

                var splitGlossaryNode = LocalizationSupportUtil.objectMapper.createArrayNode();
                var splitGlossaryLength = 0;

                // Each part is checked against the full sorted glossary.
                for (var glossNode : glossaryNode) {
                    var value = glossNode.get("value").textValue();

                    // Glossary entries are pruned per part through checkDisjointness and counted
                    // for the summary. All other glossary entries are included.
                    if (textTokenization.checkDisjointness(value, splitTokenSet)) {
                        glossaryPrunedCount++;
                        continue;
                    }

                    splitGlossaryNode.add(glossNode);
                    splitGlossaryLength += glossaryLengthMap.get(glossNode);
                }

                // This is only a warning: the glossary is never truncated, unlike the confirmed
                // entries below. 192 * 1024 is 196,608 characters.
                if (splitGlossaryLength > 192 * 1024) {
                    System.out.println(unitStr + "/" + scopeStr + "/" + languageTag + StringUtils.format("_%03d:", i)
                            + splitGlossaryLength + " / " + (192 * 1024) + " split glossary length, "
                            + splitJson.length() + " JSON length."
                    );
                }

                var splitGlossaryJson = LocalizationSupportUtil.writeToJson(splitGlossaryNode);

                // Candidates for this part, ranked before the budget cut.
                var splitConfirmedList = new ArrayList<PriorityData>();

                for (var valueNode : confirmedNode) {
                    var value = valueNode.get("value").textValue();

                    // Each existing translation is scored by TextTokenization.similarity against
                    // this part's tokens.
                    var similarity = textTokenization.similarity(value, splitTokenSet);
                    // Entries with no similarity to the part are dropped.
                    if (similarity <= 0.0) {
                        confirmedPrunedCount++;
                        continue;
                    }

                    splitConfirmedList.add(new PriorityData(valueNode, confirmedLengthMap.get(valueNode), confirmedConfirmedSet.contains(valueNode), similarity));
                }

                // Confirmed entries come first (false sorts before true), then entries by
                // descending similarity.
                splitConfirmedList.sort(Comparator.comparing((PriorityData p) -> !p.confirmed).thenComparing(p -> -p.similarity));

                var splitConfirmedNode = LocalizationSupportUtil.objectMapper.createArrayNode();
                var splitConfirmedUnitNode = LocalizationSupportUtil.objectMapper.createArrayNode();
                var splitConfirmedUnitScopeNode = LocalizationSupportUtil.objectMapper.createArrayNode();

                // Running JSON length of the examples kept for this part.
                var splitConfirmedLength = 0;

                for (var priorityData : splitConfirmedList) {
                    // The length is added before the check, so the entry that crosses 196,608
                    // characters is left out, and so is everything after it. Example: lengths
                    // 120,000, 80,000 and 1,000 keep only the first; the third is dropped even
                    // though it would fit.
                    splitConfirmedLength += priorityData.length;
                    if (splitConfirmedLength > 192 * 1024) {
                        break;
                    }

                    var valueNode = priorityData.node;

                    // The context lists every (unit, scope) the example is used in.
                    var contextNode = valueNode.get("context");

                    var hasUnit = false;
                    var hasUnitScope = false;

                    // hasUnitScope is set only together with a matching unit.
                    for (var contextValue : contextNode) {
                        var valueUnit = contextValue.get("unit").textValue();
                        var valueScope = contextValue.get("scope").textValue();

                        if (valueUnit.equals(unit)) {
                            hasUnit = true;

                            if (valueScope.equals(scope)) {
                                hasUnitScope = true;
                            }
                        }
                    }

                    // Three groups: not used in this unit, used in this unit but in another scope,
                    // and used in this very unit-scope. Each group fills its own template slot.
                    if (!hasUnit) {
                        splitConfirmedNode.add(valueNode);
                    } else if (!hasUnitScope) {
                        splitConfirmedUnitNode.add(valueNode);
                    } else {
                        splitConfirmedUnitScopeNode.add(valueNode);
                    }
                }

                // Each group is serialized for its own placeholder.
                var splitConfirmedJson = LocalizationSupportUtil.writeToJson(splitConfirmedNode);
                var splitConfirmedUnitJson = LocalizationSupportUtil.writeToJson(splitConfirmedUnitNode);
                var splitConfirmedUnitScopeJson = LocalizationSupportUtil.writeToJson(splitConfirmedUnitScopeNode);

                var promptTranslateText = promptTranslateTextTemplate
                        .replace("{__GLOSSARY_EXISTING_TRANSLATIONS__}", splitGlossaryJson)
                        .replace("{__CONFIRMED_EXISTING_TRANSLATIONS__}", splitConfirmedJson)
                        .replace("{__CONFIRMED_EXISTING_TRANSLATIONS_UNIT__}", splitConfirmedUnitJson)
                        .replace("{__CONFIRMED_EXISTING_TRANSLATIONS_UNIT_SCOPE__}", splitConfirmedUnitScopeJson)
                        .replace("{__TEXT_FRAGMENTS__}", splitJson);

                var promptFileName = StringUtils.format(promptFileNameFormat, i);
                // The prompt goes into the unit-scope folder next to its translate and key files.
                var promptTranslatePath = outputDirPath.resolve("unit_" + unitStr).resolve("scope_" + scopeStr).resolve(promptFileName);
                Files.writeString(promptTranslatePath, promptTranslateText);
            }
        }

        // The summary counts every unit-scope in the list, including ones that got no prompt.
        System.out.println(languageTag + ": " + unitScopeList.size() + " unit-scopes, " + promptCount + " prompts");

        // The percentage of glossary entries dropped over all prompts. Example: 450 pruned across
        // 3 prompts of 200 entries gives 450 * 100 / 600 = 75.00%.
        System.out.printf("%s: %d / %d * %d -> %.2f%% glossary entries pruned%n",
                languageTag,
                glossaryPrunedCount,
                promptCount,
                glossaryCount,
                (glossaryPrunedCount * 100.0) / (promptCount * glossaryCount)
        );

        // The confirmed summary is skipped when there are no examples, since the percentage would
        // divide by zero.
        if (confirmedCount > 0) {
            System.out.printf("%s: %d / %d * %d -> %.2f%% confirmed entries pruned%n",
                    languageTag,
                    confirmedPrunedCount,
                    promptCount,
                    confirmedCount,
                    (confirmedPrunedCount * 100.0) / (promptCount * confirmedCount)
            );
        } else {
            System.out.printf("%s: %d / %d * 0 -> no confirmed entries pruning%n",
                    languageTag,
                    confirmedPrunedCount,
                    promptCount
            );
        }
    }

    /**
     * Reformats a store text: whitespace around tags is removed, then fixed line breaks are put
     * back between set tag pairs. Example: "[/p] [h2]" first becomes "[/p][h2]" and then
     * "[/p]\n\n[h2]".
     */
    private static String adjustSteamText(String text) {
        // Removes whitespace between two adjacent bracket tags, for example "[h2] [b]" becomes
        // "[h2][b]".
        text = text.replaceAll("(\\[[^]]++\\])\\s*+(\\[[^]]++\\])", "$1$2");
        // Trims whitespace on both sides of [p] and [/p].
        text = text.replaceAll("\\s*+(\\[/?p\\])\\s*+", "$1");

        // Line breaks are inserted only after both stripping passes. If they were inserted
        // earlier, the [p]/[/p] trim above would remove them again.
        text = text.replace("[/p][/*]", "\n[/p][/*]");
        // Between a paragraph end and a heading, a blank line.
        text = text.replaceAll("\\[/p\\]\\s*+\\[h2\\]", "[/p]\n\n[h2]");
        // A heading is followed by bold text on the next line.
        text = text.replaceAll("\\[/h2\\]\\s*+\\[b\\]", "[/h2]\n[b]");
        text = text.replaceAll("\\[/b\\]\\s*+\\[i\\]", "[/b]\n[i]");
        text = text.replaceAll("\\[/i\\]\\s*+\\[b\\]", "[/i]\n\n[b]");

        return text;
    }

    /**
     * Loads every localization bundle and writes the store page texts for each language to a JSON
     * file and to a plain text listing.
     */
    private static void loadLocalization() throws IOException {
        // Set before any loading, so the loaders below run with the cache ignored.
        GameSettings.cacheSetting = CacheSetting.Ignore;

        // A fresh context service and loading context serve only this loading.
        var service = new GameContextService();
        var context = new LoadingContext(service);

        var loadModule = new LoadLocalizationModule();
        // Loads the localization module from files matching the pattern; the bundles are then
        // loaded one by one below.
        loadModule.start(context, "/modules/localization/data/*localization*.xml", false);

        // Maps bundle keys to the store's language names, with root as English.
        var steamLanguageMap = Map.ofEntries(
            Map.entry("root", "english"),
            Map.entry("cs", "czech"),
            Map.entry("de", "german"),
            Map.entry("es", "spanish"),
            Map.entry("fr", "french"),
            Map.entry("hu", "hungarian"),
            Map.entry("it", "italian"),
            Map.entry("ja", "japanese"),
            Map.entry("ko", "koreana"),
            Map.entry("nl", "dutch"),
            Map.entry("pl", "polish"),
            Map.entry("pt", "brazilian"),
            Map.entry("ru", "russian"),
            Map.entry("th", "thai"),
            Map.entry("tr", "turkish"),
            Map.entry("uk", "ukrainian"),
            Map.entry("zh", "schinese")
        );

        String steamTextFile = "/modules/core/data/steamTexts.xml";
        GameTextsXml data = null;
        // outsideLoad reads from the modules folder through readXmlOutside; otherwise
        // CacheLoadUtil loads the file.
        if (GameSettings.outsideLoad) {
            data = StringUtils.readXmlOutside("modules/" + steamTextFile, GameTextsXml.class);
        } else {
            data = CacheLoadUtil.loadXmlFile(steamTextFile, GameTextsXml.class);
        }

        var steamInfoMap = new LinkedHashMap<String, Map<String, String>>();
        var steamTextList = new ArrayList<String>();

        // Sorted, so the languages after root come in alphabetical order.
        var languageKeys = LocalizationService.languageKeySet.stream().sorted().collect(Utils.toArrayList());
        languageKeys.remove("root");
        // Root is moved to the front so that it loads before the language bundles.
        languageKeys.add(0, "root");

        for (var languageKey: languageKeys) {
            var loadBundleModule = new LoadLocalizationBundleModule(languageKey);
            // Example: "de" loads /modules/localization/data/localization_de.xml, and root loads
            // root_localization.xml.
            var pattern = StringUtils.isEqual(languageKey, "root") ? "root_localization.xml" : "localization_" + languageKey + ".xml";
            var localizationDataPath = "/modules/localization/data/" + pattern;

            loadBundleModule.start(context, localizationDataPath, false);

            var bundle = LocalizationBundleBank.instance.get(languageKey);
            var languageInfoMap = new LinkedHashMap<String, String>();
            // Each store entry pairs an output key with the source text used to look up its
            // translation.
            for (var gameTextXml: data.GameTexts) {
                var infoKey = gameTextXml.key;
                // Each store text must be present in every bundle's localizationMap, because the
                // looked-up value goes straight into adjustSteamText.
                var infoValue = bundle.localizationMap.get(gameTextXml.text);
                var infoText = adjustSteamText(infoValue);

                languageInfoMap.put(infoKey, infoText);

                // The text listing shows each language and key under a divider, for reading by
                // hand.
                steamTextList.add(
                    "------------------------------------------------------------------------\n"
                    + languageKey + "." + infoKey + "\n"
                    + ">>>>\n"
                    + infoText
                );
            }

            var steamLanguageKey = steamLanguageMap.get(languageKey);
            // The output is keyed by the store-side language names in steamLanguageMap, in load
            // order.
            steamInfoMap.put(steamLanguageKey, languageInfoMap);
        }

        JsonNode languageInfo = LocalizationSupportUtil.objectMapper.valueToTree(steamInfoMap);
        // The store's item id field holds a fixed string, and languages holds the per-language
        // maps.
        JsonNode steamNode = LocalizationSupportUtil.objectMapper.createObjectNode()
                .put("itemid", "STEAM_APP_ID")
                .set("languages", languageInfo);

        // Written pretty-printed to the working directory, replacing any earlier file.
        LocalizationSupportUtil.objectMapper.writerWithDefaultPrettyPrinter().writeValue(new File("storepage_STEAM_APP_ID_all_out.json"), steamNode);

        // The listing goes to a plain text file next to the JSON one.
        Files.write(Path.of("storepage_STEAM_APP_ID_all_out.txt"), steamTextList);
    }

    /**
     * Normalizes the glossaries, writes the existing terms as examples, and splits all localizable
     * texts into extraction prompts by text length, at 24 * 1024 characters per part.
     */
    private static void glossaryExtractOut(ArrayList<String> localizableTextList, Path outputDirPath) throws IOException {
        // Normalizing first makes the term map match the glossary files on disk.
        var glossaryTermMap = normalizeGlossaries();

        var glossaryNode = LocalizationSupportUtil.objectMapper.createArrayNode();

        // Terms sorted by StringUtils.stripCaseInsensitiveComparator.
        var glossaryTerms = glossaryTermMap.entrySet().stream()
                .sorted(Map.Entry.comparingByKey(StringUtils.stripCaseInsensitiveComparator))
                .toList();

        for (var glossaryTerm : glossaryTerms) {
            var term = glossaryTerm.getKey();
            var description = LocalizationSupportUtil.normalizeRemoveFormat(glossaryTerm.getValue());

            var valueNode = LocalizationSupportUtil.objectMapper.createObjectNode()
                    .put("value", term)
                    .put("valueDesc", description);

            glossaryNode.add(valueNode);
        }

        var glossaryJson = LocalizationSupportUtil.writeToJson(glossaryNode);
        // The existing terms go both to glossary_existing.json and into every extraction prompt.
        var glossaryPath = outputDirPath.resolve("glossary_existing.json");
        Files.writeString(glossaryPath, glossaryJson);

        System.out.println(glossaryNode.size() + " defined glossary terms.");

        // The texts to scan for new terms, with formatting removed.
        var glossaryExtractNode = LocalizationSupportUtil.objectMapper.createArrayNode();

        var glossaryExtractTextLength = 0;

        for (var localizableText : localizableTextList) {
            var text = LocalizationSupportUtil.normalizeRemoveFormat(localizableText);
            // Texts that are blank after format removal are dropped and not counted.
            if (text.isBlank()) {
                continue;
            }

            glossaryExtractNode.add(text);

            // The node just added is read back to measure its text.
            var textNode = glossaryExtractNode.get(glossaryExtractNode.size() - 1);
            glossaryExtractTextLength += textNode.textValue().length();
        }

        var glossaryExtractPath = outputDirPath.resolve("glossary_extract.json");
        // The full list is written whole, before any split.
        LocalizationSupportUtil.writeToJson(glossaryExtractPath, glossaryExtractNode);

        var glossaryExtractJson = LocalizationSupportUtil.writeToJson(glossaryExtractNode);

        // Starts as one part holding every text; replaced when the total passes the threshold.
        var glossaryExtractJsonList = Utils.arrayListOf(glossaryExtractJson);

        var characterThreshold = 24 * 1024;
        if (glossaryExtractTextLength > characterThreshold) {
            // This uses the same cumulative split as the glossary translation, measured in text
            // characters.
            var splitCount = (glossaryExtractTextLength + characterThreshold - 1) / characterThreshold;

            glossaryExtractJsonList.clear();

            var splitBaseLength = glossaryExtractTextLength / splitCount;
            var splitRemainder = glossaryExtractTextLength % splitCount;

            var splitLimitLength = 0;
            var splitCurrentLength = 0;
            var index = 0;
            for (var i = 0; i < splitCount; i++) {
                splitLimitLength += splitBaseLength + ((i < splitRemainder) ? 1 : 0);

                var splitNode = LocalizationSupportUtil.objectMapper.createArrayNode();
                var splitBeforeLength = splitCurrentLength;

                while (splitCurrentLength < splitLimitLength && index < glossaryExtractNode.size()) {
                    var textNode = glossaryExtractNode.get(index++);
                    splitNode.add(textNode);

                    splitCurrentLength += textNode.textValue().length();
                }

                var splitJson = LocalizationSupportUtil.writeToJson(splitNode);
                glossaryExtractJsonList.add(splitJson);

                // Example names: glossary_extract_000.json, glossary_extract_001.json.
                var splitFileName = StringUtils.format("glossary_extract_%03d.json", i);
                var splitFilePath = outputDirPath.resolve(splitFileName);
                Files.writeString(splitFilePath, splitJson);

                System.out.println(splitFileName + ": " + splitNode.size() + " texts, " + (splitCurrentLength - splitBeforeLength) + " characters.");
            }
        }

        // The existing terms are filled once and shared by every part's prompt.
        var promptGlossaryExtractTemplate = glossaryExtractTemplate
            .replace("{__GLOSSARY_EXISTING_EXAMPLES__}", glossaryJson);

        var glossaryExtractJsonCount = glossaryExtractJsonList.size();

        String promptFileNameFormat;
        // With one part the prompt has no index: prompt_glossary_extract.md.
        if (glossaryExtractJsonCount == 1) {
            promptFileNameFormat = "prompt_glossary_extract.md";
        } else {
            promptFileNameFormat = "prompt_glossary_extract_%03d.md";
        }

        for (var i = 0; i < glossaryExtractJsonCount; i++) {
            var splitJson = glossaryExtractJsonList.get(i);

            var promptText = promptGlossaryExtractTemplate
                    .replace("{__TEXT_FRAGMENTS__}", splitJson);

            var promptFileName = StringUtils.format(promptFileNameFormat, i);
            var promptFilePath = outputDirPath.resolve(promptFileName);
            Files.writeString(promptFilePath, promptText);
        }

        // Counts every collected root text, including ones left out as blank.
        System.out.println(localizableTextList.size() + " localizable texts.\n");
    }

    /**
     * Command glossary_normalize: redistributes, aligns and sorts all glossary files, and nothing
     * else.
     */
    public void main_glossary_normalize() throws IOException {
        normalizeGlossaries();
    }

    /**
     * Command glossary_extract_out: normalizes the localization data, then writes glossary
     * extraction prompts from every kept root text.
     */
    public void main_glossary_extract_out() throws IOException {
        var localizationData = normalizeLocalizationData();

        var localizableTextList = localizationData.x;

        glossaryExtractOut(localizableTextList, outputDirPath);
    }

    public void main_glossary_extract_in() throws IOException {
        Utils.NOT_IMPLEMENTED_YET();
    }

    /**
     * Command glossary_translate_out: normalizes the glossaries, then writes glossary translation
     * lists and prompts for one or all languages.
     */
    public void main_glossary_translate_out() throws IOException {
        var glossaryTermMap = normalizeGlossaries();

        if (languageTag != null) {
            prepareGlossaryForTranslation(languageTag, outputDirPath, glossaryTermMap);
        } else {
            for (var languageTag : languageNames.keySet()) {
                prepareGlossaryForTranslation(languageTag, outputDirPath, glossaryTermMap);
            }
        }
    }

    /**
     * Command glossary_translate_in: normalizes first, so every gloss has the fields the import
     * reads.
     */
    public void main_glossary_translate_in() throws IOException {
        normalizeGlossaries();

        importGlossaryTranslation();
    }

    /**
     * Command run: imports glossary results, prepares glossary prompts, imports text results,
     * scans the code, and prepares text prompts, in that order. Each step reads files the previous
     * one wrote.
     */
    public void main_run() throws IOException, InterruptedException {
        // New extracted terms enter first, so the normalization below pads them into the language
        // glossaries.
        importGlossaryExtraction();

        importGlossaryTranslation();

        // The term map returned here supplies the root descriptions for both the glossary and text
        // prompts.
        var glossaryTermMap = normalizeGlossaries();

        if (languageTag != null) {
            prepareGlossaryForTranslation(languageTag, outputDirPath, glossaryTermMap);
        } else {
            for (var languageTag : languageNames.keySet()) {
                prepareGlossaryForTranslation(languageTag, outputDirPath, glossaryTermMap);
            }
        }

        // Bundles must be loaded before text results can be applied to them.
        loadLocalization();

        var rootBundle = LocalizationBundleBank.instance.get("root");
        var localizationBundles = LocalizationBundleBank.instance.items.values();

        for (var localizationBundle : localizationBundles) {
            // Results are applied in memory to every bundle; -language does not narrow this step.
            updateFromAIResult(localizationBundle);
        }

        // The XML scan runs before the Java scan, which loads the change map this step saved.
        updateLocalizationDataXml(changeFilePath);

        // The Java step writes every bundle out, which also saves the imported translations.
        var javaScanner = updateLocalizationDataJava(changeFilePath);
        checkDisambiguatedDescriptions();

        // The returned descriptions are keyed "unit:" and "scope:" for the prompts.
        var unitScopeDescriptionMap = updateLocalizationContext(javaScanner);

        // Runs after the bundles are written, aligning the files on disk.
        normalizeLocalizationData();

        // The root key order used to sort each language's values.
        var orderMap = rootBundle.compileOrderMap();

        // Collects every (unit, scope) pair used by any root value.
        var unitScopeMap = new HashMap<String, HashSet<String>>();
        for (var value : rootBundle.localizationDataMap.values()) {
            for (var usage : value.usages) {
                unitScopeMap.computeIfAbsent(usage.localizationUnit, key -> new HashSet<>()).add(usage.localizationScope);
            }
        }

        // Units are sorted, then scopes within each unit. This order decides the order of the
        // unit-scope files and prompts.
        var unitScopeList = unitScopeMap.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .flatMap(entry -> {
                    var unit = entry.getKey();
                    var scopeSet = entry.getValue();

                    var scopeStream = scopeSet.stream()
                            .sorted()
                            .map(scope -> new AbstractMap.SimpleEntry<>(unit, scope));

                    return scopeStream;
                })
                .toList();

        // Without -language every bundle is prepared; prepareForTranslation itself skips the root
        // bundle.
        for (var localizationBundle : localizationBundles) {
            if (languageTag != null) {
                if (!languageTag.equals(localizationBundle.languageTag)) {
                    continue;
                }
            }

            prepareForTranslation(
                    glossaryTermMap,
                    unitScopeDescriptionMap,
                    javaScanner.scopeSourceFileMap,
                    rootBundle,
                    localizationBundle,
                    orderMap,
                    unitScopeList
            );
        }
    }

    /**
     * Command text_scan: scans XML and Java sources, updates the context file, and aligns the
     * localization files, with no translation import or export.
     */
    public void main_text_scan() throws IOException {
        loadLocalization();

        updateLocalizationDataXml(changeFilePath);

        var javaScanner = updateLocalizationDataJava(changeFilePath);
        checkDisambiguatedDescriptions();

        updateLocalizationContext(javaScanner);

        normalizeLocalizationData();
    }

    /**
     * Command translate_in: applies text and name results to the bundles, writes the root and the
     * chosen bundles out, then aligns the files.
     */
    public void main_translate_in() throws IOException, InterruptedException {
        loadLocalization();

        var localizationBundles = LocalizationBundleBank.instance.items.values();

        // -language limits which bundles take results.
        for (var localizationBundle : localizationBundles) {
            if (languageTag != null) {
                if (!languageTag.equals(localizationBundle.languageTag)) {
                    continue;
                }
            }

            updateFromAIResult(localizationBundle);
        }

        var rootBundle = LocalizationBundleBank.instance.get("root");
        // Root is written first, and its order map sets the entry order of each language file.
        var orderMap = rootBundle.writeOut();

        for (var localizationBundle : localizationBundles) {
            if (localizationBundle.languageTag.isEmpty()) {
                continue;
            }

            if (languageTag != null) {
                if (!languageTag.equals(localizationBundle.languageTag)) {
                    continue;
                }
            }

            // Only bundles passing the language filter are written; others keep their files.
            localizationBundle.writeOut(orderMap);
        }

        // Normalizing last aligns the files just written.
        normalizeLocalizationData();
    }

    /**
     * Command translate_out: prepares text prompts from the stored files without scanning the
     * code, using root_context.xml for descriptions and dialog sources.
     */
    public void main_translate_out() throws IOException {
        var glossaryTermMap = normalizeGlossaries();

        // Bundles are loaded after the glossary step and before the files are normalized.
        loadLocalization();

        var rootBundle = LocalizationBundleBank.instance.get("root");
        var localizationBundles = LocalizationBundleBank.instance.items.values();

        var contextFile = new File("src/modules/localization/data/root_context.xml");
        if (!contextFile.exists()) {
            Utils.NOT_IMPLEMENTED_YET();
        }

        // Needs root_context.xml from an earlier scan, which supplies descriptions and dialog
        // source files without rescanning.
        var contextData = (ObjectNode) StringUtils.xmlMapper.readTree(contextFile);
        var units = xmlList(contextData, "units", "unit");
        var scopes = xmlList(contextData, "scopes", "scope");

        var unitMap = new HashMap<String, ObjectNode>();
        var scopeMap = new HashMap<String, ObjectNode>();

        var descriptionMap = new HashMap<String, String>();
        var scopeSourceFileMap = new HashMap<String, ArrayList<String>>();

        // Units and scopes enter one description map, told apart by the "unit:" and "scope:"
        // prefixes.
        for (var i = 0; i < units.size(); i++) {
            var rootUnit = (ObjectNode) units.get(i);

            var name = rootUnit.get("name").textValue();
            var description = rootUnit.get("description").textValue();

            unitMap.put(name, rootUnit);
            descriptionMap.put("unit:" + name, description);
        }

        for (var i = 0; i < scopes.size(); i++) {
            var rootScope = (ObjectNode) scopes.get(i);

            var name = rootScope.get("name").textValue();
            var description = rootScope.get("description").textValue();

            scopeMap.put(name, rootScope);
            descriptionMap.put("scope:" + name, description);

            // The scope's source file list, whichever shape the XML reader produced.
            var sourceFileNode = rootScope.findValue("sourceFile");
            var sourceFilePathList = new ArrayList<String>();

            // As in updateLocalizationContext, a single sourceFile reads as text and several read
            // as an array.
            if (sourceFileNode instanceof ArrayNode sourceFiles) {
                for (int j = 0; j < sourceFiles.size(); j++) {
                    var sourceFilePath = sourceFiles.get(j).textValue();

                    sourceFilePathList.add(sourceFilePath);
                }
            } else {
                var sourceFilePath = sourceFileNode.textValue();

                sourceFilePathList.add(sourceFilePath);
            }

            scopeSourceFileMap.put(name, sourceFilePathList);
        }

        // The files are normalized after loading, and the bundles are not reloaded afterwards.
        normalizeLocalizationData();

        var orderMap = rootBundle.compileOrderMap();

        // Built from the root bundle's usages, as in main_run.
        var unitScopeMap = new HashMap<String, HashSet<String>>();
        for (var value : rootBundle.localizationDataMap.values()) {
            for (var usage : value.usages) {
                unitScopeMap.computeIfAbsent(usage.localizationUnit, key -> new HashSet<>()).add(usage.localizationScope);
            }
        }

        var unitScopeList = unitScopeMap.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .flatMap(entry -> {
                    var unit = entry.getKey();
                    var scopeSet = entry.getValue();

                    var scopeStream = scopeSet.stream()
                        .sorted()
                        .map(scope -> new AbstractMap.SimpleEntry<>(unit, scope));

                    return scopeStream;
                })
                .toList();

        for (var localizationBundle : localizationBundles) {
            if (languageTag != null) {
                if (!languageTag.equals(localizationBundle.languageTag)) {
                    continue;
                }
            }

            prepareForTranslation(glossaryTermMap, descriptionMap, scopeSourceFileMap, rootBundle, localizationBundle, orderMap, unitScopeList);
        }
    }

    /**
     * Command update: scans the code, aligns the files, and writes glossary extraction prompts
     * when some used text is still untranslated.
     */
    public void main_update() throws IOException {
        loadLocalization();

        updateLocalizationDataXml(changeFilePath);

        var javaScanner = updateLocalizationDataJava(changeFilePath);
        checkDisambiguatedDescriptions();

        updateLocalizationContext(javaScanner);

        // Returns all root texts and the untranslated count summed over every language file.
        var localizationData = normalizeLocalizationData();

        var localizableTextList = localizationData.x;
        var untranslatedCount = localizationData.y;

        // When nothing is untranslated, no glossary extraction prompts are written.
        if (untranslatedCount <= 0) {
            System.out.println("\nNo localizable texts to be translated.");
            return;
        }

        glossaryExtractOut(localizableTextList, outputDirPath);

        // The bundle count leaves out the root bundle.
        System.out.println(untranslatedCount + " localizable texts to be translated in total across " + (LocalizationBundleBank.instance.items.size() - 1) + " localizations.\n");
    }

    /**
     * Builds the instance from all arguments first; the first argument then names the command.
     */
    public static void main(String[] args) throws IOException {
        var localizationSupport = new MainLocalizationSupport(args);

        // Utils.unchecked wraps each method reference into something with an execute method,
        // called below.
        var commandMap = Map.ofEntries(
                Map.entry("glossary_extract_in", Utils.unchecked(localizationSupport::main_glossary_extract_in)),
                Map.entry("glossary_extract_out", Utils.unchecked(localizationSupport::main_glossary_extract_out)),
                Map.entry("glossary_normalize", Utils.unchecked(localizationSupport::main_glossary_normalize)),
                Map.entry("glossary_translate_in", Utils.unchecked(localizationSupport::main_glossary_translate_in)),
                Map.entry("glossary_translate_out", Utils.unchecked(localizationSupport::main_glossary_translate_out)),
                Map.entry("run", Utils.unchecked(localizationSupport::main_run)),
                Map.entry("text_scan", Utils.unchecked(localizationSupport::main_text_scan)),
                Map.entry("translate_in", Utils.unchecked(localizationSupport::main_translate_in)),
                Map.entry("translate_out", Utils.unchecked(localizationSupport::main_translate_out)),
                Map.entry("update", Utils.unchecked(localizationSupport::main_update))
        );

        // The constructor has already run, so the option directories exist even when no command is
        // given.
        if (args.length == 0) {
            System.out.println("Please specify command and arguments.");
            return;
        }

        // The command must come first; options may follow in any order.
        var commandName = args[0];
        var command = commandMap.get(commandName);
        if (command == null) {
            System.out.println("Unknown command '" + commandName + "'.");
            return;
        }

        // Runs the chosen command on the instance built from the options.
        command.execute();
    }
}
