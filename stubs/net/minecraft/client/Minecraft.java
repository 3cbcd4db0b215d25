// Stand-in for Minecraft's client: no game runs. It holds what the mod reads (whether a world is
// loaded, whether it runs on the local server, the font) and shows screens through gui.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;

public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    /**
     * The loaded world; null while none is loaded. A run sets it to be in a world.
     */
    public Object level;
    public int windowWidth = 854;
    public int windowHeight = 480;
    private boolean localServer;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public boolean isLocalServer() {
        return localServer;
    }

    public void setLocalServer(boolean localServer) {
        this.localServer = localServer;
    }
}
