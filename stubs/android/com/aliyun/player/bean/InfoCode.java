// Stand-in for the Aliyun player SDK (com.aliyun.player): the info codes that its callers read.
package com.aliyun.player.bean;

public enum InfoCode {
    CurrentPosition,
    BufferedPosition
}
