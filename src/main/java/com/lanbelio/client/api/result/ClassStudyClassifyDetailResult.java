/*
 * Declares a result type carrying only the status and msg inherited from Result.
 */
package com.lanbelio.client.api.result;

public class ClassStudyClassifyDetailResult extends Result {
}
