/*
 * Stand-in for the maker's UI library cn.drabevex.easyandroid, which no registry serves: a list
 * result (code 0 is success) as the screens receive it.
 */
package cn.drabevex.easyandroid.eventbus.bean;

import java.util.List;

public class EasyListEvent<T> {
    public int code;
    public String message;
    public List<T> list;
    public Object extra;

    public EasyListEvent(int code, String message, List<T> list, Object extra) {
        this.code = code;
        this.message = message;
        this.list = list;
        this.extra = extra;
    }
}
