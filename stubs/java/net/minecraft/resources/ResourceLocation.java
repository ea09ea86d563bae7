// Stand-in for Minecraft 1.21.1 (not served here): a namespaced id such as minecraft:plains.
package net.minecraft.resources;

public final class ResourceLocation {
    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+")) {
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in location: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    /**
     * Throws IllegalArgumentException where the game throws ResourceLocationException; a leading
     * colon fails here, while the game reads it as the minecraft namespace.
     */
    public static ResourceLocation parse(String location) {
        int colon = location.indexOf(':');
        return colon < 0 ? withDefaultNamespace(location)
                : new ResourceLocation(location.substring(0, colon), location.substring(colon + 1));
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return new ResourceLocation("minecraft", path);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceLocation location && namespace.equals(location.namespace) && path.equals(location.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
