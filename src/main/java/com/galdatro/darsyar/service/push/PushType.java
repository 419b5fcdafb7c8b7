/*
 * Defines integer push type codes; 1 means show a notification.
 */
package com.galdatro.darsyar.service.push;

public class PushType {
    public final static int TYPE_SHOW_NOTIFICATION = 1;
}
