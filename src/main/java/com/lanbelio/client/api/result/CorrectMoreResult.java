/*
 * Declares a Result subclass holding nothing besides the inherited status and msg.
 */
package com.lanbelio.client.api.result;

public class CorrectMoreResult extends Result {
}
