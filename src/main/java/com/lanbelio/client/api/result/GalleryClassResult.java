/*
 * Declares a Result subclass with nothing beyond the status and msg fields.
 */
package com.lanbelio.client.api.result;

public class GalleryClassResult extends Result {
}
