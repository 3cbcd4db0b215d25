/*
 * Checks the file side of a config: where the file may lie, the first write with defaults and
 * comments, reading existing files, and falling back per entry or for a whole file that cannot be
 * parsed. It also covers set() with its checks and change listeners, the copying of list values,
 * and save() and close(). Each test prepares any file before calling create, then reads through
 * get(), which loads the file or writes the defaults.
 */
package cyravio.sscl.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

import cyravio.sscl.SSCL;

class ConfigTest {
    enum Mode { FAST, SAFE }

    /**
     * Resolves a relative file under the config folder that FabricLoader reports.
     */
    private static Path path(String file) {
        return FabricLoader.getInstance().getConfigDir().resolve(file);
    }

    private static void write(String file, String toml) throws IOException {
        // Creates the parent folders first, so that nested relative paths can be written.
        Files.createDirectories(path(file).getParent());
        Files.writeString(path(file), toml);
    }

    @Test
    void fileLiesUnderTheConfigFolderAndBadPathsAreRejected() {
        // Three folders deep: the first get() must create the folders as well as the file.
        Config config = SSCL.create("place_mod", "place_mod/deep/er/options.toml", ConfigSide.COMMON);
        config.category("general").booleanValue("on", true).get();
        assertTrue(Files.isRegularFile(path("place_mod/deep/er/options.toml")));

        // Rejected: an absolute path, a suffix other than lower-case ".toml", and any path that
        // climbs out of the config folder.
        for (String file : List.of(path("place_mod/absolute.toml").toString(), "place_mod/options.json",
                "place_mod/options.TOML", "../outside.toml", "place_mod/../../outside.toml")) {
            assertThrows(IllegalArgumentException.class, () -> SSCL.create("place_mod", file, ConfigSide.COMMON), file);
        }
        // ".." that stays inside the config folder is allowed, since it resolves to inside.toml
        // there.
        SSCL.create("place_mod", "place_mod/../inside.toml", ConfigSide.COMMON);
    }

    @Test
    void firstGetWritesEveryDefaultWithItsComment() throws IOException {
        Config config = SSCL.create("declare_mod", "declare_mod.toml", ConfigSide.CLIENT);
        ConfigCategory general = config.category("general").comment("General options.");
        general.booleanValue("enabled", true).comment("Turns it on.");
        // A two-line comment becomes two "#" lines, and an int range adds "# Range: 0 ~ 10".
        IntValue count = general.intValue("count", 3, 0, 10).comment("How many.\nAt most ten.");
        general.intValue("seed", 42);
        // rangeComment(false) drops the automatic line, so "Range: 0.0" must be absent.
        general.doubleValue("speed", 0.5D, 0.0D, 1.0D).rangeComment(false);
        general.stringValue("name", "Steve").tooltip("Shown above the head.");
        general.enumValue("mode", Mode.SAFE);
        // Enum elements of a list are written as their names: ["FAST", "SAFE"].
        general.listValue("modes", Mode.class, List.of(Mode.FAST, Mode.SAFE));

        assertEquals(3, count.get());
        String toml = Files.readString(path("declare_mod.toml"));
        for (String expected : List.of("# General options.", "[general]", "# Turns it on.", "enabled = true",
                "# How many.", "# At most ten.", "# Range: 0 ~ 10", "count = 3", "seed = 42", "speed = 0.5",
                "name = \"Steve\"", "mode = \"SAFE\"", "modes = [\"FAST\", \"SAFE\"]")) {
            assertTrue(toml.contains(expected), expected + " in\n" + toml);
        }
        assertFalse(toml.contains("Range: 0.0"), toml);
    }

    @Test
    void valuesAreReadFromAnExistingFile() throws IOException {
        // "ratio = 2" is a TOML integer, and a double value is expected to read it as 2.0;
        // "ratios" mixes an integer and a float.
        write("read_mod.toml", """
                [general]
                enabled = false
                count = 7
                ratio = 2
                name = "Alex"
                mode = "FAST"
                numbers = [1, 2]
                ratios = [1, 2.5]
                """);
        Config config = SSCL.create("read_mod", "read_mod.toml", ConfigSide.SERVER);
        ConfigCategory general = config.category("general");
        BooleanValue enabled = general.booleanValue("enabled", true);
        IntValue count = general.intValue("count", 3, 0, 10);
        DoubleValue ratio = general.doubleValue("ratio", 1.0D);
        StringValue name = general.stringValue("name", "Steve");
        EnumValue<Mode> mode = general.enumValue("mode", Mode.SAFE);
        ListValue<Integer> numbers = general.listValue("numbers", Integer.class, List.of());
        ListValue<Double> ratios = general.listValue("ratios", Double.class, List.of());

        assertFalse(enabled.get());
        assertEquals(7, count.get());
        assertEquals(2.0D, ratio.get());
        assertEquals("Alex", name.get());
        assertEquals(Mode.FAST, mode.get());
        assertEquals(List.of(1, 2), numbers.get());
        assertEquals(List.of(1.0D, 2.5D), ratios.get());
    }

