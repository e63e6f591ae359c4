package com.lanbelio.client.event;

/**
 * The contacts or a group's state changed; contact lists reload.
 */
public class ContactsChangeEvent {
}
