/*
 * Gives Mod Menu one config-screen factory for each mod id that SSCL knows when Mod Menu asks.
 * Each factory looks up that mod's configs every time a screen opens, and returns the parent
 * screen unchanged if the mod has none.
 */
package cyravio.sscl.client.modmenu;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cyravio.sscl.SSCL;
import cyravio.sscl.config.Config;

public final class SSCLModMenu implements ModMenuApi {
    @Override
    public Map<String, ConfigScreenFactory<?>> getProvidedConfigScreenFactories() {
        Map<String, ConfigScreenFactory<?>> factories = new LinkedHashMap<>();
        for (String modId : SSCL.configsByMod().keySet()) {
            factories.put(modId, parent -> {
                List<Config> configs = SSCL.configsForMod(modId);
                if (configs.isEmpty()) {
                    return parent;
                }
                return new SSCLConfigScreen(parent, configs);
            });
        }
        return factories;
    }
}
