/*
 * Gson fills list from the api/tu/data JSON, giving one Sort per entry with id, name and pic.
 */
package com.lanbelio.client.api.result;

import java.io.Serializable;
import java.util.List;

/**
 * The gallery sorts (api/tu/data).
 */
public class GallerySortResult extends Result {
    public List<Sort> list;

    public static class Sort implements Serializable {
        public String id;
        public String name;
        public String pic;
    }
}
