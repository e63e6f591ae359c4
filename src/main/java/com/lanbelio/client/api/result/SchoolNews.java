/*
 * Declares a result type carrying just status and msg from Result.
 */
package com.lanbelio.client.api.result;

public class SchoolNews extends Result {
}
