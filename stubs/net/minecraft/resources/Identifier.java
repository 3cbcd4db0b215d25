// Stand-in for Minecraft's Identifier: a namespaced resource name.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
}
