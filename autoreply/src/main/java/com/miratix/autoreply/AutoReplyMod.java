/*
 * Client entry point that loads the config singleton, registers a key binding that defaults to R,
 * creates and registers the chat listener, and checks the binding at the end of each client tick
 * to open the config screen. The listener is kept in a static field for getChatListener, which
 * returns null until onInitializeClient has run.
 */
package com.miratix.autoreply;

import com.miratix.autoreply.chat.ChatListener;
import com.miratix.autoreply.config.ModConfig;
import com.miratix.autoreply.screen.ConfigScreen;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_3675;
import org.lwjgl.glfw.GLFW;

public class AutoReplyMod implements ClientModInitializer {
    
    public static final String MOD_ID = "autoreply";
    private static final String MOD_NAME = "Auto Reply AI";
    
    private static class_304 configKeyBinding;
    private static ChatListener chatListener;
    
    @Override
    public void onInitializeClient() {
        System.out.println("[AutoReply] Initializing Auto Reply AI...");
        
        // Initialize config
        ModConfig.getInstance();
        
        // Register key binding (default: R key)
        configKeyBinding = KeyBindingHelper.registerKeyBinding(
            new class_304(
                "key.autoreply.open_config",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_R,
                "key.category.autoreply"
            )
        );
        
        // Initialize chat listener
        chatListener = new ChatListener();
        // register should run only once, since each call attaches another pair of chat handlers
        // and would double every reply.
        chatListener.register();
        
        // Register tick event for key handling
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Loops until method_1436 returns false. Each true result opens a new ConfigScreen,
            // but only while client.field_1724 is non-null, so presses made without it open
            // nothing.
            while (configKeyBinding.method_1436()) {
                if (client.field_1724 != null) {
                    client.method_1507(new ConfigScreen());
                }
            }
        });
        
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
        });
        
        System.out.println("[AutoReply] Auto Reply AI initialized! Press R to configure.");
    }
    
    public static ChatListener getChatListener() {
        return chatListener;
    }
}
