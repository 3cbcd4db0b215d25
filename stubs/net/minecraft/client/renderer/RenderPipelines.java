// Stand-in for Minecraft's RenderPipelines: only names the pipeline that the screen blits with.
package net.minecraft.client.renderer;

public final class RenderPipelines {
    public static final Object GUI_TEXTURED = "gui_textured";

    private RenderPipelines() {
    }
}
