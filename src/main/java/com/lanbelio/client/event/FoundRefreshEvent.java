package com.lanbelio.client.event;

/**
 * The found tab's red dots or circle notices changed.
 */
public class FoundRefreshEvent {
}
