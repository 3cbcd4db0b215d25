// Stand-in for Fabric Loader's ModInitializer: the "main" entrypoint type that the loader starts.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
