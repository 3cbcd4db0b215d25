/*
 * Base for one typed setting in a Config category, where S is the concrete subclass so that
 * builder-style methods return it. It holds the default and the current value, and triggers the
 * owning file's lazy load on get and set. Values pass through subclass hooks for validation and
 * copying, and registered listeners are called after a set actually changes the value. Subclasses
 * supply deserialize and serialize, and may override copyValue, exposeValue, validate and
 * autoRangeComment.
 */
package cyravio.sscl.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;

import net.minecraft.network.chat.Component;

public abstract class ConfigValue<T, S extends ConfigValue<T, S>> {
    private final Config config;
    private final String key;
    private final T defaultValue;
    /**
     * Guards swapping the value and the listener list. Listeners themselves are called outside
     * this lock.
     */
    private final Object lock = new Object();
    private final List<BiConsumer<? super T, ? super T>> changeListeners = new ArrayList<>();

    /**
     * Volatile so that get, which reads without the lock, sees the latest value.
     */
    private volatile T value;
    private String comment;
    private String tooltip;
    private Component tooltipComponent;
    /**
     * Enabled by default, so any text from autoRangeComment is added to the file comment.
     */
    private boolean rangeComment = true;

    protected ConfigValue(Config config, String key, T defaultValue) {
        if (key == null || key.isBlank()) {
            throw new IllegalArgumentException("Config value key cannot be empty.");
        }
        if (defaultValue == null) {
            throw new IllegalArgumentException("Default value cannot be null.");
        }

        this.config = config;
        this.key = key;
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    @SuppressWarnings("unchecked")
    private S self() {
        return (S) this;
    }

    public final T get() {
        config.ensureLoaded();
        return exposeValue(value);
    }

    public final void set(T value) {
        if (value == null) {
            throw new IllegalArgumentException("Config value cannot be null.");
        }
        // Validation runs before ensureLoaded, so a rejected value throws without triggering a
        // file load.
        validate(value);
        config.ensureLoaded();

        T newValue = copyValue(value);
        T oldValue;
        synchronized (lock) {
            oldValue = this.value;
            // Setting an equal value returns early and no listener fires.
            if (Objects.equals(oldValue, newValue)) {
                return;
            }
            this.value = newValue;
        }
        // Listeners run after the lock is released, and they receive exposed forms of the old and
        // new values.
        notifyChange(oldValue, newValue);
    }

    public final S onChange(BiConsumer<? super T, ? super T> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Change listener cannot be null.");
        }
        synchronized (lock) {
            changeListeners.add(listener);
        }
        return self();
    }

    /**
     * Goes through set, so validation, loading and listeners all apply to a reset.
     */
    public final void resetToDefault() {
        set(defaultValue);
    }

    /**
     * Unlike get, this does not trigger a file load.
     */
    public final T getDefault() {
        return exposeValue(defaultValue);
    }

    public final S comment(String comment) {
        this.comment = comment;
        return self();
    }

    public final S tooltip(String tooltip) {
        this.tooltip = tooltip;
        this.tooltipComponent = tooltip == null ? null : Component.literal(tooltip);
        return self();
    }

    /**
     * Clears the string tooltip, so tooltip() returns null while tooltipComponent holds the
     * component.
     */
    public final S tooltip(Component tooltip) {
        this.tooltip = null;
        this.tooltipComponent = tooltip;
        return self();
    }

    public final S rangeComment(boolean enabled) {
        this.rangeComment = enabled;
        return self();
    }

    public final String key() {
        return key;
    }

    public final String comment() {
        return comment;
    }

    public final String tooltip() {
        return tooltip;
    }

    public final Component tooltipComponent() {
        return tooltipComponent;
    }

    /**
     * With comment "A" and range text "B" the result is "A\nB". If either is null, the other is
     * returned alone, and the result is null when both are.
     */
    final String effectiveComment() {
        String valueComment = comment;
        String automaticRangeComment = rangeComment ? autoRangeComment() : null;

        if (valueComment == null) {
            return automaticRangeComment;
        }

        if (automaticRangeComment == null) {
            return valueComment;
        }

        return valueComment + "\n" + automaticRangeComment;
    }

    protected String autoRangeComment() {
        return null;
    }

    /**
     * Returns the raw value without loading the file and without passing it through exposeValue.
     */
    final T currentValue() {
        return value;
    }

    /**
     * Called while the owning Config loads. Listeners are not notified, and if deserialize or
     * validate throws, the value is left unchanged.
     */
    final void load(Object rawValue) {
        T loadedValue = deserialize(rawValue);
        validate(loadedValue);

        T copied = copyValue(loadedValue);
        synchronized (lock) {
            this.value = copied;
        }
    }

    /**
     * Both hooks are identity by default. A mutable type can override them to copy values on the
     * way in and on the way out.
     */
    protected T copyValue(T value) {
        return value;
    }

    protected T exposeValue(T value) {
        return value;
    }

    protected void validate(T value) {
    }

    protected abstract T deserialize(Object rawValue);

    abstract Object serialize();

    private void notifyChange(T oldValue, T newValue) {
        T exposedOldValue = exposeValue(oldValue);
        T exposedNewValue = exposeValue(newValue);
        List<BiConsumer<? super T, ? super T>> listeners;
        synchronized (lock) {
            // A copy is iterated, so a listener that calls onChange does not alter the list being
            // walked.
            listeners = List.copyOf(changeListeners);
        }
        for (BiConsumer<? super T, ? super T> listener : listeners) {
            listener.accept(exposedOldValue, exposedNewValue);
        }
    }
}
