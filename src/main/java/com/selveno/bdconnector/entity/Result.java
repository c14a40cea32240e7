/*
 * The constructor sets only code and msg, so data is null on results built in code and is filled
 * only by deserialization.
 */
package com.selveno.bdconnector.entity;

/**
 * 接口返回结果：code 200 表示成功，其他为服务端的错误码，msg 为说明，data 为数据
 */
public class Result<T> {
    private int code;
    private String msg;
    private T data;

    public Result(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
