package cyravio.sscl.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds an unmodifiable copy, so neither the caller's list nor the one get() returns can change
 * the value. Enum elements are written and read by name.
 */
public final class ListValue<T> extends ConfigValue<List<T>, ListValue<T>> {
    private final Class<T> elementType;

    ListValue(Config config, String key, Class<T> elementType, List<T> defaultValue) {
        super(config, key, defaultValue == null ? null : List.copyOf(defaultValue));
        this.elementType = elementType;
    }

    public Class<T> elementType() {
        return elementType;
    }

    @Override
    protected List<T> copyValue(List<T> value) {
        return List.copyOf(value);
    }

    @Override
    protected List<T> deserialize(Object rawValue) {
        if (!(rawValue instanceof List<?> rawList)) {
            throw new IllegalArgumentException("Expected a list.");
        }
        List<T> result = new ArrayList<>(rawList.size());
        for (Object element : rawList) {
            result.add(deserializeElement(element));
        }
        return result;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private T deserializeElement(Object element) {
        if (elementType == Integer.class && (element instanceof Integer || element instanceof Long)) {
            return elementType.cast(Math.toIntExact(((Number) element).longValue()));
        }
        if (elementType == Double.class && element instanceof Number number) {
            return elementType.cast(number.doubleValue());
        }
        if (elementType.isEnum() && element instanceof String name) {
            return (T) Enum.valueOf((Class) elementType, name);
        }
        // Any other mismatch, such as a string in an Integer list, throws ClassCastException.
        return elementType.cast(element);
    }

    @Override
    Object serialize() {
        List<Object> result = new ArrayList<>();
        for (T element : currentValue()) {
            result.add(element instanceof Enum<?> enumElement ? enumElement.name() : element);
        }
        return result;
    }
}
