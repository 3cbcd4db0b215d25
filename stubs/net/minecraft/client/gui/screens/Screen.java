// Stand-in for Minecraft's Screen: holds its widgets, hands a click to the visible, active widget
// under the pointer, and draws every visible widget. Nothing is rendered.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public abstract class Screen {
    public static final Identifier MENU_BACKGROUND = new Identifier("minecraft", "textures/gui/menu_background.png");
    public static final Identifier HEADER_SEPARATOR = new Identifier("minecraft", "textures/gui/header_separator.png");
    public static final Identifier FOOTER_SEPARATOR = new Identifier("minecraft", "textures/gui/footer_separator.png");

    protected final Component title;
    protected final Minecraft minecraft = Minecraft.getInstance();
    protected final Font font = minecraft.font;
    public int width;
    public int height;
    private final List<AbstractWidget> children = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    /**
     * Called when the screen is shown and again on each resize.
     */
    public final void init(int width, int height) {
        this.width = width;
        this.height = height;
        init();
    }

    protected void init() {
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }

    protected void removeWidget(AbstractWidget widget) {
        children.remove(widget);
    }

    public List<AbstractWidget> children() {
        return Collections.unmodifiableList(children);
    }

    /**
     * This stub passes a click of any mouse button to a widget, with no press sound and no focus
     * change, unlike Minecraft, where a widget takes only its valid buttons (left for most) and
     * plays a sound.
     */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (AbstractWidget widget : List.copyOf(children)) {
            if (widget.visible && widget.active && widget.isMouseOver(event.x(), event.y())) {
                widget.onClick(event, doubleClick);
                return true;
            }
        }
        return false;
    }

    /**
     * Dragging, release and scrolling are ignored here, unlike Minecraft, which passes them on to
     * widgets.
     */
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
    }

    /**
     * One frame: the background first, then every visible widget.
     */
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        extractBackground(graphics, mouseX, mouseY, delta);
        for (AbstractWidget widget : children) {
            widget.extractRenderState(graphics, mouseX, mouseY, delta);
        }
    }

    public static void extractMenuBackgroundTexture(GuiGraphicsExtractor graphics, Identifier texture, int x, int y,
                                                    float u, float v, int width, int height) {
    }

    public void onClose() {
        minecraft.gui.setScreen(null);
    }
}
