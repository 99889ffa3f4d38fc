package co.ralvizo.toughboxclient;

import android.app.Activity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Cordova bridge from JavaScript actions to the native library behind ToughboxClientPluginJni.
 * Each handled action sends exactly one success or error to its callbackContext.
 */
public class ToughboxClientPlugin extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        android.util.Log.println(android.util.Log.INFO, "ToughboxClientPluginExecute",action);
        // Returning false for an unknown action lets Cordova report it as invalid to the caller.
        if (action.equals("sendcommand")) {
            // Both arguments are read before the thread hop, so a missing one throws JSONException
            // here and no callback is sent.
            String com = args.getString(0);
            String arg = args.getString(1);

            //NOTE callbackContext is passed AND captured by reference. It is IMPORTANT that it is not released!
            cordova.getThreadPool().execute(() -> sendcmd(com, arg, callbackContext));

            //return True (we gave an issued a success or error in the thread so we tell calling JS we handled this.
            return true;
        } else if (action.equals("stringfromjni")) {
            // Unlike the other actions, this one calls native code on the thread that invoked
            // execute.
            getstringfromjni(callbackContext);
            return true;
        } else if (action.equals("getresponse")) {
            // Each call takes one response from the native side on a pool thread and returns it as
            // a success string.
            cordova.getThreadPool().execute(()-> getresponse( callbackContext ) );

            return true;
        } else
            return false;
    }

    private int setlokblokpath()
    {
        android.util.Log.println(android.util.Log.INFO, "ToughboxClientPlugin ", "setlokblokpath" );
        //TODO change to use cordova.getContext();
        Activity activity = cordova.getActivity();
        String filesDir = activity.getFilesDir().getAbsolutePath();
        android.util.Log.println(android.util.Log.INFO, "ToughboxClientPlugin", filesDir);
        // The path is inserted as is, so "/data/user/0/app/files" becomes
        // {"path":"/data/user/0/app/files"}.
        String sendStr = String.format("{\"path\":\"%s\"}", filesDir);
        // The native return code is only logged; initialize ignores it.
        int Ret1 = ToughboxClientPluginJni.SendCommand("SetAppDir", sendStr);
        android.util.Log.println(android.util.Log.INFO, "ToughboxClientPlugin ", String.format("Send Returned %d", Ret1));
        return Ret1;
    }

    //passes the command on to SendCommand
    private void sendcmd(String com, String arg, CallbackContext callbackContext) {
        android.util.Log.println(android.util.Log.INFO, "ToughboxClientPlugin",com);

        // A null or empty command never reaches native code and gets error(-1).
        if (com != null && com.length() > 0)
        {
            int ret = ToughboxClientPluginJni.SendCommand(com,arg);
            // Logged in hex, but JavaScript receives the plain integer.
            android.util.Log.println(android.util.Log.INFO, "ToughboxClientPlugin", "Setting success cb"+String.format("ret=%X", ret));
            callbackContext.success(ret);
        }
        else
        {
            android.util.Log.println(android.util.Log.INFO, "ToughboxClientPlugin", "Expected one non-empty string argument.");
            callbackContext.error(-1);
        }
    }

    private void getstringfromjni( CallbackContext callbackContext )
    {
        android.util.Log.println(android.util.Log.INFO, "ToughboxClientPlugin ", "getstringfromjni" );
        String str = ToughboxClientPluginJni.stringFromJNI( );
        callbackContext.success( str );
    }

    private void getresponse( CallbackContext callbackContext )
    {
        //TODO could make a blocking GetResponse in the worker thread and if more than 1 response we no longer know who to return to....unless we return them all!
        android.util.Log.println(android.util.Log.INFO, "ToughboxClientPlugin ", "getresponse" );
        String str = ToughboxClientPluginJni.GetResponse( );
        callbackContext.success( str );
    }

    // Plugin must always be initialised
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        android.util.Log.println(android.util.Log.INFO, "ToughboxClientPlugin ", "ToughboxClientPlugin initialize : setlokblokpath" );
        // Runs once per plugin instance, so the native app dir is set before commands arrive
        // through execute.
        setlokblokpath();
    }
}
