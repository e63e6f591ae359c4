/*
 * Stores a per-user restriction as a Realm record keyed by identify, made up of a status code (0
 * for muted, 1 for kicked) and a tip text, with each accessor routed through a realmGet$/realmSet$
 * pair.
 */
package com.lanbelio.client.bean;

import io.realm.ForbiddenStateBeanRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class ForbiddenStateBean extends RealmObject implements ForbiddenStateBeanRealmProxyInterface {

  /**
   * As the primary key, identify allows one record per identify value.
   */
  @PrimaryKey
  private String identify;
  private int status;//0: 禁言;  1:被踢
  private String tips;

  /**
   * No defaults are set here, so a new bean has a null identify and tips and a status of 0, which
   * is the muted value, until the setters run.
   */
  public ForbiddenStateBean() {
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
  }

  public String getIdentify() {
    return realmGet$identify();
  }

  public void setIdentify(String identify) {
    realmSet$identify(identify);
  }

  public int getStatus() {
    return realmGet$status();
  }

  public void setStatus(int status) {
    realmSet$status(status);
  }

  public String getTips() {
    return realmGet$tips();
  }

  public void setTips(String tips) {
    realmSet$tips(tips);
  }

  @Override
  public String realmGet$identify() {
    return identify;
  }

  @Override
  public int realmGet$status() {
    return status;
  }

  @Override
  public String realmGet$tips() {
    return tips;
  }

  @Override
  public void realmSet$identify(String identify) {
    this.identify = identify;
  }

  @Override
  public void realmSet$status(int status) {
    this.status = status;
  }

  @Override
  public void realmSet$tips(String tips) {
    this.tips = tips;
  }
}
