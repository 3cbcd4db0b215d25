/*
 * Config entry for an enum constant, stored as a TOML string holding the constant's name.
 */
package cyravio.sscl.config;

/**
 * Written by the constant's name and read back by its exact name.
 */
public final class EnumValue<E extends Enum<E>> extends ConfigValue<E, EnumValue<E>> {
    private final Class<E> enumType;

    EnumValue(Config config, String key, E defaultValue) {
        super(config, key, defaultValue);
        // getDeclaringClass gives the enum type even when a constant has its own body.
        this.enumType = defaultValue.getDeclaringClass();
    }

    public Class<E> enumType() {
        return enumType;
    }

    @Override
    protected E deserialize(Object rawValue) {
        if (rawValue instanceof String name) {
            // Enum.valueOf is case-sensitive and throws IllegalArgumentException for an unknown
            // name, so "fast" does not match FAST.
            return Enum.valueOf(enumType, name);
        }
        throw new IllegalArgumentException("Expected the name of a " + enumType.getSimpleName() + " constant.");
    }

    @Override
    Object serialize() {
        return currentValue().name();
    }
}
