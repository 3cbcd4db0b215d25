/*
 * Checks the library through the host's own path: it reads fabric.mod.json, runs the "main"
 * entrypoint, and asks the "modmenu" entrypoint for a mod's screen, which lists only that mod's
 * files. It also checks the rules of SSCL.create and how the registry lookups answer. The registry
 * is shared across tests and create returns the existing config for a repeated mod and file, so
 * each test uses mod ids of its own.
 */
package cyravio.sscl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.fabricmc.api.ModInitializer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

import cyravio.sscl.client.modmenu.SSCLConfigScreen;
import cyravio.sscl.config.Config;
import cyravio.sscl.config.ConfigSide;

class SSCLTest {
    /**
     * Builds only the first class listed under the given name, through its no-argument
     * constructor.
     */
    private static Object entrypoint(JsonObject entrypoints, String name) throws ReflectiveOperationException {
        return Class.forName(entrypoints.getAsJsonArray(name).get(0).getAsString()).getDeclaredConstructor().newInstance();
    }

    @Test
    void theHostLoadsTheEntrypointsAndModMenuOpensEachModsScreen() throws Exception {
        JsonObject entrypoints;
        try (var reader = new InputStreamReader(SSCL.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
        }
        assertInstanceOf(ModInitializer.class, entrypoint(entrypoints, "main")).onInitialize();
        ModMenuApi modMenu = assertInstanceOf(ModMenuApi.class, entrypoint(entrypoints, "modmenu"));

        // menu_mod gets two files, one with a category and one empty, plus a third file that
        // belongs to another mod.
        SSCL.create("menu_mod", "menu_mod/alpha.toml", ConfigSide.CLIENT).category("general").booleanValue("shown", true);
        SSCL.create("menu_mod", "menu_mod/beta.toml", ConfigSide.CLIENT);
        SSCL.create("other_menu_mod", "other_menu_mod/gamma.toml", ConfigSide.CLIENT);
        Screen parent = new Screen(Component.literal("Mods")) { };
        Screen screen = modMenu.getProvidedConfigScreenFactories().get("menu_mod").create(parent);
        assertInstanceOf(SSCLConfigScreen.class, screen);

        Minecraft.getInstance().gui.setScreen(screen);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        screen.extractRenderState(graphics, 0, 0, 0.0F);
        List<String> texts = graphics.texts().stream().map(GuiGraphicsExtractor.DrawnText::text).toList();
        // The tab titles come from the file names (alpha.toml gives "Alpha"), the category shows
        // as "[ General ]", the key "shown" as "Shown", and true as "On".
        assertTrue(texts.containsAll(List.of("Alpha", "Beta", "[ General ]", "Shown", "On", "Done")), texts.toString());
        // A file of another mod must not get a tab.
        assertFalse(texts.contains("Gamma"), texts.toString());
    }

    @Test
    void createRegistersOneConfigPerModAndFile() {
        // Blank mod ids, empty file paths and a null side are all rejected with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> SSCL.create(" ", "a.toml", ConfigSide.CLIENT));
        assertThrows(IllegalArgumentException.class, () -> SSCL.create("register_mod", "", ConfigSide.CLIENT));
        assertThrows(IllegalArgumentException.class, () -> SSCL.create("register_mod", "a.toml", null));

        Config client = SSCL.create("register_mod", "register_mod/client.toml", ConfigSide.CLIENT);
        Config server = SSCL.create("register_mod", "register_mod/server.toml", ConfigSide.SERVER);
        // A second create for the same mod and file returns the very same Config.
        assertSame(client, SSCL.create("register_mod", "register_mod/client.toml", ConfigSide.CLIENT));

        // Configs come back in the order they were created.
        assertEquals(List.of(client, server), SSCL.configsForMod("register_mod"));
        assertEquals(List.of(client, server), SSCL.configsByMod().get("register_mod"));
        assertTrue(SSCL.configs().containsAll(List.of(client, server)));
        // A mod with no configs gets an empty list, not null.
        assertEquals(List.of(), SSCL.configsForMod("unknown_mod"));
    }
}
