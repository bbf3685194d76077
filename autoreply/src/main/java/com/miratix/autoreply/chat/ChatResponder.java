package com.miratix.autoreply.chat;

import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * All sends and local messages are handed to the client thread via execute, because replies arrive
 * on the AI callback thread.
 */
public class ChatResponder {
    
    /**
     * Sends a message to global public chat.
     */
    public static void sendPublicMessage(String message) {
        class_310 client = class_310.method_1551();
        if (client.method_1562() != null) {
            client.execute(() -> {
                // Checks the connection again inside the task, since it may have closed before the
                // task runs.
                if (client.method_1562() != null) {
                    client.method_1562().method_45729(message);
                }
            });
        }
    }
    
    /**
     * Sends a private whisper message to a specific player.
     */
    public static void sendPrivateMessage(String playerName, String message) {
        class_310 client = class_310.method_1551();
        if (client.method_1562() != null) {
            client.execute(() -> {
                if (client.method_1562() != null) {
                    // Add the msg command and the recipient name
                    client.method_1562().method_45730("msg " + playerName + " " + message);
                }
            });
        }
    }
    
    /**
     * Shows a local-only system message on screen (never sent to server).
     */
    public static void showLocalMessage(class_2561 message) {
        // Displays only in the local chat HUD and does nothing when there is no HUD.
        class_310 client = class_310.method_1551();
        if (client.field_1705 != null) {
            client.execute(() -> {
                client.field_1705.method_1743().method_1812(message);
            });
        }
    }
}
