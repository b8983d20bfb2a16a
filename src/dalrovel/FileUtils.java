/*
 * Static helpers for file work in three groups: reading text from the source tree or the
 * classpath, copying, mirroring and deleting directory trees on disk, and listing files that match
 * a glob under a classpath folder. The three getFilesInFolder overloads form one path. The
 * String-only version resolves the folder as a resource and hands off to the jar or directory
 * variant, and each of those builds FileData entries and sorts them. Reading, copying and writing
 * failures are printed and swallowed, while the listing methods surface failures as exceptions.
 */
package dalrovel;

import dot.loading.filecache.FileData;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public class FileUtils {

    public static String readLocalFile(String file){
        String s = "";

        // Resolves against the working directory with "src" prefixed, so file should start with a
        // separator. On an I/O error the empty string is returned.
        Path path = Paths.get("src" + file);
        try {
            byte[] data = Files.readAllBytes(path);
            // Bytes are decoded with the platform default charset.
            s = new String(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return s;
    }

    public static String readFile(String file){
        // The name is looked up on the classpath relative to this class, so a leading '/' makes it
        // absolute from the classpath root.
        InputStream is = FileUtils.class.getResourceAsStream(file);
        byte[] bytes = null;
        try (is) {
            assert is != null;
            bytes = is.readAllBytes();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new String(bytes);
    }

    public static void deleteDirectory(File file) {
        // Children are deleted first because File.delete removes a directory only when it is
        // empty. listFiles returns null for plain files, which ends the recursion.
        File[] contents = file.listFiles();
        if (contents != null) {
            for (File f : contents) {
                deleteDirectory(f);
            }
        }
        try {
            // File.delete reports failure by returning false, so only thrown exceptions reach the
            // log.
            file.delete();
        }
        catch (Exception ex)
        {
            Logger.warning(ex.getMessage());
        }
    }

    public static String getAdjustedFilePathWithOSFix(String fileName)
    {
        return FileUtils.getRelativeAppDirectory() + fileName;
    }

    public static String getRelativeAppDirectory()
    {
        // Only on macOS, and only when the working directory's absolute path contains ".app", are
        // paths prefixed with three parent steps; everywhere else the prefix is empty.
        if(Utils.isMacOS()) {

            Path currentRelativePath = Paths.get("");
            String absolutePath = currentRelativePath.toAbsolutePath().toString();

            if(absolutePath.contains(".app"))
                return "../../../";
        }

        return "";
    }

    /**
     * Mirrors source into destination. Directories are recreated and files copied, then any
     * destination entry whose name is absent from source is deleted.
     */
    public static void copyDirectory(File source, File destination) {
        if (source.isDirectory()) {
            if (!destination.exists()) {
                destination.mkdirs();
            }

            String[] sourceFiles = source.list();

            //copy source stuff
            for (String file : sourceFiles) {
                File srcFile = new File(source, file);
                File destFile = new File(destination, file);

                copyDirectory(srcFile, destFile);
            }

            //delete destination stuff if doesn't exist in the source
            String[] destinationFiles = destination.list();
            // Names are compared exactly, so an entry that differs only in letter case counts as
            // extra and is removed.
            for (String destinationFile: destinationFiles) {
                boolean hasMatch = Arrays.stream(sourceFiles).anyMatch(x -> x.equals(destinationFile));
                if (!hasMatch) {
                    File toDelete = new File(destination, destinationFile);
                    deleteDirectory(toDelete);
                }
            }
        }
        else {
            if(!source.exists())
                return;

            // Files with equal length and last-modified time are skipped without being read.
            if(isSame(source, destination))
                return;

            InputStream in = null;
            OutputStream out = null;

            try {
                in = new FileInputStream(source);
                out = new FileOutputStream(destination);

                byte[] buffer = new byte[1024];
                int length;
                // Copies in 1024-byte chunks; read returns -1 at end of stream, which ends the
                // loop.
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }

                in.close();
                out.close();
            } catch (Exception e) {
                // Each close is attempted in its own try, so a failure on one stream does not skip
                // closing the other.
                try {
                    in.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                try {
                    out.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                e.printStackTrace();
            }
        }
    }

    /**
     * Copies source into destination without deleting anything. An existing destination directory
     * is entered only when its name ends with "saves"; otherwise its whole subtree is left
     * untouched. Missing directories are created and filled.
     */
    public static void copyDirectoryNoDelete(File source, File destination) {
        if (source.isDirectory()) {

            if(destination.exists()) {
                if(!destination.getName().endsWith("saves")) {
                   return;
                }
            }
            else {
                destination.mkdirs();
            }

            String[] sourceFiles = source.list();

            //copy source stuff
            for (String file : sourceFiles) {
                File srcFile = new File(source, file);
                File destFile = new File(destination, file);
                copyDirectoryNoDelete(srcFile, destFile);
            }
        }
        else {
            if(!source.exists())
                return;

            if(isSame(source, destination))
                return;

            InputStream in = null;
            OutputStream out = null;

            try {
                in = new FileInputStream(source);
                out = new FileOutputStream(destination);

                byte[] buffer = new byte[1024];
                int length;
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }

                in.close();
                out.close();
            } catch (Exception e) {
                try {
                    in.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                try {
                    out.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                e.printStackTrace();
            }
        }
    }

    /**
     * Compares length and last-modified milliseconds only; contents are never read, and a missing
     * destination always counts as different.
     */
    public static boolean isSame(File source, File destination)
    {
        if(!destination.exists())
            return false;

        long space1 = source.length();
        long space2 = destination.length();

        if(space1 != space2)
            return false;

        long lastModified1 = source.lastModified();
        long lastModified2 = destination.lastModified();

        if(lastModified1 != lastModified2)
            return false;

        return true;
    }

    /**
     * Removes only the last extension. "a.b.txt" becomes "a.b", and ".bashrc" becomes empty.
     * "name." stays unchanged because at least one character must follow the dot.
     */
    public static String getFileWithoutExtension(String fileName){
        //If there is no "." - just return the name
        return  fileName.replaceFirst("[.][^.]+$", "");
    }

    /**
     * Returns the file's last-modified time, not its creation time, or null when its attributes
     * cannot be read.
     */
    public static Date getFileCreationDate(File file) {
        try {
            BasicFileAttributes attributes = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
            long milliseconds = attributes.lastModifiedTime().to(TimeUnit.MILLISECONDS);
            // FileTime.to saturates to Long.MIN_VALUE or Long.MAX_VALUE on overflow, so those two
            // values are rejected.
            if ( milliseconds > Long.MIN_VALUE && milliseconds < Long.MAX_VALUE )
                return new Date(attributes.lastModifiedTime().to(TimeUnit.MILLISECONDS));

            return null;
        } catch (IOException exception) {
            return null;
        }
    }

    public static String getLocalPath(String autoSaveDirectoryStr) {
        File file = new File(autoSaveDirectoryStr);
        return getLocalPath(file);
    }

    /**
     * Returns only the last name element, e.g. "saves/auto/slot1" gives "slot1".
     */
    public static String getLocalPath(File file)
    {
        String filePath = file.getPath();
        Path fullFilePath = Paths.get(filePath);
        return fullFilePath.getFileName().toString();
    }

    public static String removeFileExtension(String fileName)
    {
        // Strips up to two trailing extensions, e.g. "name.tar.gz" -> "name"
        int lastDotIndex = fileName.lastIndexOf('.');
        // A dot at index 0 marks a hidden name with no extension, so ".bashrc" is returned
        // unchanged.
        if (lastDotIndex <= 0) return fileName;
        int secondLastDotIndex = fileName.lastIndexOf('.', lastDotIndex - 1);
        // The second dot must also lie past index 0, so ".config.json" gives ".config" while
        // "a.b.c.d" gives "a.b".
        return secondLastDotIndex > 0 ? fileName.substring(0,secondLastDotIndex) : fileName.substring(0, lastDotIndex);
    }

    /**
     * folderPattern must start with '/': jar entry names have no leading slash, so the first
     * character is dropped before matching.
     */
    public static ArrayList<FileData> getFilesInFolder(String folderPattern, JarURLConnection jarUrlConnection) throws IOException {

        ArrayList<FileData> fileList = new ArrayList<>();

        // Create a PathMatcher from the pattern, ignoring the initial '/'
        PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:" + folderPattern.substring(1));

        // Open the JAR file
        try (JarFile jarFile = jarUrlConnection.getJarFile()) {
            // Iterate over all entries in the JAR
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String entryName = entry.getName();

                // Match the entry name against the glob pattern, skipping directories
                if (matcher.matches(Path.of(entryName)) && !entry.isDirectory()) {
                    // The slash is put back so the stored path has the same leading-slash form as
                    // the pattern.
                    String path = "/" + entryName;
                    String name = new File(entryName).getName();
                    FileData fileData = new FileData(path, name);
                    fileList.add(fileData);
                }
            }
        }

        // Sort the list of files
        fileList.sort(FileData.comparator);
        return fileList;
    }

    /**
     * folder is the classpath-style prefix used to build each returned path, and folderURI is
     * where that folder lies on disk.
     */
    public static ArrayList<FileData> getFilesInFolder(String folderPattern, String folder, URI folderURI){
        ArrayList<FileData> fileList = new ArrayList<>();
        File folderFile = new File(folderURI);

        if(!folderFile.isDirectory()) {
            return fileList;
        }

        // Create a PathMatcher, allowing for nested directories
        PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:**" + folderPattern);

        final File[] files;

        // Only patterns containing "**" walk the tree to any depth, keeping regular files and
        // symbolic links, sorted shallowest first. Other patterns look only at the folder's direct
        // children.
        if(folderPattern.contains("**")) {
            try (Stream<Path> fileStream = Files.find(folderFile.toPath(), Integer.MAX_VALUE,
                    (path, attributes) -> (attributes.isRegularFile() || attributes.isSymbolicLink()) && matcher.matches(path))) {
                files = fileStream.sorted(pathComparator).map(Path::toFile).toArray(File[]::new);
            }
            catch (IOException exception) {
                throw new RuntimeException(exception);
            }
        }
        else
            files = folderFile.listFiles(file -> file.isFile() && matcher.matches(file.toPath()));

        if(files == null || files.length == 0)
            return fileList;

        if (!folder.endsWith("/"))
            folder += "/";

        Path folderPath = folderFile.toPath();

        // Create FileData objects from the matching files
        for (File file : files) {
            String name = file.getName();

            // Each path is rebuilt as folder plus the file's path relative to the folder, so
            // folder "/sounds" and a file a/b.wav beneath it give "/sounds/a/b.wav".
            Path path = folderPath.relativize(file.toPath());
            FileData fileData = new FileData(folder + path, name);
            fileList.add(fileData);
        }

        // sort the list of files
        fileList.sort(FileData.comparator);
        return fileList;
    }

    /**
     * Resolves the folder part of a classpath glob and dispatches to the jar or directory listing,
     * depending on where the resource lives.
     */
    public static ArrayList<FileData> getFilesInFolder(String folderPattern) {
        if (folderPattern.endsWith("/"))
            folderPattern = folderPattern + "*";

        // Remove the glob pattern to get the directory path
        String folder = folderPattern.substring(0, folderPattern.lastIndexOf('/'));
        // The lookup goes through SoundUtil's class, so a folder without a leading '/' would be
        // resolved relative to that class's package.
        URL resourceUrl = SoundUtil.class.getResource(folder);

        if (resourceUrl == null)
            throw new RuntimeException("Folder not found: " + folder);

        try {
            URLConnection urlConnection = resourceUrl.openConnection();
            // A jar: URL yields a JarURLConnection; anything else is treated as a directory URI.
            if (urlConnection instanceof JarURLConnection) {
                JarURLConnection jarUrlConnection = (JarURLConnection) urlConnection;
                return getFilesInFolder(folderPattern, jarUrlConnection);
            } else {
                // Handle the case where the resource is not in a JAR
                return getFilesInFolder(folderPattern, folder, resourceUrl.toURI());
            }

        } catch (IOException | URISyntaxException e) {
            throw new RuntimeException("Error reading files from folder pattern: " + folderPattern, e);
        }
    }

    /**
     * Orders paths by depth first, then by Path's natural order, with nulls first, so "a/z" sorts
     * before "a/b/c".
     */
    public static final Comparator<Path> pathComparator =
            Comparator
                    .nullsFirst(Comparator
                            .<Path, Integer>comparing(Path::getNameCount)
                            .thenComparing(Function
                                    .identity()));

    /**
     * Applies the same ordering to path strings, parsing each with Path.of.
     */
    public static final Comparator<String> stringPathComparator =
            Comparator.nullsFirst(
                    Comparator.comparing(path -> Path.of(path), pathComparator));

    /**
     * Checks whether a classpath resource exists by trying to open it; the stream is closed at
     * once.
     */
    public static boolean exists(String file) {
        try (InputStream is = FileUtils.class.getResourceAsStream(file)) {
            return is != null;
        } catch (Exception e) {
            throw new RuntimeException("Failed to check if file exists: " + file, e);
        }
    }

    public static String getFileName(String file){
       return new File(file).getName();
   }

    /**
     * Truncates the file, then writes the text followed by one platform line separator; errors are
     * printed and not rethrown.
     */
    public static void overwriteToFile(String fileName, String text)
    {
    BufferedWriter bw = null;
    FileWriter fw = null;
    try {
        fw = new FileWriter(fileName, false);
        bw = new BufferedWriter(fw);
        bw.write(text);
        bw.newLine();
    } catch(IOException ioe) {
        ioe.printStackTrace();
    } finally {
        try {
            // Closing the BufferedWriter also closes the FileWriter beneath it.
            if(bw != null) bw.close();
            } catch (Exception ex){
            System.out.println("Error in closing the BufferedWriter "+ex);
        }
    }
}
    /**
     * Truncates and writes the text exactly, with no trailing line separator.
     */
    public static void overwriteToFileNoNewline(String fileName, String text)
    {
        BufferedWriter bw = null;
        FileWriter fw = null;
        try {
            fw = new FileWriter(fileName, false);
            bw = new BufferedWriter(fw);
            bw.write(text);
        } catch(IOException ioe) {
            ioe.printStackTrace();
        } finally {
            try {
                if(bw != null) bw.close();
            } catch (Exception ex){
                System.out.println("Error in closing the BufferedWriter "+ex);
            }
        }
    }

    /**
     * Appends the text and a line separator, creating the file if it is absent.
     */
    public static void writeToFile(String fileName, String warning)
    {
        BufferedWriter bw = null;
        FileWriter fw = null;
        try {
            fw = new FileWriter(fileName, true);
            bw = new BufferedWriter(fw);
            bw.write(warning);
            bw.newLine();
        } catch(IOException ioe) {
            ioe.printStackTrace();
        } finally {
            try {
                if(bw != null) bw.close();
            } catch (Exception ex){
                System.out.println("Error in closing the BufferedWriter "+ex);
            }
        }
    }

}
