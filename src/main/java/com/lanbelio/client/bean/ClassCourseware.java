/*
 * Holds one courseware item of a class as a Realm record: display name, sender, local and remote
 * locations for a file and for a video, picture size, sizes in KB, transfer state and progress,
 * duration, upload date and class id. Each public getter and setter goes through a
 * realmGet$/realmSet$ pair, so a Realm proxy subclass can redirect those calls for a managed
 * object, while an unmanaged instance uses its own fields. getSavePath and getTempPath work out a
 * local folder, create it if it is absent and return its path.
 */
package com.lanbelio.client.bean;

import com.lanbelio.client.MainApplication;

import io.realm.ClassCoursewareRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.io.File;
import java.util.UUID;

public class ClassCourseware extends RealmObject implements ClassCoursewareRealmProxyInterface {
  /**
   * These are the values used for the type field; the constructor sets type to 0, so a new record
   * counts as TYPE_IMG until setType(TYPE_VIDEO) is called.
   */
  public static int TYPE_IMG = 0;
  public static int TYPE_VIDEO = 1;
  public static final String DIR = "courseware";
  public static final String TEMP = "temp";

  /**
   * This is the primary key; the constructor fills it with a random UUID, so each new record has a
   * distinct key before any set_id call.
   */
  @PrimaryKey private String _id;
  private String name; //显示名
  private String fromUser;
  private String path;  //本地地址
  private String url; //远程地址或不存在
  private String videoPath;  //本地地址
  private String videoUrl; //远程地址或不存在
  /**
   * The picture width and height, like the other numeric fields, are not set by the constructor
   * and start at Java's default of 0.
   */
  private long pic_w;
  private long pic_h;
  private double filesize; // KB
  private double videoFilesize;
  private int state; //0发送中 1发送成功 2发送失败 3接收 4接收中
  private int progress; //进度
  private long second;  //秒数
  private String date;  //服务器上传时间
  private String classid;
  private int type;

  /**
   * Returns the courseware folder with a trailing separator, e.g. "<dataDir>/courseware/", so a
   * caller can append a file name directly.
   */
  public String getSavePath() {
    String path = MainApplication.getInstance().getApplicationInfo().dataDir;
    // Falls back to the cache directory when the application data directory does not exist on
    // disk.
    if (!new File(path).exists()) {
      path = MainApplication.getInstance().getCacheDir().getAbsolutePath();
    }
    // Because the result ends with a separator, appending "a.jpg" gives
    // "<dataDir>/courseware/a.jpg".
    path = new StringBuffer(path).append(File.separator).append(DIR).append(File.separator).toString();
    File rooPath = new File(path);
    // mkdirs also creates any missing parent folders; its boolean result is not used here.
    if (!rooPath.exists()) {
      rooPath.mkdirs();
    }
    return path;
  }

  /**
   * Uses the same base-directory choice as getSavePath but returns a separate temp folder, e.g.
   * "<dataDir>/temp/", again ending in a separator.
   */
  public String getTempPath() {
    String path = MainApplication.getInstance().getApplicationInfo().dataDir;
    if (!new File(path).exists()) {
      path = MainApplication.getInstance().getCacheDir().getAbsolutePath();
    }
    path = new StringBuffer(path).append(File.separator).append(TEMP).append(File.separator).toString();
    File rooPath = new File(path);
    if (!rooPath.exists()) {
      rooPath.mkdirs();
    }
    return path;
  }

  /**
   * Gives each new instance a random id and empty strings instead of null for the text fields, so
   * getters such as getUrl or getClassid return "" until they are set.
   */
  public ClassCourseware() {
    // The object context is injected first because the realmSet$ calls below dispatch to the
    // proxy's overrides when Realm builds a proxy subclass.
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
    realmSet$_id(UUID.randomUUID().toString());
    realmSet$name("");
    realmSet$fromUser("");
    realmSet$path("");
    realmSet$url("");
    realmSet$videoPath("");
    realmSet$videoUrl("");
    realmSet$type(0);
    realmSet$date("");
    realmSet$classid("");
  }

  public String get_id() {
    return realmGet$_id();
  }

  public void set_id(String _id) {
    realmSet$_id(_id);
  }

  public String getFromUser() {
    return realmGet$fromUser();
  }

  public void setFromUser(String fromUser) {
    realmSet$fromUser(fromUser);
  }

  public String getPath() {
    return realmGet$path();
  }

  public void setPath(String path) {
    realmSet$path(path);
  }

  public long getPic_w() {
    return realmGet$pic_w();
  }

  public void setPic_w(long pic_w) {
    realmSet$pic_w(pic_w);
  }

  public long getPic_h() {
    return realmGet$pic_h();
  }

  public void setPic_h(long pic_h) {
    realmSet$pic_h(pic_h);
  }

  public double getFilesize() {
    return realmGet$filesize();
  }

