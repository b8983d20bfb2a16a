/*
 * Finds compiled classes under three root packages by reading the class loader's resource listing
 * for each package directory, then reports or checks their serialVersionUID fields.
 * streamPackageClasses opens a listing, streamResourceClasses turns each entry into a loaded class
 * or a nested package scan, and streamClassClasses widens each class into its member and numbered
 * anonymous classes. mainGenerate chains these three, drops duplicates and filters the result.
 * mainVerify does no scanning and walks only the names held in the generated map. main runs one of
 * the two, chosen by comparing GameVersion.versionValue with a fixed number, and both paths load
 * and initialize every class they touch.
 */
package dot.deployment;

import dot.GameVersion;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectStreamClass;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Lists the classes under the dot, dalrovel and modules packages and records or checks their
 * serialVersionUID values. mainGenerate prints an entry for each serializable class that declares
 * no such field, using the value the runtime computes from the class's current shape. Those
 * printed entries make up the map between the region markers. mainVerify checks that each class
 * named in the map declares a static long field of that name holding the recorded value. A
 * matching value keeps the stream version that objects written before the field existed already
 * carry. The map is built with Map.ofEntries, which throws on a duplicate key or a null when this
 * class initializes. It iterates in no defined order, which is why mainVerify sorts the entries
 * first.
 */
public class MainSerialInfo {

    /**
     * Matched with endsWith, which is case-sensitive and looks only at the end of the name, so
     * "Main.CLASS" or "Main.class.bak" fall through to the subpackage branch instead of being
     * loaded. A static final String initialized with a literal is a constant variable, so
     * classExtensionLength, declared further down, reads this value correctly. It is also declared
     * above classExtensionLength in the file, so textual static initialization order gives the
     * same result.
     */
    private static final String classExtension = ".class";

    /**
     * Yields classInfo, then recursively every member class and anonymous class inside it, so one
     * top-level class can yield a whole tree. Order within the stream is self, then member
     * classes, then anonymous classes; callers sort afterwards, so this order carries no meaning.
     * getDeclaredClasses returns member classes only, not anonymous or local ones, so anonymous
     * classes are found by probing names instead. Local classes with names such as Outer$1Local
     * are not probed here and are reached only through the package listing.
     */
    public static Stream<Class<?>> streamClassClasses(Class<?> classInfo) {
        //Gets a stream from the provided nested classes and interfaces of this class, as well
        //as this class itself (classInfo), plus all anonymous classes defined in this class.

        ArrayList<Stream<Class<?>>> streamList = new ArrayList<>();

        //Add this
        streamList.add(Stream.of(classInfo));

        //Add nested classes and interfaces
        Class<?>[] declaredClassInfos = classInfo.getDeclaredClasses();
        // getDeclaredClasses lists member classes and interfaces of every access level, including
        // private ones, but not inherited ones, so a nested class of a superclass is expanded only
        // when that superclass is reached by its own path. The reflection API gives no order for
        // this array, which does not matter because mainGenerate sorts by name afterwards. Each
        // recursive call runs its own getDeclaredClasses and forName probing before it returns, so
        // the whole tree is loaded here while building the stream, and only the final flattening
        // is lazy.
        for (Class<?> declaredClassInfo : declaredClassInfos) {
            // Each member class is expanded the same way, so Outer$Inner$Deep and Outer$Inner$1
            // are included as well.
            streamList.add(streamClassClasses(declaredClassInfo));
        }

        //Add Anonymous Classes
        String className = classInfo.getName();
        // Anonymous class numbers start at 1 and count up, so probing starts at $1.
        int i = 1;
        // Probing stops at the first number that does not load. A class numbered after such a gap
        // is not reached from here, though its own file entry in the package listing still picks
        // it up.
        while (true) {
            // Declared inside the loop so each probe starts without a value; it is assigned only
            // when forName succeeds, and the catch leaves the loop before the variable would be
            // read.
            Class<?> anonymousClassInfo;
            // For a class named dot.gui.GuiUtils the first probe asks for dot.gui.GuiUtils$1, then
            // dot.gui.GuiUtils$2, and so on. If $1 and $2 load and $3 does not, forName is called
            // three times and two subtrees are added to streamList. The loop does not check what
            // kind of type classInfo is, so interfaces and enums are probed the same way as
            // ordinary classes, and every class in the tree costs one failed lookup at the end.
            try {
                // Class.forName loads and initializes each probed class, running its static
                // initializers as a side effect of the listing.
                anonymousClassInfo = Class.forName(className + "$" + i);
            } catch (ClassNotFoundException ignored) {
                // The failed name is the only way out of the loop. Any Throwable other than
                // ClassNotFoundException, such as an Error raised while loading or initializing a
                // probed class, is not caught here and ends the whole stream build for every root.
                break;
            }
            // Recursing here also reaches names like Outer$1$1, for anonymous classes nested
            // inside anonymous classes, and member classes declared inside them.
            streamList.add(streamClassClasses(anonymousClassInfo));
            // The counter advances only after a successful load, so the numbers tried are
            // consecutive from 1 up to the first missing one, and the number of probes equals the
            // anonymous classes loaded plus one.
            i++;
        }

        //Generate Stream
        return streamList.stream().flatMap(Function.identity());
    }

    /**
     * ".class".length() is 6.
     */
    private static final int classExtensionLength = classExtension.length();

    /**
     * Also a constant variable, for the same reason as classExtension, so javaExtensionLength,
     * declared just below, always reads this value. The endsWith test on it is case-sensitive as
     * well, so an entry such as "Demo.JAVA" is not stripped and is treated as a subpackage name.
     */
    private static final String javaExtension = ".java";

    /**
     * ".java".length() is 5.
     */
    private static final int javaExtensionLength = javaExtension.length();

    /**
     * resourcePackageName is the dotted package the listing belongs to, and resourceLine is one
     * bare entry name from that listing, with no path.
     */
    public static Stream<Class<?>> streamResourceClasses(String resourcePackageName, String resourceLine) {
        //Gets a class from the provided resource if the resource is a class
        //If the resource is not a class, but a folder, gets classes recursively using streamPackageClasses
        String className = null;

        // Strips the extension from the entry name. "PlayerDied.class" is 16 characters; minus 6
        // leaves "PlayerDied", giving "dot.interaction.refactored.PlayerDied". Nested and
        // anonymous classes have their own entries, such as "GuiUtils$1.class", and are picked up
        // here as well.
        if (resourceLine.endsWith(classExtension)) {
            // Subtracting the extension length, rather than searching for the first dot, keeps any
            // earlier dots in the entry name. "GuiUtils$1.class" has length 16, so classNameLength
            // is 10 and substring(0, 10) is "GuiUtils$1". The result is never negative, because
            // endsWith has already shown the name has at least six characters.
            int classNameLength = resourceLine.length() - classExtensionLength;
            // The dotted prefix comes from the caller, so at the top level "dot" plus "Main.class"
            // becomes "dot.Main", and one level down "dot.gui" plus "GuiUtils$1.class" becomes
            // "dot.gui.GuiUtils$1". Class.forName expects binary names, which use $ for nested and
            // anonymous classes, so entry names can be passed through unchanged.
            className = resourcePackageName + "." + resourceLine.substring(0, classNameLength);
        }

        // The same stripping is applied to source entries. "TextDemo.java" is 13 characters; minus
        // 5 leaves "TextDemo". The class is then found only if a compiled class of that name can
        // be loaded. A .java entry next to its .class entry yields the same class twice, and
        // distinct() in mainGenerate drops the copy. No name can end with both extensions, so this
        // never overwrites a name set above.
        if (resourceLine.endsWith(javaExtension)) {
            // "Hotbar.java" has length 11; minus 5 gives 6, and substring(0, 6) is "Hotbar". As
            // with the class branch, endsWith guarantees the entry has at least five characters,
            // so the subtraction cannot go below zero and substring cannot throw.
            int classNameLength = resourceLine.length() - javaExtensionLength;
            // Uses the same prefixing as the class branch, so Foo.class and Foo.java in one
            // directory produce the same class name. forName through the same loader hands back
            // the already loaded Class object for the second lookup, which is why distinct(),
            // relying on equals, can merge the pair into one element.
            className = resourcePackageName + "." + resourceLine.substring(0, classNameLength);
        }

        // A name without either extension is treated as a subpackage, so "hud" under "dot.gui"
        // becomes "dot.gui.hud". A file with another extension, such as "icons.png", becomes
        // "dot.gui.icons.png", which is looked up as "dot/gui/icons/png". That yields nothing
        // unless such a directory exists.
        if (className == null) {
            // resourceLine is appended as one name segment, and the later replace turns every dot
            // into a slash. For example "mapgen3" under "dot" gives "dot.mapgen3", and "demos"
            // under that gives "dot.mapgen3.demos", looked up as "dot/mapgen3/demos". The
            // recursion depth follows the directory depth, with one streamPackageClasses call per
            // level.
            String packageName = resourcePackageName + "." + resourceLine;
            // Returned directly, so a subdirectory entry contributes the classes of its whole
            // subtree to the caller's flatMap and no class for the directory itself. The stream it
            // returns carries its own close handler, which the enclosing flatMap runs once that
            // subtree has been drained.
            return streamPackageClasses(packageName);
        }

        // Assigned only inside the try; the catch returns early, so the compiler's
        // definite-assignment rule holds at the return below without an initial value.
        Class<?> classInfo;
        // className is never null at this point, because the null case has already returned the
        // subpackage stream above.
        try {
            // Only ClassNotFoundException becomes an empty stream. An Error from linking or from a
            // failing static initializer is not caught and ends the whole scan. Class.forName also
            // initializes every class it finds, so static initializers run during the scan.
            classInfo = Class.forName(className);
        } catch (ClassNotFoundException ignored) {
            // An empty stream keeps this entry out of the results without stopping the rest of the
            // listing, so a source entry with no compiled class, or an odd name that happens to
            // end in an extension, costs only this skip.
            return Stream.empty();
        }

        // A single-element stream, not the nested tree. mainGenerate passes every element through
        // streamClassClasses afterwards, and that is where the member and anonymous classes of
        // this class are added.
        return Stream.of(classInfo);
    }

    /**
     * This treats the resource for a package path as a plain listing, one entry name per line, as
     * the class loader gives for a directory. The package name becomes a path by replacing every
     * dot, so "dot.gui.hud" is looked up as "dot/gui/hud".
     */
    public static Stream<Class<?>> streamPackageClasses(String packageName) {
        //Gets a stream from the provided classpath .class resources
        //Can be a package or a class
        InputStream resourceStream = MainSerialInfo.class.getClassLoader().getResourceAsStream(packageName.replace(".", "/"));
        // A null stream means no resource exists at that path. An empty stream is returned
        // instead, so the flatMap callers need no null check.
        if (resourceStream == null) {
            // No reader has been created yet on this path, so nothing needs closing here; the
            // BufferedReader below is the only resource this method opens, and its close is tied
            // to the returned stream.
            return Stream.empty();
        }
        // Entry names are decoded with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(resourceStream));

        // Each line of the listing is taken as one entry name and mapped lazily, so subdirectories
        // are opened only as the result stream is consumed. Recursion through
        // streamResourceClasses walks the tree depth-first.
        // The reader is closed when the returned stream is closed, which flatMap does once the
        // mapped contents have been consumed.
        return reader.lines()
                .onClose(() -> {
                    // Closing the BufferedReader also closes the InputStreamReader it wraps and
                    // the resource stream under that, so this one call releases everything opened
                    // in this method.
                    try {
                        // The handler runs only when the returned stream is closed. The outer
                        // Arrays.stream pipeline in mainGenerate is never closed itself, but its
                        // flatMap closes each stream returned from streamPackageClasses after
                        // consuming it, and nested flatMaps do the same for subdirectory streams,
                        // so every reader opened during the scan is closed.
                        reader.close();
                    } catch (IOException e) {
                        // IOException is checked and the Runnable passed to onClose cannot throw
                        // it, so it is wrapped in UncheckedIOException. That exception then
                        // propagates out of whichever flatMap is closing this stream and ends the
                        // scan in progress.
                        throw new UncheckedIOException(e);
                    }
                })
                .flatMap(resourceLine -> streamResourceClasses(packageName, resourceLine));
    }

    /**
     * Prints, sorted by name, one map entry for each serializable class under the three roots that
     * is neither an interface nor an enum and declares no serialVersionUID field. Classes that
     * fail to load are silently left out.
     */
    public static void mainGenerate(String[] args) {
        // Only these three roots are scanned; a class in any other top-level package is never
        // printed. The same nested class is reached twice, once from its own Outer$Inner.class
        // entry and once through streamClassClasses of Outer, so the pipeline applies distinct()
        // before sorting. Sorting by name keeps the output order stable between runs.
        String[] packageNames = new String[]{"dot", "dalrovel", "modules"};

        //Get the list of classes and sort them in order
        List<Class<?>> classInfoList = Arrays.stream(packageNames)
                .flatMap(MainSerialInfo::streamPackageClasses)
                .flatMap(MainSerialInfo::streamClassClasses)
                .distinct()
                .sorted(Comparator.comparing(Class::getName))
                .toList();

        //Print the serialVersionUIDs for each class that is missing one
        for (Class<?> classInfo : classInfoList) {
            //Skip interfaces and enums
            if (classInfo.isInterface() || classInfo.isEnum()) {
                // Enum constants are always serialized with a serialVersionUID of 0L, and a
                // declared field is ignored, so enums need no entry. Interfaces are never
                // instantiated, so no object is written with their own descriptor.
                continue;
            }

            //Check to see if a serialVersionUID property is defined.
            boolean hasSerialVersionUID = false;
            // Only the class's own fields are searched, so a serialVersionUID in a superclass does
            // not count for this class. Any field with this exact, case-sensitive name counts
            // here, whatever its type or modifiers.
            Field[] fields = classInfo.getDeclaredFields();
            // getDeclaredFields returns private and static fields as well as synthetic ones the
            // compiler adds, such as a captured outer instance or captured locals in an anonymous
            // or inner class. Those have compiler-made names, so they do not equal
            // "serialVersionUID" and do not affect this check.
            for (Field field : fields) {
                // Only the simple field name is compared, and Java source cannot declare two
                // fields with one name in a class, so at most one field can match.
                String fieldName = field.getName();

                // For a class that declares private static final long serialVersionUID = 1L, this
                // matches and the class is skipped below. For a class whose only fields are named,
                // say, count and name, the loop finishes with the flag still false and the class
                // goes on to the Serializable check.
                if (fieldName.equals("serialVersionUID")) {
                    hasSerialVersionUID = true;
                    // Stopping at the first match is only a shortcut; the flag never goes back to
                    // false, so the result is the same as scanning every field.
                    break;
                }
            }

            // Classes that already declare the field are left out. Whether its type, modifiers and
            // value are right is checked only by mainVerify, and only for classes named in the
            // map.
            if (hasSerialVersionUID) {
                // Because of this skip, running mainGenerate again after fields have been added to
                // some classes prints nothing for those classes, so each run lists only the
                // classes that still lack a field.
                continue;
            }

            //Get the serialVersionUID (null for classes that don't implement Serializable)
            ObjectStreamClass streamInfo = ObjectStreamClass.lookup(classInfo);
            // lookup returns null for classes that do not implement Serializable, so those print
            // nothing.
            if (streamInfo == null) {
                // lookup checks whether the class is assignable to Serializable, so the interface
                // can come from any superclass or superinterface. A subclass of Throwable, or an
                // anonymous class whose supertype is serializable, therefore reaches the print
                // even if it never names Serializable itself. Externalizable extends Serializable,
                // so such classes also get a descriptor here.
                continue;
            }

            // Prints one line in exactly the form of the map entries, for example:
            // Map.entry("dot.gui.GuiUtils$1", -7279307200714980440L), Every line ends with a
            // comma, so the last one pasted into Map.ofEntries needs its comma removed before the
            // closing parenthesis. The number is the value computed from the class as it is now,
            // because no field declares one.
            System.out.printf("Map.entry(\"%s\", %dL),\n", classInfo.getName(), streamInfo.getSerialVersionUID());
        }
    }

