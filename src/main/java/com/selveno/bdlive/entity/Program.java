/*
 * One day's programmes as parallel lists, where index i of each list is the same programme. Being
 * Serializable, it can travel as an extra in an Intent or Bundle. getLastPlayable walks back from
 * an index to find a programme with an address.
 */
package com.selveno.bdlive.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 一天的节目单：每个节目的名称、播放地址（没有地址的不能播放）和起止时间（秒级时间戳的字符串），按开始时间排列
 */
public class Program implements Serializable {
    private List<String> name;
    private List<String> pullDomain;
    private List<String> startTimeStamp;
    private List<String> endTimeStamp;

    public List<String> getName() {
        return name;
    }

    public List<String> getPullDomain() {
        return pullDomain;
    }

    public List<String> getStartTimeStamp() {
        return startTimeStamp;
    }

    public List<String> getEndTimeStamp() {
        return endTimeStamp;
    }

    /** The last programme at or before index that has an address to play, -1 when there is none. */
    public int getLastPlayable(int index) {
        // Starts from the smaller of index and the last position, so an index past the end is
        // clamped. With addresses [filled, empty, empty] and index 5, the search starts at 2 and
        // returns 0. A negative index returns -1 without looping.
        for (int i = Math.min(index, pullDomain.size() - 1); i >= 0; i--) {
            if (pullDomain.get(i) != null && !pullDomain.get(i).isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    /** The end of the day's last programme. */
    public String getLastEndTime() {
        // An empty end list throws IndexOutOfBoundsException.
        return endTimeStamp.get(endTimeStamp.size() - 1);
    }
}
