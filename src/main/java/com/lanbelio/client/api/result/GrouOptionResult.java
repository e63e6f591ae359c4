/*
 * Declares a Result subclass that adds no fields of its own.
 */
package com.lanbelio.client.api.result;

public class GrouOptionResult extends Result {
}
