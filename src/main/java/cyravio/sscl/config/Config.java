/*
 * Represents one TOML file under the Fabric config directory, holding named categories of values.
 * The constructor checks that the path is relative, ends in .toml and stays inside the directory,
 * then builds a NightConfig file config that is read lazily. The first ensureLoaded call,
 * triggered by get, set or save, loads the file, reads each registered value from it, and writes
 * back defaults, replacements for invalid entries and comments. save writes current values and
 * comments only when something differs, and close stops further loading and saving. Values
 * registered after the first load are never read from the file, though save still writes them.
 */
package cyravio.sscl.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.fabricmc.loader.api.FabricLoader;

import cyravio.sscl.SSCL;

public final class Config implements AutoCloseable {
    private final String modId;
    private final String relativeFile;
    private final ConfigSide side;
    private final CommentedFileConfig fileConfig;
    /**
     * Insertion order is kept, and it is the order in which load and save walk the categories.
     */
    private final Map<String, ConfigCategory> categories = new LinkedHashMap<>();

    /**
     * These flags are volatile so that the unlocked fast-path check in ensureLoaded sees writes
     * made by other threads.
     */
    private volatile boolean loaded;
    private volatile boolean closed;

    public Config(String modId, String relativeFile, ConfigSide side) {
        this.modId = modId;
        this.relativeFile = relativeFile;
        this.side = side;

        if (relativeFile == null || relativeFile.isBlank()) {
            throw new IllegalArgumentException("Config file path cannot be empty.");
        }

        Path configDirectory = FabricLoader.getInstance().getConfigDir();
        Path relativePath = Path.of(relativeFile);
        if (relativePath.isAbsolute()) {
            throw new IllegalArgumentException("Config path must be relative to the config directory.");
        }
        // The check is case-sensitive and applies to the raw string, so "x.TOML" is rejected.
        if (!relativeFile.endsWith(".toml")) {
            throw new IllegalArgumentException("Config path must end with .toml.");
        }

        // Normalizing both paths before the prefix test catches ".." segments. For example,
        // "sub/../../x.toml" resolves outside the directory and is rejected.
        Path normalizedConfigDirectory = configDirectory.toAbsolutePath().normalize();
        Path normalizedFilePath = normalizedConfigDirectory.resolve(relativePath).normalize();
        if (!normalizedFilePath.startsWith(normalizedConfigDirectory)) {
            throw new IllegalArgumentException("Config path cannot escape the config directory.");
        }

        try {
            // Parent folders are created up front so that later load and save calls can write the
            // file.
            Path parent = normalizedFilePath.getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Unable to create config directory for " + relativeFile, exception);
        }

        // preserveInsertionOrder keeps keys in the order they were set, which is category then
        // value registration order. sync makes save write synchronously.
        this.fileConfig = CommentedFileConfig.builder(normalizedFilePath, TomlFormat.instance())
                .preserveInsertionOrder()
                .sync()
                .build();
    }

    /**
     * Repeated ids return the same category object.
     */
    public ConfigCategory category(String id) {
        return categories.computeIfAbsent(id, key -> new ConfigCategory(this, key));
    }

    public String modId() {
        return modId;
    }

    public String relativeFile() {
        return relativeFile;
    }

    public ConfigSide side() {
        return side;
    }

    public Collection<ConfigCategory> categories() {
        return Collections.unmodifiableCollection(categories.values());
    }

    public void save() {
        synchronized (this) {
            if (closed) {
                return;
            }
            // Loading first ensures that values not yet read from disk are not overwritten with
            // their defaults.
            ensureLoaded();
            boolean changed = false;

            for (ConfigCategory category : categories.values()) {
                if (category.comment() != null) {
                    changed |= updateComment(category.id(), category.comment());
                }
                for (ConfigValue<?, ?> value : category.values()) {
                    // Each value is stored at the dotted path category.key, for example
                    // "general.limit".
                    String path = category.id() + "." + value.key();
                    Object serializedValue = value.serialize();
                    // The serialized form is compared with what the file already holds, so an
                    // unchanged config is never rewritten.
                    if (!Objects.equals(fileConfig.get(path), serializedValue)) {
                        fileConfig.set(path, serializedValue);
                        changed = true;
                    }
                    if (value.effectiveComment() != null) {
                        changed |= updateComment(path, value.effectiveComment());
                    }
                }
            }

            if (changed) {
                try {
                    fileConfig.save();
                } catch (RuntimeException exception) {
                    SSCL.LOGGER.warn("Failed to save config {}.", relativeFile, exception);
                }
            }
        }
    }

