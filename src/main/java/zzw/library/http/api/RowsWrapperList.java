/*
 * Holds one server reply's status code, message and a payload that is a List of T, through getters
 * only.
 */
package zzw.library.http.api;

import java.util.List;

/**
 * 列表返回 code == 200 成功
 */
public class RowsWrapperList<T> {
    private int code;
    private String msg;
    private List<T> data;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public List<T> getData() { return data; }
}
