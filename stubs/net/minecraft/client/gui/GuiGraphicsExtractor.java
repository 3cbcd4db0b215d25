// Stand-in for Minecraft's GuiGraphicsExtractor: nothing is rendered. Each text it is asked to
// draw is recorded with its place and colour, so a run can read what the screen shows.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class GuiGraphicsExtractor {
    public record DrawnText(String text, int x, int y, int color) {
    }

    private final List<DrawnText> texts = new ArrayList<>();

    public List<DrawnText> texts() {
        return texts;
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        texts.add(new DrawnText(text.getString(), x, y, color));
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
    }

    public void disableScissor() {
    }

    public void blit(Object pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
    }
}