    @Test
    void badEntriesFallBackToTheirDefaultsAndAreRewritten() throws IOException {
        // Every entry but "kept" is bad in its own way: 11 is outside 0 ~ 10, 3000000000 overflows
        // an int, "yes" is not a boolean, "fast" has the wrong case, and "two" is not an integer.
        write("bad_mod.toml", """
                [general]
                count = 11
                big = 3000000000
                enabled = "yes"
                mode = "fast"
                numbers = [1, "two"]
                kept = 5
                """);
        Config config = SSCL.create("bad_mod", "bad_mod.toml", ConfigSide.COMMON);
        ConfigCategory general = config.category("general");
        IntValue count = general.intValue("count", 3, 0, 10);
        IntValue big = general.intValue("big", 1);
        BooleanValue enabled = general.booleanValue("enabled", true);
        EnumValue<Mode> mode = general.enumValue("mode", Mode.SAFE);
        ListValue<Integer> numbers = general.listValue("numbers", Integer.class, List.of(9));
        IntValue kept = general.intValue("kept", 0);

        // Each bad entry falls back to its own default while the good one keeps 5, and the file is
        // rewritten with the fallbacks.
        assertEquals(3, count.get());
        assertEquals(1, big.get());
        assertTrue(enabled.get());
        assertEquals(Mode.SAFE, mode.get());
        assertEquals(List.of(9), numbers.get());
        assertEquals(5, kept.get());
        String toml = Files.readString(path("bad_mod.toml"));
        for (String expected : List.of("count = 3", "big = 1", "enabled = true", "mode = \"SAFE\"", "numbers = [9]", "kept = 5")) {
            assertTrue(toml.contains(expected), expected + " in\n" + toml);
        }
    }

    @Test
    void anUnreadableFileIsRecreatedWithTheDefaults() throws IOException {
        // A TOML syntax error makes the whole file unreadable, so it is replaced with the
        // defaults.
        write("broken_mod.toml", "[general\ncount = = 4\n");
        Config config = SSCL.create("broken_mod", "broken_mod.toml", ConfigSide.COMMON);
        IntValue count = config.category("general").intValue("count", 3);

        assertEquals(3, count.get());
        assertTrue(Files.readString(path("broken_mod.toml")).contains("count = 3"));
    }

    @Test
    void setValidatesNotifiesAndResets() {
        Config config = SSCL.create("change_mod", "change_mod.toml", ConfigSide.CLIENT);
        List<String> changes = new ArrayList<>();
        IntValue count = config.category("general").intValue("count", 3, 0, 10)
                .onChange((oldValue, newValue) -> changes.add(oldValue + "->" + newValue));

        // A value out of range and null are both rejected without notifying the listener.
        assertThrows(IllegalArgumentException.class, () -> count.set(11));
        assertThrows(IllegalArgumentException.class, () -> count.set(null));
        // Setting the same value twice notifies once, so the list holds only "3->5" and then
        // "5->3" from the reset.
        count.set(5);
        count.set(5);
        assertEquals(5, count.get());
        count.resetToDefault();
        assertEquals(3, count.get());
        assertEquals(3, count.getDefault());
        assertEquals(List.of("3->5", "5->3"), changes);
    }

    @Test
    void aListValueCannotBeChangedThroughTheCallersListOrTheOneItReturns() {
        Config config = SSCL.create("list_mod", "list_mod.toml", ConfigSide.CLIENT);
        List<String> names = new ArrayList<>(List.of("a"));
        ListValue<String> value = config.category("general").listValue("names", String.class, names);
        // Changing the caller's list after declaring it or after set() leaves the value as it was,
        // and the returned list rejects add.
        names.add("b");
        assertEquals(List.of("a"), value.getDefault());

        value.set(names);
        names.add("c");
        assertEquals(List.of("a", "b"), value.get());
        assertThrows(UnsupportedOperationException.class, () -> value.get().add("d"));
    }

    @Test
    void saveWritesOnlyWhatChangedAndNothingOnceClosed() throws IOException {
        Config config = SSCL.create("save_mod", "save_mod.toml", ConfigSide.CLIENT);
        StringValue name = config.category("general").stringValue("name", "Steve");
        // The first get() writes the file; overwriting it by hand then shows whether save() writes
        // again.
        name.get();
        Files.writeString(path("save_mod.toml"), "# untouched\n");

        // With nothing changed, save() leaves the file as it is.
        config.save();
        assertEquals("# untouched\n", Files.readString(path("save_mod.toml")));

        name.set("Alex");
        config.save();
        assertTrue(Files.readString(path("save_mod.toml")).contains("name = \"Alex\""));

        // After close(), set() still succeeds, but save() no longer reaches the file.
        config.close();
        name.set("Kai");
        config.save();
        assertFalse(Files.readString(path("save_mod.toml")).contains("Kai"));
    }
}
