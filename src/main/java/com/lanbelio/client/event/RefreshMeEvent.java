package com.lanbelio.client.event;

/**
 * The me tab's user data changed.
 */
public class RefreshMeEvent {
}
