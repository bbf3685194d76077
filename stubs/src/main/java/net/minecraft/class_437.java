package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the game's screen: size, title, children that it renders, and close. */
public abstract class class_437 {

    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    protected final class_2561 field_22785;
    private final List<class_339> children = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** Called by the client when the screen opens. */
    public void init(int width, int height) {
        this.field_22789 = width;
        this.field_22790 = height;
        // A fresh renderer on each open; the game's screen takes the client's shared one.
        this.field_22793 = new class_327();
        children.clear();
        method_25426();
    }

    protected void method_25426() {
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_339 child : children) {
            child.method_25394(context, mouseX, mouseY, delta);
        }
    }

    public void method_25419() {
        class_310.method_1551().method_1507(null);
    }

    protected <T extends class_339> T method_37063(T child) {
        children.add(child);
        return child;
    }

    public boolean method_25421() {
        return true;
    }

    public List<class_339> children() {
        return children;
    }
}
