/*
 * Declares a Result subclass that keeps only status and msg fields.
 */
package com.lanbelio.client.api.result;

public class StudyResult extends Result {
}
