/*
 * Declares a result type with just the status and msg of Result.
 */
package com.lanbelio.client.api.result;

public class CoursewareFolderOneResult extends Result {
}
