/*
 * Declares a Result subclass adding nothing to the inherited status and msg.
 */
package com.lanbelio.client.api.result;

public class CollectResult extends Result {
}
