package com.sjz.framework.event;

/**
 * Posted on the EventBus to close every open screen (log out, quit).
 */
public class CloseEvent {
}
