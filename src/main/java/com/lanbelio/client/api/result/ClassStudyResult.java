/*
 * Declares a result type whose answer holds just Result's status and msg.
 */
package com.lanbelio.client.api.result;

public class ClassStudyResult extends Result {
}
