/*
 * Declares a result type adding nothing beyond Result's status and msg.
 */
package com.lanbelio.client.api.result;

public class StudyMoreResult extends Result {
}
