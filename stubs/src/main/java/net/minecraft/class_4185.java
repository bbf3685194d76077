package net.minecraft;

/** Stand-in for the game's button: a press runs its action only while the button is active. */
public class class_4185 extends class_339 {

    private final class_4241 onPress;

    private class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder method_46430(class_2561 message, class_4241 onPress) {
        return new Builder(message, onPress);
    }

    /**
     * Checks active itself, as the game does on click.
     */
    public void press() {
        if (field_22763) {
            onPress.onPress(this);
        }
    }

    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    public static class Builder {

        private final class_2561 message;
        private final class_4241 onPress;
        /**
         * Unset bounds stay zero here; the game's builder defaults to 150 by 20.
         */
        private int x;
        private int y;
        private int width;
        private int height;

        private Builder(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public class_4185 method_46431() {
            return new class_4185(x, y, width, height, message, onPress);
        }
    }
}
