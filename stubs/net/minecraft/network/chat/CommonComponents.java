// Stand-in for Minecraft's CommonComponents: shared constant components.
package net.minecraft.network.chat;

public class CommonComponents {
    public static final Component EMPTY = Component.empty();
    public static final Component SPACE = Component.literal(" ");
    public static final Component NEW_LINE = Component.literal("\n");
    /**
     * Minecraft builds these with translatable keys only; here each also carries an English
     * fallback.
     */
    public static final Component GUI_DONE = Component.translatableWithFallback("gui.done", "Done");
    public static final Component GUI_CANCEL = Component.translatableWithFallback("gui.cancel", "Cancel");
    public static final Component GUI_BACK = Component.translatableWithFallback("gui.back", "Back");
    public static final Component GUI_YES = Component.translatableWithFallback("gui.yes", "Yes");
    public static final Component GUI_NO = Component.translatableWithFallback("gui.no", "No");
    public static final Component OPTION_ON = Component.translatableWithFallback("options.on", "ON");
    public static final Component OPTION_OFF = Component.translatableWithFallback("options.off", "OFF");
}
