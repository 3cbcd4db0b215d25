// Stand-in for Minecraft's Gui: makes a screen current and initialises it at the window size.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class Gui {
    private final Minecraft minecraft;
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(minecraft.windowWidth, minecraft.windowHeight);
        }
    }

    public Screen screen() {
        return screen;
    }
}
