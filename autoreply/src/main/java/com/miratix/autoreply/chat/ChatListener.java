/*
 * Watches incoming chat and game messages, pulls a sender and text out of each, filters unwanted
 * ones, and asks an AI client for a reply that goes back as a whisper or a public chat line.
 * register attaches two handlers, and both feed processMessage. That method applies the config
 * checks and parseMessage, then calls AIClient.getResponse asynchronously and passes the result to
 * ChatResponder. The AIClient is built from the config on first use and kept until resetAiClient
 * clears it. A sender is only accepted if a matching name is found on the tab list.
 */
package com.miratix.autoreply.chat;

import com.miratix.autoreply.ai.AIClient;
import com.miratix.autoreply.config.ModConfig;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_640;

public class ChatListener {
    
    /**
     * Null until ensureAiClient builds it and again after resetAiClient, and reused for every
     * message in between.
     */
    private AIClient aiClient;
    
    public void register() {
        // Both handlers read the config on every message, so toggling enabled takes effect at once
        // without registering again.
        ClientReceiveMessageEvents.CHAT.register((message, signedMessage, sender, params, receptionTimestamp) -> {
            ModConfig config = ModConfig.getInstance();
            if (!config.isEnabled()) return;
            processMessage(message.getString());
        });
        
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            ModConfig config = ModConfig.getInstance();
            if (!config.isEnabled()) return;
            // Game messages flagged as overlay are skipped; only the others are parsed.
            if (overlay) return;
            processMessage(message.getString());
        });
    }
    
    private void processMessage(String messageStr) {
        class_310 client = class_310.method_1551();
        // Without client.field_1724 the own name used for the self-check can't be read, so nothing
        // is processed.
        if (client.field_1724 == null) return;
        
        ModConfig config = ModConfig.getInstance();
        String myName = client.field_1724.method_5477().getString();
        
        if (config.isDebugMode()) {
            ChatResponder.showLocalMessage(class_2561.method_43469("autoreply.debug.received", messageStr));
        }
        
        SenderAndContent parsed = parseMessage(messageStr);
        if (parsed == null) {
            if (config.isDebugMode()) {
                ChatResponder.showLocalMessage(class_2561.method_43471("autoreply.debug.ignored_format"));
            }
            return;
        }
        
        if (config.isDebugMode()) {
            ChatResponder.showLocalMessage(class_2561.method_43469("autoreply.debug.parsed", parsed.sender, parsed.content, String.valueOf(parsed.isPrivate)));
        }
        
        // Compares case-insensitively against the detected sender, so lines whose sender resolves
        // to this client's own name, such as its own replies echoed back, are never answered.
        if (parsed.sender.equalsIgnoreCase(myName)) {
            if (config.isDebugMode()) {
                ChatResponder.showLocalMessage(class_2561.method_43471("autoreply.debug.ignored_self"));
            }
            return;
        }
        
        // Private and public messages are gated by separate config switches, and both checks run
        // before any key or network work.
        if (parsed.isPrivate && !config.isRespondToPrivateMessages()) {
            if (config.isDebugMode()) {
                ChatResponder.showLocalMessage(class_2561.method_43471("autoreply.debug.ignored_dm"));
            }
            return;
        }
        if (!parsed.isPrivate && !config.isRespondToPublicChat()) {
            if (config.isDebugMode()) {
                ChatResponder.showLocalMessage(class_2561.method_43471("autoreply.debug.ignored_public"));
            }
            return;
        }
        
        // A missing key is reported once per message and no request is made. The "replying" notice
        // only appears once a key exists.
        String activeKey = config.getActiveApiKey();
        if (activeKey == null || activeKey.trim().isEmpty()) {
            ChatResponder.showLocalMessage(class_2561.method_43469("autoreply.chat.missing_key", config.getProvider().toUpperCase()));
            return;
        }
        
        ChatResponder.showLocalMessage(class_2561.method_43469("autoreply.chat.replying", config.getProvider().toUpperCase(), parsed.sender));
        
        if (config.isDebugMode()) {
            ChatResponder.showLocalMessage(class_2561.method_43469("autoreply.debug.calling", config.getProvider().toUpperCase(), config.getModelForProvider()));
        }
        
        // Provider, key, model, prompt and token limit are captured when the client is first
        // built. Later config changes only apply after resetAiClient.
        ensureAiClient();
        // The callback may run off the client thread. ChatResponder hands each send and local
        // message to client.execute, so chat actions still run on the client thread.
        aiClient.getResponse(parsed.sender, parsed.content).thenAccept(response -> {
            // Null, empty, or text starting with "Error:" counts as failure, so error strings from
            // the AI client are shown locally and never sent to chat.
            if (response != null && !response.isEmpty() && !response.startsWith("Error:")) {
                if (parsed.isPrivate) {
                    ChatResponder.sendPrivateMessage(parsed.sender, response);
                } else {
                    ChatResponder.sendPublicMessage(response);
                }

                ChatResponder.showLocalMessage(class_2561.method_43470("§a[AutoReply] → " + response));
            } else {
                // Only null becomes "no response"; an empty reply is shown as an empty string.
                String errMsg = response != null ? response : "no response";
                ChatResponder.showLocalMessage(class_2561.method_43469("autoreply.chat.failed", errMsg));
                if (config.isDebugMode()) {
                    ChatResponder.showLocalMessage(class_2561.method_43469("autoreply.debug.error", errMsg));
                }
            }
        });
    }
    
    private SenderAndContent parseMessage(String rawMessage) {
        // Removes § formatting codes, including the x marker, so colour codes can't hide or split
        // the colons, arrows and brackets searched for below.
        String cleanMessage = rawMessage.replaceAll("§[0-9a-fk-orA-FK-ORxX]", "");
        
        boolean isPrivate = false;
        String senderPart = "";
        String contentPart = "";
        // The header ends at the first colon, or earlier after a leading "<name>"; only an arrow or
        // colon there marks the form, so one in the message text is left alone.
        int headerEnd = cleanMessage.contains(":") ? cleanMessage.indexOf(":") : cleanMessage.length();
        // For "<Steve> a: b" the first colon is at 9 but ">" is at 6, so headerEnd is 7 and the
        // header is "<Steve>".
        if (cleanMessage.startsWith("<") && cleanMessage.contains(">")) headerEnd = Math.min(headerEnd, cleanMessage.indexOf(">") + 1);
        String header = cleanMessage.substring(0, headerEnd);
        
        // Whisper phrases are matched anywhere in the message and take priority over the arrow and
        // "from" forms. When several phrases appear, the French one is chosen first, then "
        // whispers to you:", then " whispers:".
        if (cleanMessage.contains(" whispers to you:") || cleanMessage.contains(" whispers:") || cleanMessage.contains(" vous chuchote:")) {
            isPrivate = true;
            String splitStr = cleanMessage.contains(" vous chuchote:") ? " vous chuchote:" : (cleanMessage.contains(" whispers to you:") ? " whispers to you:" : " whispers:");
            int idx = cleanMessage.indexOf(splitStr);
            senderPart = cleanMessage.substring(0, idx);
            contentPart = cleanMessage.substring(idx + splitStr.length());
        } else if (header.contains("->") || header.contains("→")) {
            isPrivate = true;
            String sep = header.contains("->") ? "->" : "→";
            // The header is a prefix that contains sep, so the first occurrence in the whole
            // message lies inside the header.
            int idx = cleanMessage.indexOf(sep);
            senderPart = cleanMessage.substring(0, idx);
            String afterSep = cleanMessage.substring(idx + sep.length()).trim();
            
            // The first word after the arrow, such as the recipient, is dropped. For "[Bob -> me]
            // hello there", afterSep is "me] hello there", splitIdx is 3, and content becomes
            // "hello there".
            int spaceIdx = afterSep.indexOf(" ");
            int colonIdx = afterSep.indexOf(":");
            
            int splitIdx = -1;
            if (spaceIdx != -1 && colonIdx != -1) {
                splitIdx = Math.min(spaceIdx, colonIdx);
            } else if (spaceIdx != -1) {
                splitIdx = spaceIdx;
            } else if (colonIdx != -1) {
                splitIdx = colonIdx;
            }
            
            if (splitIdx != -1) {
                contentPart = afterSep.substring(splitIdx).replaceAll("^[:\\s]+", "");
            } else {
                // With no space or colon after the arrow, the whole remainder becomes the content,
                // including the recipient.
                contentPart = afterSep;
            }
        } else if (cleanMessage.toLowerCase().startsWith("from ") || cleanMessage.toLowerCase().startsWith("de ")) {
            isPrivate = true;
            
            int colonIdx = cleanMessage.indexOf(":");
            if (colonIdx != -1) {
                senderPart = cleanMessage.substring(0, colonIdx);
                contentPart = cleanMessage.substring(colonIdx + 1);
            }
        } else {
            // Public chat: everything before the first colon is the sender, so "[VIP] Bob: hi"
            // gives sender "[VIP] Bob" and content " hi", unless a "<name>" ends the header first.
            int colonIdx = cleanMessage.indexOf(":");
            // Equality holds only when the first colon ends the header. For "<Steve> a: b" the
            // colon is at 9 and headerEnd is 7, so the bracket branch gives sender "<Steve>" and
            // content " a: b". With no colon at all, colonIdx is -1.
            if (colonIdx == headerEnd) {
                senderPart = cleanMessage.substring(0, colonIdx);
                contentPart = cleanMessage.substring(colonIdx + 1);
            } else if (cleanMessage.startsWith("<") && cleanMessage.contains(">")) {
                int closingBracket = cleanMessage.indexOf(">");
                senderPart = cleanMessage.substring(0, closingBracket + 1);
                contentPart = cleanMessage.substring(closingBracket + 1);
            }
        }
        
        // Rejects lines with no recognised separator, and lines where nothing precedes the
        // separator or follows it.
        if (senderPart.isEmpty() || contentPart.isEmpty()) {
            return null;
        }
        
        // Every character other than letters, digits, underscore and whitespace becomes a space.
        // For example, "[VIP] Bob" splits into "", "VIP" and "Bob", and the backward scan tries
        // "Bob" first.
        String cleanSender = senderPart.replaceAll("[^a-zA-Z0-9_\\s]", " ");
        String[] words = cleanSender.split("\\s+");
        
        // Pick the last word that looks like a name of a player on the tab list
        String detectedSender = null;
        for (int i = words.length - 1; i >= 0; i--) {
            String word = words[i].trim();
            // Words shorter than 3 or longer than 16 characters are never considered.
            if (word.length() >= 3 && word.length() <= 16) {
                if (!isBlacklistedWord(word)) {
                    if (isRealPlayer(word)) {
                        detectedSender = word;
                        break;
                    }
                }
            }
        }
        
        // If no word passes the length, blacklist and tab-list checks, the message is ignored,
        // even though its format was recognised.
        if (detectedSender == null) {
            return null;
        }
        
        return new SenderAndContent(detectedSender, contentPart.trim(), isPrivate);
    }
    
    private static class SenderAndContent {
        final String sender;
        final String content;
        final boolean isPrivate;
        
        SenderAndContent(String sender, String content, boolean isPrivate) {
            this.sender = sender;
            this.content = content;
            this.isPrivate = isPrivate;
        }
    }
    
    /**
     * The config is read only when building a new client.
     */
    private void ensureAiClient() {
        ModConfig config = ModConfig.getInstance();
        if (aiClient == null) {
            aiClient = new AIClient(
                config.getProvider(),
                config.getActiveApiKey(),
                config.getModelForProvider(),
                config.getSystemPrompt(),
                config.getMaxTokens()
            );
        }
    }
    
    /**
     * The next processed message rebuilds the client from the current config values.
     */
    public void resetAiClient() {
        aiClient = null;
    }
    
    /**
     * Returns false with no connection. Otherwise a word matches when it equals, ignoring case,
     * the getName value of any entry, or appears inside an entry's display text after its § codes
     * are removed. This means a short word contained in someone's display name also counts.
     */
    private boolean isRealPlayer(String name) {
        class_310 client = class_310.method_1551();
        if (client.method_1562() == null) return false;
        
        String lowerName = name.toLowerCase();
        for (class_640 entry : client.method_1562().method_2880()) {
            if (entry.method_2966().getName().toLowerCase().equals(lowerName)) {
                return true;
            }
            if (entry.method_2971() != null) {
                String cleanDisplay = entry.method_2971().getString().replaceAll("§[0-9a-fk-orA-FK-ORxX]", "").toLowerCase();
                if (cleanDisplay.contains(lowerName)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Rank titles and filler words, compared ignoring case, are skipped as sender candidates even
     * when a listed player has that name.
     */
    private boolean isBlacklistedWord(String word) {
        String lower = word.toLowerCase();
        return lower.equals("vip") || lower.equals("vip+") || lower.equals("mvp") || lower.equals("mvp+") ||
               lower.equals("admin") || lower.equals("modo") || lower.equals("moderateur") || lower.equals("moderator") ||
               lower.equals("staff") || lower.equals("helper") || lower.equals("fondateur") || lower.equals("founder") ||
               lower.equals("owner") || lower.equals("co-fondateur") || lower.equals("developer") || lower.equals("dev") ||
               lower.equals("builder") || lower.equals("joueur") || lower.equals("player") || lower.equals("guest") ||
               lower.equals("de") || lower.equals("from") || lower.equals("serveur") || lower.equals("server") ||
               lower.equals("member") || lower.equals("default") || lower.equals("elite") || lower.equals("legend") ||
               lower.equals("champion") || lower.equals("titan") || lower.equals("hero") || lower.equals("premium") ||
               lower.equals("donator") || lower.equals("supporter") || lower.equals("patron");
    }
}
