// Stand-in for Minecraft's TabManager: keeps the current tab and lays it out in the tab area. The
// game adds and removes a tab's own widgets through the two consumers; the stand-in tabs have none.
package net.minecraft.client.gui.components.tabs;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.navigation.ScreenRectangle;

public class TabManager {
    private ScreenRectangle tabArea;
    private Tab currentTab;

    public TabManager(Consumer<AbstractWidget> addWidget, Consumer<AbstractWidget> removeWidget) {
    }

    public void setTabArea(ScreenRectangle tabArea) {
        this.tabArea = tabArea;
    }

    public void setCurrentTab(Tab tab, boolean playClickSound) {
        this.currentTab = tab;
        if (tabArea != null) {
            tab.doLayout(tabArea);
        }
    }

    public Tab getCurrentTab() {
        return currentTab;
    }
}
