// Stand-in for Minecraft's Tab: one page of a tabbed screen.
package net.minecraft.client.gui.components.tabs;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.network.chat.Component;

public interface Tab {
    Component getTabTitle();

    Component getTabExtraNarration();

    void doLayout(ScreenRectangle rectangle);
}
