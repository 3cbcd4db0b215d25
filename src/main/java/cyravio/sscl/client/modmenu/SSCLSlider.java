/*
 * Slider widget that maps a config number onto the 0..1 position held in the inherited value
 * field. When the user moves it, the real value is snapped to min plus a whole number of steps and
 * written back through setter. getter supplies the starting value and later refreshed values, and
 * formatter turns the real value into the label.
 */
package cyravio.sscl.client.modmenu;

import java.math.BigDecimal;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;
import java.util.function.Function;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

public final class SSCLSlider extends AbstractSliderButton {
    private final double min;
    private final double max;
    private final double step;
    private final DoubleSupplier getter;
    private final DoubleConsumer setter;
    private final Function<Double, String> formatter;

    public SSCLSlider(int x, int y, int width, int height, double min, double max, double step,
                      DoubleSupplier getter, DoubleConsumer setter, Function<Double, String> formatter) {
        // The 0 position is a placeholder. The real position is set after the fields are assigned,
        // because normalize needs min and max.
        super(x, y, width, height, Component.empty(), 0.0D);

        if (max < min) {
            throw new IllegalArgumentException("Slider maximum cannot be less than minimum.");
        }
        if (step <= 0.0D || !Double.isFinite(step)) {
            throw new IllegalArgumentException("Slider step must be positive and finite.");
        }

        this.min = min;
        this.max = max;
        this.step = step;
        this.getter = getter;
        this.setter = setter;
        this.formatter = formatter;
        // If getter returns a value outside min..max, the position is clamped to the nearest end.
        this.value = normalize(getter.getAsDouble(), min, max);

        updateMessage();
    }

    @Override
    protected void applyValue() {
        // Example: with min 0, max 10, step 0.5 and position 0.33, the actual value is 3.3, which
        // is 6.6 steps and rounds to 7, giving 3.5. The position is reset to 0.35 so the thumb
        // jumps to the snapped spot, and setter receives 3.5.
        double snapped = snap(actualValue());
        this.value = normalize(snapped, min, max);
        setter.accept(snapped);
    }

    @Override
    protected void updateMessage() {
        setMessage(Component.literal(formatter.apply(actualValue())));
    }

    /**
     * Call this after the config changes from elsewhere, so the thumb and the label follow the new
     * value.
     */
    public void refreshFromConfig() {
        this.value = normalize(getter.getAsDouble(), min, max);
        updateMessage();
    }

    private double actualValue() {
        // When the range has zero width, min is returned whatever the position.
        if (min == max) {
            return min;
        }
        return min + value * (max - min);
    }

    private double snap(double value) {
        if (min == max) {
            return min;
        }

        double steps = Math.round((value - min) / step);
        // BigDecimal keeps steps exact: with min 0 and step 0.1, three steps give 0.3 rather than
        // 0.30000000000000004.
        double snapped = BigDecimal.valueOf(min)
                .add(BigDecimal.valueOf(step).multiply(BigDecimal.valueOf(steps)))
                .doubleValue();
        // The clamp matters when max is not a multiple of step from min. For example, with max 1
        // and step 0.4, a value of 1 is 2.5 steps, which rounds to 3 and gives 1.2, so it is
        // clamped to 1.
        return Math.clamp(snapped, min, max);
    }

    /**
     * The zero-width case returns 0 so that no division by zero occurs.
     */
    private static double normalize(double value, double min, double max) {
        if (min == max) {
            return 0.0D;
        }

        return Math.clamp((value - min) / (max - min), 0.0D, 1.0D);
    }
}
