/*
 * Keeps the device account's fields in the private "DevInfoSharePreference" store as separate
 * keys. Every setter goes through putString or putInt, which commit at once and return whether the
 * write succeeded, and every getter returns "" or 0 for a key never written. RGGApp reads the
 * client id at start, and the registered flag is an int set to 1 or back to 0.
 */
package symetor.DB;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The device's own account, kept beside the user's in UserInfoSharePreference.
 */
public class DevInfoSharePreference
{
    private static final String SHAREPREFERENCE_NAME = "DevInfoSharePreference";

    /**
     * Fetched anew on each call; the platform hands back the same instance for a name within a
     * process, so a value written by one call is seen by the next.
     */
    private static SharedPreferences getPrefs(Context context)
    {
        return context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    private static boolean putString(Context context, String key, String value)
    {
        // commit writes before returning; false means the value may not have reached storage.
        return getPrefs(context).edit().putString(key, value).commit();
    }

    private static boolean putInt(Context context, String key, int value)
    {
        return getPrefs(context).edit().putInt(key, value).commit();
    }

    public static boolean putClientGenID(Context context, String uuid)
    {
        return putString(context, "CLIENT_GEN_ID", uuid);
    }

    public static String getClientGenID(Context context)
    {
        // "" when no id was saved yet; RGGApp takes that as the sign to make a new one.
        return getPrefs(context).getString("CLIENT_GEN_ID", "");
    }

    public static boolean putServerAllocID(Context context, int sid)
    {
        return putInt(context, "SERVER_ALLOC_ID", sid);
    }

    public static int getServerAllocID(Context context)
    {
        // 0 when the server has not allocated an id yet.
        return getPrefs(context).getInt("SERVER_ALLOC_ID", 0);
    }

    public static boolean putNickName(Context context, String nick)
    {
        return putString(context, "NICKNAME", nick);
    }

    public static String getNickName(Context context)
    {
        return getPrefs(context).getString("NICKNAME", "");
    }

    public static boolean putFirstLoginTime(Context context, String time)
    {
        // Times are stored as the strings given; no format is checked.
        return putString(context, "FIRST_LOGIN_TIME", time);
    }

    public static String getFirstLoginTime(Context context)
    {
        return getPrefs(context).getString("FIRST_LOGIN_TIME", "");
    }

    public static boolean putLastLoginTime(Context context, String time)
    {
        return putString(context, "LAST_LOGIN_TIME", time);
    }

    public static String getLastLoginTime(Context context)
    {
        return getPrefs(context).getString("LAST_LOGIN_TIME", "");
    }

    public static boolean putRegisterTime(Context context, String time)
    {
        return putString(context, "REGISTER_TIME", time);
    }

    public static String getRegisterTime(Context context)
    {
        return getPrefs(context).getString("REGISTER_TIME", "");
    }

    public static boolean putLoginTimes(Context context, int times)
    {
        // Stores the count given; nothing here increments it.
        return putInt(context, "LOGIN_TIMES", times);
    }

    public static int getLoginTimes(Context context)
    {
        return getPrefs(context).getInt("LOGIN_TIMES", 0);
    }

    public static boolean setDevMarkMaxCount(Context context, int count)
    {
        return putInt(context, "MAX_DEV_MARK_COUNT", count);
    }

    public static int getDevMarkMaxCount(Context context)
    {
        return getPrefs(context).getInt("MAX_DEV_MARK_COUNT", 0);
    }

    public static boolean setMaxUploadFileSize(Context context, int size)
    {
        return putInt(context, "MAX_UPLOAD_FILE_SIZE", size);
    }

    /**
     * 1 once the device has registered with the server, else 0.
     */
    public static int getIsDeviceRegistered(Context context)
    {
        return getPrefs(context).getInt("IS_DEVICE_REGISTERED", 0);
    }

    public static boolean putIsDeviceRegistered(Context context)
    {
        // Sets the flag to 1; resetIsDeviceRegistered writes 0 again, after which
        // getIsDeviceRegistered reads the same as for a device never registered.
        return putInt(context, "IS_DEVICE_REGISTERED", 1);
    }

    public static boolean resetIsDeviceRegistered(Context context)
    {
        return putInt(context, "IS_DEVICE_REGISTERED", 0);
    }
}
