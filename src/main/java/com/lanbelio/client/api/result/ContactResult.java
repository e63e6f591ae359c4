/*
 * Declares a Result subclass with no extra fields beyond status and msg.
 */
package com.lanbelio.client.api.result;

public class ContactResult extends Result {
}
