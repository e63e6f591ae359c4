/*
 * Adds nothing to Result; it only gives that reply its own type.
 */
package com.lanbelio.client.im.bean;

import com.lanbelio.client.api.result.Result;

public class ClassGroupBean extends Result {
}
