package com.lanbelio.client.event;

/**
 * The study pictures changed; their lists reload.
 */
public class StudyRefreshEvent {
}
