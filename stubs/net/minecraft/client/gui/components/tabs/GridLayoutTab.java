// Stand-in for Minecraft's GridLayoutTab: a tab with a title and no widgets of its own to lay out.
package net.minecraft.client.gui.components.tabs;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.network.chat.Component;

public class GridLayoutTab implements Tab {
    private final Component title;

    public GridLayoutTab(Component title) {
        this.title = title;
    }

    @Override
    public Component getTabTitle() {
        return title;
    }

    @Override
    public Component getTabExtraNarration() {
        return Component.empty();
    }

    @Override
    public void doLayout(ScreenRectangle rectangle) {
    }
}
