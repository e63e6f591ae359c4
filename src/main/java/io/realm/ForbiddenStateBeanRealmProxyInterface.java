/*
 * Realm accessor contract exposing getter and setter pairs for an identify string, an integer
 * status and tips text.
 */
package io.realm;

public interface ForbiddenStateBeanRealmProxyInterface {
    public String realmGet$identify();
    public int realmGet$status();
    public String realmGet$tips();
    public void realmSet$identify(String value);
    public void realmSet$status(int value);
    public void realmSet$tips(String value);
}
