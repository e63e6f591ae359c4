/*
 * Declares a result type that adds nothing to status and msg.
 */
package com.lanbelio.client.api.result;

public class HomeImagesResult extends Result {
}
