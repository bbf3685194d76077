package net.minecraft;

/** Stand-in for the game's text field. */
public class class_342 extends class_339 {

    private String text = "";
    private int maxLength = 32;
    private class_2561 placeholder;

    public class_342(class_327 renderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        method_1852(text);
    }

    /**
     * Truncates to the limit, but unlike the game's field it skips the text predicate and the
     * change listener.
     */
    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public String method_1882() {
        return text;
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (text.isEmpty() && placeholder != null) {
            context.method_27535(null, placeholder, x, y, 0x808080);
        } else {
            context.method_27535(null, class_2561.method_43470(text), x, y, 0xFFFFFF);
        }
    }
}
