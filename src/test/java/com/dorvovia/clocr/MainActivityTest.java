/*
 * Boots MainActivity under Robolectric, performs the gap_init handshake that cordova.js would,
 * then drives both plug-ins through Cordova's exposed bridge. The exec helper sends each action
 * with a fresh callback id, polls for the reply and returns its status word and payload.
 */
package com.dorvovia.clocr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.JsPromptResult;
import android.webkit.WebView;

import co.ralvizo.toughboxagent.ToughboxAgentPluginJni;
import co.ralvizo.toughboxclient.ToughboxClientPluginJni;

import org.apache.cordova.ExposedJsApi;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app and plays cordova.js's part through Cordova's own bridge, for each plug-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Each row pairs the service name exec routes to with the library name prefixing its string
     * answers.
     */
    private static final String[][] SERVICES = {
        {"ToughboxAgentPlugin", "toughboxagentnativelib"},
        {"ToughboxClientPlugin", "toughboxclientnativelib"},
    };

    private MainActivity activity;
    private ExposedJsApi bridge;
    /**
     * Bridge secret from gap_init that every exec and retrieveJsMessages call must pass.
     */
    private int secret;
    private int callbackId;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // CordovaActivity gives its web view the id 100.
        WebView webView = activity.findViewById(100);
        bridge = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
        JsPromptResult result = new JsPromptResult(r -> { });
        // The gap_init prompt sets up the bridge and answers with the secret.
        shadowOf(webView).getWebChromeClient()
                .onJsPrompt(webView, "file:///android_asset/www/index.html", "", "gap_init:0", result);
        secret = Integer.parseInt(result.getStringResult());
    }

    /** cordova.exec: returns the status and payload of the message that answers this call. */
    private String exec(String service, String action, String args) throws Exception {
        String id = service + ++callbackId;
        String messages = bridge.exec(secret, service, action, id, args);
        // Null means the result wasn't queued yet; poll every 10 ms, about 5 seconds at most.
        for (int i = 0; messages == null && i < 500; i++) {
            Thread.sleep(10);
            messages = bridge.retrieveJsMessages(secret, false);
        }
        // Fields are length prefix, status word, callback id and typed payload; S01 means OK, no
        // keep-callback.
        String[] parts = messages.split(" ", 4);
        assertEquals(id, parts[2]);
        return parts[1] + " " + parts[3];
    }

    @Test
    public void startHandsEachLibraryTheFilesDir() throws Exception {
        String dir = "{\"path\":\"" + activity.getFilesDir().getAbsolutePath() + "\"}";
        // Both plug-ins were loaded at start, before any call reached them.
        assertEquals("toughboxagentnativelib app dir " + dir, ToughboxAgentPluginJni.stringFromJNI());
        assertEquals("toughboxclientnativelib app dir " + dir, ToughboxClientPluginJni.stringFromJNI());
        for (String[] service : SERVICES) {
            assertEquals("S01 s" + service[1] + " app dir " + dir, exec(service[0], "stringfromjni", "[]"));
        }
    }

    @Test
    public void commandsAreCountedAndTheirResponsesTakenOldestFirst() throws Exception {
        for (String[] service : SERVICES) {
            // sendcommand answers with the running count of commands, 1 then 2.
            assertEquals("S01 n1", exec(service[0], "sendcommand", "[\"Open\",\"{\\\"id\\\":1}\"]"));
            assertEquals("S01 n2", exec(service[0], "sendcommand", "[\"Close\",\"\"]"));
            assertEquals("S01 sOpen {\"id\":1}", exec(service[0], "getresponse", "[]"));
            assertEquals("S01 sClose ", exec(service[0], "getresponse", "[]"));
            // An empty queue gives an empty string, not an error.
            assertEquals("S01 s", exec(service[0], "getresponse", "[]"));
        }
    }

    @Test
    public void badCallsGetTheirErrors() throws Exception {
        for (String[] service : SERVICES) {
            // An empty command name fails with status 9 and payload -1, queuing nothing.
            assertEquals("F09 n-1", exec(service[0], "sendcommand", "[\"\",\"x\"]"));
            assertEquals("S01 s", exec(service[0], "getresponse", "[]"));
            // A missing second argument surfaces as Cordova's JSON error status 8.
            assertEquals("F08 sJSON error", exec(service[0], "sendcommand", "[\"Open\"]"));
            assertEquals("F07 sInvalid action", exec(service[0], "unknown", "[]"));
        }
    }
}
