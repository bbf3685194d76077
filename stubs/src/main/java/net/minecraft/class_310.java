package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

/**
 * Stand-in for the game's client: the player, the chat HUD, the connection with its tab list, the
 * open screen and the client thread's task queue. The launcher and the tests drive it.
 */
public class class_310 {

    private static final class_310 INSTANCE = new class_310();

    public class_746 field_1724;
    public class_329 field_1705;
    private class_634 networkHandler;
    private class_437 screen;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final List<class_304> keyBindings = new CopyOnWriteArrayList<>();
    private volatile long lastTaskMillis = System.currentTimeMillis();

    public static class_310 method_1551() {
        return INSTANCE;
    }

    public class_634 method_1562() {
        return networkHandler;
    }

    /** Opens a screen at the game's default scaled window size; null closes the open one. */
    public void method_1507(class_437 screen) {
        this.screen = screen;
        if (screen != null) {
            // The size is fixed here; the game uses the window's scaled size.
            screen.init(427, 240);
        }
    }

    /**
     * Tasks wait for tick() here even on the client thread, where the game may run them at once.
     */
    public void execute(Runnable task) {
        lastTaskMillis = System.currentTimeMillis();
        tasks.add(task);
    }

    /** Joins a world as the given player, with the others on the tab list. */
    public void join(String playerName, String... otherPlayers) {
        field_1724 = new class_746(playerName);
        field_1705 = new class_329();
        List<class_640> tabList = new ArrayList<>();
        tabList.add(new class_640(new GameProfile(UUID.randomUUID(), playerName), null));
        for (String name : otherPlayers) {
            tabList.add(new class_640(new GameProfile(UUID.randomUUID(), name), null));
        }
        networkHandler = new class_634(tabList);
    }

    public class_437 getScreen() {
        return screen;
    }

    public void registerKeyBinding(class_304 keyBinding) {
        keyBindings.add(keyBinding);
    }

    public void pressKey(int keyCode) {
        for (class_304 keyBinding : keyBindings) {
            keyBinding.onKeyPressed(keyCode);
        }
    }

    /** Runs the queued tasks, then the end-of-tick handlers. */
    public void tick() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    public long getLastTaskMillis() {
        return lastTaskMillis;
    }
}
