/*
 * Provides a settings screen and static typed accessors over the app's default SharedPreferences.
 * onCreate inflates the preference hierarchy from an XML resource. onPause hands control back to
 * the host activity so it can refresh its own settings view from what the user changed. Each
 * static getter opens the default preferences for the given Context, reads one key, and falls back
 * to the matching default when nothing is stored; each setter writes one key and commits. Numeric
 * values are kept as strings and either parsed to int on read or returned as text, so every writer
 * of a key must keep the same stored type.
 */
package com.velnedor.socrates;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.velnedor.network.interfaceDef.UDPInterface;

/**
 * The static members need only a Context, so code anywhere in the app can read or write settings
 * without an instance of this fragment.
 */
public class PreferencesFragment extends PreferenceFragment
                                 implements
                                    UDPInterface{
    
    /**
     * These key strings name entries in the default SharedPreferences. Renaming one orphans any
     * value already saved under the old name, and readers then silently get the default.
     */
    public static final String DEBUG_MODE_KEY = "DEBUG_MODE";
    public static final String LOG_FILE_KEY = "LOG_FILE";
    public static final String NO_BIND_MODE_KEY = "NO_BIND_MODE";
    public static final String DC_DEV_MODE_KEY = "DC_DEV_MODE";

    public static final String WS_HOST_IP_KEY    = "WS_HOST_IP";
    public static final String WS_HOST_PORT_KEY  = "WS_HOST_PORT";
    
    public static final String UDP_PORT_KEY = "UDP_PORT";
    public static final String UDP_LISTEN_DELAY_KEY = "UDP_LISTEN_DELAY";
    public static final String UDP_RECEIVE_TIMEOUT_KEY = "UDP_RECEIVE_TIMEOUT";
    public static final String SERVICE_SEARCH_TIMEOUT_KEY = "SERVICE_SEARCH_TIMEOUT";
    
    public static final String NO_BACK_KEY        = "NO_BACK";
    public static final String BLACK_BACK_KEY     = "BLACK_BACK";
    
    public static final String SEND_FTP_PICTURE_KEY = "SEND_FTP_PICTURE";
    public static final String FTP_ID_KEY = "FTP_ID";
    public static final String FTP_PWD_KEY = "FTP_PWD";
    public static final String FTP_PORT_KEY = "FTP_PORT";

    public static final String FTP_PASSIVE_MODE_KEY = "FTP_PASSIVE_MODE";
    public static final String FTP_OPEN_TIMEOUT_KEY = "FTP_OPEN_TIMEOUT";
    public static final String FTP_CONNECTION_TIMEOUT_KEY = "FTP_CONNECTION_TIMEOUT";
    public static final String FTP_DATA_TIMEOUT_KEY = "FTP_DATA_TIMEOUT";
    
    public static final String LOG_PATH_KEY       = "LOG_PATH";
    public static final String PHOTO_PATH_KEY = "PHOTO_PATH";
    public static final String GALLERY_PATH_KEY = "GALLERY_PATH";
    
    /**
     * A getter returns these defaults only while its key has never been written; this class never
     * writes a default into storage itself.
     */
    public static final boolean DEFAULT_DEBUG_MODE = false;
    public static final boolean DEFAULT_LOG_FILE = true;
    public static final boolean DEFAULT_NO_BIND_MODE = false;
    public static final boolean DEFAULT_DC_DEV_MODE = false;
    
    public static final String DEFAULT_WS_HOST_IP = "192.168.0.1";
    public static final String DEFAULT_WS_HOST_PORT = "4649";
    
    /**
     * Held as an int but stored as decimal text, so getUDPPort's fallback turns 1818 into "1818"
     * and then parses it back to 1818.
     */
    public static final int DEFAULT_UDP_PORT = 1818; 
    /**
     * Fallback for getServiceSearchTimeout, which converts it to "10000" and parses that back to
     * 10000 when the key is absent.
     */
    public static final int DEFAULT_SERVICE_SEARCH_TIMEOUT = 10000;
    
    public static final boolean DEFAULT_NO_BACK  = false;
    public static final boolean DEFAULT_BLACK_BACK = true;
    
    public static final boolean DEFAULT_SEND_FTP_PICTURE = true;
    public static final String DEFAULT_FTP_ID = "test";
    public static final String DEFAULT_FTP_PWD = "test";
    public static final String DEFAULT_FTP_PORT = "21";

    public static final boolean DEFAULT_FTP_PASSIVE_MODE = true;
    /**
     * These are strings because the FTP timeout getters return getString directly without parsing;
     * for example, 70000 ms is 70 seconds.
     */
    public static final String  DEFAULT_FTP_OPEN_TIMEOUT   = "70000";    // millisec. 
    public static final String  DEFAULT_FTP_CONNECTION_TIMEOUT = "6000"; // millisec.
    public static final String  DEFAULT_FTP_DATA_TIMEOUT   = "60000";    // millisec.
    
    /**
     * Each path ends in a slash, so appending a file name such as "a.txt" to DEFAULT_LOG_PATH
     * gives /sdcard/Socrates/log/a.txt.
     */
    public static final String DEFAULT_LOG_PATH = "/sdcard/Socrates/log/";
    public static final String DEFAULT_PHOTO_PATH = "/sdcard/Socrates/photo/";
    /**
     * This default points at the same folder as DEFAULT_PHOTO_PATH, so until either key is set,
     * both getters return one directory.
     */
    public static final String DEFAULT_GALLERY_PATH = "/sdcard/Socrates/photo/";
    public static final String DEFAULT_UPLOAD_PATH = "/sdcard/Socrates/upload/";
    public static final String DEFAULT_BATCH_PATH = "/sdcard/Socrates/batch/";
    
    public static final int DEFAULT_REQUEST_IMAGE_WIDTH = 640;
    public static final int DEFAULT_REQUEST_IMAGE_HEIGHT = 360;

    /////////////////////////////////////////////////////////////////////////
    // Override Methods
    /////////////////////////////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Preferences inflated here persist into the default SharedPreferences, the same store the
        // static accessors read. An XML entry shares state with an accessor only if its key equals
        // one of the constants above.
        addPreferencesFromResource(R.xml.pref);    
    }

    @Override
    public void onPause()
    {
        // Edits made on this screen are already stored by now, so the activity reads current
        // values when it refreshes. The cast throws ClassCastException if the fragment is attached
        // to any activity other than MainActivity.
        super.onPause(); 
        ((MainActivity)getActivity()).updateSettingFragmentFromPreference(); 
    }
    
    /**
     * Returns true when nothing is stored, because DEFAULT_LOG_FILE is true. getBoolean throws
     * ClassCastException if this key holds a non-boolean value.
     */
    public static boolean getLogFile(Context context){
        SharedPreferences pref = 
                PreferenceManager.getDefaultSharedPreferences(context);
        
        return (pref.getBoolean(LOG_FILE_KEY, DEFAULT_LOG_FILE));
    }
    
    /**
     * Every setter follows the same pattern: get an editor, put one value, then commit, which
     * writes the change synchronously on the calling thread before returning.
     */
    public static void setLogFile(Context context, boolean isLog){
        SharedPreferences pref = 
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(LOG_FILE_KEY, isLog);
        editor.commit();
    }
   
 
    /**
     * Returns false until setDebugMode or the settings screen stores true.
     */
    public static boolean getDebugMode(Context context){
        SharedPreferences pref = 
                PreferenceManager.getDefaultSharedPreferences(context);
        
        return (pref.getBoolean(DEBUG_MODE_KEY, DEFAULT_DEBUG_MODE));
    }

    public static void setDebugMode(Context context, boolean isDebug) {
        SharedPreferences pref = 
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(DEBUG_MODE_KEY, isDebug);
        editor.commit();
    }

    /**
     * Returns false until a true value is stored under NO_BIND_MODE.
     */
    public static boolean getNoBindMode(Context context){
        SharedPreferences pref = 
                PreferenceManager.getDefaultSharedPreferences(context);
        
        return (pref.getBoolean(NO_BIND_MODE_KEY, DEFAULT_NO_BIND_MODE));
    }
    
    public static void setNoBindMode(Context context, boolean isNoBind){
        SharedPreferences pref = 
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(NO_BIND_MODE_KEY, isNoBind);
        editor.commit();
    }

    /**
     * Reads a boolean flag that defaults to false; a string stored under this key would make
     * getBoolean throw.
     */
    public static boolean getDCDevMode(Context context){
        SharedPreferences pref = 
                PreferenceManager.getDefaultSharedPreferences(context);
        
        return (pref.getBoolean(DC_DEV_MODE_KEY, DEFAULT_DC_DEV_MODE));
    }
    
    public static void setDCDevMode(Context context, boolean isDCDev){
        SharedPreferences pref = 
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(DC_DEV_MODE_KEY, isDCDev);
        editor.commit();
    }
    
    
    
    /**
     * The stored text comes back unchanged with no format check, so whatever setWSHostIP was given
     * is what callers receive.
     */
    public static String getWSHostIP(Context context){
        SharedPreferences pref = 
                PreferenceManager.getDefaultSharedPreferences(context);
        
        return (pref.getString(WS_HOST_IP_KEY, DEFAULT_WS_HOST_IP));
    }
    
    public static void setWSHostIP(Context context, String hostIP) {
        SharedPreferences pref = 
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(WS_HOST_IP_KEY, hostIP);
        editor.commit();        
    }

    /**
     * Unlike the UDP port, this port is handed back as a String; a caller that needs a number must
     * parse it, turning "4649" into 4649.
     */
    public static String getWSHostPort(Context context){
        SharedPreferences pref = 
                PreferenceManager.getDefaultSharedPreferences(context);
        
        return (pref.getString(WS_HOST_PORT_KEY, DEFAULT_WS_HOST_PORT));
    }
    
    public static void setWSHostPort(Context context, String hostPort) {
        SharedPreferences pref = 
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(WS_HOST_PORT_KEY, hostPort);
        editor.commit();
    }

    /**
     * Defaults to true, so picture sending is on until a false value is stored.
     */
    public static boolean getSendFTPPicture(Context context){
        SharedPreferences pref = 
                PreferenceManager.getDefaultSharedPreferences(context);
        
        return (pref.getBoolean(SEND_FTP_PICTURE_KEY, DEFAULT_SEND_FTP_PICTURE));
    }

    public static void setSendFTPPicture(Context context,
                                         boolean sendFTPPicture){
        SharedPreferences pref = 
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(SEND_FTP_PICTURE_KEY, sendFTPPicture);
        editor.commit();
    }
    
    
    /**
     * Returned as text; the default is "21", and parsing is left to the caller.
     */
    public static String getFTPPort(Context context){
        SharedPreferences pref = 
                PreferenceManager.getDefaultSharedPreferences(context);
        
        return (pref.getString(FTP_PORT_KEY, DEFAULT_FTP_PORT));
    }

    public static void setFTPPort(Context context, String serverPort){
        SharedPreferences pref = 
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(FTP_PORT_KEY, serverPort);
        editor.commit();
    }

   
    /**
     * Returned exactly as stored; if neither this key nor FTP_PWD was ever written, both getters
     * return their default text.
     */
    public static String getFTPID(Context context){
        SharedPreferences pref = 
                PreferenceManager.getDefaultSharedPreferences(context);
        
        return (pref.getString(FTP_ID_KEY, DEFAULT_FTP_ID));
    }
    
    public static void setFTPID(Context context, String userID){
        SharedPreferences pref = 
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(FTP_ID_KEY, userID);
        editor.commit();
    }
    
    public static String getFTPPWD(Context context){
        SharedPreferences pref = 
                PreferenceManager.getDefaultSharedPreferences(context);
        
        return (pref.getString(FTP_PWD_KEY, DEFAULT_FTP_PWD));
    }
   
    public static void setFTPPWD(Context context, String passwd){
        SharedPreferences pref = 
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(FTP_PWD_KEY, passwd);
        editor.commit();
    }

   
    /**
     * Defaults to true, so passive mode is selected until false is stored.
     */
    public static boolean getFTPPassiveMode(Context context){
        SharedPreferences pref = 
                PreferenceManager.getDefaultSharedPreferences(context);
        
        return (pref.getBoolean(FTP_PASSIVE_MODE_KEY, DEFAULT_FTP_PASSIVE_MODE));
    }
   
    public static void setFTPPassiveMode(Context context, boolean passiveMode){
        SharedPreferences pref = 
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(FTP_PASSIVE_MODE_KEY, passiveMode);
        editor.commit();
    }
    

    /**
     * This getter returns a String even though the setter takes an int. setFTPOpenTimeout(ctx,
     * 5000) stores "5000", this returns "5000", and the caller converts it.
     */
    public static String getFTPOpenTimeout(Context context){
        SharedPreferences pref = 
                PreferenceManager.getDefaultSharedPreferences(context);
        
        return (pref.getString(FTP_OPEN_TIMEOUT_KEY, DEFAULT_FTP_OPEN_TIMEOUT));
    }
   
    /**
     * Converts the int to decimal text so the key keeps String type; storing an int here would
     * make getString in the getter throw ClassCastException.
     */
    public static void setFTPOpenTimeout(Context context, int ftpOpenTimeout){
        SharedPreferences pref = 
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(FTP_OPEN_TIMEOUT_KEY, Integer.toString(ftpOpenTimeout));
        editor.commit();
    }


    /**
     * Same String-returning pattern as the open timeout; with nothing stored, the result is
     * "6000".
     */
    public static String getFTPConnectionTimeout(Context context){
        SharedPreferences pref = 
                PreferenceManager.getDefaultSharedPreferences(context);
        
        return (pref.getString(FTP_CONNECTION_TIMEOUT_KEY, 
                                DEFAULT_FTP_CONNECTION_TIMEOUT));
    }
   
    /**
     * Converts to text, so a later getFTPConnectionTimeout returns, for example, "6000" rather
     * than a number.
     */
    public static void setFTPConnectionTimeout(Context context, 
                                               int ftpConnectionTimeout){
        SharedPreferences pref = 
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(FTP_CONNECTION_TIMEOUT_KEY, 
                         Integer.toString(ftpConnectionTimeout));
        editor.commit();
    }

    /**
     * Returns "60000" until a value is stored; callers parse the text themselves.
     */
    public static String getFTPDataTimeout(Context context){
        SharedPreferences pref = 
                PreferenceManager.getDefaultSharedPreferences(context);
        
        return (pref.getString(FTP_DATA_TIMEOUT_KEY, DEFAULT_FTP_DATA_TIMEOUT));
    }
   
    /**
     * Stores the decimal text of the int, matching the getString read in getFTPDataTimeout.
     */
    public static void setFTPDataTimeout(Context context, int ftpDataTimeout){
        SharedPreferences pref = 
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(FTP_DATA_TIMEOUT_KEY, Integer.toString(ftpDataTimeout));
        editor.commit();
    }
    
    /**
     * The stored text is parsed on every call. With the key absent, "1818" yields 1818. Stored
     * text that is not a valid int, including empty text, makes parseInt throw
     * NumberFormatException to the caller.
     */
    public static int getUDPPort(Context context){
        SharedPreferences pref = 
                PreferenceManager.getDefaultSharedPreferences(context);
        
        return Integer.parseInt(pref.getString(UDP_PORT_KEY, 
                                               Integer.toString(DEFAULT_UDP_PORT)));
    }

    /**
     * Negative or out-of-range port numbers are stored as given; nothing here checks the range.
     */
    public static void setUDPPort(Context context, int udpPort){
        SharedPreferences pref = 
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(UDP_PORT_KEY, Integer.toString(udpPort));
        editor.commit();
    }
   
    /**
     * The fallback is the literal 2000 with no matching default constant, so changing it means
     * editing this line. With the key absent, the method returns 2000.
     */
    public static int getUDPListenDelay(Context context){
        SharedPreferences pref = 
                PreferenceManager.getDefaultSharedPreferences(context);
        
        return Integer.parseInt(pref.getString(UDP_LISTEN_DELAY_KEY, 
                                               Integer.toString(2000)));
    }
   
    /**
     * Any int, including zero or a negative value, is stored unchanged.
     */
    public static void setUDPListenDelay(Context context, int udpListenDelay){
        SharedPreferences pref = 
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        // stored as a string, since the getter reads it back with getString
        editor.putString(UDP_LISTEN_DELAY_KEY, Integer.toString(udpListenDelay));
        editor.commit();
    }

    /**
     * Also falls back to a literal 2000. Non-numeric stored text throws NumberFormatException when
     * parsed.
     */
    public static int getUDPReceiveTimeout(Context context){
        SharedPreferences pref = 
                PreferenceManager.getDefaultSharedPreferences(context);
        
        return Integer.parseInt(pref.getString(UDP_RECEIVE_TIMEOUT_KEY, 
                                               Integer.toString(2000)));
    }
   
    /**
     * Writes text so that the parse in getUDPReceiveTimeout succeeds; for example, 3000 is stored
     * as "3000".
     */
    public static void setUDPReceiveTimeout(Context context, int udpReceiveTimeout){
        SharedPreferences pref = 
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(UDP_RECEIVE_TIMEOUT_KEY, Integer.toString(udpReceiveTimeout));
        editor.commit();
    }
    
    /**
     * Parses the stored text, or "10000" when absent. A value written as a non-string type under
     * this key would make getString throw ClassCastException.
     */
    public static int getServiceSearchTimeout(Context context){
        SharedPreferences pref = 
                PreferenceManager.getDefaultSharedPreferences(context);
        
        return Integer.parseInt(pref.getString(SERVICE_SEARCH_TIMEOUT_KEY, 
                                               Integer.toString(DEFAULT_SERVICE_SEARCH_TIMEOUT)));
    }
   
    /**
     * Stores the value as decimal text so the parsing getter can read it back.
     */
    public static void setServiceSearchTimeout(Context context, int serviceSearchTimeout){
        SharedPreferences pref = 
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(SERVICE_SEARCH_TIMEOUT_KEY, Integer.toString(serviceSearchTimeout));
        editor.commit();
    }
    
    
    
    /**
     * BLACK_BACK and NO_BACK are separate keys. Nothing here makes them exclusive, so both can be
     * true at once, and readers decide how they combine.
     */
    public static boolean getBlackBack(Context context){
        SharedPreferences pref = 
                PreferenceManager.getDefaultSharedPreferences(context);
        
        return (pref.getBoolean(BLACK_BACK_KEY, DEFAULT_BLACK_BACK));
    }
    
    public static void setBlackBack(Context context,
                                    boolean hasBlackBack){
        SharedPreferences pref = 
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(BLACK_BACK_KEY, hasBlackBack);
        editor.commit();
    }

    /**
     * Returns false until a true value is stored under NO_BACK.
     */
    public static boolean getNoBack(Context context){
        SharedPreferences pref = 
                PreferenceManager.getDefaultSharedPreferences(context);
        
        return (pref.getBoolean(NO_BACK_KEY, DEFAULT_NO_BACK));
    }

    public static void setNoBack(Context context,
                                    boolean hasNoBack){
        SharedPreferences pref = 
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(NO_BACK_KEY, hasNoBack);
        editor.commit();
    }

    /**
     * Returns the stored path as is; a path set without a trailing slash comes back without one,
     * unlike the defaults.
     */
    public static String getLogPath(Context context){
        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(context);

        return (pref.getString(LOG_PATH_KEY, DEFAULT_LOG_PATH));
    }

    /**
     * Stores the path text exactly as given, with no normalisation or existence check.
     */
    public static void setLogPath(Context context, String logPath) {
        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(LOG_PATH_KEY, logPath);
        editor.commit();
    }
    
    /**
     * Falls back to the photo default, which shares its folder with the gallery default.
     */
    public static String getPhotoPath(Context context){
        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(context);

        return (pref.getString(PHOTO_PATH_KEY, DEFAULT_PHOTO_PATH));
    }
    
    /**
     * Changing this path leaves the gallery path unchanged, even though the two share a default
     * folder.
     */
    public static void setPhotoPath(Context context, String photoPath) {
        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PHOTO_PATH_KEY, photoPath);
        editor.commit();
    }

    /**
     * Reads its own key, so once either the photo or the gallery path has been set, the two can
     * differ.
     */
    public static String getGalleryPath(Context context){
        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(context);
        
        return (pref.getString(GALLERY_PATH_KEY, DEFAULT_GALLERY_PATH));
    }
    
   
   /**
    * Writes only the gallery key and commits it synchronously, like the other setters.
    */
   public static void setGalleryPath(Context context, String galleryPath) {
        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(GALLERY_PATH_KEY, galleryPath);
        editor.commit();
    }
}
