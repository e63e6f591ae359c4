/*
 * Declares a Result subclass with no fields of its own beyond status and msg.
 */
package com.lanbelio.client.api.result;

public class ClassStudyDetailResult extends Result {
}
