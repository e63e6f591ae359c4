/*
 * Declares a Result subclass that carries only status and msg from the answer.
 */
package com.lanbelio.client.api.result;

public class CorrectdResult extends Result {
}
