package com.galvoza.b2b2c2016.utils;

/**
 * EventBus 事件：让容器页回到第一页
 */
public class CheckEvent {
}
