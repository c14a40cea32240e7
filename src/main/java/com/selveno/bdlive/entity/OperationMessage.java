/*
 * Two lists of LiveMessage, filled by deserialization; either is null when the data lacks it.
 */
package com.selveno.bdlive.entity;

import java.util.List;

/**
 * 直播间的消息：lt 为互动（聊天）消息，zb 为主播消息
 */
public class OperationMessage {
    private List<LiveMessage> lt;
    private List<LiveMessage> zb;

    public List<LiveMessage> getLt() {
        return lt;
    }

    public List<LiveMessage> getZb() {
        return zb;
    }
}
