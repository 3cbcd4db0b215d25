/*
 * Keeps a process-wide registry of Config objects grouped by mod id, and returns the existing
 * Config when the same mod and relative file are requested again. At mod initialization it
 * installs a JVM shutdown hook that closes every config registered by the time the JVM exits. The
 * read methods return immutable snapshots copied from the concurrent map, so later registrations
 * never show up in a result a caller already holds.
 */
package cyravio.sscl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import cyravio.sscl.config.Config;
import cyravio.sscl.config.ConfigSide;

public class SSCL implements ModInitializer {
    public static final String MOD_ID = "sscl";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Maps each mod id to its configs. CopyOnWriteArrayList lets readers iterate without locking,
     * while create adds entries under the list's own monitor.
     */
    private static final Map<String, List<Config>> CONFIGS = new ConcurrentHashMap<>();

    @Override
    public void onInitialize() {
        LOGGER.info("Initializing SSCL...");
        // The hook runs at JVM exit. If one config fails to close, the failure is logged and the
        // loop moves on to the remaining configs.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            for (Config config : configs()) {
                try {
                    config.close();
                } catch (RuntimeException exception) {
                    LOGGER.warn("Failed to close config {}", config.relativeFile(), exception);
                }
            }
        }, "sscl-config-shutdown"));
    }

    public static Config create(String modId, String file, ConfigSide side) {
        if (modId == null || modId.isBlank()) {
            throw new IllegalArgumentException("Mod id cannot be empty.");
        }
        if (file == null || file.isBlank()) {
            throw new IllegalArgumentException("Config file path cannot be empty.");
        }
        if (side == null) {
            throw new IllegalArgumentException("Config side cannot be null.");
        }

        // computeIfAbsent creates the per-mod list atomically. Locking on that list makes the
        // lookup-then-add step atomic, so two threads requesting the same file get one Config.
        // Matching is exact string equality, so "a.toml" and "./a.toml" become separate entries.
        List<Config> configs = CONFIGS.computeIfAbsent(modId, ignored -> new CopyOnWriteArrayList<>());
        synchronized (configs) {
            for (Config config : configs) {
                if (config.relativeFile().equals(file)) {
                    return config;
                }
            }

            // If the Config constructor throws on a bad path, nothing is added to the list.
            Config config = new Config(modId, file, side);
            configs.add(config);
            return config;
        }
    }

    public static Collection<Config> configs() {
        List<Config> result = new ArrayList<>();
        for (List<Config> configs : CONFIGS.values()) {
            result.addAll(configs);
        }
        return List.copyOf(result);
    }

    public static List<Config> configsForMod(String modId) {
        List<Config> configs = CONFIGS.get(modId);
        return configs == null ? List.of() : List.copyOf(configs);
    }

    /**
     * Each per-mod list is copied, and the map is wrapped read-only. Key order is the concurrent
     * map's iteration order at the time of the call.
     */
    public static Map<String, List<Config>> configsByMod() {
        Map<String, List<Config>> snapshot = new LinkedHashMap<>();
        for (Map.Entry<String, List<Config>> entry : CONFIGS.entrySet()) {
            snapshot.put(entry.getKey(), List.copyOf(entry.getValue()));
        }
        return Collections.unmodifiableMap(snapshot);
    }
}