    //region Generated by mainGenerate

    public static final Map<String, Long> __GENERATED_v0_5_14d_serialVersionUID_map__ = Map.ofEntries(
            Map.entry("dot.Main", -2888839882578600703L),
            Map.entry("dot.data.dialog.DialogExtender", 6050382377458813759L),
            Map.entry("dot.data.mapgen.CreateOverworldStep", -4524262470510212496L),
            Map.entry("dot.data.mapgen.MapEntryEvent", -1955477639316430661L),
            Map.entry("dot.data.overworld.SimpleLocationPlacement", -6216416933411523356L),
            Map.entry("dot.data.overworldevent.RemoveZoneEntity", 706720105579120501L),
            Map.entry("dot.data.requirements.AbilityUnlockedRequirement", -3171630527308399534L),
            Map.entry("dot.data.requirements.AdjacentWallRequirement", 261190009818685013L),
            Map.entry("dot.data.requirements.AttackedLastTurnRequirement", -7560774321298969279L),
            Map.entry("dot.data.requirements.BehaviorValueRequirement", 2772598476179954193L),
            Map.entry("dot.data.requirements.DiagonalPositionToPlayer", 469316288388734716L),
            Map.entry("dot.data.requirements.EnemiesNearbyRequirement", -3178310495192427483L),
            Map.entry("dot.data.requirements.EnergyRequirement", 211676118687763250L),
            Map.entry("dot.data.requirements.FlagValueRequirement", 4329405672942635902L),
            Map.entry("dot.data.requirements.GlobalFlagNotSet", -403807592965267500L),
            Map.entry("dot.data.requirements.HealthRequirement", 2554385211162918567L),
            Map.entry("dot.data.requirements.InventoryItemRequirement", -5823412659566724188L),
            Map.entry("dot.data.requirements.IsImmobilizedRequirement", 8688856436011299466L),
            Map.entry("dot.data.requirements.LocationRequirement", 4610560950379141233L),
            Map.entry("dot.data.requirements.LostHealthRequirement", 4854294321179457010L),
            Map.entry("dot.data.requirements.MobilityEnabledAbilityRequirement", 248722446378438999L),
            Map.entry("dot.data.requirements.MonsterNearbyRequirement", 5104796304286895432L),
            Map.entry("dot.data.requirements.PlayerParriedLastTurnRequirement", 8463799241908315936L),
            Map.entry("dot.data.requirements.PlayerWaitedLastTurnRequirement", -2500130325442630755L),
            Map.entry("dot.data.requirements.SkillRequirement", -4659204899579729095L),
            Map.entry("dot.data.requirements.StatusEffectActiveRequirement", 9013444005733237610L),
            Map.entry("dot.data.requirements.StatusEffectNotActiveRequirement", 6264541652021278387L),
            Map.entry("dot.data.requirements.StudyRequirement", -876427618864694501L),
            Map.entry("dot.data.requirements.TargetNotInRangeRequirement", -3699920785310545827L),
            Map.entry("dot.data.requirements.WeaponAbilityRequirement", 8606535537417107331L),
            Map.entry("dot.data.requirements.WeaponCategoryAbilityRequirement", -6005992132919759757L),
            Map.entry("dot.data.requirements.WeaponUnloadedRequirement", -3001668818254719068L),
            Map.entry("dot.data.requirements.WisdomRequirement", 5404865978744213280L),
            Map.entry("dot.data.statuseffects.AutoRemoveStatusEffect", 5018366296277426100L),
            Map.entry("dot.data.statuseffects.SleepActiveStatusEffect", 8245709674861914267L),
            Map.entry("dot.data.statuseffects.StunActiveStatusEffect", 76057743991539220L),
            Map.entry("dot.data.statuseffects.wounds.BleedActiveStatusEffect", 5919137312916926481L),
            Map.entry("dot.data.statuseffects.wounds.BurnActiveStatusEffect", 2006182930276522312L),
            Map.entry("dot.data.statuseffects.wounds.CrippleActiveStatusEffect", 4291959247788569967L),
            Map.entry("dot.data.statuseffects.wounds.DecayActiveStatusEffect", 8652992077077923347L),
            Map.entry("dot.data.statuseffects.wounds.FrostbiteActiveStatusEffect", 381866046958362099L),
            Map.entry("dot.data.statuseffects.wounds.InsanityActiveStatusEffect", 228854377370797358L),
            Map.entry("dot.data.statuseffects.wounds.PoisonActiveStatusEffect", 5922227257348062900L),
            Map.entry("dot.data.statuseffects.wounds.SunscorchActiveStatusEffect", -4977299409284374756L),
            Map.entry("dot.engine.component.OnSightComponent", 2274097923346722956L),
            Map.entry("dot.gamestate.state.mainmenu.MainMenuGameState$1", -2921645754360190484L),
            Map.entry("dot.gamestate.state.mainmenu.MainMenuGameState$2", -4349084904474334186L),
            Map.entry("dot.gamestate.state.mainmenu.MainMenuGameState$3", 6001376390991999993L),
            Map.entry("dot.gamestate.state.mainmenu.MainMenuGameState$4", 7853172145761507125L),
            Map.entry("dot.gamestate.state.mainmenu.MainMenuGameState$5", 7974571988515606904L),
            Map.entry("dot.gamestate.state.mainmenu.MainMenuGameState$6", 7476145854849082373L),
            Map.entry("dot.gamestate.state.mainmenu.overworld.MainMenuOverworldGrower$1", -5669326866414322797L),
            Map.entry("dot.gamestate.transition.blackout.AfterDungeonEnteredAfterWakeupCommand", -4311895747526849571L),
            Map.entry("dot.gamestate.transition.blackout.BlackoutEnterDungeonCommand", 304649437150026493L),
            Map.entry("dot.gamestate.transition.blackout.EnterDungeonWhileBlackoutCommand", 1598768294116871344L),
            Map.entry("dot.gamestate.transition.enterdungeon.EnterDungeonCommand", 2698110423310537211L),
            Map.entry("dot.gamestate.transition.entermainmenu.EnterMainMenuCommand", -4986569899014210012L),
            Map.entry("dot.gamestate.transition.enteroverworld.EnterOverworldCommand", 2589564094776761196L),
            Map.entry("dot.gamestate.transition.loadgame.LoadSaveGameCommand", 3616720187558260232L),
            Map.entry("dot.gamestate.transition.newgame.NewGameCommand", -8774727978061418957L),
            Map.entry("dot.gui.GuiCreationService$12", -7764570146851150906L),
            Map.entry("dot.gui.GuiCreationService$14", 8529119236398626566L),
            Map.entry("dot.gui.GuiCreationService$15", -6273302383432974114L),
            Map.entry("dot.gui.GuiCreationService$16", 2906022274098761562L),
            Map.entry("dot.gui.GuiCreationService$2", 7045938624465856552L),
            Map.entry("dot.gui.GuiCreationService$21", -7447721555825658039L),
            Map.entry("dot.gui.GuiCreationService$25", -570211078534692394L),
            Map.entry("dot.gui.GuiCreationService$27", -2784340169074144064L),
            Map.entry("dot.gui.GuiCreationService$29", 4631153655198439508L),
            Map.entry("dot.gui.GuiCreationService$3", 8521085235132512528L),
            Map.entry("dot.gui.GuiCreationService$30", 8684533997528956745L),
            Map.entry("dot.gui.GuiCreationService$4", 6898117234733812568L),
            Map.entry("dot.gui.GuiCreationService$6", 7469126612869473475L),
            Map.entry("dot.gui.GuiCreationService$7", -7680654508336033038L),
            Map.entry("dot.gui.GuiCreationService$9", -3524815595870237754L),
            Map.entry("dot.gui.GuiUtils$1", -7279307200714980440L),
            Map.entry("dot.gui.blinkers.BlinkerContainer", -5734877252997790085L),
            Map.entry("dot.gui.blinkers.BlinkerContainer$1", 7257737313259672754L),
            Map.entry("dot.gui.blinkers.RedrawBlinkers", -9143771814207574424L),
            Map.entry("dot.gui.book.BookPane$2", -6612052672742886271L),
            Map.entry("dot.gui.book.BookPane$3", -7488396854584281565L),
            Map.entry("dot.gui.cardselection.interaction.CardSelection", 1533657463946389791L),
            Map.entry("dot.gui.crafting.bolster.BolsterPaneBolsterDetails$1", -2410963642188315557L),
            Map.entry("dot.gui.crafting.bolster.BolsterPaneBolsterList$1", 4771052526430750274L),
            Map.entry("dot.gui.crafting.bolster.BolsterPaneBolsterList$3", 7245043413744547081L),
            Map.entry("dot.gui.crafting.bolster.BolsterPaneBolsterList$4", -5142284925934644277L),
            Map.entry("dot.gui.crafting.reading.ReadingPane$1", 1245859746515132840L),
            Map.entry("dot.gui.crafting.reading.ReadingPane$2", -4622658776276936250L),
            Map.entry("dot.gui.crafting.reading.StudyPaneStudyDetails$1", 2667202203025889001L),
            Map.entry("dot.gui.crafting.reading.StudyPaneStudyDetails$2", -701437690299463621L),
            Map.entry("dot.gui.crafting.reading.StudyPaneStudyList$1", -4461998256275142209L),
            Map.entry("dot.gui.crafting.reading.StudyPaneStudyList$2", 7156333399144652042L),
            Map.entry("dot.gui.crafting.reading.StudyPaneStudyList$3", 6919592453613849466L),
            Map.entry("dot.gui.crafting.recipes.RecipeCraftingOptionPane$1", 2905112318598913912L),
            Map.entry("dot.gui.crafting.recipes.RecipePaneRecipeList$1", -8974208530791133376L),
            Map.entry("dot.gui.crafting.recipes.RecipePaneRecipeList$2", -7045143537667835326L),
            Map.entry("dot.gui.crafting.recipes.RecipePaneRecipeList$3", 1023562074811016726L),
            Map.entry("dot.gui.crafting.repair.RepairPaneRepairDetails$1", -850498540789855252L),
            Map.entry("dot.gui.crafting.repair.RepairPaneRepairList$1", 4648615275742677351L),
            Map.entry("dot.gui.crafting.repair.RepairPaneRepairList$3", 1426798517120542349L),
            Map.entry("dot.gui.crafting.repair.RepairPaneRepairList$4", -4921064502746832138L),
            Map.entry("dot.gui.crafting.salvage.SalvagePaneSalvageDetails$1", -7949954097431074463L),
            Map.entry("dot.gui.crafting.salvage.SalvagePaneSalvageList$1", 1029492235040453490L),
            Map.entry("dot.gui.crafting.salvage.SalvagePaneSalvageList$3", 8881798757457667762L),
            Map.entry("dot.gui.crafting.salvage.SalvagePaneSalvageList$4", -8671299403036834716L),
            Map.entry("dot.gui.crafting.workbench.WorkbenchPane$1", 6192175805238377444L),
            Map.entry("dot.gui.crafting.workbench.WorkbenchPane$2", 967986590794304993L),
            Map.entry("dot.gui.crafting.workbench.WorkbenchPane$3", -184277696755859736L),
            Map.entry("dot.gui.crafting.workbench.WorkbenchPane$4", -7761309297105940571L),
            Map.entry("dot.gui.curseshop.interaction.CurseShopLeftClickItem", -2829570050310154956L),
            Map.entry("dot.gui.dream.DreamPane$1", 5340649963988606954L),
            Map.entry("dot.gui.dream.WearinessOnlyDreamPane$1", -6798434510458085509L),
            Map.entry("dot.gui.enchanting.EnchantingPane$1", -2927403700844521667L),
            Map.entry("dot.gui.enchanting.EnchantingPane$2", 3136014734040155367L),
            Map.entry("dot.gui.enchanting.dechant.DechantPaneDetails$1", 6246270141729368274L),
            Map.entry("dot.gui.enchanting.dechant.DechantPaneItemList$1", -1106468902830214952L),
            Map.entry("dot.gui.enchanting.enchant.EnchantingPaneDetails$1", -4614018888700864341L),
            Map.entry("dot.gui.enchanting.enchant.EnchantingPaneEnchantList$1", -1793036369209936586L),
            Map.entry("dot.gui.enchanting.enchant.EnchantingPaneItemList$1", -548493521134712604L),
            Map.entry("dot.gui.enchantselect.EnchantSelectPaneItems$1", -2224669529033558835L),
            Map.entry("dot.gui.hotbar.interaction.HotbarIconRefresh", 587562700239248220L),
            Map.entry("dot.gui.hud.Hotbar$1", 4183999380271839275L),
            Map.entry("dot.gui.hud.Hotbar$2", -4401897502513464935L),
            Map.entry("dot.gui.hud.Hotbar$3", -7706124052901694759L),
            Map.entry("dot.gui.hud.Hotbar$4", 5562724577465277493L),
            Map.entry("dot.gui.hud.interaction.RedrawEnergyBar", 220126605636300188L),
            Map.entry("dot.gui.hud.interaction.RedrawHealthBar", -8624771175438002243L),
            Map.entry("dot.gui.hud.interaction.RedrawWisdomBar", 3287437995682621699L),
            Map.entry("dot.gui.hud.interaction.ShowWisdomOrb", -1787886025016041729L),
            Map.entry("dot.gui.levelup.LevelupPane$1", 4802015988836476352L),
            Map.entry("dot.gui.levelup.SkillSelectionButton$1", 718842795528697245L),
            Map.entry("dot.gui.levelup.SkillSelectionButton$2", -1231841903879835465L),
            Map.entry("dot.gui.loadgame.LoadGameFiles$1", 5983427407592710212L),
            Map.entry("dot.gui.loadgame.LoadGamePane$1", -8475610973764551299L),
            Map.entry("dot.gui.loadgame.LoadGamePane$2", 6102182537495201001L),
            Map.entry("dot.gui.loadgame.LoadGamePane$3", -5679094240417388792L),
            Map.entry("dot.gui.options.OptionsContentArea$1", -4645092319669317919L),
            Map.entry("dot.gui.popup.PopupPane$1", -6481124062454957535L),
            Map.entry("dot.gui.quest.QuestPaneQuestList$1", 4738498033456820173L),
            Map.entry("dot.gui.quest.QuestPaneQuestList$2", -5820471509900649404L),
            Map.entry("dot.gui.repairshop.RepairShopPane$1", 1185090466363028081L),
            Map.entry("dot.gui.repairshop.interaction.RepairShopLeftClickItem", -402410702730650967L),
            Map.entry("dot.gui.reputation.ReputationPaneReputationList$1", 6681639964710846505L),
            Map.entry("dot.gui.reputation.ReputationPaneReputationList$2", -3950598925488969486L),
            Map.entry("dot.gui.shop.ShopItem", 7992474887695292854L),
            Map.entry("dot.gui.shop.ShopPane$1", -4164965133532720911L),
            Map.entry("dot.gui.shop.interaction.ShopLeftClickPlayerItem", -8330572310346734825L),
            Map.entry("dot.gui.shop.interaction.ShopLeftClickShopItem", -7048455602027843837L),
            Map.entry("dot.gui.shop.interaction.ShopRightClickPlayerItem", -7297324449962508214L),
            Map.entry("dot.gui.shop.interaction.ShopRightClickShopItem", 8518607648340617303L),
            Map.entry("dot.gui.sidepanes.magic.MagicPane$1", 6977331928947957329L),
            Map.entry("dot.gui.sidepanes.weaponmastery.WeaponMasteryPane$1", 7524438489652906566L),
            Map.entry("dot.gui.sidepanes.weaponmastery.WeaponMasteryPane$2", 8091359357259788407L),
            Map.entry("dot.gui.storage.interaction.StorageLeftClickPlayerItem", 8276347963422725405L),
            Map.entry("dot.gui.storage.interaction.StorageLeftClickStorageItem", -5713315056648365777L),
            Map.entry("dot.gui.storage.interaction.StorageRightClickPlayerItem", 8656386917049723228L),
            Map.entry("dot.gui.storage.interaction.StorageRightClickStorageItem", 7526165550040353855L),
            Map.entry("dot.interaction.abilities.HotbarService$2", 8189794117411363721L),
            Map.entry("dot.interaction.commands.PlayerEnterTileFromOverworld", 5651661203137850221L),
            Map.entry("dot.interaction.commands.PlayerFrightenedCheckCommand", -1304099122770158533L),
            Map.entry("dot.interaction.commands.PlayerHungryCheckCommand", -6169622411849653895L),
            Map.entry("dot.interaction.playerworld.GroundFloorRedrawHandler", -4441256030235570272L),
            Map.entry("dot.interaction.playerworld.HideAbilitySelectionTextAlert", -604198629639076355L),
            Map.entry("dot.interaction.playerworld.LogXpGains", 2043930779310612166L),
            Map.entry("dot.interaction.playerworld.MouseExitsWindow", 5471823838430221499L),
            Map.entry("dot.interaction.playerworld.MouseMoves", -5643976594205899959L),
            Map.entry("dot.interaction.playerworld.PlayerBasicAttacks", 9067671611155681205L),
            Map.entry("dot.interaction.playerworld.PlayerCancelsMovement", 4385871331806048937L),
            Map.entry("dot.interaction.playerworld.PlayerClicks", 6074418008782989471L),
            Map.entry("dot.interaction.playerworld.PlayerClicksOverworld", 7546266805841502954L),
            Map.entry("dot.interaction.playerworld.PlayerGetsNearbyItems", -5667410296892137752L),
            Map.entry("dot.interaction.playerworld.PlayerInteractsWithNearbyObject", -3998443924265238795L),
            Map.entry("dot.interaction.playerworld.PlayerMovement", -7635116886634844079L),
            Map.entry("dot.interaction.playerworld.PlayerOpenClosesAdjacentDoors", 1693130809296946453L),
            Map.entry("dot.interaction.playerworld.PlayerOpensQuickMenu", -7084779879136072897L),
            Map.entry("dot.interaction.playerworld.PlayerReduceWeariness", 7787134182710904168L),
            Map.entry("dot.interaction.playerworld.PlayerRightClicks", 7567476963866843149L),
            Map.entry("dot.interaction.playerworld.PlayerSelectsAbilityTarget", 4416883293715677829L),
            Map.entry("dot.interaction.playerworld.PlayerSelectsFeature", 4977438599788720420L),
            Map.entry("dot.interaction.playerworld.PlayerSelectsMonster", -176568636738133976L),
            Map.entry("dot.interaction.playerworld.PlayerTalksToNearbyMonster", 940203977748562552L),
            Map.entry("dot.interaction.playerworld.PlayerTalksToSelectedMonster", -6307888273778457792L),
            Map.entry("dot.interaction.playerworld.RefreshMouseHoverItem", -3292351809403637582L),
            Map.entry("dot.interaction.playerworld.ShowAbilitySelectionTextAlert", -5885421897560227382L),
            Map.entry("dot.interaction.playerworld.StanceExtendedByKill", 2479703762184322725L),
            Map.entry("dot.interaction.playerworld.StanceExtendedByUseAbility", 3771668892930512234L),
            Map.entry("dot.interaction.processEnemyTurns.interactions.ProcessNextCreature", 6645608231477996440L),
            Map.entry("dot.interaction.refactored.GuiEscapeKeyPressed", 2794472515582017804L),
            Map.entry("dot.interaction.refactored.OpenConsoleOnKeyPress", -5698725943689752666L),
            Map.entry("dot.interaction.refactored.OverworldKeyPress", 5443638195707508905L),
            Map.entry("dot.interaction.refactored.OverworldTravelExperience", 3623360666920308960L),
            Map.entry("dot.interaction.refactored.PlayMonsterSounds", 8447024560186949768L),
            Map.entry("dot.interaction.refactored.PlayerDied", -393474634837063558L),
            Map.entry("dot.interaction.refactored.PlayerEndTurnOnMovementComplete", -103308438892437811L),
            Map.entry("dot.interaction.refactored.PlayerHungryCheck", 4756620295115408110L),
            Map.entry("dot.interaction.refactored.PlayerLootsItemTriggers", -1809278057110572584L),
            Map.entry("dot.interaction.refactored.PlayerQuestFailCheck", 6147627175687842528L),
            Map.entry("dot.interaction.refactored.PlayerRecalculateWeight", 2410265409396554910L),
            Map.entry("dot.interaction.refactored.PlayerRefreshOverworldMovementDetails", -1805076835441493591L),
            Map.entry("dot.interaction.refactored.PlayerRightClicksInventoryItem", -6477722512951731058L),
            Map.entry("dot.interaction.refactored.PlayerUsesInventoryItem", 5940555975753843574L),
            Map.entry("dot.interaction.refactored.RefreshInventoryWeight", -3956704099507638900L),
            Map.entry("dot.interaction.refactored.RefreshItemCooldowns", 3645765448550715209L),
            Map.entry("dot.interaction.refactored.RefreshVisibleTilesOnCameraZoomed", -7049602427532120435L),
            Map.entry("dot.interaction.refactored.ResizeGuiWindowsOnWindowResized", -1102408757161044577L),
            Map.entry("dot.interaction.refactored.ToggleAbilityOffEffects", 8462165189671607957L),
            Map.entry("dot.interaction.refactored.ToggleAbilityOnEffects", -7975309918962810096L),
            Map.entry("dot.interaction.refactored.ZoomCameraInOrOut", -5482808643420500001L),
            Map.entry("dot.interaction.triggers.ActiveTrigger", 5852525902253843518L),
            Map.entry("dot.interaction.triggers.TriggerDefinition", -944918304052522656L),
            Map.entry("dot.interaction.triggers.conditions.ConditionReference", -6311973366416628564L),
            Map.entry("dot.interaction.triggers.input.TriggerInputReference", 2025698781837575780L),
            Map.entry("dot.interaction.turnPhases.interactions.EnterTurnPhasePlayerCleanup", -8829707155481185920L),
            Map.entry("dot.interaction.turnPhases.interactions.EnterTurnPhaseWaiting", -6422023600911553589L),
            Map.entry("dot.interaction.turnPhases.interactions.EnterTurnPhaseWorld", -6136673803538010959L),
            Map.entry("dot.interaction.turnPhases.interactions.EnterTurnPhaseWorldCleanup", 2204116218778492200L),
            Map.entry("dot.interaction.turnPhases.interactions.TurnPhaseWorldContinue", 7509533114667166469L),
            Map.entry("dot.loading.filecache.FileData", -5287930606529148016L),
            Map.entry("dot.loading.loaders.worldmap.steps.AddGhostsToDungeons", 6627072742006145397L),
            Map.entry("dot.loading.loaders.worldmap.steps.AddWildernessDanger", 3340708850500012702L),
            Map.entry("dot.loading.loaders.worldmap.steps.ApplyDeserts", -5849621818741839374L),
            Map.entry("dot.loading.loaders.worldmap.steps.ApplyForests", 6983964509525283951L),
            Map.entry("dot.loading.loaders.worldmap.steps.ApplyMountains", 757117387496318793L),
            Map.entry("dot.loading.loaders.worldmap.steps.CreateCastleEntities", -2790570380766718863L),
            Map.entry("dot.loading.loaders.worldmap.steps.CreateCaveEntities", 7553809013834136870L),
            Map.entry("dot.loading.loaders.worldmap.steps.CreateDungeonEntities", -1304642836717797270L),
            Map.entry("dot.loading.loaders.worldmap.steps.CreateLeafbornVillageEntities", -8863912226166061696L),
            Map.entry("dot.loading.loaders.worldmap.steps.CreateOverworldZone", 484116411334417383L),
            Map.entry("dot.loading.loaders.worldmap.steps.CreateRoadEntities", 6613407033173799342L),
            Map.entry("dot.loading.loaders.worldmap.steps.CreateSettlementEntities", 4807356354729042042L),
            Map.entry("dot.loading.loaders.worldmap.steps.CreateTempleEntities", 6326049100815830826L),
            Map.entry("dot.loading.loaders.worldmap.steps.DetermineRoadJunctions", -7938775939457714484L),
            Map.entry("dot.loading.loaders.worldmap.steps.GenerateIsland", 4752144205527490856L),
            Map.entry("dot.loading.loaders.worldmap.steps.PassingTime", -4807066529902466740L),
            Map.entry("dot.loading.loaders.worldmap.steps.PlaceBanditCastles", 661395994617573102L),
            Map.entry("dot.loading.loaders.worldmap.steps.PlaceCaves", -6372191269341267252L),
            Map.entry("dot.loading.loaders.worldmap.steps.PlaceFactionTerritories", -866722732337623194L),
            Map.entry("dot.loading.loaders.worldmap.steps.PlaceGremlinCastles", -1241481625798819204L),
            Map.entry("dot.loading.loaders.worldmap.steps.PlaceKeepersVillages", 3892369971012105890L),
            Map.entry("dot.loading.loaders.worldmap.steps.PlaceLoneHamlets", 698712116396729280L),
            Map.entry("dot.loading.loaders.worldmap.steps.PlaceTemples", 9041596084617396542L),
            Map.entry("dot.loading.loaders.worldmap.steps.PrepareWorld", -24391391831062067L),
            Map.entry("dot.loading.loaders.worldmap.steps.Regions", -6525231976616193630L),
            Map.entry("dot.loading.loaders.worldmap.steps.RemoveUnreachableLand", 187138868117466480L),
            Map.entry("dot.loading.loaders.worldmap.steps.ResizeWorld", -1694139532785342452L),
            Map.entry("dot.loading.loaders.worldmap.steps.regions.ashencaldera.AshenCaldera", 8695301387478283441L),
            Map.entry("dot.loading.loaders.worldmap.steps.regions.ashencaldera.AshenCalderaMoreld", 4942392473888754588L),
            Map.entry("dot.loading.loaders.worldmap.steps.regions.ashencaldera.MakeMountainous", 6427223314591329837L),
            Map.entry("dot.loading.loaders.worldmap.steps.regions.greenhaven.AralluTemple", 8207829466309655297L),
            Map.entry("dot.loading.loaders.worldmap.steps.regions.greenhaven.GreenHaven", 1062569226678631224L),
            Map.entry("dot.loading.loaders.worldmap.steps.regions.greenhaven.GreenHavenBandits", 5306627083573588860L),
            Map.entry("dot.loading.loaders.worldmap.steps.regions.greenhaven.GreenHavenBlackwoodMarauders", 5196096379111967469L),
            Map.entry("dot.loading.loaders.worldmap.steps.regions.greenhaven.GreenHavenCaves", -1176135957851713806L),
            Map.entry("dot.loading.loaders.worldmap.steps.regions.greenhaven.GreenHavenCityCapital", 3060078549568336746L),
            Map.entry("dot.loading.loaders.worldmap.steps.regions.greenhaven.GreenHavenFarms", 1584021382648503741L),
            Map.entry("dot.loading.loaders.worldmap.steps.regions.greenhaven.GreenHavenGremlins", -8099100362659005018L),
            Map.entry("dot.loading.loaders.worldmap.steps.regions.greenhaven.GreenHavenHamlets", 2019597509607693876L),
            Map.entry("dot.loading.loaders.worldmap.steps.regions.greenhaven.GreenHavenRoads", 3430112030422800529L),
            Map.entry("dot.loading.loaders.worldmap.steps.regions.greenhaven.GreenHavenTowns", 5647378196579400492L),
            Map.entry("dot.loading.loaders.worldmap.steps.regions.greenhaven.StarterCastle", 3368996228984924867L),
            Map.entry("dot.loading.loaders.worldmap.steps.regions.greenhaven.StarterTemple", 8184551473237606684L),
            Map.entry("dot.loading.loaders.worldmap.steps.regions.highcrownpeaks.HighCrownPeaks", -7147591477738561002L),
            Map.entry("dot.loading.loaders.worldmap.steps.regions.highcrownpeaks.HighCrownPeaksCaves", -4713386587639462158L),
            Map.entry("dot.loading.loaders.worldmap.steps.regions.highcrownpeaks.HighCrownPeaksCityCapital", -4780785476788798435L),
            Map.entry("dot.loading.loaders.worldmap.steps.regions.highcrownpeaks.HighCrownPeaksFarms", 4765075022524358442L),
            Map.entry("dot.loading.loaders.worldmap.steps.regions.highcrownpeaks.HighCrownPeaksHamlets", -7878222462883602436L),
            Map.entry("dot.loading.loaders.worldmap.steps.regions.highcrownpeaks.HighCrownPeaksRoads", -6776245432361703370L),
            Map.entry("dot.loading.loaders.worldmap.steps.regions.highcrownpeaks.HighCrownPeaksTowns", 4871496284198327583L),
            Map.entry("dot.loading.loaders.worldmap.steps.regions.highcrownpeaks.TrahasisTemple", -1523866480735887874L),
            Map.entry("dot.loading.loaders.worldmap.steps.regions.sunscorchedwastes.SunScorchedWastes", -2362434006698490823L),
            Map.entry("dot.loading.loaders.worldmap.steps.regions.sunscorchedwastes.SunScorchedWastesCaves", 3220306672521691841L),
            Map.entry("dot.loading.loaders.worldmap.steps.regions.sunscorchedwastes.SunScorchedWastesCityCapital", 5271078599403713395L),
            Map.entry("dot.loading.loaders.worldmap.steps.regions.sunscorchedwastes.SunScorchedWastesCrypts", -5126179884732415742L),
            Map.entry("dot.loading.loaders.worldmap.steps.regions.sunscorchedwastes.SunScorchedWastesHamlets", 5903668074717318248L),
            Map.entry("dot.loading.loaders.worldmap.steps.regions.sunscorchedwastes.SunScorchedWastesRoads", -3957518286040151171L),
            Map.entry("dot.loading.loaders.worldmap.steps.regions.sunscorchedwastes.SunScorchedWastesTowns", -1472285765046543970L),
            Map.entry("dot.loading.loaders.worldmap.steps.special.AddBanditHunterQuests", 6344837166696375868L),
            Map.entry("dot.loading.loaders.worldmap.steps.special.AddCollectorsHouse", -7243472005681341342L),
            Map.entry("dot.loading.loaders.worldmap.steps.special.AddGremlinHunterQuest", 7924607554571113031L),
            Map.entry("dot.loading.loaders.worldmap.steps.special.AddHauntedCaveQuests", 5022310113861277481L),
            Map.entry("dot.loading.loaders.worldmap.steps.special.AddOracleQuest", 6047160334218870775L),
            Map.entry("dot.loading.loaders.worldmap.steps.special.AddTheMachineQuest", 266396658521053798L),
            Map.entry("dot.loading.loaders.worldmap.steps.special.AddWeaponMakers", 3331777872817029884L),
            Map.entry("dot.loading.loaders.worldmap.steps.specialfeatures.PlaceAltars", 8137412853369473244L),
            Map.entry("dot.loading.xml.ImmediateEffectXml", 8272416772575051192L),
            Map.entry("dot.loading.xml.ModifierConversionXml", -3987580961650147651L),
            Map.entry("dot.loading.xml.ModifierXml", 4518302767682936026L),
            Map.entry("dot.loading.xml.ParamXml", -4033457702447689438L),
            Map.entry("dot.loading.xml.PositionXml", -5959647800130058922L),
            Map.entry("dot.loading.xml.SizeXml", 5472120487143893167L),
            Map.entry("dot.loading.xml.TileLoaderXml", -562084621353968437L),
            Map.entry("dot.loading.xml.TriggerInputXml", 2920554472261384287L),
            Map.entry("dot.loading.xml.TriggerOutputXml", 4626109020364500558L),
            Map.entry("dot.loading.xml.TriggerXml", 8263979605921583626L),
            Map.entry("dot.loading.xml.VectorXml", 4013314688873405140L),
            Map.entry("dot.loading.xml.abilities.AbilitiesXml", -3159189760922569686L),
            Map.entry("dot.loading.xml.abilities.AbilityUseTimeXml", 6173970906545727391L),
            Map.entry("dot.loading.xml.abilities.AbilityXml", 578122778601136390L),
            Map.entry("dot.loading.xml.abilities.AllowTargetsXml", -6383487793683967325L),
            Map.entry("dot.loading.xml.abilities.AoeTargetingXml", 9132993691539954621L),
            Map.entry("dot.loading.xml.abilities.AttackPerTargetModifierXml", 4078914350160727617L),
            Map.entry("dot.loading.xml.abilities.AttackSpecialModifierXml", -2883646798607830721L),
            Map.entry("dot.loading.xml.abilities.AttackXml", 6167890839010379416L),
            Map.entry("dot.loading.xml.abilities.AutoSelfTargetingXml", -2829282673126350991L),
            Map.entry("dot.loading.xml.abilities.DebuffXml", -7941687989650287306L),
            Map.entry("dot.loading.xml.abilities.ExtenderXml", -4429842903726615165L),
            Map.entry("dot.loading.xml.abilities.ExtendersXml", -2771948668875189956L),
            Map.entry("dot.loading.xml.abilities.ImmediateInfoXml", 6194009025446073504L),
            Map.entry("dot.loading.xml.abilities.LungeTargetingXml", 230360965448435765L),
            Map.entry("dot.loading.xml.abilities.MonsterAbilitiesXml", -1896780205350909635L),
            Map.entry("dot.loading.xml.abilities.MonsterAbilityXml", -4768292525297773176L),
            Map.entry("dot.loading.xml.abilities.PassiveXml", 908773489964700033L),
            Map.entry("dot.loading.xml.abilities.PerkInfoXml", 5243103926635786567L),
            Map.entry("dot.loading.xml.abilities.RotationInfoXml", 2752228223638713287L),
            Map.entry("dot.loading.xml.abilities.StanceAbilityXml", 4631609074818550300L),
            Map.entry("dot.loading.xml.abilities.TargetInfoXml", 4501666649988414579L),
            Map.entry("dot.loading.xml.abilities.TargetSelectionAreaXml", 6223526605642487098L),
            Map.entry("dot.loading.xml.abilities.TargetShapeXml", 7791429104633929158L),
            Map.entry("dot.loading.xml.abilities.TargetTargetAreaXml", -8054081748568258086L),
            Map.entry("dot.loading.xml.abilities.ToggleAbilityXml", 5033765607282352949L),
            Map.entry("dot.loading.xml.abilities.XpGainXml", -4246528703403741291L),
            Map.entry("dot.loading.xml.alignment.AlignmentXml", 5105916958878658888L),
            Map.entry("dot.loading.xml.alignment.AlignmentsXml", 7128755894747628417L),
            Map.entry("dot.loading.xml.animations.AnimationFrameXml", -3105905452270780794L),
            Map.entry("dot.loading.xml.animations.AnimationFramesXml", -3728517205454789011L),
            Map.entry("dot.loading.xml.animations.AnimationXml", 6169236884570199690L),
            Map.entry("dot.loading.xml.animations.AnimationsXml", -3170008691746478158L),
            Map.entry("dot.loading.xml.bookText.BookTextXml", -642075289769680890L),
            Map.entry("dot.loading.xml.bookText.BookTextsXml", -8775353634265455642L),
            Map.entry("dot.loading.xml.components.BehaviorComponentXml", -1173820550618229210L),
            Map.entry("dot.loading.xml.components.DeathComponentXml", 1419460492519069653L),
            Map.entry("dot.loading.xml.components.LifeComponentXml", -4728474651637377848L),
            Map.entry("dot.loading.xml.components.StatsComponentXml", -8484613060670517028L),
            Map.entry("dot.loading.xml.damagetypes.DamageTypeXml", 3816255290678372438L),
            Map.entry("dot.loading.xml.damagetypes.DamageTypesXml", -5829668771165621441L),
            Map.entry("dot.loading.xml.datafile.DataFileXml", 2898546206040368681L),
            Map.entry("dot.loading.xml.dreams.DreamXml", 1264033709120304753L),
            Map.entry("dot.loading.xml.dreams.DreamsXml", -6992246401376385080L),
            Map.entry("dot.loading.xml.dungeonRoomPlacements.CaveRoomsAlgorithmXml", -6290605997693708136L),
            Map.entry("dot.loading.xml.dungeonRoomPlacements.CenterRoomAlgorithmXml", -2193350519278892042L),
            Map.entry("dot.loading.xml.dungeonRoomPlacements.CorridorAlgorithmXml", -5041870455269559296L),
            Map.entry("dot.loading.xml.dungeonRoomPlacements.GrandHallwayAlgorithmXml", 5128089983417420709L),
            Map.entry("dot.loading.xml.dungeonRoomPlacements.MapAlgorithmXml", -553612668714423250L),
            Map.entry("dot.loading.xml.dungeonRoomPlacements.RoomClumperAlgorithmXml", 1486177676010872031L),
            Map.entry("dot.loading.xml.dungeonRoomPlacements.RoomPackageXml", -2483233742937700766L),
            Map.entry("dot.loading.xml.dungeonRoomPlacements.RoomPackagesXml", -5257793325171098592L),
            Map.entry("dot.loading.xml.dungeonRoomPlacements.RoomWeightListXml", 1059932758723021319L),
            Map.entry("dot.loading.xml.dungeonRoomPlacements.RoomWeightXml", 8500677703548948046L),
            Map.entry("dot.loading.xml.dungeons.DungeonDisplayInfoXml", 5778674537890060370L),
            Map.entry("dot.loading.xml.dungeons.DungeonLayerXml", -8091536700188846500L),
            Map.entry("dot.loading.xml.dungeons.DungeonLayersXml", -8119130793166625641L),
            Map.entry("dot.loading.xml.dungeons.DungeonOptionXml", 6905000672124189785L),
            Map.entry("dot.loading.xml.dungeons.DungeonPackageXml", -6050385284648693546L),
            Map.entry("dot.loading.xml.dungeons.DungeonXml", -5255428261221964198L),
            Map.entry("dot.loading.xml.dungeons.DungeonsXml", 1970861416351612644L),
            Map.entry("dot.loading.xml.dungeons.RoomSelectionLayerXml", 13041423900993208L),
            Map.entry("dot.loading.xml.dungeons.RoomSelectionLayersXml", -8512223948734302475L),
            Map.entry("dot.loading.xml.dungeons.RoomSelectionOptionXml", -5507048486612065038L),
            Map.entry("dot.loading.xml.dungeons.RoomSelectionXml", 7320094353608173313L),
            Map.entry("dot.loading.xml.dungeons.RoomSelectionsXml", 8672738792498782734L),
            Map.entry("dot.loading.xml.enchantments.EnchantmentPotencyXml", -6289335726337798687L),
            Map.entry("dot.loading.xml.enchantments.EnchantmentXml", 884985141363005237L),
            Map.entry("dot.loading.xml.enchantments.EnchantmentsXml", -8004306313665701437L),
            Map.entry("dot.loading.xml.encounterPackages.EncounterOptionXml", -5080606343480257655L),
            Map.entry("dot.loading.xml.encounterPackages.EncounterOptionsXml", 1937857178565910421L),
            Map.entry("dot.loading.xml.encounterPackages.EncounterPackageXml", -3688847875225748629L),
            Map.entry("dot.loading.xml.encounterPackages.EncounterPackagesXml", 5883847699304178050L),
            Map.entry("dot.loading.xml.encounters.EncounterXml", -2415317528604505701L),
            Map.entry("dot.loading.xml.encounters.EncountersXml", 402759784389499469L),
            Map.entry("dot.loading.xml.encounters.SpawnLayerXml", 5270505991500344150L),
            Map.entry("dot.loading.xml.encounters.SpawnLayersXml", 1602520432995662633L),
            Map.entry("dot.loading.xml.encounters.SpawnOptionXml", -6214720205186684849L),
            Map.entry("dot.loading.xml.events.EventXml", -6659304105406416622L),
            Map.entry("dot.loading.xml.events.EventsXml", 5811465083237439656L),
            Map.entry("dot.loading.xml.features.FeatureInteractionXml", -4903616738578834976L),
            Map.entry("dot.loading.xml.features.FeatureSpriteReferenceXml", -7775553216525363753L),
            Map.entry("dot.loading.xml.features.FeatureTrapDetailsXml", -3079054228287630983L),
            Map.entry("dot.loading.xml.features.FeatureTriggerComponentXml", -3691096127563363082L),
            Map.entry("dot.loading.xml.features.FeatureXml", 6085095535921271091L),
            Map.entry("dot.loading.xml.features.FeaturesXml", -7727088929980650896L),
            Map.entry("dot.loading.xml.features.LootComponentXml", -4944440698126738912L),
            Map.entry("dot.loading.xml.features.MouseHoverComponentXml", -2801708488341534971L),
            Map.entry("dot.loading.xml.floors.FloorEdgeTilesXml", -7727713980828874798L),
            Map.entry("dot.loading.xml.floors.FloorFillTilesXml", 5189830795575038973L),
            Map.entry("dot.loading.xml.floors.FloorFootStepsXml", 9068952639712393661L),
            Map.entry("dot.loading.xml.floors.FloorLoaderXml", 5448880664557426665L),
            Map.entry("dot.loading.xml.floors.FloorTransitionTilesXml", 7942788837690760887L),
            Map.entry("dot.loading.xml.floors.FloorXml", 2166436394280637094L),
            Map.entry("dot.loading.xml.floors.TileXml", -4311200481181214416L),
            Map.entry("dot.loading.xml.gameText.GameTextXml", -3186467868430191814L),
            Map.entry("dot.loading.xml.gameText.GameTextsXml", 5907351756707878135L),
            Map.entry("dot.loading.xml.images.ImageMultiLoadXml", 6680571415873283564L),
            Map.entry("dot.loading.xml.images.ImageResizeXml", -6159664359279015414L),
            Map.entry("dot.loading.xml.images.ImageScaleXml", -2125328668071615548L),
            Map.entry("dot.loading.xml.images.ImageTileXml", 880928033018383512L),
            Map.entry("dot.loading.xml.images.ImageXml", -5726197362149292229L),
            Map.entry("dot.loading.xml.images.ImagesXml", 2110343630136858895L),
            Map.entry("dot.loading.xml.itemTypes.ItemTypeXml", -3128509049945675176L),
            Map.entry("dot.loading.xml.itemTypes.ItemTypesXml", -2115841832580644979L),
            Map.entry("dot.loading.xml.items.AttackAnimationFrameXml", 643924724086277888L),
            Map.entry("dot.loading.xml.items.AttackAnimationFramesXml", 3038587773911257755L),
            Map.entry("dot.loading.xml.items.AttackAnimationXml", 419228394525151617L),
            Map.entry("dot.loading.xml.items.BookInfoXml", -8533132744493778354L),
            Map.entry("dot.loading.xml.items.EquipmentSpritesXml", 118679502764918194L),
            Map.entry("dot.loading.xml.items.IconSwapXml", -1424202699444382397L),
            Map.entry("dot.loading.xml.items.IdentifyInfoXml", -1270116146404139463L),
            Map.entry("dot.loading.xml.items.ItemBolsterInfoXml", 3283294236377216357L),
            Map.entry("dot.loading.xml.items.ItemEquipInfoXml", 2598524079939414187L),
            Map.entry("dot.loading.xml.items.ItemListStepXml", 1487192797335968541L),
            Map.entry("dot.loading.xml.items.ItemListXml", -8838845097914101486L),
            Map.entry("dot.loading.xml.items.ItemListsXml", -8642626115084642556L),
            Map.entry("dot.loading.xml.items.ItemRepairInfoXml", 8532004088202603082L),
            Map.entry("dot.loading.xml.items.ItemSalvageInfoXml", 9040518539663909448L),
            Map.entry("dot.loading.xml.items.ItemXml", -4048667674073855387L),
            Map.entry("dot.loading.xml.items.ItemsXml", 5056062485518726670L),
            Map.entry("dot.loading.xml.items.PriceDetailsXml", -4555714457395932805L),
            Map.entry("dot.loading.xml.items.SoundInfoXml", -3977452015638669566L),
            Map.entry("dot.loading.xml.items.StatusEffectXml", 2408558753640650332L),
            Map.entry("dot.loading.xml.items.StatusEffectsXml", -2004377700657783889L),
            Map.entry("dot.loading.xml.items.WeaponAnimationsXml", -8658764920058880663L),
            Map.entry("dot.loading.xml.items.WeaponDetailsXml", 8574973856194837886L),
            Map.entry("dot.loading.xml.loadouts.LoadoutXml", 4068203010519999981L),
            Map.entry("dot.loading.xml.loadouts.LoadoutsXml", -337921145039384383L),
            Map.entry("dot.loading.xml.loottables.LootTableDropOptionXml", 9072297463130278628L),
            Map.entry("dot.loading.xml.loottables.LootTableLayerXml", 830434431705026019L),
            Map.entry("dot.loading.xml.loottables.LootTableLayersXml", -7773208341993566203L),
            Map.entry("dot.loading.xml.loottables.LootTableXml", 4442405500559957916L),
            Map.entry("dot.loading.xml.loottables.LootTablesXml", 8182619562453850017L),
            Map.entry("dot.loading.xml.mapgenEventDefinitions.MapgenEventDefinitionXml", -5175755405903088452L),
            Map.entry("dot.loading.xml.mapgenEventDefinitions.MapgenEventDefinitionsXml", -7263402648869126799L),
            Map.entry("dot.loading.xml.mapgenInstructions.MapgenInstructionXml", -995881443490922297L),
            Map.entry("dot.loading.xml.mapgenInstructions.MapgenInstructionsXml", -5268659757278961053L),
            Map.entry("dot.loading.xml.monsterTraits.MonsterTraitXml", 874404714802498816L),
            Map.entry("dot.loading.xml.monsterTraits.MonsterTraitsXml", -8224906451125753047L),
            Map.entry("dot.loading.xml.monsterbehavior.MonsterBehaviorPackageXml", -7586675750327365883L),
            Map.entry("dot.loading.xml.monsterbehavior.MonsterBehaviorXml", 8623231603861106261L),
            Map.entry("dot.loading.xml.monsterbehavior.MonsterBehaviorsXml", 3234055652124116461L),
            Map.entry("dot.loading.xml.monsters.MonsterBehaviorXml", -6557094534944547332L),
            Map.entry("dot.loading.xml.monsters.MonsterHumanXml", -4528943730788747322L),
            Map.entry("dot.loading.xml.monsters.MonsterXml", 43208803210862252L),
            Map.entry("dot.loading.xml.monsters.MonstersXml", 6863667737675537129L),
            Map.entry("dot.loading.xml.monsters.SpriteXml", 488123117095697814L),
            Map.entry("dot.loading.xml.musicpackages.MusicPackageXml", 2863705315232244076L),
            Map.entry("dot.loading.xml.musicpackages.MusicPackagesXml", 1012585671857392937L),
            Map.entry("dot.loading.xml.musictracks.MusicTrackXml", 6747302573814030996L),
            Map.entry("dot.loading.xml.musictracks.MusicTracksXml", -573583611333591718L),
            Map.entry("dot.loading.xml.overworldEvents.OverworldEventFactionInfoXml", 2095528622438570280L),
            Map.entry("dot.loading.xml.overworldEvents.OverworldEventModifierXml", -8769384848398521969L),
            Map.entry("dot.loading.xml.overworldEvents.OverworldEventXml", -6324346807225836654L),
            Map.entry("dot.loading.xml.overworldEvents.OverworldEventsXml", 7503634757756705847L),
            Map.entry("dot.loading.xml.overworldEvents.OverworldFactionEventModifierXml", -473083746422043057L),
            Map.entry("dot.loading.xml.recipes.RecipeCraftingOptionXml", 3635640627776761430L),
            Map.entry("dot.loading.xml.recipes.RecipeCraftingOptionsXml", 2710838607486243039L),
            Map.entry("dot.loading.xml.recipes.RecipeIngredientXml", 3946341369299809389L),
            Map.entry("dot.loading.xml.recipes.RecipeIngredientsXml", -6180739596744432656L),
            Map.entry("dot.loading.xml.recipes.RecipeXml", 1004333892077429856L),
            Map.entry("dot.loading.xml.recipes.RecipesXml", -5240248423614341373L),
            Map.entry("dot.loading.xml.reputation.ReputationEffectXml", -2220849213181144955L),
            Map.entry("dot.loading.xml.reputation.ReputationEffectsXml", 5104131039359199177L),
            Map.entry("dot.loading.xml.reputation.ReputationTierXml", -8229413611115455012L),
            Map.entry("dot.loading.xml.reputation.ReputationZoneXml", -7557580764877264294L),
            Map.entry("dot.loading.xml.reputation.ReputationZonesXml", -4836703423959717019L),
            Map.entry("dot.loading.xml.requirements.RequirementXml", 178569282562398698L),
            Map.entry("dot.loading.xml.shops.ShopItemGroupXml", 6467552794921018365L),
            Map.entry("dot.loading.xml.shops.ShopItemGroupsXml", 3909013451275966207L),
            Map.entry("dot.loading.xml.shops.ShopPriceModifierXml", -5371841782214415936L),
            Map.entry("dot.loading.xml.shops.ShopPriceModifiersXml", 357448636055194020L),
            Map.entry("dot.loading.xml.shops.ShopXml", -5780235962680267347L),
            Map.entry("dot.loading.xml.shops.ShopsXml", -2906711286983761430L),
            Map.entry("dot.loading.xml.skills.AutoLearnXml", 4056799484558728712L),
            Map.entry("dot.loading.xml.skills.ItemLearnXml", 6843718572039990394L),
            Map.entry("dot.loading.xml.skills.SkillXml", -3925402351875578306L),
            Map.entry("dot.loading.xml.skills.SkillsXml", 9028850034219883655L),
            Map.entry("dot.loading.xml.sounds.AbilitySoundPackXml", 2294827278753375325L),
            Map.entry("dot.loading.xml.sounds.AbilitySoundPacksXml", -7683331177811571818L),
            Map.entry("dot.loading.xml.sounds.MonsterSoundPackXml", -645678884078381514L),
            Map.entry("dot.loading.xml.sounds.MonsterSoundPacksXml", 7989585191816826320L),
            Map.entry("dot.loading.xml.sounds.SoundTableOptionXml", -1613334292689854552L),
            Map.entry("dot.loading.xml.sounds.SoundTableOptionsXml", 6147219471746606528L),
            Map.entry("dot.loading.xml.sounds.SoundTableXml", -429381134469700277L),
            Map.entry("dot.loading.xml.sounds.SoundTablesXml", 1548781792336720624L),
            Map.entry("dot.loading.xml.sounds.SoundXml", 5277076406510612846L),
            Map.entry("dot.loading.xml.sounds.SoundsXml", -275826451281965639L),
            Map.entry("dot.loading.xml.sounds.WeaponSoundPackXml", 4492080797605386153L),
            Map.entry("dot.loading.xml.sounds.WeaponSoundPacksXml", -2307405287897327867L),
            Map.entry("dot.loading.xml.spritebodyparts.SpriteBodypartXml", 460623820813337251L),
            Map.entry("dot.loading.xml.spritebodyparts.SpriteBodypartsXml", -127737539348820321L),
            Map.entry("dot.loading.xml.spritebodyparts.SpriteReferenceXml", -4206656552990989944L),
            Map.entry("dot.loading.xml.spritebodyparts.SpriteReferencesXml", -3412384631746237000L),
            Map.entry("dot.loading.xml.sprites.SpriteOffsetXml", -136360921364619114L),
            Map.entry("dot.loading.xml.sprites.SpriteXml", 7099510902237854696L),
            Map.entry("dot.loading.xml.sprites.SpritesXml", -6800828089021919355L),
            Map.entry("dot.loading.xml.stances.StanceXml", -82029016409235242L),
            Map.entry("dot.loading.xml.stances.StancesXml", 7481723815889553705L),
            Map.entry("dot.loading.xml.stancesprites.StanceSpriteItemXml", -6694235673540994813L),
            Map.entry("dot.loading.xml.stancesprites.StanceSpriteXml", -3907375461494723922L),
            Map.entry("dot.loading.xml.stancesprites.StanceSpritesXml", 244629795123243582L),
            Map.entry("dot.loading.xml.stats.DamageTagInfoXml", 13218147922566127L),
            Map.entry("dot.loading.xml.stats.StatCategoriesXml", -6479932443981416341L),
            Map.entry("dot.loading.xml.stats.StatCategoryXml", -4323499550722763295L),
            Map.entry("dot.loading.xml.stats.StatXml", 8766193826509562825L),
            Map.entry("dot.loading.xml.stats.StatsXml", 1855014303644332372L),
            Map.entry("dot.loading.xml.unlockinfo.UnlockInfoXml", 6125294892309849998L),
            Map.entry("dot.loading.xml.unlockinfo.UnlockRequirementsXml", -6269303909315532735L),
            Map.entry("dot.loading.xml.walls.WallFrontXml", -2510012797229530946L),
            Map.entry("dot.loading.xml.walls.WallFrontsXml", -5230615890117004224L),
            Map.entry("dot.loading.xml.walls.WallTopXml", -4524223434452950065L),
            Map.entry("dot.loading.xml.walls.WallTopsXml", 5439221605660664557L),
            Map.entry("dot.loading.xml.walls.WallXml", 8334692131391866312L),
            Map.entry("dot.mapgen3.MapRoomGroup", -2247919841593254239L),
            Map.entry("dot.mapgen3.PlacedRoom", 4443603128260403992L),
            Map.entry("dot.mapgen3.demos.CaveDemo", 8092110408627989828L),
            Map.entry("dot.mapgen3.demos.DesertBiomeDemo", 4662386781954145014L),
            Map.entry("dot.mapgen3.demos.ForestBiomeDemo", -2415977210695668639L),
            Map.entry("dot.mapgen3.demos.GrandHallwayPlacerDemo", -8087125955228986040L),
            Map.entry("dot.mapgen3.demos.GremlinClumperDemo", 4839601321625158905L),
            Map.entry("dot.mapgen3.demos.HallwayPlacerDemo", 1508154660541903415L),
            Map.entry("dot.mapgen3.demos.LakesDemo", -4080298958135726636L),
            Map.entry("dot.mapgen3.demos.MazeDemo", -5956027715374711800L),
            Map.entry("dot.mapgen3.demos.MountainBiomeDemo", 2741058445904523204L),
            Map.entry("dot.mapgen3.demos.MushroomPlacementDemo", 5982217768959992224L),
            Map.entry("dot.mapgen3.demos.OverworldMapDemo", -2794752569771297001L),
            Map.entry("dot.mapgen3.demos.PocketMapDemo", 5560834481413881688L),
            Map.entry("dot.mapgen3.demos.RoomClumperAddRoomDemo", -8706061195911648203L),
            Map.entry("dot.mapgen3.demos.RoomClumperDemo", -8478384340775286426L),
            Map.entry("dot.mapgen3.demos.RoomGrowerDemo", -303732266951004820L),
            Map.entry("dot.mapgen3.demos.RoomGrowerDemo$TempThing", 4866447432019613093L),
            Map.entry("dot.mapgen3.demos.SurroundDemo", -7759239997328999949L),
            Map.entry("dot.mapgen3.demos.TextDemo", 8788981904490558551L),
            Map.entry("dot.mapgen3.demos.TownDemo", -3642102307395452597L),
            Map.entry("dot.mapgen3.demos.roomclumperconnector.RoomClumperConnectorDemo", 8554683504036506318L),
            Map.entry("dot.mapgen3.demos.roomclumperconnector.RoomClumperConnectorDemoData", -6591481481368805303L),
            Map.entry("dot.mapgen3.events.MapGenContext", -8491295239625789413L),
            Map.entry("dot.mapgen3.events.MapgenEvent", -2087266084197813775L),
            Map.entry("dot.mapgen3.roomgrowth.GrowerMapRoom", -7678652509295893149L),
            Map.entry("dot.overworld.interactions.MouseMovesOverworld", 337093525254093332L),
            Map.entry("dot.prototypes.factionprototype.FactionTest1a", 3914050157353888563L),
            Map.entry("dot.prototypes.factionprototype.FactionTest1b", 6939508250999195324L),
            Map.entry("dot.prototypes.factionprototype.FactionTest1c", -7817644532952147959L),
            Map.entry("dot.prototypes.factionprototype2.FactionTest2", -3524278706338639562L),
            Map.entry("dot.prototypes.factionprototype3.FactionTest3", -4444090706533914160L),
            Map.entry("dot.prototypes.factionprototype4.FactionAgent4$1", 5828330961320154128L),
            Map.entry("dot.prototypes.factionprototype4.FactionTest4", -7753899447577808171L),
            Map.entry("dot.prototypes.forts.FortTest", -2265857011078740581L),
            Map.entry("dot.quests.builder.QuestEvent", -6045041854942489985L),
            Map.entry("dot.saving.LoadGameException", 5035665188131104618L),
            Map.entry("dot.saving.NestedException", 6975922096720404912L),
            Map.entry("dot.saving.SaveGameException", 5158260346846541222L),
            Map.entry("dot.services.RequirementMissingException", -8657660278560765383L),
            Map.entry("dot.services.reputation.FactionReputation", -5941247101571380008L),
            Map.entry("dot.services.reputation.FactionReputationAction", -2687955662937019958L),
            Map.entry("dot.services.reputation.interaction.PlayerLosesReputationFromCombat", 2013091465075282440L),
            Map.entry("dot.sound.java.LRUCache", 1978258473468537863L),
            Map.entry("dalrovel.MapTest", 3259387622962236599L),
            Map.entry("modules.core.behaviors.Actions$48", -8307300626207470696L),
            Map.entry("modules.core.behaviors.Actions$49", -1620784042038058934L),
            Map.entry("modules.core.behaviors.Actions$50", 1513634476119841231L),
            Map.entry("modules.core.behaviors.Conditions$1", -8738497057825484054L),
            Map.entry("modules.core.behaviors.TurnCosts$1", -8236859763988008329L),
            Map.entry("modules.core.behaviors.TurnCosts$2", -8477268428580354775L),
            Map.entry("modules.core.behaviors.TurnCosts$3", 6000734492703329320L),
            Map.entry("modules.core.behaviors.TurnCosts$4", 8080551719111429416L),
            Map.entry("modules.core.behaviors.civilian.CivilianActions$4", 8761577198428618062L),
            Map.entry("modules.core.behaviors.custom.CustomBehavior", 7350135827073023897L),
            Map.entry("modules.core.immediateEffects.GivePlayerBlessing$1", 6196024325468017439L),
            Map.entry("modules.core.immediateEffects.GivePlayerBlessing$2", -9147498537720059604L),
            Map.entry("modules.core.immediateEffects.HawkHunt$1", -8605606700198684078L),
            Map.entry("modules.core.immediateEffects.PlaceCampAtTile", 3858331604190813211L),
            Map.entry("modules.core.immediateEffects.ReadSkillBook$1", 408191887435031570L),
            Map.entry("modules.core.interaction.AttacksAgainstPlayerTracker", -8280112055790148646L),
            Map.entry("modules.core.interaction.CreatureEndTurnCleanup", -6769652300104228543L),
            Map.entry("modules.core.interaction.DamagePlayerArmor", -625079103975322232L),
            Map.entry("modules.core.interaction.DamagePlayerWeapon", -2869345447861944537L),
            Map.entry("modules.core.interaction.MonsterDropsItems", 4327936526629553560L),
            Map.entry("modules.core.interaction.PlayerAddsItemToHotbar", -6163249406557760808L),
            Map.entry("modules.core.interaction.PlayerAttacksMonster", -7096595338202238855L),
            Map.entry("modules.core.interaction.PlayerBecomesSunscorched", 6949486979236356723L),
            Map.entry("modules.core.interaction.PlayerConsumesItem", 1797861659801769802L),
            Map.entry("modules.core.interaction.PlayerDropsItem", -8776621191808954019L),
            Map.entry("modules.core.interaction.PlayerEquipsItem", -1240679785382113258L),
            Map.entry("modules.core.interaction.PlayerGainsCombatMomentum", 5183210333144423170L),
            Map.entry("modules.core.interaction.PlayerGainsExperienceFromCombat", 9179415147115198284L),
            Map.entry("modules.core.interaction.PlayerGainsWisdomFromKilling", 6205112088831101138L),
            Map.entry("modules.core.interaction.PlayerLearnsPlantIdentification", 1675997823212436284L),
            Map.entry("modules.core.interaction.PlayerReadsRecipeItem", 5039503501950495071L),
            Map.entry("modules.core.interaction.PlayerRemovesAlternateItem", -1044203640532228014L),
            Map.entry("modules.core.interaction.PlayerSwapsItem", -4798947278451111570L),
            Map.entry("modules.core.interaction.PlayerUnequipsItem", -6159229190510166995L),
            Map.entry("modules.core.interaction.PlayerUsesDoor", 6927689823672960143L),
            Map.entry("modules.core.interaction.PlayerUsesFeature", 7332914901962599964L),
            Map.entry("modules.core.interaction.PlayerWeaponClumsiness", -7185136454039567975L),
            Map.entry("modules.core.interaction.RefreshCurses", -3673204607521497723L),
            Map.entry("modules.core.interaction.RefreshInventoryStatusEffectsIcons", 7614692129930775593L),
            Map.entry("modules.dialog.dialogs.DesertTravelerDialog$1", 1666727743536625462L),
            Map.entry("modules.dungeon.mapEvents.AddTemplePlantsMapEvent", -3991769338132908379L),
            Map.entry("modules.dungeon.mapEvents.ApplyEncountersPackageMapEvent", -2486035844995395831L),
            Map.entry("modules.dungeon.mapEvents.ApplyRoomPackageMapEvent", -2183025944800648773L),
            Map.entry("modules.dungeon.mapEvents.DecorateHallwaysMapEvent", -2744447954672829511L),
            Map.entry("modules.dungeon.mapEvents.DecorateRoomsMapEvent", 3934467887195138554L),
            Map.entry("modules.dungeon.mapEvents.EncounterMapEvent", -520580678374775073L),
            Map.entry("modules.dungeon.mapEvents.ExecuteDefinedEventsBasedOnWisdomMapEvent", 1647871891113964272L),
            Map.entry("modules.dungeon.mapEvents.ExecuteDefinedEventsMapEvent", 192459160530331342L),
            Map.entry("modules.dungeon.mapEvents.FloorVariationMapEvent", 7125370299652297340L),
            Map.entry("modules.dungeon.mapEvents.InitializeMapEvent", 2737642758522295667L),
            Map.entry("modules.dungeon.mapEvents.InsetHallwaysMapEvent", 8794282903139494369L),
            Map.entry("modules.dungeon.mapEvents.KeepersVillageRoomPlacementMapEvent", -3348965554777860563L),
            Map.entry("modules.dungeon.mapEvents.KeepersVillageRoomSelectionMapEvent", -626214283821655923L),
            Map.entry("modules.dungeon.mapEvents.LootRoomsMapEvent", 6900017692548368120L),
            Map.entry("modules.dungeon.mapEvents.MarkForestDeadnessMapEvent", -4506998403612140359L),
            Map.entry("modules.dungeon.mapEvents.PlaceBushesMapEvent", -3980915202646566230L),
            Map.entry("modules.dungeon.mapEvents.PlaceCliffsMapEvent", -5806519536295846562L),
            Map.entry("modules.dungeon.mapEvents.PlaceFeatureClumpsMapEvent", -412183079387619317L),
            Map.entry("modules.dungeon.mapEvents.PlaceFloorMapEvent", -5448333598382816340L),
            Map.entry("modules.dungeon.mapEvents.PlaceFloorRunesMapEvent", -2412108305276155750L),
            Map.entry("modules.dungeon.mapEvents.PlaceForestBotanyMapEvent", 8023874789558097054L),
            Map.entry("modules.dungeon.mapEvents.PlaceForestLakesMapEvent", 3440124305396957361L),
            Map.entry("modules.dungeon.mapEvents.PlaceForestsMapEvent", 7731973567309682811L),
            Map.entry("modules.dungeon.mapEvents.PlacePlainsBotanyMapEvent", -7083764989538421070L),
            Map.entry("modules.dungeon.mapEvents.PlaceRocksMapEvent", -2632226229059741065L),
            Map.entry("modules.dungeon.mapEvents.PlaceRoomMonstersMapEvent", -6852646800122605803L),
            Map.entry("modules.dungeon.mapEvents.PlaceSparseBotanyMapEvent", 2881438537449200806L),
            Map.entry("modules.dungeon.mapEvents.PlaceSpecialFeaturesMapEvent", 2489369461545250173L),
            Map.entry("modules.dungeon.mapEvents.PlaceTownMapEvent", 9094157443083958477L),
            Map.entry("modules.dungeon.mapEvents.PlaceTownPathsMapEvent", 3811126103311675789L),
            Map.entry("modules.dungeon.mapEvents.RatSewers_MapEvent", -8038300545613285369L),
            Map.entry("modules.dungeon.mapEvents.ReplaceLootTablesMapEvent", -5922169075574344976L),
            Map.entry("modules.dungeon.mapEvents.ReplaceMapFeaturesMapEvent", 1980775108786058355L),
            Map.entry("modules.dungeon.mapEvents.ReserveBuildingSpace", 6781552328636544997L),
            Map.entry("modules.dungeon.mapEvents.RevealBuildingsMapEvent", -5602069506246988891L),
            Map.entry("modules.dungeon.mapEvents.RoomOverrideMapEvent", -7861149292637865473L),
            Map.entry("modules.dungeon.mapEvents.SpiderNests_MapEvent", -5938342452133560228L),
            Map.entry("modules.dungeon.mapEvents.Traps_MapEvent", -2181974255382304234L),
            Map.entry("modules.dungeon.mapEvents.city.AddCityLightPostsMapEvent", -8051790660725698339L),
            Map.entry("modules.dungeon.mapEvents.city.AddWindowsMapEvent", 962690721239890927L),
            Map.entry("modules.dungeon.mapEvents.desert.PlaceDesertIslands", 1266050916029166886L),
            Map.entry("modules.dungeon.mapEvents.farm.PlaceFarmMapEvent", -3923332129923737813L),
            Map.entry("modules.dungeon.mapEvents.farm.PlaceFarmPathsMapEvent", -2158660188248356822L),
            Map.entry("modules.dungeon.roomDecorators.ScriptedRoomDecorator", 5220980597236895186L),
            Map.entry("modules.dungeon.roomDecorators.cave.CaveEmpty_Room", -3454624643938173830L),
            Map.entry("modules.dungeon.roomDecorators.cave.CaveLootGoldGleaming_Room", -6493672823261892850L),
            Map.entry("modules.dungeon.roomDecorators.cave.CaveLoot_Room", 287554546318667730L),
            Map.entry("modules.dungeon.roomDecorators.cave.CaveMushroom_Room", -5295927829026726563L),
            Map.entry("modules.dungeon.roomDecorators.cave.CaveStorage_Room", -5422264252375977160L),
            Map.entry("modules.dungeon.roomDecorators.cave.forest.CaveForestRockPlenty_Room", 2325178273612320317L),
            Map.entry("modules.dungeon.roomDecorators.cave.forest.CaveForestRock_Room", -4462557481090899631L),
            Map.entry("modules.dungeon.roomDecorators.cave.forest.CaveForest_Room", 155954435284311090L),
            Map.entry("modules.dungeon.roomDecorators.cave.heat.CaveRockPlenty_Room", -7077038544649387937L),
            Map.entry("modules.dungeon.roomDecorators.cave.heat.CaveRock_Room", -2637210435652941801L),
            Map.entry("modules.dungeon.roomDecorators.cave.heat.CaveVentLoot_Room", -3022117141347563716L),
            Map.entry("modules.dungeon.roomDecorators.cave.heat.CaveVent_Room", 7656081034143240127L),
            Map.entry("modules.dungeon.roomDecorators.crypt.CryptBossRoom2", 5917289553923991571L),
            Map.entry("modules.dungeon.roomDecorators.crypt.Crypt_Boss_Room", -8939150703475241184L),
            Map.entry("modules.dungeon.roomDecorators.crypt.Crypt_Sparse_Room", 6470427367533225315L),
            Map.entry("modules.dungeon.roomDecorators.crypt.FillIslandNoDoors_Room", -843427865110907129L),
            Map.entry("modules.dungeon.roomDecorators.crypt.ProcessionHall_Room", 1334802716548118339L),
            Map.entry("modules.dungeon.roomDecorators.crypt.Test_Room2", 1980389245457109625L),
            Map.entry("modules.dungeon.roomDecorators.crypt.TorchRoom", 3139316513687962468L),
            Map.entry("modules.dungeon.roomDecorators.crypt.VisitorArea_Room", -5115063555021970561L),
            Map.entry("modules.dungeon.roomDecorators.dungeon.Alchemist_Room", 2308774054487260380L),
            Map.entry("modules.dungeon.roomDecorators.dungeon.Altar_Room", -5409667391841449246L),
            Map.entry("modules.dungeon.roomDecorators.dungeon.Armory_Room", -8045843432673945500L),
            Map.entry("modules.dungeon.roomDecorators.dungeon.Bandit_Boss_Room", -4948567335726139592L),
            Map.entry("modules.dungeon.roomDecorators.dungeon.Bedroom_Room", 8508989955777949133L),
            Map.entry("modules.dungeon.roomDecorators.dungeon.Boss_Room", 8970343069818088677L),
            Map.entry("modules.dungeon.roomDecorators.dungeon.DungeonCave_Room", 3404593903573858686L),
            Map.entry("modules.dungeon.roomDecorators.dungeon.FillHolesNoDoors_Room", -4639665470368805665L),
            Map.entry("modules.dungeon.roomDecorators.dungeon.FillHoles_Room", -1790607137041733567L),
            Map.entry("modules.dungeon.roomDecorators.dungeon.FillIslandNoDoors_Room", 1429204545700783435L),
            Map.entry("modules.dungeon.roomDecorators.dungeon.FillIsland_Room", -3911926207646249419L),
            Map.entry("modules.dungeon.roomDecorators.dungeon.FortLootRoom_Room", 3807652085229347802L),
            Map.entry("modules.dungeon.roomDecorators.dungeon.GreatHall_Room", 9191847476246535004L),
            Map.entry("modules.dungeon.roomDecorators.dungeon.Library_Room", -2007177419091949652L),
            Map.entry("modules.dungeon.roomDecorators.dungeon.SpiderCells_Room", 6071464015483771744L),
            Map.entry("modules.dungeon.roomDecorators.dungeon.Starter_Room", 2423677606727353395L),
            Map.entry("modules.dungeon.roomDecorators.dungeon.Test_Room", -7173094103567553942L),
            Map.entry("modules.dungeon.roomDecorators.dungeon.Wizard_Boss_Room", 1979531698536998415L),
            Map.entry("modules.dungeon.roomDecorators.farm.CabbageFieldRoomDecorator", 5586854635925022796L),
            Map.entry("modules.dungeon.roomDecorators.farm.CarrotFieldRoomDecorator", 1884604711680570492L),
            Map.entry("modules.dungeon.roomDecorators.farm.FarmBarnEmptyRoomDecorator", 3808808557435598367L),
            Map.entry("modules.dungeon.roomDecorators.farm.FarmBarnRoomDecorator", 5723504147217108219L),
            Map.entry("modules.dungeon.roomDecorators.farm.FarmFieldRoomDecorator", -5565782129448119415L),
            Map.entry("modules.dungeon.roomDecorators.farm.FarmHaybaleRoomDecorator", 324868146599950800L),
            Map.entry("modules.dungeon.roomDecorators.farm.FarmHaybaleSmallRoomDecorator", 6124119353722326935L),
            Map.entry("modules.dungeon.roomDecorators.farm.FarmHouseRoomDecorator", 4007878709210195697L),
            Map.entry("modules.dungeon.roomDecorators.farm.FarmStoveRoomDecorator", -6815883841283373902L),
            Map.entry("modules.dungeon.roomDecorators.farm.FarmWagonRoomDecorator", -6996520091420129880L),
            Map.entry("modules.dungeon.roomDecorators.farm.FarmWellRoomDecorator", -4396065051469792042L),
            Map.entry("modules.dungeon.roomDecorators.farm.OnionFieldRoomDecorator", -1253520055114728790L),
            Map.entry("modules.dungeon.roomDecorators.farm.OrchardFieldRoomDecorator", 4166075192315286569L),
            Map.entry("modules.dungeon.roomDecorators.farm.PotatoFieldRoomDecorator", 8522537849336695224L),
            Map.entry("modules.dungeon.roomDecorators.farm.TomatoFieldRoomDecorator", -5664904006046199227L),
            Map.entry("modules.dungeon.roomDecorators.farm.TurkeyPenRoomDecorator", 3913193320277328725L),
            Map.entry("modules.dungeon.roomDecorators.farm.WheatFieldRoomDecorator", -581758419981635631L),
            Map.entry("modules.dungeon.roomDecorators.fort.BanditBedroomRoomDecorator", -4877112676581504313L),
            Map.entry("modules.dungeon.roomDecorators.fort.BanditDiningHallRoomDecorator", -1311169826887093129L),
            Map.entry("modules.dungeon.roomDecorators.fort.BanditFortBossRoomDecorator", 4522448640672002586L),
            Map.entry("modules.dungeon.roomDecorators.fort.BanditStorageRoomDecorator", -1464348253937082146L),
            Map.entry("modules.dungeon.roomDecorators.keepers.KeepersCenterTreeDecorator", 6045370713998642994L),
            Map.entry("modules.dungeon.roomDecorators.keepers.KeepersOutsideClothesDecorator", -4850955283038862283L),
            Map.entry("modules.dungeon.roomDecorators.moreld.MoreldCaptainQuarters_Room", -5489471739629551417L),
            Map.entry("modules.dungeon.roomDecorators.moreld.MoreldQuarters_Room", -3677602864125491606L),
            Map.entry("modules.dungeon.roomDecorators.moreld.MoreldStorage_Room", -3589335071764072702L),
            Map.entry("modules.dungeon.roomDecorators.temple.TempleAralluCenterRoom", -4803588674005809269L),
            Map.entry("modules.dungeon.roomDecorators.temple.TempleBedroom4Decorator", 6122074031348881372L),
            Map.entry("modules.dungeon.roomDecorators.temple.TempleBedroomStandardDecorator", 5166727409537332366L),
            Map.entry("modules.dungeon.roomDecorators.temple.TempleChampionRoomDecorator", -483823055415036517L),
            Map.entry("modules.dungeon.roomDecorators.temple.TempleEnchantingDecorator", 6221119041261465985L),
            Map.entry("modules.dungeon.roomDecorators.temple.TempleInnerFactory", 7902683679116533835L),
            Map.entry("modules.dungeon.roomDecorators.temple.TempleInnerStairsDownDecorator", 8328954607877160617L),
            Map.entry("modules.dungeon.roomDecorators.temple.TempleInnerStairsUpDecorator", 8541390339972603256L),
            Map.entry("modules.dungeon.roomDecorators.temple.TempleLobby2Decorator", 5607457258006903292L),
            Map.entry("modules.dungeon.roomDecorators.temple.TempleMachine2Decorator", 2670659150998077059L),
            Map.entry("modules.dungeon.roomDecorators.temple.TempleMachine4Decorator", -8865132240105277800L),
            Map.entry("modules.dungeon.roomDecorators.temple.TempleMachine5Decorator", -990323491088530834L),
            Map.entry("modules.dungeon.roomDecorators.temple.TemplePlantRoom2Decorator", -915268572526954255L),
            Map.entry("modules.dungeon.roomDecorators.temple.TempleSparseRoom", -2430261085191971248L),
            Map.entry("modules.dungeon.roomDecorators.temple.bugs.TempleBugsDecorator", 5377078407819514117L),
            Map.entry("modules.dungeon.roomDecorators.temple.bugs.TempleTrahasisArtifactRoom", -1430882274056895179L),
            Map.entry("modules.dungeon.roomDecorators.town.ApothecaryShopRoomDecorator", 754520041308014728L),
            Map.entry("modules.dungeon.roomDecorators.town.ArcheryShopRoomDecorator", 1908284884419447297L),
            Map.entry("modules.dungeon.roomDecorators.town.BakeryShopRoomDecorator", 4728515395851528354L),
            Map.entry("modules.dungeon.roomDecorators.town.BlacksmithArmoryShopRoomDecorator", 7154894986323649082L),
            Map.entry("modules.dungeon.roomDecorators.town.BlacksmithBladesShopRoomDecorator", -1178343022482437061L),
            Map.entry("modules.dungeon.roomDecorators.town.BlacksmithBludgeonsShopRoomDecorator", -1710083797581053653L),
            Map.entry("modules.dungeon.roomDecorators.town.FightmasterShopRoomDecorator", 4471905538221640913L),
            Map.entry("modules.dungeon.roomDecorators.town.BlacksmithShopRoomDecorator", -3665217794601393819L),
            Map.entry("modules.dungeon.roomDecorators.town.BookShopRoomDecorator", 6109961160963540974L),
            Map.entry("modules.dungeon.roomDecorators.town.BotanyShopRoomDecorator", 1731266360693075331L),
            Map.entry("modules.dungeon.roomDecorators.town.ButcherShopRoomDecorator", -9202869023268820634L),
            Map.entry("modules.dungeon.roomDecorators.town.CivilianHouseRoomDecorator", -3144127431979511340L),
            Map.entry("modules.dungeon.roomDecorators.town.ClothingShopRoomDecorator", -6255364442012055139L),
            Map.entry("modules.dungeon.roomDecorators.town.GeneralStoreShopRoomDecorator", -3476533880999285046L),
            Map.entry("modules.dungeon.roomDecorators.town.GovernorHouseRoomDecorator", 1324957621005514395L),
            Map.entry("modules.dungeon.roomDecorators.town.GrocerShopRoomDecorator", -9084728105253377004L),
            Map.entry("modules.dungeon.roomDecorators.town.MarketplaceShopRoomDecorator", 2935369901375488748L),
            Map.entry("modules.dungeon.roomDecorators.town.MedicineShopRoomDecorator", -7252770655044809303L),
            Map.entry("modules.dungeon.roomDecorators.town.PlayerHouseRoomDecorator", -1310070238025438180L),
            Map.entry("modules.dungeon.roomDecorators.town.PotionShopRoomDecorator", 4848560252161141684L),
            Map.entry("modules.dungeon.roomDecorators.town.TownSignPostRoomDecorator", -8996457496163057883L),
            Map.entry("modules.dungeon.roomDecorators.town.VarietyShopRoomDecorator", 7035731694623480667L),
            Map.entry("modules.factions.durankirefugees.decorators.TempleDurankiFloor1DialogRoom", 1941703395008060570L),
            Map.entry("modules.factions.durankirefugees.decorators.TempleDurankiFloor2DialogRoom", -4445664575749071856L),
            Map.entry("modules.factions.durankirefugees.decorators.TempleDurankiFloor3DialogRoom", -4196113477858216009L),
            Map.entry("modules.factions.durankirefugees.decorators.TempleEssenceConduitHorizontalCorridorEasy", -8028579501218183513L),
            Map.entry("modules.factions.durankirefugees.decorators.TempleEssenceConduitHorizontalCorridorHard", 7131426312491287032L),
            Map.entry("modules.factions.durankirefugees.decorators.TempleEssenceConduitVerticalCorridorMedium", -2867675902201219528L),
            Map.entry("modules.factions.durankirefugees.decorators.TempleTorchHorizontalCorridorEasy", -2091979621948400851L),
            Map.entry("modules.factions.durankirefugees.decorators.TempleTorchHorizontalCorridorMedium", -7960459635314263523L),
            Map.entry("modules.factions.durankirefugees.decorators.TempleTorchInvertedT", 8096910118302095511L),
                Map.entry("modules.factions.durankirefugees.decorators.TempleTorchVerticalCorridorEasy", 1309479067640705022L),
                Map.entry("modules.factions.durankirefugees.decorators.TempleTorchVerticalCorridorHard", 1736059927770887294L),
            Map.entry("modules.factions.durankirefugees.decorators.TempleTreasureEasyTrap", 4010692494036871280L),
            Map.entry("modules.factions.durankirefugees.decorators.TempleTreasureNoTrap", 3094511999730418952L),
            Map.entry("modules.factions.gremlins.decorators.GremlinAuditoriumLarge", -907871066355234079L),
            Map.entry("modules.factions.gremlins.decorators.GremlinBedroomRoomDecorator", 2906612605012567173L),
            Map.entry("modules.factions.gremlins.decorators.GremlinBossRoom", -8812211306771078177L),
            Map.entry("modules.factions.gremlins.decorators.GremlinBugFarm", 8788598964229936442L),
            Map.entry("modules.factions.gremlins.decorators.GremlinDiningHall", 1710262865306433316L),
            Map.entry("modules.factions.gremlins.decorators.GremlinFortBossRoomDecorator", 1647310230519129213L),
            Map.entry("modules.factions.gremlins.decorators.GremlinFortLootRoom_Room", 3226230586386588620L),
            Map.entry("modules.factions.gremlins.decorators.GremlinFortressBoss", 3194127648376659326L),
            Map.entry("modules.factions.gremlins.decorators.GremlinKillwayRoom", -6698820791280344086L),
            Map.entry("modules.factions.gremlins.decorators.GremlinKingBossRoom", 8953127417803002256L),
            Map.entry("modules.factions.gremlins.decorators.GremlinKitchen", -8984076800380978225L),
            Map.entry("modules.factions.gremlins.decorators.GremlinLobby", -1566069225160933555L),
            Map.entry("modules.factions.gremlins.decorators.GremlinLoot", -5721544836021028164L),
            Map.entry("modules.factions.gremlins.decorators.GremlinMushroomFarm", -2937949911790911427L),
            Map.entry("modules.factions.gremlins.decorators.GremlinOgreCage", -6746746922594337608L),
            Map.entry("modules.factions.gremlins.decorators.GremlinPowerTotem", -8934213788651029977L),
            Map.entry("modules.factions.gremlins.decorators.GremlinSleep", 7456275726461912091L),
            Map.entry("modules.factions.gremlins.decorators.GremlinSmallFortressBoss", -1384403591413413855L),
            Map.entry("modules.factions.gremlins.decorators.GremlinStandard", -5151063604175361023L),
            Map.entry("modules.factions.gremlins.decorators.GremlinStandardHallway", -7645305120578942163L),
            Map.entry("modules.factions.gremlins.decorators.GremlinStandardHallwayGrand", 4236807524432147244L),
            Map.entry("modules.factions.gremlins.decorators.GremlinStorage", -6002895492723663635L),
            Map.entry("modules.factions.gremlins.decorators.GremlinStorageRoomDecorator", 2086521724156895556L),
            Map.entry("modules.factions.gremlins.decorators.GremlinTheCityBlock", 8441837534622512247L),
            Map.entry("modules.factions.gremlins.decorators.GremlinTheCitySquare", 2271321400169676392L),
            Map.entry("modules.factions.gremlins.decorators.GremlinTheCityVillage", -9088556664540206494L),
            Map.entry("modules.factions.gremlins.quests.gremlinsgrief.AddGremlinsGriefQuest", 5618041725058564035L),
            Map.entry("modules.factions.gremlins.quests.gremlinsgrief.GremlinMailDelivery", 3250755082257524060L),
            Map.entry("modules.factions.gremlins.quests.gremlinsgrief.PlaceGremlinDecayRoot", -3512422226832124775L),
            Map.entry("modules.factions.gremlins.quests.warplans.WarPlansQuestBuilder", -998965740675398727L),
            Map.entry("modules.factions.machinists.immedateeffects.PlayerSmashesOrb$1", -2251242047555827642L),
            Map.entry("modules.quests.fixed.artifacts.ArtifactQuestStage2Dialog$1", -8659996045590316578L),
            Map.entry("modules.quests.fixed.bloomingdread.BloomingDreadQuestBuilder", 3691818486913842619L),
            Map.entry("modules.quests.fixed.oracle.content.PlayerDestroyedBlockedDoor", -1670379959262882828L),
            Map.entry("modules.quests.fixed.oracle.content.PlayerFoundBlockedDoorNote", 997084763024393754L),
            Map.entry("modules.quests.fixed.oracle.dialog.QuestGiverDialogExtender1", 5729627848608525490L),
            Map.entry("modules.quests.fixed.oracle.dialog.QuestGiverDialogExtender2", -3753832956550136989L),
            Map.entry("modules.quests.fixed.oracle.dialog.QuestGiverDialogExtender3", -3569413366629438976L),
            Map.entry("modules.quests.fixed.tangledweb.TangledWebQuestBuilder", 9039850641410443068L),
            Map.entry("modules.quests.fixed.tangledweb.mapevents.PlaceLetterMapEvent", -8890360974202276860L),
            Map.entry("modules.quests.fixed.thecollector.TheCollectorQuestContext", 4593914172262237772L),
            Map.entry("modules.quests.fixed.thecollector.content.PLayerFoundDynamo", 8202122234581015056L),
            Map.entry("modules.quests.fixed.thecollector.content.TheCollectorDialogExtenders$1", -1630525563432925976L),
            Map.entry("modules.quests.fixed.thecollector.content.TheCollectorDialogExtenders$2", 918912906633150586L),
            Map.entry("modules.quests.fixed.themachine.TheMachineQuestContext", -3374744342631167430L),
            Map.entry("modules.quests.fixed.themachine.content.CubeDestroyedTracking", 6131993699739618380L),
            Map.entry("modules.quests.fixed.themachine.content.TheMachineDialogExtenders$1", -526867984013133627L),
            Map.entry("modules.quests.fixed.themachine.content.TheMachineDialogExtenders$2", 5923999063354047588L),
            Map.entry("modules.quests.fixed.themachine.content.TheMachineHuntingPartyLocationPlacement", -3827414293146666752L),
            Map.entry("modules.quests.fixed.themachine.stages.TheMachineStage1", 2411377901866262893L),
            Map.entry("modules.quests.fixed.themachine.stages.TheMachineStage2", -3375597610327000774L),
            Map.entry("modules.quests.fixed.themachine.stages.TheMachineStage3", 2601948612989304892L),
            Map.entry("modules.quests.fixed.themachine.stages.TheMachineStage4", -7161635267756024751L),
            Map.entry("modules.quests.fixed.themachine.stages.TheMachineStage5", -3932101886907509908L),
            Map.entry("modules.skills.interaction.PlayerUsesStove_V055BackwardsCompatibility", -1565472039261224818L),
            Map.entry("modules.skills.interaction.alchemy.PlayerConsumesPotion", -8263244497918240818L),
            Map.entry("modules.skills.interaction.alchemy.PlayerIdentifiesPotionInInventory", 2119354742032456248L),
            Map.entry("modules.skills.interaction.alchemy.PotionExtraEffect", -1601725598597797083L),
            Map.entry("modules.skills.interaction.alchemy.ResetPotionConsumedOnPlayerTurnComplete", 6870950766775335875L),
            Map.entry("modules.skills.interaction.cooking.FoodUseMessage", -8284946308549094970L),
            Map.entry("modules.skills.interaction.knowledge.KnowledgeSpellCastHealing", -6852918701526273215L),
            Map.entry("modules.skills.interaction.medicine.MedicineExperiencedGained", 7472033747820597310L),
            Map.entry("modules.skills.interaction.medicine.MedicineRemoveWoundChance", 4828899848753794651L),
            Map.entry("modules.skills.interaction.medicine.MedicineUseMessage", 8031400630067010448L),
            Map.entry("modules.skills.interaction.quartermastery.QuartermasteryExperiencedGained", 3017046732788443892L),
            Map.entry("modules.skills.interaction.reading.PlayerGainStudyProgress", 3475438269606670497L),
            Map.entry("modules.skills.interaction.reading.PlayerIdentifiesBookInInventory", -833323319245989951L),
            Map.entry("modules.skills.interaction.reading.PlayerReadsBook", 4367755283779058984L),
            Map.entry("modules.skills.interaction.survival.PlayerDiscoversSurvival", 922899776851591808L),
            Map.entry("modules.skills.interaction.travel.PlayerDiscoversTravel", -2450299947827886343L),
            Map.entry("modules.sounds.interaction.PlayBlinkerSound", -7229386681518052966L),
            Map.entry("modules.sounds.interaction.PlayBolsterSound", -7412709867233291751L),
            Map.entry("modules.sounds.interaction.PlayBookSound", 1949571516784462208L),
            Map.entry("modules.sounds.interaction.PlayConsumeSound", -8272784302839128448L),
            Map.entry("modules.sounds.interaction.PlayCraftingSound", 7220522903964652037L),
            Map.entry("modules.sounds.interaction.PlayDoorSounds", 6320589032829694864L),
            Map.entry("modules.sounds.interaction.PlayDropItemSound", 7982882714856050325L),
            Map.entry("modules.sounds.interaction.PlayEquipItemSound", -6473301380324487458L),
            Map.entry("modules.sounds.interaction.PlayLevelUpSound", -6505589016001883467L),
            Map.entry("modules.sounds.interaction.PlayLootContainerOpenedSound", 4259327770385404706L),
            Map.entry("modules.sounds.interaction.PlayLootItemSound", 3572840707542145541L),
            Map.entry("modules.sounds.interaction.PlayRepairSound", 5472560642084048457L),
            Map.entry("modules.sounds.interaction.PlaySalvageSound", 6959184422246973710L),
            Map.entry("modules.sounds.interaction.PlayShopSounds", 1233380336348677141L),
            Map.entry("modules.sounds.interaction.PlayUnequipItemSound", 7636191448747522444L),
            Map.entry("modules.sounds.interaction.PlayWoundSound", -1110667177833917574L),
            Map.entry("modules.travellingmerchants.createoverworldsteps.AddMerchantsToTowns", -6317427451192423923L),
            Map.entry("modules.travellingmerchants.mapentryevents.RefreshMerchantsMapEntryEvent", -6203289603614837430L),
            Map.entry("modules.travellingmerchants.savedata.TownMerchantSlot", -3306993649936037207L),
            Map.entry("modules.travellingmerchants.savedata.TravellingMerchantsSaveData", 8850288757375924341L),
            Map.entry("modules.travellingmerchants.savedata.TravellingMerchantsTown", 1681321743636230878L),
            Map.entry("modules.travellingmerchants.tools.MerchantData", 5511882373823381845L),
            Map.entry("modules.tutorial.interactions.TutorialCombat", 6996381481058580852L),
            Map.entry("modules.tutorial.interactions.TutorialDroppingItems", 5778467997736268575L),
            Map.entry("modules.tutorial.interactions.TutorialEscaping", -2200563956103179713L),
            Map.entry("modules.tutorial.interactions.TutorialGearMaintenance", -3865628848629052836L),
            Map.entry("modules.tutorial.interactions.TutorialGettingStarted", 62497709449936798L),
            Map.entry("modules.tutorial.interactions.TutorialHealing", 4648303917144262911L),
            Map.entry("modules.tutorial.interactions.TutorialInspection", -8763456334927156386L),
            Map.entry("modules.tutorial.interactions.TutorialInventoryFull", 3046997611082271012L),
            Map.entry("modules.tutorial.interactions.TutorialLevelUp", 3087318424126048093L),
            Map.entry("modules.tutorial.interactions.TutorialOverworldWarning", -6952802157863338156L),
            Map.entry("modules.tutorial.interactions.TutorialSkills", 8963970896131195565L),
            Map.entry("modules.tutorial.interactions.TutorialStuns", -880061324030221889L),
            Map.entry("modules.tutorial.interactions.TutorialWeaponLevelUp", 7746448899769369847L),
            Map.entry("modules.tutorial.interactions.TutorialWilderness", -739445000963122706L),
            Map.entry("modules.tutorial.interactions.TutorialWounds", 9068952650757739139L)
    );

