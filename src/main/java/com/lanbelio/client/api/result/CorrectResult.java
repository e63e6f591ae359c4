/*
 * Declares a result type adding no fields to Result's status and msg.
 */
package com.lanbelio.client.api.result;

public class CorrectResult extends Result {
}
