package co.ralvizo.toughboxagent;

/**
 * Static bridge: loading this class loads the native library, and the methods below bind to it.
 */
public class ToughboxAgentPluginJni {
    // Used to load the native library on application startup.
    static {
        // Expands to libtoughboxagentnativelib.so; failure throws UnsatisfiedLinkError.
        System.loadLibrary("toughboxagentnativelib");
    }

    /**
     * Sends a named command with its argument to the native library.
     */
    public static native int SendCommand(String com, String arg);

    public static native String stringFromJNI();
    public static native String GetResponse();
}
