package cyravio.sscl.config;

/**
 * Without a range, min and max are unused and every int is accepted.
 */
public final class IntValue extends ConfigValue<Integer, IntValue> {
    private final boolean hasRange;
    private final int min;
    private final int max;

    IntValue(Config config, String key, int defaultValue, boolean hasRange, int min, int max) {
        super(config, key, defaultValue);
        this.hasRange = hasRange;
        this.min = min;
        this.max = max;
    }

    public boolean hasRange() {
        return hasRange;
    }

    public int min() {
        return min;
    }

    public int max() {
        return max;
    }

    @Override
    protected void validate(Integer value) {
        if (hasRange && (value < min || value > max)) {
            throw new IllegalArgumentException("Value " + value + " is outside " + min + " ~ " + max + ".");
        }
    }

    @Override
    protected String autoRangeComment() {
        return hasRange ? "Range: " + min + " ~ " + max : null;
    }

    /**
     * TOML integers are read as Integer or Long. A Long that does not fit an int throws.
     */
    @Override
    protected Integer deserialize(Object rawValue) {
        if (rawValue instanceof Integer || rawValue instanceof Long) {
            return Math.toIntExact(((Number) rawValue).longValue());
        }
        throw new IllegalArgumentException("Expected an integer.");
    }

    @Override
    Object serialize() {
        return currentValue();
    }
}
