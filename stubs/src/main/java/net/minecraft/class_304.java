package net.minecraft;

/** Stand-in for the game's key binding: each press of its key is reported once. */
public class class_304 {

    private final int code;
    private int pressCount;

    /**
     * Name, type and category are dropped here; the game's binding keeps them.
     */
    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.code = code;
    }

    public boolean method_1436() {
        if (pressCount == 0) {
            return false;
        }
        pressCount--;
        return true;
    }

    /** Called by the client for each key press. */
    public void onKeyPressed(int keyCode) {
        if (keyCode == code) {
            pressCount++;
        }
    }
}