    //endregion

    public static void mainVerify(String[] args) {
        //Sort classes for easier access
        List<Map.Entry<String, Long>> entries = __GENERATED_v0_5_14d_serialVersionUID_map__.entrySet().stream()
                .sorted(Comparator.comparing(Map.Entry::getKey))
                .toList();

        //Check serialVersionUIDs
        for (Map.Entry<String, Long> entry : entries) {
            //region Get Class Info

            //Get class name
            String className = entry.getKey();

            //Get serialVersionUID
            Long serialVersionUID = entry.getValue();

            //Get class info
            Class<?> classInfo;
            // Class.forName initializes the class, so its static initializers run during the
            // check. Only ClassNotFoundException is caught; an Error from linking or
            // initialization stops the run. A recorded name that no longer loads is printed as NOT
            // FOUND and skipped. Anonymous names such as Outer$3 follow the order in which
            // anonymous classes appear in the enclosing class, so adding or moving one changes
            // which recorded entry a class is checked against.
            try {
                // Map keys are binary names with $ before nested and anonymous class names, which
                // is the form forName expects. A key written as Outer.Inner, with a dot before the
                // nested name, does not load under that spelling and would be reported as NOT
                // FOUND.
                classInfo = Class.forName(className);
            } catch (ClassNotFoundException ignored) {
                // The loop moves on after printing, so one missing class does not hide the results
                // for the rest. The run sets no exit status and keeps no count; every problem
                // shows up only as a line on standard output.
                System.out.println(className + ": NOT FOUND");
                continue;
            }

            //Get serialVersionUID property
            Field serialVersionUIDField = null;
            // getDeclaredFields covers only the fields this class declares itself, not inherited
            // ones. That matches serialization, where each class in a hierarchy carries its own
            // serialVersionUID.
            Field[] fields = classInfo.getDeclaredFields();
            // The same name scan as in mainGenerate, except that the Field itself is kept so its
            // type, modifiers and value can be checked below. A class with no declared fields at
            // all leaves serialVersionUIDField null and takes the UNDEFINED branch.
            for (Field field : fields) {
                String fieldName = field.getName();

                // Matching on the name alone means a field with this name but the wrong type or no
                // static modifier is reported by the checks that follow as NOT LONG or NOT STATIC,
                // not as UNDEFINED.
                if (fieldName.equals("serialVersionUID")) {
                    // Each getDeclaredFields call returns new Field objects, so the setAccessible
                    // call below affects only this object and not other reflective lookups of the
                    // same field.
                    serialVersionUIDField = field;
                    break;
                }
            }

            //If not found, complain
            if (serialVersionUIDField == null) {
                // The class is named in the map but declares no field of that name. Serialization
                // therefore still uses a computed value, which changes whenever the class's
                // members change.
                System.out.println(className + ": UNDEFINED serialVersionUID");
                // Continuing skips the type, static and value checks, which all need a field to
                // inspect. A recorded class such as dot.Main that still declares no field prints
                // one UNDEFINED line on every run until a field is added.
                continue;
            }

            //Get modifiers
            int modifiers = serialVersionUIDField.getModifiers();

            //Make sure it's a long
            if (serialVersionUIDField.getType() != long.class) {
                // Only the primitive long type passes; a field declared as Long, int or anything
                // else is reported here and its value is not read. This also means getLong below
                // only ever reads a long field.
                System.out.println(className + ": NOT LONG serialVersionUID");
                // The type test comes before the static test, so a field that is both not long and
                // not static prints only NOT LONG. Once the type is corrected, the next run
                // reports the static problem, so fixing a class can take more than one round.
                continue;
            }

            //Make sure it's static
            if (!Modifier.isStatic(modifiers)) {
                // Serialization does not use an instance field of this name as the stream version.
                // getLong(null) below also needs the field to be static.
                System.out.println(className + ": NOT STATIC serialVersionUID");
                // The modifiers read above are used only for this static test. Access modifiers
                // such as private are not checked here, because setAccessible is called before the
                // value is read.
                continue;
            }

            //Get value of property
            long serialVersionUIDValue;
            // setAccessible lets getLong read the field even when it is private. Passing null as
            // the receiver only works because the static check above has already passed. For an
            // instance field, getLong(null) would throw NullPointerException, so that check has to
            // stay ahead of this read.
            try {
                // setAccessible(true) suppresses the language access check for this Field object
                // only. It can throw unchecked exceptions such as InaccessibleObjectException or
                // SecurityException, and the catch below handles only IllegalAccessException, so
                // those would propagate and end the run.
                serialVersionUIDField.setAccessible(true);
                // getLong would also accept byte, short, int or char fields by widening them, but
                // the type check above has already limited this to a long field, so the value
                // comes back exactly as declared. forName has already initialized the class, so a
                // value assigned in a static initializer is visible here too.
                serialVersionUIDValue = serialVersionUIDField.getLong(null);
            } catch (IllegalAccessException ignored) {
                // IllegalAccessException is a checked exception declared by getLong, so it has to
                // be handled here. This branch prints its own tag and moves to the next class,
                // keeping one unreadable field from stopping the rest of the check.
                System.out.println(className + ": ILLEGAL_ACCESS_EXCEPTION serialVersionUID");
                continue;
            }

            //endregion

            //Compare the values and print if they don't match
            if (serialVersionUIDValue != serialVersionUID) {
                // The Long from the map is unboxed for the != test above, so values are compared,
                // not references. Map.ofEntries accepts no null values, so unboxing cannot fail.
                // The second printed line has the form "serialVersionUIDValue 1 ->
                // serialVersionUID = -7279307200714980440L;", and its right-hand part is the
                // declaration that would match the record.
                System.out.println(className + ":");
                // For the map entry ("dot.Main", -2888839882578600703L) and a declared value of
                // 42, the output is "dot.Main:" followed by "serialVersionUIDValue 42 ->
                // serialVersionUID = -2888839882578600703L;". The left number is what the class
                // now declares, and the right part is the recorded value written as a declaration.
                // Classes whose values match print nothing, so a run where every recorded class
                // matches produces no output.
                System.out.println("serialVersionUIDValue " + serialVersionUIDValue + " -> serialVersionUID = " + serialVersionUID + "L;");
            }
        }
    }

    /**
     * Chooses the mode from GameVersion.versionValue. At or below the fixed threshold it prints
     * entries for the map; above it, it checks the declared fields against the map. Generation
     * captures whatever shape the classes have at that moment. Verification then compares the
     * declared fields with that capture.
     */
    public static void main(String[] args) {
        // versionValue is compared as a number, so any value up to and including 20250213 selects
        // generation and any greater value selects verification; a versionValue one above it runs
        // mainVerify. This comparison alone decides the mode, and args is passed on, but neither
        // method reads it.
        if (GameVersion.versionValue <= 20250213) {
            // Generation only prints. It changes no field and does not touch the map, so its
            // output has to be copied into the region above by hand before mainVerify can check
            // those classes.
            mainGenerate(args);
        } else {
            // mainVerify reports only the names held in the map, so a serializable class added
            // after the map was generated and lacking a field is not reported by this branch; it
            // would appear only in mainGenerate output.
            mainVerify(args);
        }
    }
}
