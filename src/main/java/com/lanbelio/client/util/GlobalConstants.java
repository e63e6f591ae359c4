/*
 * Holds the app's process-wide session and device state in public static fields, most of them
 * backed by preferences through SpUtils. At class initialization the session fields are read back
 * from their stored keys, so a restarted process resumes the last login, while init(Context) fills
 * the device and build details from the system. saveLogin takes a login response, formats the auth
 * code, copies the user through initUser, stores IM and feature flags and caches the whole
 * response through setInitResult. clearUser resets most of the same fields and their stored
 * copies. Callers read the fields directly, and isLogin and the user-type predicates derive their
 * answers from userid and userType.
 */
package com.lanbelio.client.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanbelio.client.R;
import com.lanbelio.client.api.result.InitResult;
import com.lanbelio.client.bean.User;
import com.lanbelio.client.bean.UserMe;

public class GlobalConstants {
	/**
	 * Base addresses are plain static fields, not final. The page addresses below are built from
	 * them once, at class initialization, so assigning API_H5 or API_QRCODE later does not change
	 * Profile_H5, REPORT or the others.
	 */
	public static String API = "https://api.studioapp.example/";
	public static String API_H5 = "https://h5.studioapp.example/";
	public static String API_ZHI_BO = "https://live.yizhibo.mobi";
	public static String API_QRCODE = "https://down.studioapp.example/";
	/**
	 * Must stay below API_QRCODE: non-final statics initialize in textual order, and reading
	 * API_QRCODE before its own line would concatenate null into the address.
	 */
	public static String QRcode_H5 = GlobalConstants.API_QRCODE+"studioqrcode.html";
	
	/**
	 * Ends in a query key with no value, so callers append the user id; Bind_H5 likewise expects a
	 * bind type appended.
	 */
	public static String Profile_H5 = GlobalConstants.API_H5+"h5/me/userinfo?userid=";
	public static String Profile_LEAVE = GlobalConstants.API_H5+"h5/check/leave";
	public static String Parent_Bind = GlobalConstants.API_H5+"h5/userv2/?userid=";
	public static String Bind_H5 =  GlobalConstants.API_H5+"h5/user/bind?bindtype=";
	public static String BindPhone_H5 =  GlobalConstants.API_H5+"h5/user/phone";
	
	public static String STUDENT_CALL = GlobalConstants.API_H5+"h5/check/result";
	public static String STUDENT_LEAVE = GlobalConstants.API_H5+"h5/check/new_leave";
	/**
	 * CALL_CHECK and ATTENDANCE share one page path and differ only in the op query value.
	 */
	public static String CALL_CHECK = GlobalConstants.API_H5+"h5/check/new_check?op=1";
	public static String ATTENDANCE = GlobalConstants.API_H5+"h5/check/new_check?op=5";
	public static String BED = "http://bed.studioapp.example:8080/z_index.php";
	public static String REPORT = GlobalConstants.API_H5+"h5/report/";
	public static final String CHAT_NAME = "chat_name";
	/**
	 * Search and user types are kept as strings. The user-type values match what isStudent,
	 * isTeacher and isParent compare userType against, while the value checked by isMangerTeacher
	 * has no constant here.
	 */
	public static final String CONTACTS_SEARCH_TYPE_ALL = "1";
	public static final String CONTACTS_SEARCH_TYPE_USER = "2";
	public static final String CONTACTS_SEARCH_TYPE_GROUP = "3";
	public static final String CONTACTS_USER_TYPE_PARENT = "0";
	public static final String CONTACTS_USER_TYPE_STUDENT = "1";
	public static final String CONTACTS_USER_TYPE_TEACHER = "11";
	/**
	 * These keys name the preference entries for the matching disable_* fields, which saveLogin
	 * writes and class initialization reads back.
	 */
	public static final String DISABLE_TEA_FAM = "disable_tea_fam";
	public static final String DISABLE_STU_FAM = "disable_stu_fam";
	public static final String DISABLE_STU_FAM_TEXT = "disable_stu_fam_text";
	public static final String DISABLE_FAM_STU_TEXT = "disable_fam_stu_text";
	public static final String DISABLE_TEA_FAM_TEXT = "disable_tea_fam_text";
	public static String umengChannel  ="";
	/**
	 * Device and build fields from here on stay null, or zero for the numeric ones, until
	 * init(Context) assigns them.
	 */
	public static String PhoneImei;
	public static String PhoneBrand;
	public static String PhoneModel;
	public static String PhoneManufacturer;
	public static String PhoneResolution;  //屏幕分辨率
	public static float PhoneScale;   //屏幕系数
	public static String SystemVersion;
	public static String ClientVersionCode;
	public static String ClientVersionName;
	public static String Sversion;
	public static String Device;
	public static String MacAddress;
	/**
	 * Set from a string resource in init and written to preferences by saveLogin, so init has to
	 * run first or a null id is stored.
	 */
	public static String Studioid;
	public static String Studiokejian;
	public static String Studioname;
	public static int NETWORK; 
	public static String UUID;
	public static String SerialNumber;
	public static String BuildVersion;
	public static String ApplicationID;
	public static String valid;
	public static final String SHARED_PREF_RUNTIME_AUTH_CODE = "artstudio_auth_code";
	public static final String SHARED_PREF_RUNTIME_AUTH_TOKEN = "artstudio_auth_token";
	public static final String SHARED_PREF_RUNTIME_INIT_AK = "msb_pro_init_ak";
	public static final String SHARED_PREF_RUNTIME_INIT_SK = "msb_pro_init_sk";
	public static final String SHARED_PREF_RUNTIME_USERID = "artstudio_auth_userid";
	public static final String SHARED_PREF_RUNTIME_INIT_DATA = "artstudio_init_data";
	public static final String SHARED_PREF_INIT_RESULT = "init_result";
	/**
	 * These preference reads run once, when the class is first initialized. Afterwards the fields
	 * change only through the methods here or by direct assignment, never by rereading storage.
	 */
	public static String initResultStr = SpUtils.getString(SHARED_PREF_INIT_RESULT, "");
	public static String auth_code = SpUtils.getString(SHARED_PREF_RUNTIME_AUTH_CODE , "");


