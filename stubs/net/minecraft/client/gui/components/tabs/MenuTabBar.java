// Stand-in for Minecraft's MenuTabBar, of which the screen uses the tab button alone: it shows its
// tab's title and is selected while its tab is current.
package net.minecraft.client.gui.components.tabs;

import net.minecraft.client.gui.components.AbstractWidget;

public class MenuTabBar {
    public static class MenuTabButton extends AbstractWidget {
        private final TabManager tabManager;
        private final Tab tab;

        public MenuTabButton(TabManager tabManager, Tab tab, int width, int height) {
            super(0, 0, width, height, tab.getTabTitle());
            this.tabManager = tabManager;
            this.tab = tab;
        }

        public boolean isSelected() {
            return tabManager.getCurrentTab() == tab;
        }
    }
}
