package co.ralvizo.toughboxclient;

/**
 * Static bridge: loading this class loads the native library, and the methods below bind to it.
 */
public class ToughboxClientPluginJni {
    // Used to load the native library on application startup.
    static {
        // Expands to libtoughboxclientnativelib.so; a missing library throws UnsatisfiedLinkError.
        System.loadLibrary("toughboxclientnativelib");
    }

    /**
     * Sends a named command with its argument to the native library.
     */
    public static native int SendCommand(String com, String arg);

    public static native String stringFromJNI();
    public static native String GetResponse();
}
