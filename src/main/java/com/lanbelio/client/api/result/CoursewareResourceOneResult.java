/*
 * Declares a Result subclass that adds no fields to status and msg.
 */
package com.lanbelio.client.api.result;

public class CoursewareResourceOneResult extends Result {
}
