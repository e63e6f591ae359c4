package com.lanbelio.client.api;

import com.lanbelio.client.api.result.AcademyResult;
import com.lanbelio.client.api.result.CircleDetailResult;
import com.lanbelio.client.api.result.CircleResult;
import com.lanbelio.client.api.result.ClassCoursewareResourceResult;
import com.lanbelio.client.api.result.CollectYNResult;
import com.lanbelio.client.api.result.ContactsResult;
import com.lanbelio.client.api.result.CoursewareFolderResult;
import com.lanbelio.client.api.result.CoursewareNewResourceResult;
import com.lanbelio.client.api.result.CoursewareResourceResult;
import com.lanbelio.client.api.result.CoursewareSortResult;
import com.lanbelio.client.api.result.DredDotResult;
import com.lanbelio.client.api.result.GalleryResourceResult;
import com.lanbelio.client.api.result.GallerySortResult;
import com.lanbelio.client.api.result.GroupInfoResult;
import com.lanbelio.client.api.result.HomeIndexResult;
import com.lanbelio.client.api.result.IMUserResult;
import com.lanbelio.client.api.result.InfoUpdateResult;
import com.lanbelio.client.api.result.InitResult;
import com.lanbelio.client.api.result.MeFunctionResult;
import com.lanbelio.client.api.result.PraiseCircleResult;
import com.lanbelio.client.api.result.ProvinceCityResult;
import com.lanbelio.client.api.result.Result;
import com.lanbelio.client.api.result.SendFriendResult;
import com.lanbelio.client.api.result.TopResultBean;
import com.lanbelio.client.api.service.ApiService;
import com.lanbelio.client.api.tool.RequestHeaderTool;
import com.lanbelio.client.bean.UpLoadStudyResult;
import com.lanbelio.client.upgrade.UpgradeBean;
import com.lanbelio.client.util.GlobalConstants;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;

/**
 * The app's server calls: one method per call the screens make, each returning ApiService's
 * Observable (the caller picks the threads). Built on first use with the base URL
 * GlobalConstants.API as it is then. Every call is a form POST; RequestHeaderTool adds the headers.
 *
 * <pre>
 * method                                   path (POST form)          fields sent (act value fixed here)
 * initMobile()                             api/public/initmobile     -
 * upgrade()                                api/public/upgrade        -
 * dreddot()                                api/public/dreddot        -
 * sendMsg(number, type)                    api/public/sendsms        mobile, type, sign = md5hex(mobile + type), lower case
 * loginNumber(number, code, type)          api/public/login          mobile, code, type (role: "1","11","0"; number and code empty = login by role)
 * applyAuthCode(number, code)              api/public/applyac        mobile, code
 * getLoginInfo(code, name)                 api/public/mobileauth     number = authorization code, username = name, type = GlobalConstants.userType
 * getMeFunction()                          api/me/mymenu             -
 * updateInfo(map)                          api/me/user               the map as given, no act: icon (avatar) or province + city (names);
 *                                                                    updates the user, answers InfoUpdateResult.datas (the User)
 * getProvinceCity(act)                     api/me/user               act=getProvince; answers list of {id, name}
 * getProvinceCity(act, pid)                api/me/user               act=getCity, pid (the province id); answers list of {id, name}
 * study(map)                               api/me/study              the map as given (act delById, id)
 * getCircle(map)                           api/friend/server         the map as given (act allTimeLine, time, op, ninUids)
 * praiseCircle(map)                        api/friend/server         the map as given (act support/pubComment/delComment/delTopic/setUser/getFriend ...)
 * doTop(map)                               api/friend/server         the map as given (act setTop, tid, type)
 * postFriend(map, pics)                    api/friend/server         the map as given (act pubTopic, text, video, cover, width, height) + repeated
 *                                                                    pic[] ("url$$width$$height"); answers SendFriendResult.topic
 * getCircleDetail(map)                     api/friend/server         the map as given (act detail, uid, mid); answers CircleDetailResult.detail + users
 * getGroupInfo(groupId)                    api/im/group              act=getGroupInfo, group_id; answers group (ArtGroupEntity) + users
 * getIMUser(users)                         api/im/user               act=getUser, users (ids joined by ","); answers list
 * getContacts()                            api/im/contacts           act=getContacts, valid = GlobalConstants.getValid(); answers users, groups, valid
 * addCollect(map)                          api/public/collectn       act=add + the map (BaseBean fields: type, mainid, title, des, url, imgurl, ...); answers collectId
 * delCollect(collectId)                    api/public/collectn       act=del, id
 * getCoursewareNewResourceResult(g, p, s)  /api/im/courseware        act=list, group_id, page, size
 * addClassCourseware(g, pic, video)        /api/im/courseware        act=add, group_id, pic, video ("$$"-joined fields)
 * delClassCourseware(g, mid)               /api/im/courseware        act=delete, group_id, mid
 * getClassCoursewareResourceResult(c, p)   api/course/courseware     classid, page
 * getCoursewareSort(pid)                   api/ke/index              pid
 * getCoursewareFolder(pid, classid, p, n)  api/ke/folder             pid, classid, page, count
 * getCoursewareResource(t, folder, p, n)   api/ke/resources          res_type, folderid, page, count
 * getCoursewareResourceAll(t, sort, p, n)  api/ke/resources          res_type, classid (a sort id), page, count
 * getCoursewareResourceLast(created, n)    api/ke/resources_new      created, count
 * getGallerySort(cid)                      api/tu/data               cid
 * getGalleryResource(id, p, n)             api/tu/item               id, page, count
 * getAcademy(cid)                          api/yuan/list             cid
 * getHomeIndex(page, count, type, studio)  api/home/index            page, count, articletype (0 = all), studiohome (the user's studio); answers list
 * </pre>
 * Every answer is JSON with status (0 = success) and msg, plus the fields of its result class.
 */
