// Stand-in for Mod Menu's ModMenuApi: the "modmenu" entrypoint type that Mod Menu asks for screens.
package com.terraformersmc.modmenu.api;

import java.util.Map;

public interface ModMenuApi {
    default Map<String, ConfigScreenFactory<?>> getProvidedConfigScreenFactories() {
        return Map.of();
    }
}
