/*
 * Declares the client's server endpoints as a Retrofit 2 interface. Retrofit builds the
 * implementation, and each method returns an RxJava 1 Observable that issues its POST on
 * subscription and emits the reply parsed into the declared type. Methods marked @FormUrlEncoded
 * send their @Field and @FieldMap values as form fields. Several paths, such as api/me/user,
 * api/im/group and api/friend/server, are shared by many methods that differ only in the act value
 * or map entries they send and in the type they parse into.
 */
package com.lanbelio.client.api.service;

import com.lanbelio.client.api.result.AcademyResult;
import com.lanbelio.client.api.result.CircleDetailResult;
import com.lanbelio.client.api.result.CircleResult;
import com.lanbelio.client.api.result.ClassCoursewareResourceResult;
import com.lanbelio.client.api.result.ClassResult;
import com.lanbelio.client.api.result.ClassStudyClassifyDetailResult;
import com.lanbelio.client.api.result.ClassStudyDetailResult;
import com.lanbelio.client.api.result.ClassStudyResult;
import com.lanbelio.client.api.result.CollectResult;
import com.lanbelio.client.api.result.CollectYNResult;
import com.lanbelio.client.api.result.CollegesNewDetailMsb;
import com.lanbelio.client.api.result.ContactResult;
import com.lanbelio.client.api.result.ContactsResult;
import com.lanbelio.client.api.result.CorrectHistoryListResult;
import com.lanbelio.client.api.result.CorrectMoreResult;
import com.lanbelio.client.api.result.CorrectResult;
import com.lanbelio.client.api.result.CorrectdResult;
import com.lanbelio.client.api.result.CoursewareFolderOneResult;
import com.lanbelio.client.api.result.CoursewareFolderResult;
import com.lanbelio.client.api.result.CoursewareNewResourceResult;
import com.lanbelio.client.api.result.CoursewareResourceOneResult;
import com.lanbelio.client.api.result.CoursewareResourceResult;
import com.lanbelio.client.api.result.CoursewareSearchResult;
import com.lanbelio.client.api.result.CoursewareSortResult;
import com.lanbelio.client.api.result.DredDotResult;
import com.lanbelio.client.api.result.GalleryClassResult;
import com.lanbelio.client.api.result.GalleryResourceResult;
import com.lanbelio.client.api.result.GalleryResourceSearchResult;
import com.lanbelio.client.api.result.GallerySortResult;
import com.lanbelio.client.api.result.GrouOptionResult;
import com.lanbelio.client.api.result.GroupInfoArrayResult;
import com.lanbelio.client.api.result.GroupInfoResult;
import com.lanbelio.client.api.result.HomeAddressResult;
import com.lanbelio.client.api.result.HomeImagesResult;
import com.lanbelio.client.api.result.HomeIndexResult;
import com.lanbelio.client.api.result.IMUserResult;
import com.lanbelio.client.api.result.IncreaseCircleResult;
import com.lanbelio.client.api.result.InfoUpdateResult;
import com.lanbelio.client.api.result.InitResult;
import com.lanbelio.client.api.result.MeFunctionResult;
import com.lanbelio.client.api.result.MoodResult;
import com.lanbelio.client.api.result.PraiseCircleResult;
import com.lanbelio.client.api.result.ProvinceCityResult;
import com.lanbelio.client.api.result.Result;
import com.lanbelio.client.api.result.SchoolGalleyResult;
import com.lanbelio.client.api.result.SchoolNews;
import com.lanbelio.client.api.result.SchoolResult;
import com.lanbelio.client.api.result.SendFriendResult;
import com.lanbelio.client.api.result.StudyMoreResult;
import com.lanbelio.client.api.result.StudyResult;
import com.lanbelio.client.api.result.TopResultBean;
import com.lanbelio.client.bean.UpLoadStudyResult;
import com.lanbelio.client.bean.UrlCheckResult;
import com.lanbelio.client.im.bean.ClassGroupBean;
import com.lanbelio.client.im.bean.ClassGroupResult;
import com.lanbelio.client.upgrade.UpgradeBean;

