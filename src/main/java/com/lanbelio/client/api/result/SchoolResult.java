/*
 * Declares a Result subclass with only the inherited status and msg.
 */
package com.lanbelio.client.api.result;

public class SchoolResult extends Result {
}
