// Stand-in for Minecraft 1.21.1 (not served here): a one-line text field. Text never grows past
// maxLength, and every change goes to the responder. When focused it takes typed characters,
// Ctrl+A (select all) and Backspace.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private static final int KEY_A = 65;
    private static final int KEY_BACKSPACE = 259;
    private static final int MOD_CONTROL = 2;

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private int highlightPos;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setMaxLength(int length) {
        this.maxLength = length;
        if (value.length() > length) {
            changeValue(value.substring(0, length));
        }
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        changeValue(text.length() > maxLength ? text.substring(0, maxLength) : text);
    }

    private void changeValue(String text) {
        value = text;
        cursorPos = text.length();
        highlightPos = cursorPos;
        if (responder != null) {
            responder.accept(text);
        }
    }

    private void insertText(String text) {
        int start = Math.min(cursorPos, highlightPos);
        int end = Math.max(cursorPos, highlightPos);
        int room = maxLength - value.length() + (end - start);
        String inserted = text.substring(0, Math.max(0, Math.min(text.length(), room)));
        // The cursor moves before the responder hears of the change, so a responder that sets the
        // text leaves the cursor at its end.
        value = value.substring(0, start) + inserted + value.substring(end);
        cursorPos = start + inserted.length();
        highlightPos = cursorPos;
        if (responder != null) {
            responder.accept(value);
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!visible || !isFocused()) {
            return false;
        }
        // Select-all checks only the Control bit of modifiers, while the game also requires Shift
        // and Alt to be up.
        if (keyCode == KEY_A && (modifiers & MOD_CONTROL) != 0) {
            cursorPos = value.length();
            highlightPos = 0;
            return true;
        }
        // One character is deleted per press even with Control held, whereas the game deletes a
        // whole word then.
        if (keyCode == KEY_BACKSPACE) {
            if (cursorPos == highlightPos && cursorPos > 0) {
                highlightPos = cursorPos - 1;
            }
            insertText("");
            return true;
        }
        return false;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!visible || !isFocused() || codePoint < ' ' || codePoint == 127) {
            return false;
        }
        insertText(String.valueOf(codePoint));
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Only the text is drawn, with no border, cursor or highlight as in the game.
        guiGraphics.drawString(font, value, getX() + 4, getY() + (height - 8) / 2, 0xE0E0E0);
    }
}