public class Api {
    private static Api instance;
    private final ApiService service;

    private Api() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new RequestHeaderTool())
                .build();
        service = new Retrofit.Builder()
                .baseUrl(GlobalConstants.API)
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }

    public static synchronized Api getInstance() {
        if (instance == null) {
            instance = new Api();
        }
        return instance;
    }

    // ---- start-up and login ----

    public Observable<InitResult> initMobile() {
        return service.initMobile();
    }

    public Observable<UpgradeBean> upgrade() {
        return service.upgrade();
    }

    public Observable<DredDotResult> dreddot() {
        return service.dreddot();
    }

    public Observable<Result> sendMsg(String number, String type) {
        return service.sendMsg(number, type, sign(number + type));
    }

    public Observable<InitResult> loginNumber(String number, String code, String type) {
        return service.loginNumber(number, code, type);
    }

    public Observable<Result> applyAuthCode(String number, String code) {
        return service.applyAuthCode(number, code);
    }

    public Observable<InitResult> getLoginInfo(String authorizationCode, String name) {
        return service.getLoginInfo(authorizationCode, name, GlobalConstants.userType);
    }

    public Observable<MeFunctionResult> getMeFunction() {
        return service.getMeFunction();
    }

    // ---- the user ----

    public Observable<InfoUpdateResult> updateInfo(Map<String, String> params) {
        return service.updateInfo(params);
    }

    public Observable<ProvinceCityResult> getProvinceCity(String act) {
        return service.getProvinceCity(act);
    }

    public Observable<ProvinceCityResult> getProvinceCity(String act, String pid) {
        return service.getProvinceCity(act, pid);
    }

    public Observable<UpLoadStudyResult> study(Map<String, String> params) {
        return service.study(params);
    }

    // ---- friend circle ----

    public Observable<CircleResult> getCircle(Map<String, String> params) {
        return service.getCircle(params);
    }

    public Observable<PraiseCircleResult> praiseCircle(Map<String, String> params) {
        return service.praiseCircle(params);
    }

    public Observable<TopResultBean> doTop(Map<String, Object> params) {
        return service.doTop(params);
    }

    public Observable<SendFriendResult> postFriend(Map<String, String> params, List<String> pics) {
        return service.postFriend(params, pics);
    }

    public Observable<CircleDetailResult> getCircleDetail(Map<String, String> params) {
        return service.getCircleDetail(params);
    }

    // ---- IM: groups, users, contacts, collect ----

    public Observable<GroupInfoResult> getGroupInfo(String groupId) {
        return service.getGroupInfo("getGroupInfo", groupId);
    }

    public Observable<IMUserResult> getIMUser(String users) {
        return service.getIMUser("getUser", users);
    }

    public Observable<ContactsResult> getContacts() {
        return service.getContacts("getContacts", GlobalConstants.getValid());
    }

    public Observable<CollectYNResult> addCollect(Map<String, String> fields) {
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (e.getValue() != null) {
                map.put(e.getKey(), e.getValue());
            }
        }
        map.put("act", "add");
        return service.collect(map);
    }

    public Observable<CollectYNResult> delCollect(String collectId) {
        Map<String, String> map = new HashMap<>();
        map.put("act", "del");
        map.put("id", collectId);
        return service.collect(map);
    }

    // ---- class courseware ----

    public Observable<CoursewareNewResourceResult> getCoursewareNewResourceResult(String groupId, int page, int size) {
        return service.getClassCourseware("list", groupId, page, size);
    }

    public Observable<Result> addClassCourseware(String groupId, String pic, String video) {
        return service.addClassCourseware("add", groupId, pic, video);
    }

    public Observable<Result> delClassCourseware(String groupId, String mid) {
        return service.delClassCourseware("delete", groupId, mid);
    }

    public Observable<ClassCoursewareResourceResult> getClassCoursewareResourceResult(String classid, int page) {
        return service.getClassCoursewareResourceResult(classid, String.valueOf(page));
    }

    // ---- courseware, gallery, colleges, home ----

    public Observable<CoursewareSortResult> getCoursewareSort(String pid) {
        return service.getCoursewareSort(pid);
    }

    public Observable<CoursewareFolderResult> getCoursewareFolder(String pid, String classid, int page, int count) {
        return service.getCoursewareFolder(pid, classid, String.valueOf(page), String.valueOf(count));
    }

    public Observable<CoursewareResourceResult> getCoursewareResource(String resType, String folderId, int page, int count) {
        return service.getCoursewareResource(resType, folderId, String.valueOf(page), String.valueOf(count));
    }

    public Observable<CoursewareResourceResult> getCoursewareResourceAll(String resType, String classId, int page, int count) {
        return service.getCoursewareResourceAll(resType, classId, String.valueOf(page), String.valueOf(count));
    }

    public Observable<CoursewareResourceResult> getCoursewareResourceLast(String created, int count) {
        return service.getCoursewareResourceLast(created, String.valueOf(count));
    }

    public Observable<GallerySortResult> getGallerySort(String cid) {
        return service.getGallerySort(cid);
    }

    public Observable<GalleryResourceResult> getGalleryResource(String id, int page, int count) {
        return service.getGalleryResource(id, String.valueOf(page), String.valueOf(count));
    }

    public Observable<AcademyResult> getAcademy(String cid) {
        return service.getAcademy(cid);
    }

    public Observable<HomeIndexResult> getHomeIndex(String page, String count, int articleType, String studioHome) {
        return service.getHomeIndex(page, count, articleType, studioHome);
    }

    /** The sign of sendsms: the lower-case hex MD5 of the text. */
    static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
