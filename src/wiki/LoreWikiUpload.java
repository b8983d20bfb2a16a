/*
 * Builds and deploys the lore wiki. It runs a local conversion script, zips the resulting HTML
 * folder, copies the archive to a server with scp, and unpacks it there over ssh; both remote
 * steps run through sshpass. The server password and host come from config.properties in the
 * working directory, and main returns early if either is missing or empty. The steps run strictly
 * in order: a failing step throws out of the try block, so later steps are skipped and the local
 * zip is not deleted.
 */
package wiki;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LoreWikiUpload {

    public static void main(String[] args) {
        String scriptPath = "/home/deploy/Projects/dot/dot/lore/convert_wiki_to_html.sh";
        String localFolderPath = "/home/deploy/Projects/dot/dot/lore/wiki-html";
        String zipPath = "wiki-html.zip";
        String serverUser = "deploy";
        String remotePath = "/var/www/doorsoftrithius/html/internal/INTERNAL_PATH_PLACEHOLDER";
        // The config file is read once per key. A read failure prints a message and yields null,
        // which the checks below turn into an early return.
        String serverPassword = loadPassword("config.properties");

        if (serverPassword == null || serverPassword.isEmpty()) {
            System.err.println("Error: server.password not found in config.properties");
            return;
        }
        
        String serverIp = loadIp("config.properties");
        if (serverIp == null || serverIp.isEmpty()) {
            System.err.println("Error: server.ip not found in config.properties");
            return;
        }

        try {
            System.out.println("Running convert_wiki_to_html.sh...");
            runCommand("bash", scriptPath);

            System.out.println("Zipping files...");
            zipFolder(localFolderPath, zipPath);

            System.out.println("Uploading wiki-html.zip via sshpass...");
            runSshpass(serverPassword, "sshpass", "-e", "scp", zipPath, serverUser + "@" + serverIp + ":" + remotePath);

            System.out.println("Unzipping on DigitalOcean...");
            // unzip -o overwrites existing files without prompting but leaves files that are not
            // in the archive. Because the commands are joined with &&, the remote zip is removed
            // only if cd and unzip both succeed.
            String sshCommand = "cd " + remotePath + " && unzip -o wiki-html.zip && rm wiki-html.zip";
            runSshpass(serverPassword, "sshpass", "-e", "ssh", serverUser + "@" + serverIp, sshCommand);

            // Reached only when every command has exited with 0.
            new File(zipPath).delete();
            System.out.println("Deployment complete!");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private static String loadPassword(String configFilePath) {
        Properties prop = new Properties();
        try (FileInputStream fis = new FileInputStream(configFilePath)) {
            prop.load(fis);
            return prop.getProperty("server.password");
        } catch (IOException e) {
            System.err.println("Could not read config file: " + e.getMessage());
            return null;
        }
    }
    
    private static String loadIp(String configFilePath) {
        Properties prop = new Properties();
        try (FileInputStream fis = new FileInputStream(configFilePath)) {
            prop.load(fis);
            return prop.getProperty("server.ip");
        } catch (IOException e) {
            System.err.println("Could not read config file: " + e.getMessage());
            return null;
        }
    }

    /**
     * Runs a command without adding anything to its environment, as used for the conversion
     * script.
     */
    private static void runCommand(String... command) throws IOException, InterruptedException {
        runProcess(new ProcessBuilder(command));
    }

    /**
     * Like runCommand, but hands the password to sshpass through the SSHPASS environment variable
     * rather than the command line.
     */
    private static void runSshpass(String password, String... command) throws IOException, InterruptedException {
        ProcessBuilder pb = new ProcessBuilder(command);
        pb.environment().put("SSHPASS", password);
        runProcess(pb);
    }

    /**
     * inheritIO sends the child's output to this console, and waitFor blocks until the child ends.
     * A nonzero exit code becomes a RuntimeException, which main catches and prints.
     */
    private static void runProcess(ProcessBuilder pb) throws IOException, InterruptedException {
        pb.inheritIO();
        Process process = pb.start();
        int exitCode = process.waitFor();
        if (exitCode != 0) {
            throw new RuntimeException("Command failed with exit code " + exitCode);
        }
    }

    private static void zipFolder(String sourceFolder, String zipPath) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(zipPath);
             ZipOutputStream zos = new ZipOutputStream(fos)) {
            File folder = new File(sourceFolder);
            addFilesToZip("", folder, zos);
        }
    }

    /**
     * Recursively writes every file under srcFolder as an entry named by its relative path with
     * '/' separators; for example, b.html inside folder a becomes 'a/b.html'. Folders get no
     * entries of their own, so empty ones are dropped. A missing or unreadable folder makes
     * listFiles return null and is skipped without error, so a missing source yields an empty
     * archive.
     */
    private static void addFilesToZip(String path, File srcFolder, ZipOutputStream zos) throws IOException {
        File[] files = srcFolder.listFiles();
        if (files == null) return;

        for (File file : files) {
            if (file.isDirectory()) {
                addFilesToZip(path + file.getName() + "/", file, zos);
            } else {
                try (FileInputStream fis = new FileInputStream(file)) {
                    zos.putNextEntry(new ZipEntry(path + file.getName()));
                    byte[] buffer = new byte[4096];
                    int length;
                    // read returns -1 at end of file, which ends the loop.
                    while ((length = fis.read(buffer)) >= 0) {
                        zos.write(buffer, 0, length);
                    }
                    zos.closeEntry();
                }
            }
        }
    }
}
