/*
 * Declares a result type with only Result's status and msg fields.
 */
package com.lanbelio.client.api.result;

public class GroupInfoArrayResult extends Result {
}