  public void setFilesize(double filesize) {
    realmSet$filesize(filesize);
  }

  public int getState() {
    return realmGet$state();
  }

  public void setState(int state) {
    realmSet$state(state);
  }

  public int getProgress() {
    return realmGet$progress();
  }

  public void setProgress(int progress) {
    realmSet$progress(progress);
  }

  public String getDate() {
    return realmGet$date();
  }

  public void setDate(String date) {
    realmSet$date(date);
  }

  public String getClassid() {
    return realmGet$classid();
  }

  public void setClassid(String classid) {
    realmSet$classid(classid);
  }

  public String getUrl() {
    return realmGet$url();
  }

  public String getVideoPath() {
    return realmGet$videoPath();
  }

  public void setVideoPath(String videoPath) {
    realmSet$videoPath(videoPath);
  }

  public String getVideoUrl() {
    return realmGet$videoUrl();
  }

  public void setVideoUrl(String videoUrl) {
    realmSet$videoUrl(videoUrl);
  }

  public void setUrl(String url) {
    realmSet$url(url);
  }

  public String getName() {
    return realmGet$name();
  }

  public void setName(String name) {
    realmSet$name(name);
  }

  public long getSecond() {
    return realmGet$second();
  }

  public void setSecond(long second) {
    realmSet$second(second);
  }

  public double getVideoFilesize() {
    return realmGet$videoFilesize();
  }

  public void setVideoFilesize(double videoFilesize) {
    realmSet$videoFilesize(videoFilesize);
  }

  public int getType() {
    return realmGet$type();
  }

  public void setType(int type) {
    realmSet$type(type);
  }

  @Ignore
  private String totalSize;

  public String getTotalSize() {
    return totalSize;
  }

  public void setTotalSize(String totalSize) {
    this.totalSize = totalSize;
  }

  /**
   * The realmGet$ methods return the plain fields; on an unmanaged instance these fields are the
   * whole storage.
   */
  @Override
  public String realmGet$_id() {
    return _id;
  }

  @Override
  public String realmGet$classid() {
    return classid;
  }

  @Override
  public String realmGet$date() {
    return date;
  }

  @Override
  public double realmGet$filesize() {
    return filesize;
  }

  @Override
  public String realmGet$fromUser() {
    return fromUser;
  }

  @Override
  public String realmGet$name() {
    return name;
  }

  @Override
  public String realmGet$path() {
    return path;
  }

  @Override
  public long realmGet$pic_h() {
    return pic_h;
  }

  @Override
  public long realmGet$pic_w() {
    return pic_w;
  }

  @Override
  public int realmGet$progress() {
    return progress;
  }

  @Override
  public long realmGet$second() {
    return second;
  }

  @Override
  public int realmGet$state() {
    return state;
  }

  @Override
  public int realmGet$type() {
    return type;
  }

  @Override
  public String realmGet$url() {
    return url;
  }

  @Override
  public double realmGet$videoFilesize() {
    return videoFilesize;
  }

  @Override
  public String realmGet$videoPath() {
    return videoPath;
  }

  @Override
  public String realmGet$videoUrl() {
    return videoUrl;
  }

  /**
   * The realmSet$ methods assign without any checks, so a null id, a negative size or a state
   * outside 0 to 4 is stored as given.
   */
  @Override
  public void realmSet$_id(String _id) {
    this._id = _id;
  }

  @Override
  public void realmSet$classid(String classid) {
    this.classid = classid;
  }

  @Override
  public void realmSet$date(String date) {
    this.date = date;
  }

  @Override
  public void realmSet$filesize(double filesize) {
    this.filesize = filesize;
  }

  @Override
  public void realmSet$fromUser(String fromUser) {
    this.fromUser = fromUser;
  }

  @Override
  public void realmSet$name(String name) {
    this.name = name;
  }

  @Override
  public void realmSet$path(String path) {
    this.path = path;
  }

  @Override
  public void realmSet$pic_h(long pic_h) {
    this.pic_h = pic_h;
  }

  @Override
  public void realmSet$pic_w(long pic_w) {
    this.pic_w = pic_w;
  }

  @Override
  public void realmSet$progress(int progress) {
    this.progress = progress;
  }

  @Override
  public void realmSet$second(long second) {
    this.second = second;
  }

  @Override
  public void realmSet$state(int state) {
    this.state = state;
  }

  @Override
  public void realmSet$type(int type) {
    this.type = type;
  }

  @Override
  public void realmSet$url(String url) {
    this.url = url;
  }

  @Override
  public void realmSet$videoFilesize(double videoFilesize) {
    this.videoFilesize = videoFilesize;
  }

  @Override
  public void realmSet$videoPath(String videoPath) {
    this.videoPath = videoPath;
  }

  @Override
  public void realmSet$videoUrl(String videoUrl) {
    this.videoUrl = videoUrl;
  }
}
