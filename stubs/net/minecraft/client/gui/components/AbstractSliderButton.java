// Stand-in for Minecraft's AbstractSliderButton: value runs from 0 to 1; a click sets it from the
// pointer's place along the width, then applies it and updates the message.
package net.minecraft.client.gui.components;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        this.value = Math.clamp((event.x() - getX()) / getWidth(), 0.0D, 1.0D);
        applyValue();
        updateMessage();
    }

    protected abstract void applyValue();

    protected abstract void updateMessage();
}
