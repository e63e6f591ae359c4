/*
 * Declares a result type that reads only status and msg from an answer.
 */
package com.lanbelio.client.api.result;

public class CorrectHistoryListResult extends Result {
}
