/*
 * Opens the config screen through SSCLModMenu, the way Mod Menu does, and drives it with clicks,
 * typed text, the wheel and the scrollbar. Rows are found by their drawn label, and a widget is
 * matched to a label by its y position. Each test declares its own mod so that the shared registry
 * keeps the tests apart. The tests check what ends up in the values, in the widgets and in the
 * TOML files, mostly after Done. They also check that SERVER files lock while a remote world is
 * open; the AfterEach step undoes the world state the tests set.
 */
package cyravio.sscl.client.modmenu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import cyravio.sscl.SSCL;
import cyravio.sscl.config.BooleanValue;
import cyravio.sscl.config.Config;
import cyravio.sscl.config.ConfigCategory;
import cyravio.sscl.config.ConfigSide;
import cyravio.sscl.config.DoubleValue;
import cyravio.sscl.config.EnumValue;
import cyravio.sscl.config.IntValue;
import cyravio.sscl.config.ListValue;
import cyravio.sscl.config.StringValue;

/**
 * Opens the screen as Mod Menu does and drives it as a player would: clicks at a widget's place,
 * typing into edit boxes, the wheel and the scrollbar.
 */
class SSCLConfigScreenTest {
    /**
     * Three constants, so cycling from QUIET shows the button wrapping back to the first one.
     */
    enum Mode { FAST, SAFE, QUIET }

    /**
     * The screen that Done must return to.
     */
    private final Screen parent = new Screen(Component.literal("Mods")) { };
    private Screen screen;

    @AfterEach
    void leaveTheWorld() {
        // Resets the world state that the side test sets, so the next test starts outside any
        // world.
        Minecraft.getInstance().level = null;
        Minecraft.getInstance().setLocalServer(false);
    }

    private void open(String modId) {
        // Throws NullPointerException if the modId has no factory, that is, if no config was
        // created for it first.
        screen = new SSCLModMenu().getProvidedConfigScreenFactories().get(modId).create(parent);
        // Making the screen current before rendering or clicking follows the order the host uses.
        Minecraft.getInstance().gui.setScreen(screen);
    }

