/*
 * Declares a Result subclass carrying just the inherited status and msg.
 */
package com.lanbelio.client.api.result;

public class HomeAddressResult extends Result {
}
