/*
 * Realm accessor contract for a topic record, with one realmGet$ and one realmSet$ method for each
 * of its 11 fields, which Realm's generated proxy implements.
 */
package io.realm;

import com.lanbelio.client.bean.Ext;

public interface TopicRealmProxyInterface {
    public int realmGet$set_top_time();
    public long realmGet$create_at();
    public int realmGet$status();
    public int realmGet$is_top();
    public long realmGet$uid();
    public String realmGet$from();
    public String realmGet$text();
    public String realmGet$type();
    /**
     * ext holds an Ext object from the client bean package, the only field here that is neither a
     * primitive nor a String.
     */
    public Ext realmGet$ext();
    public boolean realmGet$isExpand();
    public String realmGet$mid();
    public void realmSet$set_top_time(int value);
    public void realmSet$create_at(long value);
    public void realmSet$status(int value);
    public void realmSet$is_top(int value);
    public void realmSet$uid(long value);
    public void realmSet$from(String value);
    public void realmSet$text(String value);
    public void realmSet$type(String value);
    public void realmSet$ext(Ext value);
    public void realmSet$isExpand(boolean value);
    public void realmSet$mid(String value);
}
