/*
 * Declares a result type carrying only the inherited status and msg fields.
 */
package com.lanbelio.client.api.result;

public class CoursewareSearchResult extends Result {
}
