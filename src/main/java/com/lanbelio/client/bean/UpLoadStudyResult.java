package com.lanbelio.client.bean;

import com.lanbelio.client.api.result.Result;

/**
 * Answer of api/me/study (e.g. act delById).
 */
public class UpLoadStudyResult extends Result {
}
