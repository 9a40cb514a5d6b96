/*
 * Stand-in for the maker's app module cn.drabevex.android, which no registry serves: the signed-in
 * user of the local sign-in stand-in.
 */
package cn.drabevex.android.user;

public class User {
    public String id;
    public String nickName;
    public int type;
}
