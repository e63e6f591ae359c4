/*
 * Declares a Serializable type with no fields of its own, so it carries no data.
 */
package com.lanbelio.client.bean;

import java.io.Serializable;

public class NimTokenEntity implements Serializable {
}
