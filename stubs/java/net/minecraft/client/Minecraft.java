// Stand-in for Minecraft 1.21.1 (not served here): the client's state as the mod reads it. The GUI
// is a fixed 640x400, wide enough for the side panels of the fog screen.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;

public class Minecraft {
    public static final int GUI_WIDTH = 640;
    public static final int GUI_HEIGHT = 400;

    private static Minecraft instance;

    public final Options options = new Options();
    public final Font font = new Font();
    private final TextureManager textureManager = new TextureManager();
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    /**
     * The old screen hears that it is removed; the new one is in place before its init runs, so
     * init may replace it again.
     */
    public void setScreen(Screen guiScreen) {
        if (this.screen != null && this.screen != guiScreen) {
            this.screen.removed();
        }
        this.screen = guiScreen;
        if (guiScreen != null) {
            guiScreen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }
}
