/*
 * Declares a result type that adds no fields to Result's status and msg.
 */
package com.lanbelio.client.api.result;

public class ClassResult extends Result {
}