import java.util.List;
import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface ApiService {
    @POST("api/public/initmobile")
    Observable<InitResult> initMobile();

    @POST("api/public/upgrade")
    Observable<UpgradeBean> upgrade();

    /**
     * The form names differ from the Java names: number goes out as mobile and codestr as code. A
     * null argument is left out of the form rather than sent empty.
     */
    @FormUrlEncoded
    @POST("api/public/login")
    Observable<InitResult> loginNumber(@Field("mobile") String number, @Field("code") String codestr, @Field("type") String type);

    /**
     * Posts to the same path as getUserInfo and parses the same InfoUpdateResult, so the two
     * differ only in the map entries the caller supplies. A null map, key or value makes Retrofit
     * throw when the request is built.
     */
    @FormUrlEncoded
    @POST("api/me/user")
    Observable<InfoUpdateResult> updateInfo(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/me/user")
    Observable<InfoUpdateResult> getUserInfo(@FieldMap Map<String, String> map);


    @FormUrlEncoded
    @POST("api/public/sendsms")
    Observable<Result> sendMsg(@Field("mobile") String number, @Field("type") String type, @Field("sign") String sign);

    /**
     * Shares api/im/contacts with getContacts. This variant sends no valid field and parses into
     * ContactResult rather than ContactsResult.
     */
    @FormUrlEncoded
    @POST("api/im/contacts")
    Observable<ContactResult> contact(@Field("act") String act);

    @FormUrlEncoded
    @POST("api/im/contacts")
    Observable<ContactsResult> getContacts(@Field("act") String act, @Field("valid") String valid);

    /**
     * The last parameter is named type in Java but is sent as campus_id.
     */
    @FormUrlEncoded
    @POST("api/im/groupclass")
    Observable<ClassGroupResult> saveClassGroup(@Field("act") String act, @Field("group_id") String group_id, @Field("is_class") String is_class, @Field("is_online") String is_online, @Field("campus_id") String type);

    @FormUrlEncoded
    @POST("api/public/applyac")
    Observable<Result> applyAuthCode(@Field("mobile") String phoneNumber, @Field("code") String anthCode);

    /**
     * Page-based overload: page is an int sent as its decimal text, while pagesize stays a String.
     * The other overload replaces page and pagesize with a single lastday field.
     */
    @FormUrlEncoded
    @POST("api/me/study")
    Observable<StudyResult> getStudy(@Field("act") String act, @Field("page") int page, @Field("pagesize") String pagesize, @Field("userid") String userId, @Field("tagid") String classifyId);

    @FormUrlEncoded
    @POST("api/me/study")
    Observable<StudyResult> getStudy(@Field("act") String act, @Field("lastday") String lastday, @Field("userid") String userId, @Field("tagid") String classifyId);

    @FormUrlEncoded
    @POST("api/me/study")
    Observable<StudyMoreResult> getStudyMore(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/me/study")
    Observable<UpLoadStudyResult> study(@FieldMap Map<String, String> map);

    /**
     * Each path in the list is sent as its own pic[] field, in list order, next to the map
     * entries. Null elements are skipped, and an empty list adds no pic[] field at all.
     */
    @FormUrlEncoded
    @POST("api/friend/server")
    Observable<SendFriendResult> postFriend(@FieldMap Map<String, String> map, @Field("pic[]") List<String> path);

    /**
     * Six methods post to api/friend/server: postFriend, getCircle, getCircleDetail, praiseCircle,
     * getIncreaseCircleDetail and doTop. The map contents pick the operation, while the declared
     * return type fixes how the reply is parsed, so a map built for one of them parses wrongly if
     * sent through another.
     */
    @FormUrlEncoded
    @POST("api/friend/server")
    Observable<CircleResult> getCircle(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/friend/server")
    Observable<CircleDetailResult> getCircleDetail(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/friend/server")
    Observable<PraiseCircleResult> praiseCircle(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/friend/server")
    Observable<IncreaseCircleResult> getIncreaseCircleDetail(@FieldMap Map<String, String> map);

    /**
     * The page size goes out as size here, whereas getSearchCollect names it pagesize. Both are
     * ints sent as decimal text.
     */
    @FormUrlEncoded
    @POST("api/me/collectn")
    Observable<CollectResult> getCollect(@Field("page") int page, @Field("size") int pageSize, @Field("type") int type);

    /**
     * Posts to api/public/collectn, not the api/me/collectn path used by getCollect.
     */
    @FormUrlEncoded
    @POST("api/public/collectn")
    Observable<CollectYNResult> collect(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/me/collectschn")
    Observable<CollectResult> getSearchCollect(@Field("page") int page, @Field("pagesize") int pagesize, @Field("kw") String keyword);

    /**
     * syncGroupInfo, getGroupsSearchByCode, getGroupInfo, group, enterGroup and exitGroup all post
     * to api/im/group. On the wire they are told apart only by act and the other fields.
     */
    @FormUrlEncoded
    @POST("api/im/group")
    Observable<Result> syncGroupInfo(@Field("act") String act, @Field("group_id") String group_id);

    @FormUrlEncoded
    @POST("api/im/group")
    Observable<GroupInfoArrayResult> getGroupsSearchByCode(@Field("act") String act, @Field("password") String password);

    @FormUrlEncoded
    @POST("api/im/user")
    Observable<IMUserResult> getIMUser(@Field("act") String act, @Field("users") String users);

    @FormUrlEncoded
    @POST("api/im/group")
    Observable<GroupInfoResult> getGroupInfo(@Field("act") String act, @Field("group_id") String group_id);

    @FormUrlEncoded
    @POST("api/im/group")
    Observable<GrouOptionResult> group(@FieldMap Map<String, String> map);

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path
     * part of the base URL, unlike the relative paths elsewhere here. The same holds for the next
     * two methods.
     */
    @FormUrlEncoded
    @POST("/api/im/courseware")
    Observable<CoursewareNewResourceResult> getClassCourseware(@Field("act") String act, @Field("group_id") String group_id, @Field("page") int page, @Field("size") int size);
    /**
     * Same path as getClassCourseware with act and group_id, but it names one entry by mid and
     * parses only into the base Result.
     */
    @FormUrlEncoded
    @POST("/api/im/courseware")
    Observable<Result> delClassCourseware(@Field("act") String act, @Field("group_id") String group_id, @Field("mid") String mid);
    /**
     * pic and video are single strings here, unlike postFriend's repeated pic[] list. A null one
     * is left out of the form.
     */
    @FormUrlEncoded
    @POST("/api/im/courseware")
    Observable<Result> addClassCourseware(@Field("act") String act, @Field("group_id") String group_id, @Field("pic") String pic, @Field("video") String video);

    /**
     * page is a String here, and the reply is parsed into the date-grouped
     * ClassCoursewareResourceResult.
     */
    @FormUrlEncoded
    @POST("api/course/courseware")
    Observable<ClassCoursewareResourceResult> getClassCoursewareResourceResult(@Field("classid") String classid, @Field("page") String page);

    @FormUrlEncoded
    @POST("api/ke/index")
    Observable<CoursewareSortResult> getCoursewareSort(@Field("pid") String pid);

    @FormUrlEncoded
    @POST("api/ke/folder")
    Observable<CoursewareFolderResult> getCoursewareFolder(@Field("pid") String pid, @Field("classid") String classid, @Field("page") String page, @Field("count") String count);

    @FormUrlEncoded
    @POST("api/ke/folder_one")
    Observable<CoursewareFolderOneResult> getCoursewareFolderOne(@Field("id") String id);

    /**
     * Same path as getCoursewareResourceAll. This one scopes the request by folderid, the other by
     * classid.
     */
    @FormUrlEncoded
    @POST("api/ke/resources")
    Observable<CoursewareResourceResult> getCoursewareResource(@Field("res_type") String res_type, @Field("folderid") String folderid, @Field("page") String page, @Field("count") String count);

    /**
     * The v2 path sends no res_type field, only folderid and the paging values.
     */
    @FormUrlEncoded
    @POST("api/ke/resources_v2")
    Observable<CoursewareResourceResult> getCoursewareResource_v2(@Field("folderid") String folderid, @Field("page") String page, @Field("count") String count);

    @FormUrlEncoded
    @POST("api/ke/resources")
    Observable<CoursewareResourceResult> getCoursewareResourceAll(@Field("res_type") String res_type, @Field("classid") String classid, @Field("page") String page, @Field("count") String count);

    @FormUrlEncoded
    @POST("api/ke/resources_new")
    Observable<CoursewareResourceResult> getCoursewareResourceLast(@Field("created") String created, @Field("count") String count);

    /**
     * The Java count parameter is sent under the name pagesize.
     */
    @FormUrlEncoded
    @POST("api/ke/seach")
    Observable<CoursewareSearchResult> getCoursewareSearch(@Field("kw") String kw, @Field("type") String type, @Field("page") String page, @Field("pagesize") String count);

    @FormUrlEncoded
    @POST("api/ke/resource_one")
    Observable<CoursewareResourceOneResult> getCoursewareResourceOne(@Field("id") String id);

    /**
     * Shares api/tu/data with getGallerySort. Only this method sends count, and the two parse into
     * different result types.
     */
    @FormUrlEncoded
    @POST("api/tu/data")
    Observable<GalleryClassResult> getGalleryClass(@Field("cid") String cid, @Field("count") String count);

    @FormUrlEncoded
    @POST("api/tu/item")
    Observable<GalleryResourceResult> getGalleryResource(@Field("id") String id, @Field("page") String page, @Field("count") String count);

    @FormUrlEncoded
    @POST("api/tu/search")
    Observable<GalleryResourceSearchResult> getGalleryResourceSearch(@Field("kw") String kw, @Field("page") String page, @Field("count") String count);

    @FormUrlEncoded
    @POST("api/tu/data")
    Observable<GallerySortResult> getGallerySort(@Field("cid") String cid);

    @FormUrlEncoded
    @POST("api/yuan/list")
    Observable<AcademyResult> getAcademy(@Field("cid") String cid);

    @FormUrlEncoded
    @POST("api/yuan/search")
    Observable<SchoolResult> searchSchool(@Field("kw") String kw);

    /**
     * classid, count and page are ints sent as decimal text, while id stays a String.
     */
    @FormUrlEncoded
    @POST("api/yuan/feature")
    Observable<SchoolNews> getSchoolNews(@Field("classid")int classid,@Field("count")int count,@Field("page")int page,@Field("id")String id);

    @FormUrlEncoded
    @POST("api/yuan/item")
    Observable<CollegesNewDetailMsb> getSchoolDetail(@Field("id") String str);

    @FormUrlEncoded
    @POST("api/yuan/imgs")
    Observable<SchoolGalleyResult> getSchoolImgs(@Field("id") String str);

    @FormUrlEncoded
    @POST("api/im/groupclass")
    Observable<ClassGroupBean> getClassGroupAndSchool(@Field("act") String act, @Field("group_id") String group_id);

    /**
     * enterGroup and exitGroup send identical field names to the same path. The act value the
     * caller passes is all that tells them apart.
     */
    @FormUrlEncoded
    @POST("api/im/group")
    Observable<Result> enterGroup(@Field("act") String act, @Field("group_id") String group_id, @Field("users") String users,@Field("silence") String silence);

    @FormUrlEncoded
    @POST("api/im/group")
    Observable<Result> exitGroup(@Field("act") String act, @Field("group_id") String group_id, @Field("users") String users,@Field("silence") String silence);

    @POST("api/public/dreddot")
    Observable<DredDotResult> dreddot();

    /**
     * mobile is sent as number and pwtype as type. The reply parses into the same InitResult as
     * the init and login calls.
     */
    @FormUrlEncoded
    @POST("api/public/mobileauth")
    Observable<InitResult> getLoginInfo(@Field("number") String mobile, @Field("username") String username, @Field("type") String pwtype);

    /**
     * article_type is an int sent as text, and studiohome carries whatever single string the
     * caller passes.
     */
    @FormUrlEncoded
    @POST("api/home/index")
    Observable<HomeIndexResult> getHomeIndex(@Field("page") String page, @Field("count") String count,@Field("articletype") int article_type,@Field("studiohome")String founditem);

    @FormUrlEncoded
    @POST("api/home/schoolimg")
    Observable<HomeImagesResult> getHomeSchool(@Field("page") String page, @Field("count") String count,@Field("imagetype") int image_type,@Field("studiohome")String founditem);

    @FormUrlEncoded
    @POST("api/home/address")
    Observable<HomeAddressResult> getHomeAddress(@Field("studiohome")String founditem);

    /**
     * Overload without pid. Passing a null pid to the other overload sends the same form, since
     * Retrofit omits null fields.
     */
    @FormUrlEncoded
    @POST("api/me/user")
    Observable<ProvinceCityResult> getProvinceCity(@Field("act") String act);

    @FormUrlEncoded
    @POST("api/me/user")
    Observable<ProvinceCityResult> getProvinceCity(@Field("act") String act, @Field("pid") String pid);

    @FormUrlEncoded
    @POST("api/public/urlcheck")
    Observable<UrlCheckResult> getUrlCheckResult(@Field("url") String url, @Field("acc") String acc);

    @FormUrlEncoded
    @POST("api/me/getClassInfo")
    Observable<ClassResult> getClassResult(@Field("school_id") String school_id, @Field("type") int type);

    /**
     * page is an int, while pageSize is a String sent as pagesize.
     */
    @FormUrlEncoded
    @POST("api/me/newTeacherStudy")
    Observable<ClassStudyResult> getClassStudy(@Field("act") String act, @Field("classid") String classid, @Field("userid") String userid, @Field("tagid") String tagid,
                                               @Field("page") int page, @Field("pagesize") String pageSize);
   /**
    * The Java type parameter goes out as optype; it is a String here but an int in
    * getClassStudyMore.
    */
   @FormUrlEncoded
    @POST("api/me/newClassStudy")
    Observable<ClassStudyDetailResult> getClassStudyDetail(@Field("act") String act, @Field("classid") String classid, @Field("userid") String userid, @Field("date") String date,
                                                           @Field("optype") String type);
    @FormUrlEncoded
    @POST("api/me/newClassStudyMore")
    Observable<ClassStudyClassifyDetailResult> getClassStudyMore(@Field("act") String act, @Field("classid") String classid, @Field("userid") String userid, @Field("tagid") String tagid,
                                                                 @Field("page") int page, @Field("pagesize") String pageSize, @Field("date") String date,
                                                                 @Field("optype") int type);


    @FormUrlEncoded
    @POST("api/me/correct")
    Observable<CorrectResult> getCorrect(@Field("act") String act, @Field("last") String last, @Field("userid") String userid, @Field("tagid") String tagid);


    @FormUrlEncoded
    @POST("api/me/correctd")
    Observable<CorrectdResult> getCorrectInfo(@Field("id") String id, @Field("studyid") String studyid);

    /**
     * This is the only map typed Map<String, Object>. Retrofit turns each value into form text
     * through its string conversion, which by default is toString, so numbers can be put in
     * directly. Null keys or values still throw.
     */
    @FormUrlEncoded
    @POST("api/friend/server")
    Observable<TopResultBean> doTop(@FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("api/me/correctm")
    Observable<CorrectMoreResult> getCorrectMore(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/me/correctr")
    Observable<CorrectHistoryListResult> getCorrectHistoryList(@Field("studyid") String studyid);

    @POST("api/me/mymenu")
    Observable<MeFunctionResult> getMeFunction();

    @FormUrlEncoded
    @POST("api/me/mood")
    Observable<MoodResult> getMood(@FieldMap Map<String, String> map);
}
