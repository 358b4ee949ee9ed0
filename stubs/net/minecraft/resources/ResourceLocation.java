// Stand-in for Minecraft's ResourceLocation: a "namespace:path" id; no namespace means minecraft.
package net.minecraft.resources;

public final class ResourceLocation {
    private final String path;

    private ResourceLocation(String path) {
        this.path = path;
    }

    /** Null when the namespace or the path holds a character that ids may not have. */
    public static ResourceLocation tryParse(String location) {
        int colon = location.indexOf(':');
        String namespace = colon < 1 ? "minecraft" : location.substring(0, colon);
        String path = location.substring(colon + 1);
        return namespace.matches("[a-z0-9_.-]+") && path.matches("[a-z0-9_./-]*") ? new ResourceLocation(path) : null;
    }

    public String getPath() {
        return path;
    }
}
