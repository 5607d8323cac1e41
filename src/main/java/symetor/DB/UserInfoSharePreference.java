/*
 * Keeps the signed-in user's account state (login flag, server-assigned id, passwords, profile
 * fields, login timestamps, session string and a mark limit) as key-value pairs in one private
 * SharedPreferences file. Each put or set method opens the file, writes its keys through an editor
 * and commits synchronously, returning commit's success flag. Each get method returns a fixed
 * default when the key is absent. setLogin stores the whole profile in one commit, and whether it
 * also fills the display-password copy depends on the IS_RECORD_PWD value already stored, so
 * putIsRecordPwd must run first to affect it. setLogout clears only the login flag, while clean
 * erases every key.
 */
package symetor.DB;

import android.content.Context;
import android.content.SharedPreferences;

public class UserInfoSharePreference
{
    /**
     * Equals the 0 that getServerAllocID returns when no id has been stored, so a caller can
     * compare the result against this constant.
     */
    public static final int INVALID_ID = 0;
    private static final String KEY_UUID = "guest_gen_id";
    /**
     * Every method opens the preferences file under this name, so renaming it would leave all
     * earlier saved values unreadable.
     */
    private static final String SHAREPREFERENCE_NAME = "UserInfoSharePreference";

    /**
     * Removes every key, including IS_RECORD_PWD, so afterwards getIsRecordPwd falls back to true,
     * getServerAllocID to 0 and every string getter to the empty string.
     */
    public static void clean(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(
                SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }
    
    /**
     * commit writes to storage before returning and yields true only if the write succeeded, so
     * callers can check the result.
     */
    public static boolean putIsUserLogin(Context context, boolean isuserlogin)
    {
        SharedPreferences prefs = context.getSharedPreferences(
                SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("IS_USER_LOGIN", isuserlogin);
        return editor.commit();
    }

    public static boolean getIsUserLogin(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(
                SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        // The false default makes a fresh install, or a file wiped by clean, read as logged out.
        return prefs.getBoolean("IS_USER_LOGIN", false);
    }
    
    public static boolean putServerAllocID(Context context, int sid)
    {
        SharedPreferences prefs = context.getSharedPreferences(
                SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("SERVER_ALLOC_ID", sid);
        return editor.commit();
    }

    public static int getServerAllocID(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(
                SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        // The 0 default is the same value as INVALID_ID.
        return prefs.getInt("SERVER_ALLOC_ID", 0);
    }
    
    public static boolean putPasswd(Context context, String passwd)
    {
        SharedPreferences prefs = context.getSharedPreferences(
                SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("USER_PASSWD", passwd);
        return editor.commit();
    }

    public static String getPasswd(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(
                SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        // Returns the empty string rather than null when no password has been stored.
        return prefs.getString("USER_PASSWD", "");
    }
    
    /**
     * USER_DISP_PASSWD is stored apart from USER_PASSWD; setLogin and putIsRecordPwd also
     * overwrite it.
     */
    public static boolean putDispPasswd(Context context, String passwd)
    {
        SharedPreferences prefs = context.getSharedPreferences(
                SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("USER_DISP_PASSWD", passwd);
        return editor.commit();
    }
    

    public static String getDispPasswd(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(
                SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        return prefs.getString("USER_DISP_PASSWD", "");
    }
    
    public static boolean putIsRecordPwd(Context context, boolean isrecordpwd)
    {
        SharedPreferences prefs = context.getSharedPreferences(
                SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The flag and the display-password wipe below go into the same editor, so one commit
        // stores both together.
        editor.putBoolean("IS_RECORD_PWD", isrecordpwd);
        //clean disp password
        if(!isrecordpwd)
            editor.putString("USER_DISP_PASSWD", "");
        return editor.commit();
    }
    
    public static boolean getIsRecordPwd(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(
                SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        // The true default means that until the flag is written, setLogin copies the login
        // password into USER_DISP_PASSWD.
        return prefs.getBoolean("IS_RECORD_PWD", true);
    }
    
    public static boolean putNickName(Context context, String nick)
    {
        SharedPreferences prefs = context.getSharedPreferences(
                SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("NICKNAME", nick);
        return editor.commit();
    }
    
    public static String getNickName(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(
                SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        return prefs.getString("NICKNAME", "");
    }
    
    /**
     * The value goes under REGISTERUSERNAME, the same key that setLogin fills from its username
     * argument.
     */
    public static boolean putRegisterUserName(Context context, String nick)
    {
        SharedPreferences prefs = context.getSharedPreferences(
                SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("REGISTERUSERNAME", nick);
        return editor.commit();
    }
    
    public static String getRegisterUserName(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(
                SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        return prefs.getString("REGISTERUSERNAME", "");
    }
    
    public static boolean putEmail(Context context, String email)
    {
        SharedPreferences prefs = context.getSharedPreferences(
                SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("EMAIL", email);
        return editor.commit();
    }
    
    public static String getEmail(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(
                SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        return prefs.getString("EMAIL", "");
    }
    
    /**
     * Times are kept as strings exactly as the caller formats them, with no parsing or validation,
     * and read back as "" when absent.
     */
    public static boolean putFirstLoginTime(Context context, String time)
    {
        SharedPreferences prefs = context.getSharedPreferences(
                SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("FIRST_LOGIN_TIME", time);
        return editor.commit();
    }
    
    public static String getFirstLoginTime(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(
                SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        return prefs.getString("FIRST_LOGIN_TIME", "");
    }
    
    public static boolean putLastLoginTime(Context context, String time)
    {
        SharedPreferences prefs = context.getSharedPreferences(
                SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("LAST_LOGIN_TIME", time);
        return editor.commit();
    }
    
    public static String getLastLoginTime(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(
                SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        return prefs.getString("LAST_LOGIN_TIME", "");
    }
    
    public static boolean putRegisterTime(Context context, String time)
    {
        SharedPreferences prefs = context.getSharedPreferences(
                SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("REGISTER_TIME", time);
        return editor.commit();
    }
    
    public static String getRegisterTime(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(
                SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        return prefs.getString("REGISTER_TIME", "");
    }
    
    
    /**
     * The counter is a plain int; increasing it takes a getLoginTimes call followed by a
     * putLoginTimes call, which are two separate reads and commits.
     */
    public static boolean putLoginTimes(Context context, int times)
    {
        SharedPreferences prefs = context.getSharedPreferences(
                SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("LOGIN_TIMES", times);
        return editor.commit();
    }
    
    public static int getLoginTimes(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(
                SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        return prefs.getInt("LOGIN_TIMES", 0);
    }
    
    
    public static boolean putLoginSession(Context context, String loginSession)
    {
        SharedPreferences prefs = context.getSharedPreferences(
                SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("LOGINSESSION", loginSession);
        return editor.commit();
    }
    
    public static String getLoginSession(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(
                SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        return prefs.getString("LOGINSESSION", "");
    }
    
    /**
     * Writes the login flag, id, credentials, profile and session through one editor, so they are
     * committed together. Example: with IS_RECORD_PWD never set (default true) and passwd "abc",
     * both USER_PASSWD and USER_DISP_PASSWD become "abc"; after putIsRecordPwd(false),
     * USER_DISP_PASSWD becomes "".
     */
    public static boolean setLogin(Context context, int sid, String username, String passwd, String nick, String email, String loginSession)
    {
        SharedPreferences prefs = context.getSharedPreferences(
                SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("IS_USER_LOGIN", true);
        editor.putInt("SERVER_ALLOC_ID", sid);
        editor.putString("REGISTERUSERNAME", username);
        editor.putString("USER_PASSWD", passwd);
        editor.putString("NICKNAME", nick);
        editor.putString("EMAIL", email);
        editor.putString("LOGINSESSION", loginSession);
        // The flag is read from the file as it stands before this commit, so it reflects the last
        // putIsRecordPwd call.
        if(prefs.getBoolean("IS_RECORD_PWD", true))
            editor.putString("USER_DISP_PASSWD", passwd);
        else
            editor.putString("USER_DISP_PASSWD", "");
        return editor.commit();
    }
    
    /**
     * Only IS_USER_LOGIN is reset; the id, credentials, profile and session string stay stored
     * until overwritten or erased by clean.
     */
    public static boolean setLogout(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(
                SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("IS_USER_LOGIN", false);
        return editor.commit();
    }
    
    /**
     * Despite the set prefix, this works like the put methods: one key, one commit.
     */
    public static boolean setUserMarkMaxCount(Context context, int userMarkMaxCount)
    {
        SharedPreferences prefs = context.getSharedPreferences(
                SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("MAX_USER_MARK_COUNT", userMarkMaxCount);
        return editor.commit();
    }
    
    public static int getUserMarkMaxCount(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(
                SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        // Returns 0 when the limit has never been stored.
        return prefs.getInt("MAX_USER_MARK_COUNT", 0);
    }
    
}
