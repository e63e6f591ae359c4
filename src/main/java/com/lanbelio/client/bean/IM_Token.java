package com.lanbelio.client.bean;

import java.io.Serializable;

/**
 * The IM signature of the login answer.
 */
public class IM_Token implements Serializable {
    public String im_user_sig;
}
