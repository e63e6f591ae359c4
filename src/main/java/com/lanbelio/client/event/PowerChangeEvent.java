package com.lanbelio.client.event;

/**
 * The user's friend-circle rights (GlobalConstants.fri_right) changed.
 */
public class PowerChangeEvent {
}
