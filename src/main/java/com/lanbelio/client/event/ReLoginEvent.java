package com.lanbelio.client.event;

/**
 * The account must log in again.
 */
public class ReLoginEvent {
}
