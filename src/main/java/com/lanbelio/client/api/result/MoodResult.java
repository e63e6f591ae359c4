/*
 * Declares a result type holding only the inherited status and msg.
 */
package com.lanbelio.client.api.result;

public class MoodResult extends Result {
}
