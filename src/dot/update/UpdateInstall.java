package dot.update;

import dalrovel.OperatingSystemType;
import dalrovel.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

/**
 * Knows where this installation lives on disk.
 *
 * <p>Updating patches the very jar the game is running from, so the process has
 * to find it. That is only possible when the game was started from a jar file;
 * when running from an IDE there is no jar to replace and updates stay off.</p>
 */
public final class UpdateInstall {
    /** File name of the game jar. */
    public static final String JAR_NAME = "DOT.jar";

    /** Where the activation token is kept, next to the jar. */
    public static final String TOKEN_FILE = "update-token.txt";

    /** Where the update helper jar is written. */
    public static final String HELPER_JAR = "update-helper.jar";

    /** The running jar. */
    public final Path jarPath;

    /** The folder the jar lives in. */
    public final Path installDir;

    private UpdateInstall(Path jarPath) {
        this.jarPath = jarPath;
        // jarPath is always absolute here, so the parent is the folder holding the jar.
        installDir = jarPath.getParent();
    }

    /**
     * @return the current installation, or null when the game is not running from a jar
     */
    public static UpdateInstall locate() {
        try {
            CodeSource codeSource = UpdateInstall.class.getProtectionDomain().getCodeSource();
            if (codeSource == null) {
                return null;
            }

            // The location is converted through a URI so percent escapes, such as spaces in folder
            // names, are decoded. A location that is not a file URI throws
            // IllegalArgumentException, which is caught below.
            Path source = Path.of(codeSource.getLocation().toURI());
            // An IDE runs from a classes folder: there is no jar to patch.
            if (!Files.isRegularFile(source) || !source.toString().endsWith(".jar")) {
                return null;
            }

            return new UpdateInstall(source.toAbsolutePath());
        } catch (URISyntaxException | SecurityException | IllegalArgumentException e) {
            // Any failure to resolve the location leaves updates off instead of breaking startup.
            return null;
        }
    }

    public Path getNewJarPath() {
        // For example, "DOT.jar" becomes "DOT.jar.new" in the same folder as the running jar.
        return installDir.resolve(jarPath.getFileName() + ".new");
    }

    public Path getTokenPath() {
        return installDir.resolve(TOKEN_FILE);
    }

    /**
     * Maps the operating system onto the platform names the update server uses.
     */
    public static String getPlatform() {
        OperatingSystemType os = Utils.getOperatingSystem();

        if (os == OperatingSystemType.Windows) {
            return "windows";
        }

        if (os == OperatingSystemType.Mac) {
            return "mac";
        }

        return "linux";
    }

    /**
     * Finds the java launcher matching this JVM, so the new process runs on the
     * same runtime as the running one.
     */
    public Path getJavaLauncher() {
        Path bin = Path.of(System.getProperty("java.home"), "bin");

        if (Utils.getOperatingSystem() == OperatingSystemType.Windows) {
            Path javaw = bin.resolve("javaw.exe");
            // javaw.exe starts without a console window, and java.exe is used when it is missing.
            return Files.exists(javaw) ? javaw : bin.resolve("java.exe");
        }

        return bin.resolve("java");
    }

    /**
     * @return the command that starts this installation again
     */
    public List<String> getRelaunchCommand() {
        ArrayList<String> command = new ArrayList<>();
        OperatingSystemType os = Utils.getOperatingSystem();

        // Prefer the platform launcher when it exists; otherwise start the jar directly.
        Path launcher = os == OperatingSystemType.Windows
                              ? installDir.resolve("DOT.exe")
                              : installDir.resolve("launcher.sh");

        if (Files.exists(launcher)) {
            command.add(launcher.toString());
            return command;
        }

        command.add(getJavaLauncher().toString());
        command.add("-jar");
        command.add(jarPath.toString());
        return command;
    }

    /**
     * Writes the swap helper to {@value #HELPER_JAR} and returns its path.
     */
    public Path writeHelperJar() throws IOException {
        // Resource names use slashes, so dot.update.SwapHelper becomes
        // "dot/update/SwapHelper.class".
        String className = SwapHelper.class.getName().replace('.', '/') + ".class";

        byte[] classBytes;
        // Only this one class file goes into the helper jar, and the helper runs with only that
        // jar on its class path. Any other class SwapHelper needs, nested ones included, would not
        // be found.
        try (InputStream in = SwapHelper.class.getClassLoader().getResourceAsStream(className)) {
            if (in == null) {
                throw new IOException("SwapHelper class not found in resources");
            }
            classBytes = in.readAllBytes();
        }

        Manifest manifest = new Manifest();
        // A JAR manifest needs its version attribute next to the main class.
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, SwapHelper.class.getName());

        Path helper = installDir.resolve(HELPER_JAR);
        // Any helper jar left by an earlier run is truncated and overwritten.
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(helper), manifest)) {
            out.putNextEntry(new ZipEntry(className));
            out.write(classBytes);
            out.closeEntry();
        }

        return helper;
    }
}
