// Stand-in for Minecraft's EditBox: a one-line text field with a cursor, a length limit and an input filter.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private boolean isEditable = true;
    private boolean bordered = true;
    private int textColor = 0xE0E0E0;
    private Predicate<String> filter = s -> true;
    private Consumer<String> responder;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public EditBox(Font font, int width, int height, Component message) {
        this(font, 0, 0, width, height, message);
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            changed();
        }
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = value.length();
        changed();
    }

    public String getValue() {
        return value;
    }

    public int getCursorPosition() {
        return cursorPos;
    }

    public void setCursorPosition(int pos) {
        cursorPos = Math.max(0, Math.min(value.length(), pos));
    }

    /**
     * select is ignored, as this stub keeps no selection.
     */
    public void moveCursorToEnd(boolean select) {
        setCursorPosition(value.length());
    }

    public void moveCursorToStart(boolean select) {
        setCursorPosition(0);
    }

    public void setEditable(boolean editable) {
        this.isEditable = editable;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public boolean canConsumeInput() {
        return visible && isFocused() && isEditable;
    }

    /** Inserts text at the cursor, cut to the length limit, if the filter accepts the result. */
    public void insertText(String text) {
        StringBuilder clean = new StringBuilder();
        for (char c : text.toCharArray()) if (c >= ' ' && c != 127 && c != '\u00a7') clean.append(c);
        String ins = clean.toString();
        // When the box is full, the responder still fires with the value unchanged if the filter
        // passes, whereas Minecraft's EditBox returns at once; there is also no selection to
        // overwrite.
        int room = maxLength - value.length();
        if (ins.length() > room) ins = ins.substring(0, Math.max(0, room));
        String next = value.substring(0, cursorPos) + ins + value.substring(cursorPos);
        if (!filter.test(next)) return;
        value = next;
        cursorPos += ins.length();
        changed();
    }

    public void deleteChars(int count) {
        if (value.isEmpty() || count == 0) return;
        int from = Math.max(0, Math.min(cursorPos, cursorPos + count));
        int to = Math.min(value.length(), Math.max(cursorPos, cursorPos + count));
        String next = value.substring(0, from) + value.substring(to);
        if (!filter.test(next)) return;
        value = next;
        cursorPos = from;
        changed();
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        // Only these keys and select-all are handled, with no copy, cut, paste, word jumps or
        // Shift selection, all of which Minecraft's EditBox supports.
        switch (keyCode) {
            case 259 -> deleteChars(-1);
            case 261 -> deleteChars(1);
            case 262 -> setCursorPosition(cursorPos + 1);
            case 263 -> setCursorPosition(cursorPos - 1);
            case 268 -> moveCursorToStart(false);
            case 269 -> moveCursorToEnd(false);
            default -> {
                if (Screen.isSelectAll(keyCode)) {
                    cursorPos = value.length();
                    return true;
                }
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput() || codePoint < ' ' || codePoint == 127 || codePoint == '\u00a7') return false;
        insertText(Character.toString(codePoint));
        return true;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        int rel = (int) mouseX - getX() - (bordered ? 4 : 0);
        setCursorPosition(font.plainSubstrByWidth(value, Math.max(0, rel)).length());
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY();
        if (bordered) {
            g.fill(x - 1, y - 1, x + width + 1, y + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            g.fill(x, y, x + width, y + height, 0xFF000000);
        }
        int tx = bordered ? x + 4 : x;
        int ty = bordered ? y + (height - 8) / 2 : y;
        // Text always shows from its first character, so a cursor past the visible width is not
        // drawn; Minecraft's EditBox scrolls to keep the cursor in view.
        String shown = font.plainSubstrByWidth(value, width - (bordered ? 8 : 0));
        if (shown.isEmpty() && hint != null && !isFocused()) {
            g.drawString(font, hint, tx, ty, 0xFF707070);
        } else {
            g.drawString(font, shown, tx, ty, isEditable ? textColor : 0x707070);
        }
        if (isFocused() && cursorPos <= shown.length()) {
            int cx = tx + font.width(shown.substring(0, cursorPos));
            g.fill(cx, ty - 1, cx + 1, ty + 9, 0xFFD0D0D0);
        }
    }
}
