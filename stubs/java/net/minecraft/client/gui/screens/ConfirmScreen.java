// Stand-in for Minecraft 1.21.1 (not served here): asks a yes/no question; either button, or
// Escape for no, hands the answer to the callback.
package net.minecraft.client.gui.screens;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ConfirmScreen extends Screen {
    protected final BooleanConsumer callback;
    private final Component message;

    public ConfirmScreen(BooleanConsumer callback, Component title, Component message) {
        super(title);
        this.callback = callback;
        this.message = message;
    }

    @Override
    protected void init() {
        // The buttons read literal "Yes" and "No", where the game uses its translated yes and no
        // texts.
        addRenderableWidget(Button.builder(Component.literal("Yes"), button -> callback.accept(true))
                .bounds(width / 2 - 155, height / 6 + 96, 150, 20).build());
        addRenderableWidget(Button.builder(Component.literal("No"), button -> callback.accept(false))
                .bounds(width / 2 + 5, height / 6 + 96, 150, 20).build());
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.drawCenteredString(font, title, width / 2, 70, 0xFFFFFF);
        guiGraphics.drawCenteredString(font, message, width / 2, 90, 0xFFFFFF);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) {
            callback.accept(false);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
