package com.galvoza.b2b2c2016.models;

/**
 * EventBus 事件：底部导航切到"分类"
 */
public class MainNavEvent {
}
