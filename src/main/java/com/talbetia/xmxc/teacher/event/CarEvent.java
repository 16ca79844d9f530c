/*
 * An empty class with no fields or methods, so its instances carry no data.
 */
package com.talbetia.xmxc.teacher.event;

public class CarEvent {
}
