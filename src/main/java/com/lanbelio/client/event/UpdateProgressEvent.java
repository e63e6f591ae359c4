/*
 * Event carrying a record's _id and progress, optionally with a total size; totalSize stays 0 with
 * the two-argument constructor, and neither constructor sets courseware.
 */
package com.lanbelio.client.event;

import com.lanbelio.client.bean.ClassCourseware;

public class UpdateProgressEvent {

    public String _id;
    public int progress;
    public double totalSize;
    public ClassCourseware courseware;

    public UpdateProgressEvent(String _id, int progress){
        this._id = _id;
        this.progress = progress;
    }

    public UpdateProgressEvent(String _id, int progress, double totalSize){
        this._id = _id;
        this.progress = progress;
        this.totalSize = totalSize;
    }
}
