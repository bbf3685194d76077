/*
 * Edits the shared ModConfig object through a screen of buttons and text fields. method_25426 lays
 * out six rows of widgets, and method_25394 repeats the same layout math to draw each row's label
 * above its widget. The toggle buttons and the provider button write into the config as soon as
 * they are clicked. The API key, prompt and token fields are copied in only by saveConfig, which
 * then writes the file and resets the AI client. Closing through method_25419 runs saveConfig
 * unless Cancel set the cancelled flag first.
 */
package com.miratix.autoreply.screen;

import com.miratix.autoreply.AutoReplyMod;
import com.miratix.autoreply.ai.AIClient;
import com.miratix.autoreply.config.ModConfig;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Configuration screen for the AutoReply mod.
 */
public class ConfigScreen extends class_437 {

    /**
     * Captured once from ModConfig.getInstance() in the constructor. Every click handler and
     * saveConfig mutates this same object.
     */
    private final ModConfig config;
    /**
     * Only the Cancel button sets this. method_25419 reads it to decide whether to save.
     */
    private boolean cancelled = false;

    // Test state
    private class_2561 testStatus = class_2561.method_43471("autoreply.config.test.not_tested");

    // Widgets
    private class_342 apiKeyField;
    private class_342 systemPromptField;
    /**
     * Its text is parsed only in saveConfig, so a typed value has no effect until the screen
     * saves.
     */
    private class_342 maxTokensField;
    private class_4185 providerButton;
    private class_4185 testButton;
    private class_4185 enabledButton;
    private class_4185 debugButton;
    private class_4185 publicChatButton;
    private class_4185 privateMsgButton;

    // Layout constants
    private static final int FIELD_HEIGHT = 20;

    public ConfigScreen() {
        super(class_2561.method_43471("autoreply.config.title"));
        this.config = ModConfig.getInstance();
    }

    /**
     * Caps the width at 300 and keeps 20 pixels of margin on each side. For example, a width of
     * 854 gives 300, and a width of 200 gives 160.
     */
    private int getFieldWidth() {
        return Math.min(300, this.field_22789 - 40);
    }

