// Stand-in for Minecraft 1.21.1 (not served here): no renderer; each draw call is kept as a line
// (text with position and color, fill, blit) for the host to print.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    private final List<String> drawn = new ArrayList<>();

    public List<String> drawn() {
        return drawn;
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        drawn.add(String.format(Locale.ROOT, "fill %d %d %d %d %08X", minX, minY, maxX, maxY, color));
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    /**
     * The dropShadow flag is ignored in this stub, so one text line is kept either way, whereas
     * the game's GuiGraphics also draws a shadow when it is true.
     */
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        drawn.add(String.format(Locale.ROOT, "text %d %d %06X %s", x, y, color, text));
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.getString(), x, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text.getString(), x - font.width(text) / 2, y, color, true);
    }

    public void blit(ResourceLocation atlasLocation, int x, int y, float uOffset, float vOffset, int width, int height,
                     int textureWidth, int textureHeight) {
        drawn.add(String.format(Locale.ROOT, "blit %s %d %d %d %d", atlasLocation, x, y, width, height));
    }
}
