/*
 * Plain stand-in for the Baidu analytics SDK's SendStrategyEnum (not served by any registry):
 * the log-sending strategies StatService.setSendLogStrategy accepts; the stand-in ignores them.
 */
package com.baidu.mobstat;

public enum SendStrategyEnum {
    APP_START, ONCE_A_DAY, SET_TIME_INTERVAL
}
