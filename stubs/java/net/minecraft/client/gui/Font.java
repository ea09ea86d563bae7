// Stand-in for Minecraft 1.21.1 (not served here): text width at 6 pixels a character.
package net.minecraft.client.gui;

import net.minecraft.network.chat.FormattedText;

public class Font {
    public int width(String text) {
        return text.length() * 6;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }
}
