package net.minecraft;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the game's connection: the tab list, and what is sent to the server, printed and kept. */
public class class_634 {

    private final Collection<class_640> tabList;
    public final List<String> sentChat = new CopyOnWriteArrayList<>();
    public final List<String> sentCommands = new CopyOnWriteArrayList<>();

    public class_634(Collection<class_640> tabList) {
        this.tabList = tabList;
    }

    public Collection<class_640> method_2880() {
        return tabList;
    }

    public void method_45729(String message) {
        sentChat.add(message);
        System.out.println("[sent chat] " + message);
    }

    public void method_45730(String command) {
        sentCommands.add(command);
        System.out.println("[sent command] /" + command);
    }
}
