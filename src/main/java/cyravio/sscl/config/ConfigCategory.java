/*
 * Groups the values of one table of a config and creates them. Each factory method builds a typed
 * value bound to the owning config, appends it to the list, and returns it so the caller can chain
 * settings and keep a handle for get().
 */
package cyravio.sscl.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A table of the config file. Values are written in the order they are declared.
 */
public final class ConfigCategory {
    private final Config config;
    private final String id;
    /**
     * Kept in declaration order; a repeated key is not checked here, so it appends a second entry.
     */
    private final List<ConfigValue<?, ?>> values = new ArrayList<>();
    private String comment;

    ConfigCategory(Config config, String id) {
        this.config = config;
        this.id = id;
    }

    public String id() {
        return id;
    }

    public String comment() {
        return comment;
    }

    public ConfigCategory comment(String comment) {
        this.comment = comment;
        return this;
    }

    public List<ConfigValue<?, ?>> values() {
        // A read-only view, so values added later still show through it.
        return Collections.unmodifiableList(values);
    }

    public BooleanValue booleanValue(String key, boolean defaultValue) {
        return add(new BooleanValue(config, key, defaultValue));
    }

    public IntValue intValue(String key, int defaultValue) {
        // No range: the 0, 0 bounds are placeholders that IntValue ignores.
        return add(new IntValue(config, key, defaultValue, false, 0, 0));
    }

    public IntValue intValue(String key, int defaultValue, int min, int max) {
        return add(new IntValue(config, key, defaultValue, true, min, max));
    }

    public DoubleValue doubleValue(String key, double defaultValue) {
        // No range: the 0.0, 0.0 bounds are placeholders that DoubleValue ignores.
        return add(new DoubleValue(config, key, defaultValue, false, 0.0D, 0.0D));
    }

    public DoubleValue doubleValue(String key, double defaultValue, double min, double max) {
        return add(new DoubleValue(config, key, defaultValue, true, min, max));
    }

    public StringValue stringValue(String key, String defaultValue) {
        return add(new StringValue(config, key, defaultValue));
    }

    public <E extends Enum<E>> EnumValue<E> enumValue(String key, E defaultValue) {
        return add(new EnumValue<>(config, key, defaultValue));
    }

    public <T> ListValue<T> listValue(String key, Class<T> elementType, List<T> defaultValue) {
        return add(new ListValue<>(config, key, elementType, defaultValue));
    }

    /**
     * The generic V keeps the concrete type, so intValue can return an IntValue without a cast.
     */
    private <V extends ConfigValue<?, ?>> V add(V value) {
        values.add(value);
        return value;
    }
}
