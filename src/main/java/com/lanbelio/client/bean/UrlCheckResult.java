/*
 * Adds nothing to Result and only gives this answer its own type.
 */
package com.lanbelio.client.bean;

import com.lanbelio.client.api.result.Result;

public class UrlCheckResult extends Result {
}