    @Override
    protected void method_25426() {
        int cx = this.field_22789 / 2;
        int fw = getFieldWidth();
        int leftX = cx - fw / 2;

        // Calculate vertical layout dynamically
        int rowSpacing = Math.min(24, (this.field_22790 - 80) / 7);
        // With width 854 and height 240: rowSpacing is min(24, 160/7 = 22) = 22, labelGap is 11,
        // startY is max(28, 24) = 28, and each row sits 33 pixels below the previous one.
        // method_25394 repeats these three formulas, so they must change together.
        int labelGap = Math.min(12, rowSpacing / 2);
        int startY = Math.max(28, this.field_22790 / 10);

        // --- Row 1: Provider of AI ---
        int row1Y = startY;
        int gap = 4;
        // With fw 300, provW is min(140, 146) = 140, and the test button gets the remaining 156.
        int provW = Math.min(140, fw / 2 - gap);
        int testW = fw - provW - gap;

        providerButton = class_4185.method_46430(
                class_2561.method_43469("autoreply.config.button.provider", config.getProvider().toUpperCase()),
                button -> {
                    // This must run before setProvider, because it files the field's text under
                    // the provider that is still current. Reversing the order would store the
                    // typed key under the next provider.
                    saveCurrentApiKey();
                    String next = getNextProvider(config.getProvider());
                    config.setProvider(next);
                    button.method_25355(class_2561.method_43469("autoreply.config.button.provider", next.toUpperCase()));
                    // Refills the field with the key already stored for the new provider, so each
                    // provider keeps its own key while cycling.
                    apiKeyField.method_1852(getApiKeyForProvider(next));
                    testStatus = class_2561.method_43471("autoreply.config.test.not_tested");
                }
        ).method_46434(leftX, row1Y, provW, FIELD_HEIGHT).method_46431();
        this.method_37063(providerButton);

        testButton = class_4185.method_46430(
                class_2561.method_43471("autoreply.config.button.test"),
                button -> {
                    String activeProv = config.getProvider();
                    // Tests the key as typed in the field, even if it has not been saved yet.
                    String key = apiKeyField.method_1882().trim();
                    testStatus = class_2561.method_43471("autoreply.config.test.connecting");
                    // The button stays disabled until the callback below enables it again.
                    button.field_22763 = false; // Disable while testing

                    AIClient.testConnection(activeProv, key).thenAccept(result -> {
                        // The result is handed to execute() before testStatus or the button are
                        // touched, so those updates run there rather than on the thread that
                        // completes the future.
                        class_310.method_1551().execute(() -> {
                            // Any reply other than the exact string "OK" is shown as error text
                            // with the reply inserted.
                            if (result.equals("OK")) {
                                testStatus = class_2561.method_43471("autoreply.config.test.success");
                            } else {
                                testStatus = class_2561.method_43469("autoreply.config.test.error", result);
                            }
                            button.field_22763 = true;
                        });
                    });
                }
        ).method_46434(leftX + provW + gap, row1Y, testW, FIELD_HEIGHT).method_46431();
        this.method_37063(testButton);

        // --- Row 2: API Key TextField ---
        int row2Y = row1Y + rowSpacing + labelGap;
        apiKeyField = new class_342(this.field_22793, leftX, row2Y, fw, FIELD_HEIGHT, class_2561.method_43470("API Key"));
        apiKeyField.method_1880(256);
        apiKeyField.method_1852(config.getActiveApiKey());
        apiKeyField.method_47404(class_2561.method_43471("autoreply.config.placeholder.api_key"));
        this.method_37063(apiKeyField);

        // --- Row 3: Prompt ---
        int row3Y = row2Y + rowSpacing + labelGap;
        systemPromptField = new class_342(this.field_22793, leftX, row3Y, fw, FIELD_HEIGHT, class_2561.method_43470("Prompt"));
        systemPromptField.method_1880(1024);
        systemPromptField.method_1852(config.getSystemPrompt());
        systemPromptField.method_47404(class_2561.method_43471("autoreply.config.placeholder.prompt"));
        this.method_37063(systemPromptField);

        // --- Row 4: Enabled & Debug Mode ---
        int row4Y = row3Y + rowSpacing + labelGap;
        // With fw 300, enableW is min(190, 196) = 190, which leaves 106 for the debug button.
        int enableW = Math.min(190, fw * 2 / 3 - gap);
        int debugW = fw - enableW - gap;

        enabledButton = class_4185.method_46430(
                getEnabledText(config.isEnabled()),
                button -> {
                    config.setEnabled(!config.isEnabled());
                    button.method_25355(getEnabledText(config.isEnabled()));
                }
        ).method_46434(leftX, row4Y, enableW, FIELD_HEIGHT).method_46431();
        this.method_37063(enabledButton);

        debugButton = class_4185.method_46430(
                getDebugText(config.isDebugMode()),
                button -> {
                    config.setDebugMode(!config.isDebugMode());
                    button.method_25355(getDebugText(config.isDebugMode()));
                }
        ).method_46434(leftX + enableW + gap, row4Y, debugW, FIELD_HEIGHT).method_46431();
        this.method_37063(debugButton);

        // --- Row 5: Response Triggers & Max Tokens ---
        int row5Y = row4Y + rowSpacing + labelGap;
        // With fw 300, each toggle is (300 - 100 - 8) / 2 = 96 wide. tokensW then takes the rest,
        // 100, and the tokens field starts at leftX + 200.
        int typeBtnW = (fw - 100 - gap * 2) / 2; // remaining space after tokens field
        int tokensW = fw - typeBtnW * 2 - gap * 2;

        publicChatButton = class_4185.method_46430(
                getToggleText("Chat", config.isRespondToPublicChat()),
                button -> {
                    config.setRespondToPublicChat(!config.isRespondToPublicChat());
                    button.method_25355(getToggleText("Chat", config.isRespondToPublicChat()));
                }
        ).method_46434(leftX, row5Y, typeBtnW, FIELD_HEIGHT).method_46431();
        this.method_37063(publicChatButton);

        privateMsgButton = class_4185.method_46430(
                getToggleText("DMs", config.isRespondToPrivateMessages()),
                button -> {
                    config.setRespondToPrivateMessages(!config.isRespondToPrivateMessages());
                    button.method_25355(getToggleText("DMs", config.isRespondToPrivateMessages()));
                }
        ).method_46434(leftX + typeBtnW + gap, row5Y, typeBtnW, FIELD_HEIGHT).method_46431();
        this.method_37063(privateMsgButton);

        maxTokensField = new class_342(this.field_22793, leftX + typeBtnW * 2 + gap * 2, row5Y, tokensW, FIELD_HEIGHT, class_2561.method_43470("Tokens"));
        maxTokensField.method_1880(5);
        maxTokensField.method_1852(String.valueOf(config.getMaxTokens()));
        this.method_37063(maxTokensField);

        // --- Row 6: Save & Cancel ---
        int row6Y = row5Y + rowSpacing + labelGap;
        int actionBtnW = (fw - gap) / 2;

        this.method_37063(class_4185.method_46430(
                class_2561.method_43471("autoreply.config.button.save"),
                button -> {
                    // saveConfig copies the fields and writes the file before the screen closes.
                    saveConfig();
                    this.method_25419();
                }
        ).method_46434(leftX, row6Y, actionBtnW, FIELD_HEIGHT).method_46431());

        this.method_37063(class_4185.method_46430(
                class_2561.method_43471("autoreply.config.button.cancel"),
                button -> {
                    // The flag must be set before closing so the close handler skips saving.
                    // Reloading the file drops the toggles and provider already set on the config.
                    cancelled = true;
                    ModConfig.load();
                    this.method_25419();
                }
        ).method_46434(leftX + actionBtnW + gap, row6Y, actionBtnW, FIELD_HEIGHT).method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);

        // These must match the values computed in method_25426, or the labels drift away from
        // their widgets.
        int cx = this.field_22789 / 2;
        int fw = getFieldWidth();
        int leftX = cx - fw / 2;
        int rowSpacing = Math.min(24, (this.field_22790 - 80) / 7);
        int labelGap = Math.min(12, rowSpacing / 2);
        int startY = Math.max(28, this.field_22790 / 10);

        // Title
        context.method_27534(this.field_22793, this.field_22785, cx, Math.max(4, startY - 20), 0xFFFFFF);

        // Subtitle
        context.method_27534(this.field_22793, class_2561.method_43471("autoreply.config.subtitle"), cx, Math.max(14, startY - 10), 0x888888);

        // Row 1 label: Provider
        context.method_27535(this.field_22793, class_2561.method_43471("autoreply.config.api_provider"), leftX, startY - 9, 0xFFAA00);

        // Row 2 label: API Key / Test Status
        int r2Y = startY + rowSpacing + labelGap;
        // Labels are drawn 9 pixels above each widget's top edge, in the space that labelGap
        // reserves.
        context.method_27535(this.field_22793, class_2561.method_43469("autoreply.config.api_key_label", config.getProvider().toUpperCase()), leftX, r2Y - 9, 0xFFAA00);

        // Draw test status at top right of API key
        int statusWidth = this.field_22793.method_27525(testStatus);
        // Subtracting the text width from the field's right edge right-aligns the status.
        context.method_27535(this.field_22793, testStatus, leftX + fw - statusWidth, r2Y - 9, 0xFFFFFF);

        // Row 3 label: Prompt
        int r3Y = r2Y + rowSpacing + labelGap;
        context.method_27535(this.field_22793, class_2561.method_43471("autoreply.config.personality_label"), leftX, r3Y - 9, 0xFFAA00);

        // Row 4 & 5 labels
        int r4Y = r3Y + rowSpacing + labelGap;
        context.method_27535(this.field_22793, class_2561.method_43471("autoreply.config.status_label"), leftX, r4Y - 9, 0xFFAA00);

        int r5Y = r4Y + rowSpacing + labelGap;
        context.method_27535(this.field_22793, class_2561.method_43471("autoreply.config.reply_to_label"), leftX, r5Y - 9, 0xFFAA00);

        // Token label near the right field
        int tokensLabelX = leftX + (fw - 100 - 8) / 2 * 2 + 8;
        // The 8 here is gap * 2 with gap = 4. With fw 300 this gives leftX + 200, which is the
        // tokens field's x, so the label sits over that field.
        context.method_27535(this.field_22793, class_2561.method_43471("autoreply.config.tokens_label"), tokensLabelX, r5Y - 9, 0xFFAA00);

        // Model info at the bottom
        int bottomY = this.field_22790 - 12;
        // The model follows the provider as it is currently cycled on the config, even before
        // anything is saved.
        context.method_27534(this.field_22793,
                class_2561.method_43470("§8Model: " + config.getModelForProvider()),
                cx, bottomY, 0x555555);
    }

