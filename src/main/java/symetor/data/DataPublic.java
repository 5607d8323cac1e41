/*
 * Length limits asserted by the name and email setters of BaseUserInfo.
 */
package symetor.data;

public class DataPublic {
    public static final int MAX_USERNAME_LEN=256;
    public static final int MAX_EMAILNAME_LEN=256;
    public static final int MAX_NICKNAME_LEN=32;
}
