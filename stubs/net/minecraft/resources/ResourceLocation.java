package net.minecraft.resources;

/** Stand-in for the game's ResourceLocation: a namespace and a path. */
public final class ResourceLocation {

    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /** Parses "namespace:path". */
    public static ResourceLocation parse(String location) {
        int colon = location.indexOf(':');
        // Unlike the game's, a colonless string throws rather than defaulting to minecraft.
        return new ResourceLocation(location.substring(0, colon), location.substring(colon + 1));
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
