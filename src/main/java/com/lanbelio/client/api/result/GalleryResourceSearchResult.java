/*
 * Declares a result type holding only status and msg from Result.
 */
package com.lanbelio.client.api.result;

public class GalleryResourceSearchResult extends Result {
}