	public static String auth_token = SpUtils.getString(SHARED_PREF_RUNTIME_AUTH_TOKEN , "");
	public static String userid = SpUtils.getString(SHARED_PREF_RUNTIME_USERID , "");
	/**
	 * SHARED_PREF_REALM_VERSION is declared further down; the forward reference works because it
	 * is a compile-time constant that the compiler inlines. If such a key were made non-final, it
	 * would still be null at this point. The same holds for the keys used by userType and the
	 * other fields below.
	 */
	public static long realmVersion = SpUtils.getLong(GlobalConstants.SHARED_PREF_REALM_VERSION , 0);
	/**
	 * Reads the stored value on every call rather than caching it; updateContactValidRealm is the
	 * writer.
	 */
	public static String getValid(){
		return SpUtils.getString(SHARED_PREF_CONTACT_VALID,"");
	}
	/**
	 * Persists a successful login, and the order of steps matters. initUser runs before im_id is
	 * copied from userid, so the IM id is the new user's id when the response has a user and the
	 * previous userid otherwise. setInitResult runs after the individual fields are stored.
	 */
	public static void saveLogin(InitResult loginResult,String usernumber)  {
		// Writes whatever init(Context) left in Studioid, which is null if init has not run.
		SpUtils.putString(SHARED_PREF_RUNTIME_STUDIO_ID, Studioid);
		auth_code = usernumber;
		// A 16-character code gets a dash after every four characters, and each offset counts the
		// dashes already added. For example, 1234567890123456 becomes 1234-5678-90123456 after the
		// inserts at 4 and 9, then 1234-5678-9012-3456 after the insert at 14. Other lengths are
		// stored unchanged.
		if(!TextUtils.isEmpty(auth_code)&&auth_code.length()==16){
			StringBuffer stringBuffer = new StringBuffer(auth_code);
			stringBuffer.insert(4, "-");
			stringBuffer.insert(9, "-");
			stringBuffer.insert(14, "-");
			auth_code = stringBuffer.toString();
		}
		SpUtils.putString(SHARED_PREF_RUNTIME_AUTH_CODE, auth_code);

		disable_edit_username = loginResult.disable_edit_username;
		SpUtils.putInt(DISABLE_EDITUSERNAME, disable_edit_username);
		// When the response carries a user, the token comes from the response and initUser
		// overwrites auth_code, in memory and in preferences, with the raw user.number, replacing
		// the formatted code saved above. Without a user, the previous token is kept and written
		// back.
		if (loginResult.user!=null){
			auth_token=loginResult.token;
    		initUser(loginResult.user);
		}
    	
    	SpUtils.putString(SHARED_PREF_RUNTIME_AUTH_TOKEN, auth_token);
		im_id = userid;
		// Without an IM token in the response, the previous im_token is kept and written back
		// unchanged.
		if(loginResult.im_token!=null){
			im_token = loginResult.im_token.im_user_sig;
		}
		SpUtils.putString(SHARED_PREF_RUNTIME_IM_ID,im_id);
		SpUtils.putString(SHARED_PREF_RUNTIME_IM_TOKEN,im_token);
    	show_voice = loginResult.enable_voice;
    	SpUtils.putInt(SHOW_VOICE, show_voice);

    	chatName = loginResult.chat_name;
    	SpUtils.putString(CHAT_NAME, chatName);
		// The disable flags and texts go into both the fields and preferences, so the class-load
		// reads restore them after a restart.
		disable_tea_fam = loginResult.disable_tea_fam;
		disable_stu_fam = loginResult.disable_stu_fam;
		disable_stu_fam_text = loginResult.disable_stu_fam_text;
		disable_fam_stu_text = loginResult.disable_fam_stu_text;
		disable_tea_fam_text = loginResult.disable_tea_fam_text;
		SpUtils.putString(DISABLE_TEA_FAM,loginResult.disable_tea_fam);
		SpUtils.putString(DISABLE_STU_FAM,loginResult.disable_stu_fam);
		SpUtils.putString(DISABLE_STU_FAM_TEXT,loginResult.disable_stu_fam_text);
		SpUtils.putString(DISABLE_FAM_STU_TEXT,loginResult.disable_fam_stu_text);
		SpUtils.putString(DISABLE_TEA_FAM_TEXT,loginResult.disable_tea_fam_text);
    	setInitResult(loginResult);
    	// setAliasAndTags also runs inside initUser, so it runs twice when the response has a
    	// user.
    	Commons.setAliasAndTags();
    	LoginHelper.getInstance().dreddot();

    }
	/**
	 * Login is judged only by a non-empty userid; the token is not checked.
	 */
	public static boolean isLogin(){
		return !TextUtils.isEmpty(userid);
	}
	/**
	 * In-memory copy set by setInitResult. After a restart it stays null until setInitResult runs
	 * again, and getInitResult falls back to initResultStr meanwhile.
	 */
	private static InitResult initResult;
	public static InitResult getInitResult() {
		// Falls back to parsing the stored JSON when nothing is cached or the cached object has
		// neither chat_name nor token. The parsed object is not cached, so each such call builds a
		// new instance, and an empty initResultStr makes Gson return null.
		if(initResult==null || (TextUtils.isEmpty(initResult.chat_name) && TextUtils.isEmpty(initResult.token))){
			Gson gson = new Gson();
			return gson.fromJson(initResultStr,InitResult.class);
		}
		return initResult;
		
	} 
	/**
	 * Keeps the object, its JSON and the stored preference in step.
	 */
	public static void setInitResult(InitResult initResult) {
		// Default Gson settings leave null fields out of the JSON, so those fields come back null
		// when getInitResult parses it again.
		Gson gson = new Gson();
		String Json = gson.toJson(initResult);
		GlobalConstants.initResult = initResult;
		GlobalConstants.initResultStr = Json;
		SpUtils.putString(SHARED_PREF_INIT_RESULT,GlobalConstants.initResultStr);
	}
	/**
	 * Reads device, display and app details from the system and resources into static fields.
	 * Everything runs on the calling thread except the IMEI lookup on one brand.
	 */
	public static void init(final Context context) {
		// The brand match is exact and case-sensitive. On that brand PhoneImei is assigned from a
		// JobExecutor thread, so it may still be null right after init returns.
		if(Build.BRAND.equals("Meizu")){
			JobExecutor.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					PhoneImei = SystemInfoUtil.getPhoneImei(context);
				}
			});
		}else{
			PhoneImei =  SystemInfoUtil.getPhoneImei(context);
		}
		PhoneBrand = SystemInfoUtil.getBrand();
		PhoneModel = SystemInfoUtil.getModel();
		PhoneManufacturer =SystemInfoUtil.getManufacturer();
		PhoneResolution = Dimensions.getResolution(context);
		// Stores dimensions in portrait terms, so screenWidth is always the shorter side. A
		// landscape reading of 1920 by 1080 gives screenWidth 1080 and screenHeight 1920, and
		// equal sides take the else branch.
		if(Dimensions.getWidth(context)>Dimensions.getHeight(context)){
			screenWidth = Dimensions.getHeight(context);
			screenHeight = Dimensions.getWidth(context);
		}else{
			screenWidth = Dimensions.getWidth(context);
			screenHeight = Dimensions.getHeight(context);
		}
		// Display density factor, where 1.0 is the baseline density and 3.0 means three physical
		// pixels per density-independent pixel.
		PhoneScale = context.getResources().getDisplayMetrics().density;
		SystemVersion = SystemInfoUtil.getVersion();
		NETWORK = SystemInfoUtil.getNetWork();
		// ClientVersionCode and BuildVersion both hold the version code as a string, while
		// Sversion is a fixed value.
		ClientVersionCode = String.valueOf(AppUtils.getVersionCode(context));
		ClientVersionName= AppUtils.getVersionName(context);
		Sversion = "1.0";
		Device = Build.DEVICE;
		MacAddress = SystemInfoUtil.getWifiMac(context);
		BuildVersion = String.valueOf(AppUtils.getVersionCode(context));
		Studioid = context.getString(R.string.studio_id);
		Studioname = Commons.encodeString(context.getString(R.string.app_name));
		UUID = new DeviceUuidFactory(context).getDeviceUuid().toString();
		SerialNumber = Build.SERIAL;
		ApplicationID = "com.example.studioapp";
		umengChannel = AppUtils.getUmengChannel(context);
		
	}
	
	/**
	 * Zero until init runs.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static String picsuffix_big;
	public static String picsuffix_thumbnail;
	public static String userType = SpUtils.getString(GlobalConstants.SHARED_PREF_RUNTIME_USERTYPE , "");
	public static String userName = SpUtils.getString(GlobalConstants.SHARED_PREF_RUNTIME_USERNAME , "");
	public static String userIcon = SpUtils.getString(GlobalConstants.SHARED_PREF_RUNTIME_USERICON , "");
	public static String userMobile= SpUtils.getString(GlobalConstants.SHARED_PREF_RUNTIME_USERMOBILE , "");
	public static String userSex = SpUtils.getString(GlobalConstants.SHARED_PREF_RUNTIME_USERSEX , "");
	public static String im_id = SpUtils.getString(GlobalConstants.SHARED_PREF_RUNTIME_IM_ID,"");
	public static String im_token = SpUtils.getString(GlobalConstants.SHARED_PREF_RUNTIME_IM_TOKEN,"");
	public static String signature = SpUtils.getString(GlobalConstants.SHARED_PREF_RUNTIME_SIGNATURE , "");
	public static String province = SpUtils.getString(GlobalConstants.SHARED_PREF_RUNTIME_PROVINCE , "");
	public static String city = SpUtils.getString(GlobalConstants.SHARED_PREF_RUNTIME_CITY , "");
	public static String school = SpUtils.getString(GlobalConstants.SHARED_PREF_RUNTIME_SCHOOL , "");
	public static String examyear = SpUtils.getString(GlobalConstants.SHARED_PREF_RUNTIME_EXAMYEAR , "");
	public static String studio = SpUtils.getString(GlobalConstants.SHARED_PREF_RUNTIME_STUDIO , "");
	public static String campus = SpUtils.getString(GlobalConstants.SHARED_PREF_RUNTIME_CAMPUS , "");
	public static String campus_id = SpUtils.getString(GlobalConstants.SHARED_PREF_RUNTIME_CAMPUS_ID , "");
	public static String class_ = SpUtils.getString(GlobalConstants.SHARED_PREF_RUNTIME_CLASS , "");
	public static String class_id = SpUtils.getString(GlobalConstants.SHARED_PREF_RUNTIME_CLASS_ID , "");
	public static String class_id_group= SpUtils.getString(GlobalConstants.SHARED_PREF_RUNTIME_CLASS_ID_GROUP , "");
	public static String my_phone = SpUtils.getString(GlobalConstants.SHARED_PREF_RUNTIME_MYPHONE , "");
	public static String studentname = SpUtils.getString(GlobalConstants.SHARED_PREF_RUNTIME_STUDENTNAME , "");
	public static String status = SpUtils.getString(GlobalConstants.SHARED_PREF_RUNTIME_STATUS , "");
	public static String cover = SpUtils.getString(GlobalConstants.COVER , "");
	/**
	 * Runtime only: it starts empty and, unlike cover, is never written to preferences here.
	 */
	public static String usercover = "";
	public static int circle_num = SpUtils.getInt(GlobalConstants.CIRCLE_NUM , 0);
	public static long circle_time = SpUtils.getLong(GlobalConstants.CIRCLE_TIEM , 0);
	/**
	 * These flags and counters have no stored copy, so each new process starts them at their
	 * initial values.
	 */
	public static boolean isContactsChanged = false;
	public static long circle_enterleavertime = 0;
	public static int circle_page=0;
	public static int circle_p=0;
	public static String new_circle_uesrid = SpUtils.getString(GlobalConstants.NEW_CIRCLE_USERID , "");
	public static String show_circle = SpUtils.getString(GlobalConstants.SHOW_CIRCLE , "");
	public static int disable_edit_username = SpUtils.getInt(GlobalConstants.DISABLE_EDITUSERNAME , 0);
	public static int fri_right = SpUtils.getInt(GlobalConstants.FRI_RIGHT , 0);
	public static String studentid = SpUtils.getString(GlobalConstants.SHARED_PREF_RUNTIME_STUDENTID , "");
	public static boolean  faceLoadingFinish = false;
	public static String artstudio_auth_college = SpUtils.getString(GlobalConstants.SHARED_PREF_RUNTIME_TEACHERCOLLEGE , "");
	public static String artstudio_auth_intro = SpUtils.getString(GlobalConstants.SHARED_PREF_RUNTIME_TEACHERINTRO , "");
	public static String artstudio_auth_rolelevel = SpUtils.getString(GlobalConstants.SHARED_PREF_RUNTIME_ROLELEVEL , "");
	public static String artstudio_auth_rolename = SpUtils.getString(GlobalConstants.SHARED_PREF_RUNTIME_ROLENAME , "");
	public static int show_voice= SpUtils.getInt(GlobalConstants.SHOW_VOICE,0);
	/**
	 * Falls back to a fixed default name when no chat name has been stored; saveLogin replaces it
	 * with the value from the login response.
	 */
	public static String chatName= SpUtils.getString(CHAT_NAME,"艺信");
	public static String disable_tea_fam = SpUtils.getString(DISABLE_TEA_FAM,"");
	public static String disable_stu_fam = SpUtils.getString(DISABLE_STU_FAM,"");
	public static String disable_stu_fam_text = SpUtils.getString(DISABLE_STU_FAM_TEXT,"");;
	public static String disable_fam_stu_text = SpUtils.getString(DISABLE_FAM_STU_TEXT,"");;
	public static String disable_tea_fam_text = SpUtils.getString(DISABLE_TEA_FAM_TEXT,"");;
	public static final String SHARED_PREF_REALM_VERSION = "update_realm_version";
	public static final String SHARED_PREF_CONTACT_VALID =  "contacts_valid";
	public static final String CIRCLE_NUM = "circle_num";
	public static final String CIRCLE_TIEM = "circle_time";
	public static final String NEW_CIRCLE_USERID = "new_circle_uesrid";
	public static final String SHOW_CIRCLE = "show_circle";
	public static final String SHOW_VOICE = "show_voice";
	public static final String FRI_RIGHT = "fri_right";
	public static final String DISABLE_EDITUSERNAME = "disable_edit_username";
	public static final String SHARED_PREF_RUNTIME_SCHOOL = "artstudio_auth_school";
	public static final String SHARED_PREF_RUNTIME_STUDIO = "artstudio_auth_studio";
	public static final String SHARED_PREF_RUNTIME_CITY = "artstudio_auth_city";
	public static final String SHARED_PREF_RUNTIME_FOUND_REFRESH_TIME = "artstudio_auth_found_refresh_time";
	public static final String SHARED_PREF_RUNTIME_RED_DOT = "artstudio_auth_red_dot";
	public static final String COVER = "cover";
	public static final String SHARED_PREF_RUNTIME_IM_ID= "artstudio_im_id";
	public static final String SHARED_PREF_RUNTIME_IM_TOKEN= "artstudio_im_token";
	/**
	 * Compares the type string exactly. clearUser sets -1, which none of the four predicates
	 * accepts, so all of them return false after logout.
	 */
	public static boolean isStudent() {
		return "1".equals(userType);
	}

	public static boolean isTeacher() {
		return "11".equals(userType);
	}

	public static boolean isParent() {
		return "0".equals(userType);
	}
	public static boolean isMangerTeacher() {
		return "10".equals(userType);
	}
	public static final String SHARED_PREF_RUNTIME_STUDENTID= "artstudio_auth_studentid";
	public static final String SHARED_PREF_RUNTIME_USERTYPE= "artstudio_auth_userType";
	public static final String SHARED_PREF_RUNTIME_USERNAME= "artstudio_auth_userName";
	public static final String SHARED_PREF_RUNTIME_USERICON= "artstudio_auth_userIcon";
	public static final String SHARED_PREF_RUNTIME_USERMOBILE= "artstudio_auth_userMobile";
	public static final String SHARED_PREF_RUNTIME_USERSEX= "artstudio_auth_userSex";
	public static final String SHARED_PREF_RUNTIME_SIGNATURE = "artstudio_auth_signature";
	public static final String SHARED_PREF_RUNTIME_PROVINCE= "artstudio_auth_province";
	public static final String SHARED_PREF_RUNTIME_EXAMYEAR = "artstudio_auth_examyear";
	public static final String SHARED_PREF_RUNTIME_STUDIO_ID = "artstudio_studio_id";
	public static final String SHARED_PREF_RUNTIME_CAMPUS = "artstudio_auth_campus";
	public static final String SHARED_PREF_RUNTIME_CAMPUS_ID = "artstudio_auth_campus_id";
	public static final String SHARED_PREF_RUNTIME_TEACHERCOLLEGE = "artstudio_auth_college";
	public static final String SHARED_PREF_RUNTIME_ROLELEVEL = "artstudio_auth_rolelevel";
	public static final String SHARED_PREF_RUNTIME_ROLENAME = "artstudio_auth_rolename";
	public static final String SHARED_PREF_RUNTIME_CLASS= "artstudio_auth_class";
	public static final String SHARED_PREF_RUNTIME_CLASS_ID= "artstudio_auth_class_id";
	public static final String SHARED_PREF_RUNTIME_CLASS_ID_GROUP= "artstudio_auth_class_id_group";
	public static final String SHARED_PREF_RUNTIME_MYPHONE= "artstudio_auth_my_phone";
	public static final String SHARED_PREF_RUNTIME_STUDENTNAME= "artstudio_auth_studentname";
	public static final String SHARED_PREF_RUNTIME_STATUS= "artstudio_auth_status";
	public static final String SHARED_PREF_RUNTIME_TEACHERINTRO ="artstudio_auth_intro";
	/**
	 * Copies every profile field from a full User into the static fields and stores each one under
	 * its key. A null user leaves everything as it is and skips setAliasAndTags. Unlike clearUser,
	 * this method also writes my_phone and class_id_group.
	 */
	public static void initUser(User user) {
		if(user!=null){
			userid = user.id;
			userType = user.type;
			userName = user.username;
			userIcon = user.icon;
			userMobile = user.mobile;
			userSex = user.sex;
			signature = user.sign;
			province = user.province;
			city = user.city;
			school=user.school;
			examyear=user.examyear;
			studio=user.studio;
			campus = user.campus;
			campus_id= user.campus_id;
			class_ = user.class_;
			class_id = user.class_id;
			class_id_group=user.class_id_group;
			status = user.status;
			my_phone = user.my_phone;
			// This is the raw user.number, without the dash formatting that saveLogin applies.
			auth_code = user.number;
			studentname = user.studentname;
			studentid = user.student;
			artstudio_auth_college = user.college;
			artstudio_auth_intro = user.intro;
			artstudio_auth_rolelevel = user.rolelevel;
			artstudio_auth_rolename = user.rolename;
			SpUtils.putString(SHARED_PREF_RUNTIME_USERID, userid);
			SpUtils.putString(SHARED_PREF_RUNTIME_USERTYPE, userType);
			SpUtils.putString(SHARED_PREF_RUNTIME_USERNAME, userName);
			SpUtils.putString(SHARED_PREF_RUNTIME_USERICON, userIcon);
			SpUtils.putString(SHARED_PREF_RUNTIME_USERMOBILE, userMobile);
			SpUtils.putString(SHARED_PREF_RUNTIME_USERSEX, userSex);
			SpUtils.putString(SHARED_PREF_RUNTIME_SIGNATURE, signature);
			SpUtils.putString(SHARED_PREF_RUNTIME_PROVINCE, province);
			SpUtils.putString(SHARED_PREF_RUNTIME_CITY, city);
			SpUtils.putString(SHARED_PREF_RUNTIME_SCHOOL, school);
			SpUtils.putString(SHARED_PREF_RUNTIME_EXAMYEAR,examyear);
			SpUtils.putString(SHARED_PREF_RUNTIME_STUDIO, studio);
			SpUtils.putString(SHARED_PREF_RUNTIME_CAMPUS, campus);
			SpUtils.putString(SHARED_PREF_RUNTIME_CAMPUS_ID, campus_id);
			SpUtils.putString(SHARED_PREF_RUNTIME_CLASS, class_);
			SpUtils.putString(SHARED_PREF_RUNTIME_CLASS_ID, class_id);
			SpUtils.putString(SHARED_PREF_RUNTIME_CLASS_ID_GROUP, class_id_group);
			SpUtils.putString(SHARED_PREF_RUNTIME_STATUS, status);
			SpUtils.putString(SHARED_PREF_RUNTIME_MYPHONE, my_phone);
			SpUtils.putString(SHARED_PREF_RUNTIME_AUTH_CODE, auth_code);
			SpUtils.putString(SHARED_PREF_RUNTIME_STUDENTNAME, studentname);
			SpUtils.putString(SHARED_PREF_RUNTIME_STUDENTID, studentid);
			SpUtils.putString(SHARED_PREF_RUNTIME_TEACHERCOLLEGE, artstudio_auth_college);
			SpUtils.putString(SHARED_PREF_RUNTIME_TEACHERINTRO, artstudio_auth_intro);
			SpUtils.putString(SHARED_PREF_RUNTIME_ROLELEVEL, artstudio_auth_rolelevel);
			SpUtils.putString(SHARED_PREF_RUNTIME_ROLENAME, artstudio_auth_rolename);
			Commons.setAliasAndTags();
		}
	}
	/**
	 * Logs out locally by copying the defaults of a freshly constructed User into the profile
	 * fields and their stored copies, then resetting the circle, cover, friend-right, IM and voice
	 * values. userType is set to -1 instead of the User default. Fields not touched here, such as
	 * auth_token, my_phone, class_id_group, the disable flags and the cached init result, keep
	 * their values in memory and in storage.
	 */
	public static void clearUser() {
		User user = new User();
		userid = user.id;
		userType = "-1";
		userName = user.username;
		userIcon = user.icon;
		userMobile = user.mobile;
		userSex = user.sex;
		signature = user.sign;
		province = user.province;
		city = user.city;
		school=user.school;
		examyear=user.examyear;
		studio=user.studio;
		campus = user.campus;
		campus_id= user.campus_id;
		class_ = user.class_;
		class_id = user.class_id;
		status = user.status;
		auth_code = user.number;
		studentname = user.studentname;
		studentid = user.student;
		circle_num=0;
		circle_time=0;
		new_circle_uesrid="";
		cover="";
		fri_right=0;
		im_id="";
		im_token="";
		artstudio_auth_college = user.college;
		artstudio_auth_intro = user.intro;
		artstudio_auth_rolelevel = user.rolelevel;
		artstudio_auth_rolename = user.rolename;
		show_voice= 0;
		SpUtils.putString(SHARED_PREF_RUNTIME_IM_ID,im_id);
		SpUtils	.putString(SHARED_PREF_RUNTIME_IM_TOKEN,im_token);
		SpUtils.putString(SHARED_PREF_RUNTIME_USERID, userid);
		SpUtils.putString(SHARED_PREF_RUNTIME_USERTYPE, userType);
		SpUtils.putString(SHARED_PREF_RUNTIME_USERNAME, userName);
		SpUtils.putString(SHARED_PREF_RUNTIME_USERICON, userIcon);
		SpUtils.putString(SHARED_PREF_RUNTIME_USERMOBILE, userMobile);
		SpUtils.putString(SHARED_PREF_RUNTIME_USERSEX, userSex);
		SpUtils.putString(SHARED_PREF_RUNTIME_SIGNATURE, signature);
		SpUtils.putString(SHARED_PREF_RUNTIME_PROVINCE, province);
		SpUtils.putString(SHARED_PREF_RUNTIME_CITY, city);
		SpUtils.putString(SHARED_PREF_RUNTIME_SCHOOL, school);
		SpUtils.putString(SHARED_PREF_RUNTIME_EXAMYEAR,examyear);
		SpUtils.putString(SHARED_PREF_RUNTIME_STUDIO, studio);
		SpUtils.putString(SHARED_PREF_RUNTIME_CAMPUS, campus);
		SpUtils.putString(SHARED_PREF_RUNTIME_CAMPUS_ID, campus_id);
		SpUtils.putString(SHARED_PREF_RUNTIME_CLASS, class_);
		SpUtils.putString(SHARED_PREF_RUNTIME_CLASS_ID, class_id);
		SpUtils.putString(SHARED_PREF_RUNTIME_STATUS, status);
		SpUtils.putString(SHARED_PREF_RUNTIME_AUTH_CODE, auth_code);
		SpUtils.putString(SHARED_PREF_RUNTIME_STUDENTNAME, studentname);
		SpUtils.putString(SHARED_PREF_RUNTIME_STUDENTID, studentid);
		SpUtils.putInt(CIRCLE_NUM,circle_num);
		SpUtils.putLong(CIRCLE_TIEM,circle_time);
		SpUtils.putString(NEW_CIRCLE_USERID, new_circle_uesrid);
		SpUtils.putString(COVER, cover);
		SpUtils.putInt(FRI_RIGHT, fri_right);
		SpUtils.putString(SHARED_PREF_RUNTIME_TEACHERCOLLEGE, artstudio_auth_college);
		SpUtils.putString(SHARED_PREF_RUNTIME_TEACHERINTRO, artstudio_auth_intro);
		SpUtils.putString(SHARED_PREF_RUNTIME_ROLELEVEL, artstudio_auth_rolelevel);
		SpUtils.putString(SHARED_PREF_RUNTIME_ROLENAME, artstudio_auth_rolename);
		SpUtils.putInt(SHOW_VOICE, show_voice);
		Commons.setAliasAndTags();
	}
	/**
	 * Partial refresh from a UserMe that changes only the name, icon, mobile, signature and
	 * student fields; userid, userType and the rest stay as they were. Unlike initUser, it does
	 * not call setAliasAndTags.
	 */
	public static void initPartUser(UserMe user) {
		if(user!=null){
			userName = user.username;
			userIcon = user.icon;
			userMobile = user.mobile;
			signature = user.sign;
			studentname = user.studentname;
			studentid = user.student;
			SpUtils.putString(SHARED_PREF_RUNTIME_USERNAME, userName);
			SpUtils.putString(SHARED_PREF_RUNTIME_USERICON, userIcon);
			SpUtils.putString(SHARED_PREF_RUNTIME_USERMOBILE, userMobile);
			SpUtils.putString(SHARED_PREF_RUNTIME_SIGNATURE, signature);
			SpUtils.putString(SHARED_PREF_RUNTIME_STUDENTNAME, studentname);
			SpUtils.putString(SHARED_PREF_RUNTIME_STUDENTID, studentid);
		}
		
	}
	/**
	 * Stores the given cover in the static field and the preferences; fri_right is re-stored with
	 * its current value.
	 */
	public static void initCover(String cover) {
		GlobalConstants.cover = cover;
		SpUtils.putString(COVER, cover);
		SpUtils.putInt(FRI_RIGHT, fri_right);
	}
	
	/**
	 * Only the stored value is written. getValid reads it back on every call, so there is no
	 * in-memory copy to keep in step.
	 */
	public static void updateContactValidRealm (String valid){
		SpUtils.putString(SHARED_PREF_CONTACT_VALID,valid);
	}
	
	/**
	 * Updates the field and the stored copy together, so the value read at the next class
	 * initialization matches the current one.
	 */
	public static void updateRealmDbVersion (long realmVersion){
		GlobalConstants.realmVersion = realmVersion;
		SpUtils.putLong(SHARED_PREF_REALM_VERSION ,realmVersion);
	}
	/**
	 * Loaded once at class initialization; no method in this class updates them.
	 */
	public static String init_ak = SpUtils.getString(SHARED_PREF_RUNTIME_INIT_AK, "");
	public static String init_sk = SpUtils.getString(SHARED_PREF_RUNTIME_INIT_SK, "");

}
