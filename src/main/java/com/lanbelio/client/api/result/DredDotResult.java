package com.lanbelio.client.api.result;

import com.lanbelio.client.bean.DredDot;

import java.util.List;

/**
 * The found tab's red dots (api/public/dreddot).
 */
public class DredDotResult extends Result {
    public List<DredDot> list;
}
