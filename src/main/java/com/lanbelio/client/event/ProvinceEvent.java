package com.lanbelio.client.event;

/**
 * The user's province and city were saved; the pickers close and the me tab shows them.
 */
public class ProvinceEvent {
}
