// Stand-in for Minecraft's AbstractWidget: a box on screen with a message. A click does nothing
// unless a subclass says so; drawing records the message, grey while inactive.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    public boolean active = true;
    public boolean visible = true;
    private int x;
    private int y;
    private final int width;
    private final int height;
    private Component message;
    private Tooltip tooltip;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRight() {
        return x + width;
    }

    public int getBottom() {
        return y + height;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    /**
     * The tooltip is only stored in this stub and never shown, unlike Minecraft, which shows it
     * while the pointer rests on the widget.
     */
    public void setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < getRight() && mouseY >= y && mouseY < getBottom();
    }

    public void onClick(MouseButtonEvent event, boolean doubleClick) {
    }

    public final void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        if (visible) {
            extractWidgetRenderState(graphics, mouseX, mouseY, delta);
        }
    }

    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // This stub records only the message text, with no box or sprite drawn, unlike Minecraft's
        // widgets.
        drawText(graphics, message, active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    protected final void drawText(GuiGraphicsExtractor graphics, Component text, int color) {
        graphics.text(Minecraft.getInstance().font, text, x + 4, y + (height - 8) / 2, color, true);
    }
}
