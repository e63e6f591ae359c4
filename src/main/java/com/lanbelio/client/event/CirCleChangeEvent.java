package com.lanbelio.client.event;

import com.lanbelio.client.bean.CircleCustom;

/**
 * The friend-circle notices changed; circleCustom is the newest notice, or null to recount.
 */
public class CirCleChangeEvent {
    public CircleCustom circleCustom;

    public CirCleChangeEvent(CircleCustom circleCustom) {
        this.circleCustom = circleCustom;
    }
}
