/*
 * Declares a Result subclass adding no fields to status and msg.
 */
package com.lanbelio.client.api.result;

public class SchoolGalleyResult extends Result {
}
