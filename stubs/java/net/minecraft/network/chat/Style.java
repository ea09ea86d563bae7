// Stand-in for Minecraft 1.21.1 (not served here): a text style, reduced to its color.
package net.minecraft.network.chat;

public final class Style {
    public static final Style EMPTY = new Style(null);

    private final Integer color;

    private Style(Integer color) {
        this.color = color;
    }

    public Style withColor(int rgb) {
        return new Style(rgb);
    }
}
