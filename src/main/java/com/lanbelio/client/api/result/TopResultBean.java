/*
 * Reply parsed for ApiService.doTop, carrying a top status, the entry's mid and a creation time.
 */
package com.lanbelio.client.api.result;

public class TopResultBean extends Result {

    public int top_status;
    public String mid;
    public String setTopStatus;

    public long create_at;
}