    /**
     * Renders one frame with the mouse at 0,0 and returns the texts drawn in it.
     */
    private List<DrawnText> frame() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        screen.extractRenderState(graphics, 0, 0, 0.0F);
        return graphics.texts();
    }

    private List<String> shownTexts() {
        return frame().stream().map(DrawnText::text).toList();
    }

    /**
     * The visible widgets on the line of a label, left to right: the value's widget first, its
     * reset button last.
     */
    private List<AbstractWidget> row(String label) {
        // Takes the first text equal to the label, so a label must be unique among the visible
        // texts.
        DrawnText text = frame().stream().filter(drawn -> drawn.text().equals(label)).findFirst().orElseThrow();
        // A widget belongs to a row when its top lies 6 pixels above the label's y; hidden
        // widgets, such as scrolled-out rows or other tabs, are left out.
        return screen.children().stream()
                .filter(widget -> widget.visible && widget.getY() == text.y() - 6)
                .sorted(Comparator.comparingInt(AbstractWidget::getX))
                .toList();
    }

    /**
     * Finds the first visible widget whose message matches, for example "Done" or "Add".
     */
    private AbstractWidget widget(String message) {
        return screen.children().stream()
                .filter(widget -> widget.visible && widget.getMessage().getString().equals(message))
                .findFirst().orElseThrow();
    }

    private void click(AbstractWidget widget) {
        clickAt(widget, 0.5D);
    }

    private void clickAt(AbstractWidget widget, double fraction) {
        // Clicks at the given fraction of the widget's width and 10 pixels below its top, with the
        // left button (button 0).
        screen.mouseClicked(new MouseButtonEvent(widget.getX() + fraction * widget.getWidth(), widget.getY() + 10, 0), false);
    }

    /**
     * The entry boxes of list editors, which are indented from the value column.
     */
    private List<EditBox> listEntries() {
        // The "Add" button sits at the value column's x, and the entry boxes are indented further
        // right, so their x is larger.
        int valueX = widget("Add").getX();
        return screen.children().stream()
                .filter(widget -> widget.visible && widget instanceof EditBox box && box.getX() > valueX)
                .map(EditBox.class::cast).toList();
    }

    /**
     * Reads a config file as the library left it, resolved under the config folder.
     */
    private static String file(String relativeFile) throws IOException {
        return Files.readString(FabricLoader.getInstance().getConfigDir().resolve(relativeFile));
    }

    /**
     * One entry of each kind, so a single Done can be checked against both get() and the file.
     */
    @Test
    void aPlayerEditsEveryKindOfValueAndDoneSavesThem() throws IOException {
        ConfigCategory general = SSCL.create("edit_mod", "edit_mod.toml", ConfigSide.CLIENT).category("general");
        IntValue count = general.intValue("count", 3, 0, 10);
        DoubleValue ratio = general.doubleValue("ratio", 0.5D, 0.0D, 1.0D).decimals(1);
        BooleanValue enabled = general.booleanValue("enabled", true);
        EnumValue<Mode> mode = general.enumValue("mode", Mode.FAST);
        StringValue name = general.stringValue("name", "Steve");
        IntValue seed = general.intValue("seed", 42);
        ListValue<Integer> numbers = general.listValue("numbers", Integer.class, List.of(1, 2));
        open("edit_mod");

        // The test expects 0.46 of the way along the 0 ~ 10 slider to give 5, and 0.34 along the
        // 0.0 ~ 1.0 one-decimal slider to give 0.3.
        clickAt(row("Count").getFirst(), 0.46D);
        clickAt(row("Ratio").getFirst(), 0.34D);
        // The boolean button toggles On to Off; the enum button steps FAST to SAFE.
        click(row("Enabled").getFirst());
        click(row("Mode").getFirst());
        ((EditBox) row("Name").getFirst()).setValue("Alex");
        ((EditBox) row("Seed").getFirst()).setValue(" 7 ");
        // Clicking the list row's first widget adds a third entry box to the two defaults, as the
        // count of three below shows.
        click(row("Numbers").getFirst());
        // The widgets show the new values before Done; the values themselves change only on save.
        assertEquals(List.of("5", "0.3", "Off", "SAFE"), List.of(row("Count").getFirst().getMessage().getString(),
                row("Ratio").getFirst().getMessage().getString(), row("Enabled").getFirst().getMessage().getString(),
                row("Mode").getFirst().getMessage().getString()));
        List<EditBox> entries = listEntries();
        assertEquals(3, entries.size());
        // The new last entry becomes 9, so the list is expected to be [1, 2, 9].
        entries.getLast().setValue("9");

        // Done returns to the parent and stores the edits; the surrounding spaces of " 7 " are
        // trimmed, giving 7.
        click(widget("Done"));
        assertSame(parent, Minecraft.getInstance().gui.screen());
        assertEquals(List.of(5, 0.3D, false, Mode.SAFE, "Alex", 7, List.of(1, 2, 9)),
                List.of(count.get(), ratio.get(), enabled.get(), mode.get(), name.get(), seed.get(), numbers.get()));
        // The file is checked for each edited line, including the quoted enum name and the list.
        String toml = file("edit_mod.toml");
        for (String expected : List.of("count = 5", "ratio = 0.3", "enabled = false", "mode = \"SAFE\"",
                "name = \"Alex\"", "seed = 7", "numbers = [1, 2, 9]")) {
            assertTrue(toml.contains(expected), expected + " in\n" + toml);
        }
    }

    /**
     * With steps of 0.1 over 0.0 ~ 0.27, the top end is not a step, yet clicking near the right
     * edge must give exactly 0.27 rather than 0.3.
     */
    @Test
    void aSliderStaysInsideARangeThatIsNotAMultipleOfItsStep() {
        DoubleValue ratio = SSCL.create("slider_mod", "slider_mod.toml", ConfigSide.CLIENT).category("general")
                .doubleValue("ratio", 0.1D, 0.0D, 0.27D).decimals(1);
        open("slider_mod");

        clickAt(row("Ratio").getFirst(), 0.95D);
        assertEquals(0.27D, ratio.get());
        clickAt(row("Ratio").getFirst(), 0.0D);
        assertEquals(0.0D, ratio.get());
    }

    /**
     * QUIET is the last constant, so one click wraps the value to FAST and the label to "FAST".
     */
    @Test
    void anEnumButtonWrapsToTheFirstConstant() {
        EnumValue<Mode> mode = SSCL.create("enum_mod", "enum_mod.toml", ConfigSide.CLIENT).category("general")
                .enumValue("mode", Mode.QUIET);
        open("enum_mod");

        click(row("Mode").getFirst());
        assertEquals(Mode.FAST, mode.get());
        assertEquals("FAST", row("Mode").getFirst().getMessage().getString());
    }

    /**
     * 3000000000 is larger than the int maximum of 2147483647 and "big" is not a number. Neither
     * is stored, and each box goes back to the stored value, with the double shown at the default
     * two places as "1.50".
     */
    @Test
    void textThatDoesNotParseGoesBackToTheStoredValue() {
        ConfigCategory general = SSCL.create("text_mod", "text_mod.toml", ConfigSide.CLIENT).category("general");
        IntValue seed = general.intValue("seed", 42);
        DoubleValue scale = general.doubleValue("scale", 1.5D);
        open("text_mod");

        EditBox seedBox = (EditBox) row("Seed").getFirst();
        EditBox scaleBox = (EditBox) row("Scale").getFirst();
        seedBox.setValue("3000000000");
        scaleBox.setValue("big");
        click(widget("Done"));
        assertEquals(42, seed.get());
        assertEquals(1.5D, scale.get());
        assertEquals(List.of("42", "1.50"), List.of(seedBox.getValue(), scaleBox.getValue()));
    }

    /**
     * Removing the first of [1.0, 2.0, 3.0] and adding two entries gives 2.0, 3.0, 0.0, 0.0.
     */
    @Test
    void listEntriesThatDoNotParseTurnRedAndAreLeftOut() {
        ListValue<Double> weights = SSCL.create("entries_mod", "entries_mod.toml", ConfigSide.CLIENT).category("general")
                .listValue("weights", Double.class, List.of(1.0D, 2.0D, 3.0D));
        open("entries_mod");

        click(widget("\u00d7"));
        click(widget("Add"));
        click(widget("Add"));
        List<EditBox> entries = listEntries();
        assertEquals(List.of("2.0", "3.0", "0.0", "0.0"), entries.stream().map(EditBox::getValue).toList());
        // Of the four entries, only the untouched last "0.0" parses, so the saved list is [0.0].
        // The blank entry is expected to vanish, while "heavy" and "NaN" stay drawn in red, which
        // leaves three boxes.
        entries.get(0).setValue("heavy");
        entries.get(1).setValue("NaN");
        entries.get(2).setValue("  ");
        click(widget("Done"));

        assertEquals(List.of(0.0D), weights.get());
        List<DrawnText> texts = frame();
        for (String entry : List.of("heavy", "NaN")) {
            assertEquals(0xFFFF5555, texts.stream().filter(text -> text.text().equals(entry)).findFirst().orElseThrow().color(), entry);
        }
        assertEquals(3, listEntries().size());
    }

    /**
     * name is set to "Alex" before the screen opens, so its default of "Steve" differs from the
     * value shown.
     */
    @Test
    void resetButtonsPutTheDefaultsBack() {
        Config config = SSCL.create("reset_mod", "reset_mod.toml", ConfigSide.CLIENT);
        ConfigCategory general = config.category("general");
        BooleanValue enabled = general.booleanValue("enabled", true);
        StringValue name = general.stringValue("name", "Steve");
        name.set("Alex");
        open("reset_mod");

        // The reset button is last in its row and stays inactive while the value equals its
        // default.
        AbstractWidget enabledReset = row("Enabled").getLast();
        assertFalse(enabledReset.active);
        click(row("Enabled").getFirst());
        assertTrue(enabledReset.active);
        click(enabledReset);
        assertTrue(enabled.get());
        assertFalse(enabledReset.active);

        click(row("Enabled").getFirst());
        // "Reset to defaults" resets every value at once and refreshes the edit boxes.
        click(widget("Reset to defaults"));
        assertEquals(List.of(true, "Steve"), List.of(enabled.get(), name.get()));
        assertEquals("Steve", ((EditBox) row("Name").getFirst()).getValue());
    }

    /**
     * Each file becomes a tab titled from its name (first_file.toml gives "First File").
     */
    @Test
    void eachFileHasATabThatKeepsItsEdits() {
        SSCL.create("tabs_mod", "tabs_mod/first_file.toml", ConfigSide.CLIENT).category("general").stringValue("motto", "Hi");
        SSCL.create("tabs_mod", "tabs_mod/second_file.toml", ConfigSide.CLIENT).category("general").stringValue("title", "Sir");
        open("tabs_mod");
        assertTrue(shownTexts().containsAll(List.of("First File", "Second File", "Motto")));

        ((EditBox) row("Motto").getFirst()).setValue("Onward");
        click(widget("Second File"));
        assertTrue(shownTexts().contains("Title"));
        assertFalse(shownTexts().contains("Motto"));

        screen.init(640, 360);
        assertTrue(shownTexts().contains("Title"));
        click(widget("First File"));
        assertEquals("Onward", ((EditBox) row("Motto").getFirst()).getValue());
    }

    /**
     * Setting level to a non-null object means a world is open, and without a local server that
     * world is remote.
     */
    @Test
    void serverConfigsAreReadOnlyWhileConnectedToARemoteServer() throws IOException {
        IntValue clientCount = SSCL.create("side_mod", "side_mod/client.toml", ConfigSide.CLIENT).category("general")
                .intValue("count", 1, 0, 10);
        IntValue serverCount = SSCL.create("side_mod", "side_mod/server.toml", ConfigSide.SERVER).category("general")
                .intValue("count", 1, 0, 10);
        Minecraft.getInstance().level = new Object();
        open("side_mod");

        // Moves the client value to 10, then switches to the server tab.
        clickAt(row("Count").getFirst(), 0.95D);
        click(widget("Server"));
        AbstractWidget slider = row("Count").getFirst();
        // Both the server slider and "Reset to defaults" are inactive, so the click is ignored and
        // Done saves only the client file.
        assertFalse(slider.active);
        clickAt(slider, 0.95D);
        assertFalse(widget("Reset to defaults").active);
        click(widget("Done"));
        assertEquals(List.of(10, 1), List.of(clientCount.get(), serverCount.get()));
        assertTrue(file("side_mod/client.toml").contains("count = 10"));
        assertFalse(file("side_mod/server.toml").contains("count = 10"));

        // With a local server the server slider is usable again.
        Minecraft.getInstance().setLocalServer(true);
        open("side_mod");
        click(widget("Server"));
        assertTrue(row("Count").getFirst().active);

        Minecraft.getInstance().level = null;
        Minecraft.getInstance().setLocalServer(false);
        // Outside any world the server file is editable, and the middle of a 0 ~ 10 slider is
        // expected to save 5.
        open("side_mod");
        click(widget("Server"));
        clickAt(row("Count").getFirst(), 0.5D);
        click(widget("Done"));
        assertTrue(file("side_mod/server.toml").contains("count = 5"));
    }

    /**
     * Twenty rows overflow the list area, so Option 19 starts out of view.
     */
    @Test
    void theWheelAndTheScrollbarMoveTheRows() {
        ConfigCategory general = SSCL.create("scroll_mod", "scroll_mod.toml", ConfigSide.CLIENT).category("general");
        for (int i = 0; i < 20; i++) {
            general.booleanValue("option_" + i, true);
        }
        open("scroll_mod");
        assertTrue(shownTexts().contains("Option 0"));
        assertFalse(shownTexts().contains("Option 19"));
        int firstY = row("Option 1").getFirst().getY();

        // One wheel notch downward moves every row up by 16 pixels.
        screen.mouseScrolled(400, 200, 0, -1);
        assertEquals(firstY - 16, row("Option 1").getFirst().getY());

        // The scrollbar is taken to be 6 pixels from the right edge of the screen.
        int scrollbarX = screen.width - 6;
        screen.mouseClicked(new MouseButtonEvent(scrollbarX, 45, 0), false);
        // Dragging from y 45 to y 470, a distance of 425, carries the bar to the bottom, so the
        // last row shows and the first is hidden.
        screen.mouseDragged(new MouseButtonEvent(scrollbarX, 470, 0), 0, 425);
        screen.mouseReleased(new MouseButtonEvent(scrollbarX, 470, 0));
        assertTrue(shownTexts().contains("Option 19"));
        assertFalse(shownTexts().contains("Option 0"));
        // Every visible widget lies either inside the list area from 38 to 430 or at or below 440,
        // where the footer buttons are.
        assertTrue(screen.children().stream().filter(widget -> widget.visible)
                .allMatch(widget -> widget.getY() >= 38 && widget.getBottom() <= 430 || widget.getY() >= 440));

        // Twenty list entries, reset to one while scrolled far down, check that the scroll
        // position is pulled back and the "Numbers" row is shown again.
        SSCL.create("shrink_mod", "shrink_mod.toml", ConfigSide.CLIENT).category("general")
                .listValue("numbers", Integer.class, List.of(1)).set(Collections.nCopies(20, 1));
        open("shrink_mod");
        screen.mouseScrolled(400, 200, 0, -100);
        click(widget("Reset to defaults"));
        assertTrue(shownTexts().contains("Numbers"));
        assertEquals(1, listEntries().size());
    }
}
