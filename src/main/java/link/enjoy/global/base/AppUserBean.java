package link.enjoy.global.base;

/**
 * The signed-in user; unid is the uid the sign-in server gave.
 */
public class AppUserBean {
    public String unid;
}
