/*
 * Config entry for a double with an optional inclusive range. It reads any TOML number and writes
 * the current value as it is. It also carries the number of decimal places the screen uses.
 */
package cyravio.sscl.config;

/**
 * Without a range, min and max are unused. decimals is how many places the screen shows and the
 * slider steps by.
 */
public final class DoubleValue extends ConfigValue<Double, DoubleValue> {
    private final boolean hasRange;
    private final double min;
    private final double max;
    /**
     * Two places unless changed, so an unranged 1.5 shows as "1.50" in its edit box.
     */
    private int decimals = 2;

    DoubleValue(Config config, String key, double defaultValue, boolean hasRange, double min, double max) {
        super(config, key, defaultValue);
        this.hasRange = hasRange;
        this.min = min;
        this.max = max;
    }

    public DoubleValue decimals(int decimals) {
        this.decimals = decimals;
        return this;
    }

    public int decimals() {
        return decimals;
    }

    public boolean hasRange() {
        return hasRange;
    }

    public double min() {
        return min;
    }

    public double max() {
        return max;
    }

    @Override
    protected void validate(Double value) {
        // The bounds are inclusive: with 0.0 ~ 1.0, the value 1.0 passes and 1.01 throws.
        if (hasRange && (value < min || value > max)) {
            throw new IllegalArgumentException("Value " + value + " is outside " + min + " ~ " + max + ".");
        }
    }

    @Override
    protected String autoRangeComment() {
        // Doubles print with a decimal part, for example "Range: 0.0 ~ 1.0"; with no range the
        // result is null.
        return hasRange ? "Range: " + min + " ~ " + max : null;
    }

    /**
     * Any TOML number is accepted, so "1" reads as 1.0.
     */
    @Override
    protected Double deserialize(Object rawValue) {
        if (rawValue instanceof Number number) {
            // A TOML integer such as 2 becomes 2.0 here.
            return number.doubleValue();
        }
        throw new IllegalArgumentException("Expected a number.");
    }

    @Override
    Object serialize() {
        return currentValue();
    }
}
