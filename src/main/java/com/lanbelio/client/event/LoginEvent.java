package com.lanbelio.client.event;

/**
 * A login succeeded; the role and login screens close.
 */
public class LoginEvent {
}
