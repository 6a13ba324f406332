/*
 * Holds one server reply's status code, message, single payload of type T and image URL, readable
 * through getters only.
 */
package zzw.library.http.api;

/**
 * 通用返回 code == 200 成功
 */
public class RowsWrapper<T> {
    private int code;
    private String msg;
    private T data;
    private String imgUrl;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public T getData() { return data; }
    public String getImgUrl() { return imgUrl; }
}
