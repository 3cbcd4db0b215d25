/*
 * Config entry for a boolean: it reads back only a TOML boolean, and anything else is rejected.
 */
package cyravio.sscl.config;

public final class BooleanValue extends ConfigValue<Boolean, BooleanValue> {
    BooleanValue(Config config, String key, boolean defaultValue) {
        super(config, key, defaultValue);
    }

    @Override
    protected Boolean deserialize(Object rawValue) {
        if (rawValue instanceof Boolean booleanValue) {
            return booleanValue;
        }
        throw new IllegalArgumentException("Expected true or false.");
    }

    @Override
    Object serialize() {
        return currentValue();
    }
}