    private class_2561 getEnabledText(boolean enabled) {
        return enabled ? class_2561.method_43471("autoreply.config.status.active") : class_2561.method_43471("autoreply.config.status.disabled");
    }

    private class_2561 getDebugText(boolean debug) {
        return debug ? class_2561.method_43471("autoreply.config.debug.on") : class_2561.method_43471("autoreply.config.debug.off");
    }

    private class_2561 getToggleText(String label, boolean active) {
        return active ? class_2561.method_43469("autoreply.config.toggle.on", label) : class_2561.method_43469("autoreply.config.toggle.off", label);
    }

    /**
     * Uses the same provider-to-slot mapping as ModConfig.getActiveApiKey. Any provider other than
     * openai or gemini stores into the groq slot.
     */
    private void saveCurrentApiKey() {
        String key = apiKeyField.method_1882().trim();
        switch (config.getProvider().toLowerCase()) {
            case "openai" -> config.setApiKeyOpenAI(key);
            case "gemini" -> config.setApiKeyGemini(key);
            default -> config.setApiKeyGroq(key);
        }
    }

    private String getApiKeyForProvider(String provider) {
        return switch (provider.toLowerCase()) {
            case "openai" -> config.getApiKeyOpenAI();
            case "gemini" -> config.getApiKeyGemini();
            default -> config.getApiKeyGroq();
        };
    }

    /**
     * Cycles groq → openai → gemini → groq. Any unrecognised value also restarts at groq.
     */
    private String getNextProvider(String current) {
        return switch (current.toLowerCase()) {
            case "groq" -> "openai";
            case "openai" -> "gemini";
            default -> "groq"; // gemini -> groq
        };
    }

    private void saveConfig() {
        saveCurrentApiKey();
        config.setSystemPrompt(systemPromptField.method_1882().trim());

        try {
            // setMaxTokens clamps the value to 10..2000. For example, "5" becomes 10 and "99999"
            // becomes 2000. Text that does not parse, such as "abc" or an empty field, falls back
            // to 100.
            config.setMaxTokens(Integer.parseInt(maxTokensField.method_1882().trim()));
        } catch (NumberFormatException e) {
            config.setMaxTokens(100);
        }

        // Runs only after the key, prompt and token values have been copied in, so the file gets
        // all of them.
        config.save();
        // Reset the AI client so it uses the new settings
        AutoReplyMod.getChatListener().resetAiClient();
    }

    @Override
    public void method_25419() {
        // Both the Save path and any other close pass through here. Cancel sets the flag
        // beforehand, so this skips saving for it.
        if (!cancelled) {
            saveConfig();
        }
        super.method_25419();
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
