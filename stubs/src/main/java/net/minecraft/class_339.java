package net.minecraft;

/** Stand-in for the game's widget: bounds, message and active flag. */
public abstract class class_339 {

    protected final int x;
    protected final int y;
    protected final int width;
    protected final int height;
    private class_2561 message;
    public boolean field_22763 = true;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public class_2561 method_25369() {
        return message;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_27535(null, message, x, y, 0xFFFFFF);
    }
}
