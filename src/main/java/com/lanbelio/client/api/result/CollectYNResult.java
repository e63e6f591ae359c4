package com.lanbelio.client.api.result;

/**
 * Answer of api/public/collectn: the id of the stored collect record (act add).
 */
public class CollectYNResult extends Result {
    public String collectId;
}
