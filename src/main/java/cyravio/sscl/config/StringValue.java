/*
 * Config entry for text: it reads back only a TOML string and writes the current value unchanged.
 */
package cyravio.sscl.config;

public final class StringValue extends ConfigValue<String, StringValue> {
    StringValue(Config config, String key, String defaultValue) {
        super(config, key, defaultValue);
    }

    @Override
    protected String deserialize(Object rawValue) {
        if (rawValue instanceof String stringValue) {
            return stringValue;
        }
        throw new IllegalArgumentException("Expected a string.");
    }

    @Override
    Object serialize() {
        return currentValue();
    }
}
