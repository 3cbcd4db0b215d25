/*
 * Loads the mod the way Fabric would, by reading fabric.mod.json from the classpath and running
 * each class listed under "main". It then declares a client file and a server file for one mod and
 * asks each "modmenu" entrypoint for that mod's screen factory. The screen is rendered once and
 * its texts are printed top to bottom, then left to right. Finally the TOML text of every config
 * the library holds for the mod is printed. The configs are declared before the factories are
 * queried, and each declaration reads its file once, so the files exist before they are printed.
 */
package cyravio.sscl.example;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import cyravio.sscl.SSCL;
import cyravio.sscl.config.Config;
import cyravio.sscl.config.ConfigCategory;
import cyravio.sscl.config.ConfigSide;
import cyravio.sscl.config.IntValue;

/**
 * Plays the host's part, since no registry serves Minecraft: it loads the mod as Fabric does,
 * declares configs as another mod would, opens that mod's screen as Mod Menu does and prints what
 * the screen shows and the files the library wrote. Run it with "mvn -q test-compile exec:exec".
 */
public final class ExampleHost {
    /**
     * Serves as the owner id for both configs, the folder their files go in, and the key the
     * screen factory map is queried with.
     */
    private static final String MOD_ID = "example_mod";

    /**
     * Gives enumValue a type to declare; the file stores a constant by its name, such as "NORMAL".
     */
    public enum Difficulty { EASY, NORMAL, HARD }

    public static void main(String[] args) throws Exception {
        JsonObject modJson;
        try (var reader = new InputStreamReader(ExampleHost.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            modJson = JsonParser.parseReader(reader).getAsJsonObject();
        }
        // Maps entrypoint names such as "main" and "modmenu" to arrays of class names.
        JsonObject entrypoints = modJson.getAsJsonObject("entrypoints");
        // Each listed class must implement ModInitializer, otherwise the cast throws
        // ClassCastException.
        for (Object entrypoint : createEntrypoints(entrypoints, "main")) {
            ((ModInitializer) entrypoint).onInitialize();
        }

        // The two declarations differ only in file name, side and category comment, so both files
        // get the same keys.
        declareConfig("client.toml", ConfigSide.CLIENT, "Display options.");
        declareConfig("server.toml", ConfigSide.SERVER, "World rules.");

        for (Object entrypoint : createEntrypoints(entrypoints, "modmenu")) {
            Map<String, ConfigScreenFactory<?>> factories = ((ModMenuApi) entrypoint).getProvidedConfigScreenFactories();
            // An empty anonymous Screen acts as the parent that the config screen goes back to
            // when it closes.
            Screen parent = new Screen(Component.literal("Mods")) { };
            // If the entrypoint offers no factory for this mod id, get returns null and create
            // throws NullPointerException.
            Screen screen = factories.get(MOD_ID).create(parent);
            Minecraft.getInstance().gui.setScreen(screen);
            GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
            // Mouse at 0,0 and a partial tick of 0: one still frame, with nothing hovered.
            screen.extractRenderState(graphics, 0, 0, 0.0F);
            System.out.println("== The " + MOD_ID + " config screen ==");
            // The drawn texts are copied into a new ArrayList so they can be sorted here.
            List<GuiGraphicsExtractor.DrawnText> texts = new ArrayList<>(graphics.texts());
            // Sorting by y, then by x, prints the texts in reading order, one screen row after
            // another.
            texts.sort(Comparator.comparingInt(GuiGraphicsExtractor.DrawnText::y).thenComparingInt(GuiGraphicsExtractor.DrawnText::x));
            for (GuiGraphicsExtractor.DrawnText text : texts) {
                System.out.printf("y=%3d x=%3d  %s%n", text.y(), text.x(), text.text());
            }
        }

        for (Config config : SSCL.configsForMod(MOD_ID)) {
            // relativeFile is resolved against the config folder, for example to
            // example_mod/client.toml inside it.
            Path file = FabricLoader.getInstance().getConfigDir().resolve(config.relativeFile());
            System.out.println("== " + file + " ==");
            System.out.print(Files.readString(file));
        }
    }

    /**
     * Loads each class named in the given array and builds it through its no-argument constructor,
     * keeping the array's order. Any reflective failure propagates to the caller.
     */
    private static List<Object> createEntrypoints(JsonObject entrypoints, String name) throws ReflectiveOperationException {
        List<Object> result = new ArrayList<>();
        for (JsonElement className : entrypoints.getAsJsonArray(name)) {
            result.add(Class.forName(className.getAsString()).getDeclaredConstructor().newInstance());
        }
        return result;
    }

    private static void declareConfig(String file, ConfigSide side, String comment) {
        // The relative path joins the mod id and the file name, for example
        // "example_mod/client.toml".
        Config config = SSCL.create(MOD_ID, MOD_ID + "/" + file, side);
        ConfigCategory general = config.category("general").comment(comment);
        // Keeps a handle to read back below; the default of 8 lies inside the 2 ~ 32 range.
        IntValue viewDistance = general.intValue("view_distance", 8, 2, 32).comment("Chunks in each direction.");
        // One decimal place, so the screen shows the default as 1.0.
        general.doubleValue("zoom", 1.0D, 0.5D, 4.0D).decimals(1).tooltip("How far the camera zooms.");
        general.booleanValue("show_hud", true);
        general.enumValue("difficulty", Difficulty.NORMAL);
        general.stringValue("greeting", "Hello").comment("Shown on joining.");
        general.listValue("lucky_numbers", Integer.class, List.of(3, 7));
        // The first get() reads the file, or writes it with the defaults.
        System.out.println(MOD_ID + " reads " + file + ": view_distance = " + viewDistance.get());
    }
}
