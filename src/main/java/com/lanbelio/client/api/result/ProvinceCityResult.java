package com.lanbelio.client.api.result;

import java.io.Serializable;
import java.util.List;

/**
 * Provinces (api/me/user act getProvince) or the cities of one (act getCity, pid).
 */
public class ProvinceCityResult extends Result {
    public List<Item> list;

    public static class Item implements Serializable {
        public String id;
        public String name;
    }
}