    /**
     * Uses double-checked locking: the unlocked check skips the monitor once loading is done, and
     * the check inside the lock stops two threads from both loading.
     */
    void ensureLoaded() {
        if (loaded) {
            return;
        }

        synchronized (this) {
            if (loaded) {
                return;
            }
            // If the config is closed before its first load, it is marked loaded so that later get
            // calls skip the file and values keep their current contents.
            if (closed) {
                loaded = true;
                return;
            }

            boolean changed = false;
            try {
                // If parsing fails, the in-memory contents are cleared, so every value below is
                // treated as missing and rewritten from its current value.
                fileConfig.load();
            } catch (RuntimeException exception) {
                SSCL.LOGGER.warn("Failed to load config {}. Recreating with defaults.", relativeFile, exception);
                try {
                    fileConfig.clear();
                } catch (RuntimeException clearException) {
                    SSCL.LOGGER.warn("Failed to clear config {}.", relativeFile, clearException);
                }
                changed = true;
            }

            for (ConfigCategory category : categories.values()) {
                if (category.comment() != null) {
                    changed |= updateComment(category.id(), category.comment());
                }
                for (ConfigValue<?, ?> value : category.values()) {
                    String path = category.id() + "." + value.key();
                    // A present but invalid entry is logged and overwritten, and the value keeps
                    // its current contents, which before loading is the default. A missing entry
                    // is simply added.
                    if (fileConfig.contains(path)) {
                        try {
                            value.load(fileConfig.get(path));
                        } catch (RuntimeException exception) {
                            SSCL.LOGGER.warn("Invalid value for {} in {}. Using the default value.", path, relativeFile);
                            fileConfig.set(path, value.serialize());
                            changed = true;
                        }
                    } else {
                        fileConfig.set(path, value.serialize());
                        changed = true;
                    }
                    if (value.effectiveComment() != null) {
                        changed |= updateComment(path, value.effectiveComment());
                    }
                }
            }

            // loaded is set before saving, so a failed save does not cause the file to be loaded
            // again.
            loaded = true;
            if (changed) {
                try {
                    fileConfig.save();
                } catch (RuntimeException exception) {
                    SSCL.LOGGER.warn("Failed to save config {}.", relativeFile, exception);
                }
            }
        }
    }

    @Override
    public void close() {
        synchronized (this) {
            if (closed) {
                return;
            }
            // closed is set before closing the file, so save and ensureLoaded become no-ops even
            // if fileConfig.close throws.
            closed = true;
            try {
                fileConfig.close();
            } catch (RuntimeException exception) {
                SSCL.LOGGER.warn("Failed to close config {}.", relativeFile, exception);
            }
        }
    }

    /**
     * Returns true only when the stored comment differs and has been replaced.
     */
    private boolean updateComment(String path, String comment) {
        String formattedComment = formatComment(comment);
        if (Objects.equals(fileConfig.getComment(path), formattedComment)) {
            return false;
        }
        fileConfig.setComment(path, formattedComment);
        return true;
    }

    /**
     * Every line gets a leading space unless it already has one, so "Max\n limit" becomes " Max\n
     * limit". \R matches any line break, and the -1 limit keeps trailing empty lines.
     */
    private static String formatComment(String comment) {
        String[] lines = comment.split("\\R", -1);
        StringBuilder result = new StringBuilder(comment.length());
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                result.append('\n');
            }
            if (!lines[i].startsWith(" ")) {
                result.append(' ');
            }
            result.append(lines[i]);
        }
        return result.toString();
    }
}
