/*
 * Declares a Result subclass with no fields beyond status and msg.
 */
package com.lanbelio.client.api.result;

public class IncreaseCircleResult extends Result {
}
