package dot.update;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;

/**
 * What the update server says about the newest version for a platform.
 */
public final class UpdateManifest {
    /** The version the manifest describes, for example {@code "0.6.3a"}. */
    public final String version;

    /** Which OS channel the manifest was generated for. */
    public final String platform;

    /** Older installs cannot update in place and need a fresh download. */
    public final String minimumFullInstallVersion;

    /** Where the release notes live. */
    public final String notesUrl;

    /** Absolute URLs, already resolved against the endpoint that served the manifest. */
    public final URI jarUrl;

    /** Size of the jar the manifest describes, in bytes. */
    public final long jarSize;

    /** Hex digest of the whole patched jar. */
    public final String jarSha256;

    /** Where the ZIP central directory starts inside the jar. */
    public final long centralDirectoryOffset;

    private UpdateManifest(String version, String platform, String minimumFullInstallVersion, String notesUrl,
                           URI jarUrl, long jarSize, String jarSha256, long centralDirectoryOffset) {
        this.version = version;
        this.platform = platform;
        this.minimumFullInstallVersion = minimumFullInstallVersion;
        this.notesUrl = notesUrl;
        this.jarUrl = jarUrl;
        this.jarSize = jarSize;
        this.jarSha256 = jarSha256;
        this.centralDirectoryOffset = centralDirectoryOffset;
    }

    /**
     * @param json        the manifest body as answered by the server
     * @param manifestUrl where the manifest was fetched from, used to resolve the
     *                    relative URLs the server hands back
     * @throws IOException when required fields are missing or not usable
     */
    public static UpdateManifest parse(String json, URI manifestUrl) throws IOException {
        JsonNode root = new ObjectMapper().readTree(json);
        // Empty input and JSON arrays are rejected here.
        if (root == null || !root.isObject()) {
            throw new IOException("Manifest is not a JSON object");
        }

        JsonNode jar = root.get("jar");
        if (jar == null || !jar.isObject()) {
            throw new IOException("Manifest has no jar section");
        }

        String version = requiredText(root, "version");
        String platform = requiredText(root, "platform");

        // A relative URL is resolved against the manifest location, and an absolute one is kept as
        // it is. For example, "files/DOT.jar" against ".../update/manifest.php?..." gives
        // ".../update/files/DOT.jar".
        URI jarUrl = manifestUrl.resolve(requiredText(jar, "url"));
        // A missing or non-numeric size becomes -1, which the range check below rejects.
        long jarSize = jar.path("size").asLong(-1);
        String sha256 = requiredText(jar, "sha256");
        // The offset must lie strictly inside the jar. The bytes from it up to jarSize are the
        // tail that planning downloads and parses.
        long centralDirectoryOffset = jar.path("centralDirectoryOffset").asLong(-1);

        // The delta plan and verification are meaningless without these.
        if (jarSize <= 0 || centralDirectoryOffset <= 0 || centralDirectoryOffset >= jarSize) {
            throw new IOException("Manifest jar size or central directory offset is invalid");
        }

        // A SHA-256 digest is 32 bytes, written as 64 hex characters.
        if (sha256.length() != 64) {
            throw new IOException("Manifest sha256 is not 64 hex characters");
        }

        // Both optional fields stay null when absent.
        return new UpdateManifest(version, platform,
                root.path("minimumFullInstallVersion").asText(null),
                root.path("notesUrl").asText(null),
                jarUrl, jarSize, sha256, centralDirectoryOffset);
    }

    private static String requiredText(JsonNode node, String field) throws IOException {
        // A missing, null or blank field is rejected, and a number is accepted as its text.
        String value = node.path(field).asText(null);
        if (value == null || value.isBlank()) {
            throw new IOException("Manifest is missing \"" + field + "\"");
        }
        return value;
    }
}
