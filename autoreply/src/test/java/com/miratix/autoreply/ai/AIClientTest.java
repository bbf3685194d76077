/*
 * Calls AIClient directly against a local provider server for all three provider names. It checks
 * that each request form brings the echoed reply back and that testConnection tells an accepted
 * key from a rejected one. It also checks that an HTTP rejection or an unreachable port completes
 * as error text rather than as an exception.
 */
package com.miratix.autoreply.ai;

import static com.miratix.autoreply.TestGame.KEY;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubs.ProviderStandIn;

class AIClientTest {

    private static final List<String> PROVIDERS = List.of("groq", "openai", "gemini");
    private static String base;

    @BeforeAll
    static void startProviders() throws IOException {
        // Port 0 gives a free port; every later request reaches it through the system property.
        base = "http://localhost:" + ProviderStandIn.start(0, KEY).getAddress().getPort();
        System.setProperty("autoreply.apiBase", base);
    }

    @Test
    void eachProviderGetsItsRequestFormAndTheReplyComesBack() throws Exception {
        for (String provider : PROVIDERS) {
            // The stand-in cuts its reply to the request's token limit, counted in words.
            String reply = new AIClient(provider, KEY, "model-x", "Be brief.", 5).getResponse("Alex", "hello there friend").get(10, SECONDS);
            // With a limit of 5, the echo of "Alex says: hello there friend" stops after five
            // words: "You", "said:", "Alex", "says:", "hello". Getting exactly that shows the
            // limit reached the server under each provider's field name.
            assertEquals("You said: Alex says: hello", reply, provider);
        }
    }

    @Test
    void testConnectionSaysOkForTheKeyAndTheReasonOtherwise() throws Exception {
        for (String provider : PROVIDERS) {
            assertEquals("OK", AIClient.testConnection(provider, KEY).get(10, SECONDS), provider);
            assertTrue(AIClient.testConnection(provider, "wrong").get(10, SECONDS).startsWith("HTTP 401: "), provider);
        }
    }

    @Test
    void failuresCompleteWithAnErrorText() throws Exception {
        assertEquals("Error: HTTP 401: API key not valid. Please pass a valid API key.",
                new AIClient("gemini", "wrong", "model-x", "", 50).getResponse("Alex", "hi").get(10, SECONDS));
        // A port bound and then released most likely has no listener, so the request fails to
        // connect.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("autoreply.apiBase", "http://localhost:" + closedPort);
        try {
            assertTrue(new AIClient("groq", KEY, "model-x", "", 50).getResponse("Alex", "hi").get(10, SECONDS).startsWith("Error: "));
        } finally {
            // Restores the shared base so later tests in this class still reach the server.
            System.setProperty("autoreply.apiBase", base);
        }
    }
}
