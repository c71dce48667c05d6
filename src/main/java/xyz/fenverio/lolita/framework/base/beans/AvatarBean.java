package xyz.fenverio.lolita.framework.base.beans;

/**
 * One address of a user's avatar, as the server lists them ("headurls").
 */
public class AvatarBean {
    public String url;
}
