/*
 * Holds the app's shared constants and a few mutable static settings: status and type codes,
 * broadcast action names, server endpoint paths and URLs, and local storage folders. Most URL
 * fields are built once when the class initializes, from domainUrl or ClientConfig.ModuleServer;
 * the nested holders build theirs when they are first used. InitValue copies user, device and UDP
 * settings from PreferencesManager into static fields and then primes the module server cache. The
 * two interface server getters fill a static address on first use, from preferences or a
 * ClientConfig fallback, and return the cached value after that. hasUpdate and setUpdateStats
 * share one list of activity-and-type keys that marks which screens have been flagged as updated.
 */
package com.evdazo.f3.android.corea.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.base.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Constants {

    /**
     * These three values (1, 2, 3) are the same numbers as ForceLoginType, AdviceLoginType and
     * WithoutLoginType further down, so values from the two groups compare equal as plain ints
     * even though they are declared separately.
     */
    final public static int REGISTER_TYPE_FORCE = 1;
    final public static int REGISTER_TYPE_ADVICE = 2;
    final public static int REGISTER_TYPE_VIRTUAL = 3;
    final public static int MSGTYPE_STATUS_OPEN = 0;
    final public static int MSGTYPE_STATUS_BLOCK = 1;
    final public static int MSGTYPE_STATUS_DELETE = 2;


    //浏览记录删除条件，按照日期提前（天数）
    final public static int DELETE_MSG_HOW_DATE = 15;
    //浏览记录删除条件，保留记录条数
    final public static int DELETE_MSG_HOW_RECORDS = 100;

    /**
     * These action names fit the strAction slot of GetCsaUrl. For example,
     * GetCsaUrl(CSA_SEND_MESSAGE, 3) yields domainUrl + "Csa/sendmessage?ModuleType=3".
     */
    final public static String CSA_GET_CUSTOM_SERVICE = "getcustomerservice";
    final public static String CSA_SEND_MESSAGE = "sendmessage";
    final public static String CSA_UPLOAD_File = "uploadfile";
    final public static String CSA_PUSH_MESSAGE = "pushmessage";
    final public static String CSA_GET_LEAVE_MESSAGE = "getmessage";
    final public static String CSA_NOTIFY_TRANS = "NotifyTrans";

    public static final String COMMAND_UPLOAD_ERROR_LOG = "CMD_UPLOAD_SYSTEM_LOG";
    public static final String NativeTypeWeibo = "1";

    //register status
    final public static int REGISTER_STATUS_INVALID = 0;
    /**
     * The register status codes are not contiguous: invalid is 0, virtual is 1 and success jumps
     * to 9.
     */
    final public static int REGISTER_STATUS_VIRTUAL = 1;
    final public static int REGISTER_STATUS_SUCCESS = 9;
    //msg status
    final public static int MSG_STATUS_WRITING = 10;
    /**
     * Numeric order differs from declaration order. Sorted by value the codes run writing 10,
     * sending 20, send done 30, arrived 35, send fail 40, read 45, downloading 50, download fail
     * 60, done-with-error 70, download done 80, read 90. Any code that compares these with < or >
     * follows that numeric order.
     */
    final public static int MSG_STATUS_SENDING = 20;
    final public static int MSG_STATUS_SEND_DONE = 30;
    final public static int MSG_STATUS_SEND_FAIL = 40;
    final public static int MSG_STATUS_DOWNLOADING = 50;
    final public static int MSG_STATUS_DOWNLOAD_FAIL = 60;
    final public static int MSG_STATUS_DOWNLOAD_DONE = 80;
    final public static int MSG_STATUS_SEND_ARRIVED = 35;
    final public static int MSG_STATUS_SEND_READED = 45;
    final public static int MSG_STATUS_DOWNLOAD_DONE_ERROR = 70;
    final public static int MSG_STATUS_READED = 90;
    //message edit  status
    final public static int MSG_EDIT_TYPE_NEW = 0;
    final public static int MSG_EDIT_TYPE_DRAFT = 1;
    final public static int MSG_EDIT_TYPE_REPLY = 2;
    final public static int MSG_EDIT_TYPE_VIEW = 3;
    final public static int MSG_EDIT_TYPE_FORWARD = 4;
    /* 0:未获取 ，10:已获取 */
    final public static int COMPANY_APP_STATUS_NO_GET = 0;
    final public static int COMPANY_APP_STATUS_GOT = 10;
    // 列出模式
    final public static int LIST_VIEW_TYPE_LIST = 0;
    final public static int LIST_VIEW_TYPE_ICON = 1;
    // 公司搜索（信息）的类型
    final public static int COMPANYTYPE_ALL = 0;
    final public static int COMPANYTYPE_COMPANY = 1;
    final public static int COMPANYTYPE_PERSONAL = 2;
    // 设置列表项
    final public static int SETTING_ITEM_RECOMMEND = 10;
    final public static int SETTING_ITEM_SUGGEST = 20;
    final public static int SETTING_ITEM_UPDATE = 30;
    final public static int SETTING_ITEM_HELP = 40;
    final public static int SETTING_ITEM_ABOUT = 50;
    /* 系統廣播 */
    public static final String BROADCAST_RECEIVED_NEW_MESSAGE = "com.evdazo.tt.ec602935.android.braodcast_action_received_new_message";

    /* pushB 公共广播 */
    public static final String BROADCAST_PUSHB_RECEIVED_NEW_MESSAGE = "com.evdazo.tt.ec602935.android.braodcast_pushb_action_received_new_message";
    //PushB
    public static final String BROADCAST_PUSHB_REFRESH_ICON = "com.evdazo.tt.ec602935.pushb.broadcast_refresh_icon";

    //freshinbox
    public static final String BROADCAST_REFRESH_INBOX_LIST = "com.evdazo.tt.ec602935.REFRESH_INBOX_LIST";
    /**
     * Receivers match broadcast actions by the exact string, so a sender and its receiver must use
     * the same constant, spelling included. Each PushB action is a separate string from its plain
     * counterpart, so a receiver registered for one does not get the other.
     */
    public static final String BROADCAST_PUSHB_REFRESH_INBOX_LIST = "com.evdazo.tt.ec602935.pushb.refresh_inbox_list";
    //freshinbox
    public static final String BROADCAST_REFRESH_INBOX_LIST_BYUSER = "com.evdazo.tt.ec602935.refresh_inbox_list_byuser";
    public static final String BROADCAST_PUSHB_REFRESH_INBOX_LIST_BYUSER = "com.evdazo.tt.ec602935.pushb.refresh_inbox_list_byuser";
    public static final String BROADCAST_OPEN_PUSHB = "com.evdazo.tt.ec602935.android.braodcast_action_open_pushb";
    //receive
    public static final String BROADCAST_PUSHB_ACTION_RECEIVENMS = "com.evdazo.tt.ec602935.android.braodcast_pushb_action_receive_msg";
    /**
     * Open and closed flags for IP push, as 1 and 0.
     */
    final public static int IPPUSH_FLAG_CLOSE = 0;
    final public static int IPPUSH_FLAG_OPEN = 1;

    /**
     * Holds the same text as the literal folder name used in TT_LOCAL_CACHE, but the two are not
     * linked, so changing one leaves the other as it was.
     */
    public static final String TT_CACHE_FOLDE_RNAME = "LocalCache";
    /**
     * The port is kept as a String, ready for concatenation into an address rather than
     * arithmetic.
     */
    public static final String SNSB_SERVER_PORT = "80";

    public static final String BROADCAST_ASYNC_SERVERINFO_SUCCESS = "com.evdazo.tt.ec602935.broadcast_async_serverinfo_success";
    public static final String BROADCAST_ASYNC_USER_SUCCESS = "com.evdazo.tt.ec602935.ASYNC_USER_SUCCESS";
    public static final String BROADCAST_GET_MSGTYPE_SUCCESS = "com.evdazo.tt.ec602935broadcast_get_msgtype_success";
    /**
     * Unlike the actions around it, this action is a bare name with no dotted prefix.
     */
    public static final String BROADCAST_CHAT_ADD_SUCCESS = "BROADCAST_CHAT_ADD_SUCCESS";
    public static final String BROADCAST_PUSHB_GET_MSGTYPE_SUCCESS = "com.evdazo.tt.ec602935.pushb.broadcast_get_msgtype_success";
    public static final String BROADCAST_OPEN_CLIENT = "com.evdazo.tt.ec602935.android.braodcast_action_open_client";
    public static final String BROADCAST_REFRESH_NOFIGY = "com.evdazo.tt.ec602935.broadcast_refresh_nofigy";
    public static final String BROADCAST_PUSHB_REFRESH_NOFIGY = "com.evdazo.tt.ec602935.pushb.broadcast_refresh_nofigy";
    public static final String BROADCAST_SETTING_CHANGED = "com.evdazo.tt.ec602935.BROADCAST_SETTING_CHANGED";
    public static final String BROADCAST_REFRESH_SETTING_LIST = "com.evdazo.tt.ec602935.REFRESH_SETTING_LIST";
    /**
     * This action uses a different dotted prefix from the other broadcasts in this class.
     */
    public static final String BROADCAST_TAB_CHANGE = "com.ddo.pet.BROADCAST_TAB_CHANGE";
    public static final String BROADCAST_CREATED_ACTIVITY = "com.evdazo.tt.ec602935.BROADCAST_CREATED_ACTIVITY";
    public static final String BROADCAST_REFRESH_COMPANYAPP_LIST = "com.evdazo.tt.ec602935.REFRESH_COMPANYAPP_LIST";
    public static final String BROADCAST_REFRESH_OUTBOX_LIST = "com.evdazo.tt.ec602935.REFRESH_OUTBOX_LIST";
    public static final String BROADCAST_REFRESH_INBOX_PROGRESS = "com.evdazo.tt.ec602935.REFRESH_INBOX_PROGRESS";
    public static final String BROADCAST_PUSHB_REFRESH_INBOX_PROGRESS = "com.evdazo.tt.ec602935.pushb.refresh_inbox_progress";
    public static final String BROADCAST_APPWIDGET_UPWARD = "com.evdazo.tt.ec602935.android.service.UpwardService";
    public static final String BROADCAST_APPWIDGET_DOWNWARD = "com.evdazo.tt.ec602935.android.service.DownwardService";


    //UDP
    public static final int TT_UDP_DELAYTIME = 10;
    public static final int TT_UDP_DETECT_INNERVAL = 30;
    public static final int TT_UDP_LOGIN_INTERVAL = 20;
    /**
     * Format codes 2 and 3 and the command codes below are the request values; each reply code
     * further down is its request with the top bit set.
     */
    public static final int TT_UDPMSG_FORMAT_MESGRES = 2;
    public static final int TT_UDPMSG_FORMAT_IPPUSH = 3;
    public static final int TT_UDPCOMMAND_BIND = 1;
    public static final int TT_UDPCOMMAND_UNBIND = 2;
    public static final int TT_UDPCOMMAND_RECEIVE_MSG = 3;
    public static final int TT_UDPCOMMAND_ACTIVE = 5;
    public static final String UDP_BROADCAST_ACTION_BIND = "com.evdazo.tt.ec602935.udp_braodcast_action_bind";
    public static final String UDP_BROADCAST_ACTION_BIND_RESP = "com.evdazo.tt.ec602935.udp_braodcast_action_bind_resp";
    public static final String UDP_BROADCAST_ACTION_RECEIVENMS = "com.evdazo.tt.ec602935.udp_braodcast_action_receivenms";
    // 应答命令 = 最高位置 1 的请求命令
    public static final int TT_UDPCOMMAND_UNBIND_RESP = 0x80000002;
    /**
     * Worked case: BIND is 1, so BIND_RESP is 0x80000001, which is 1 with bit 31 set. Because bit
     * 31 is the sign bit of a Java int, every reply code here is a negative int, and a reply is
     * its request ORed with 0x80000000.
     */
    public static final int TT_UDPCOMMAND_BIND_RESP = 0x80000001;
    public static final int TT_UDPCOMMAND_RECEIVE_MSG_RESP = 0x80000003;
    public static final int TT_UDPCOMMAND_ACTIVE_RESP = 0x80000005;
    public static final String UDP_BROADCAST_ACTION_ACTIVE_ESP = "com.evdazo.tt.ec602935.udp_braodcast_action_active_resp";
    /**
     * Plain method and action names, with no host or folder; the full address is put together
     * outside this class.
     */
    public static final String JOIN_CIRCLE = "JoinCircles";
    public static final String QUIT_CIRCLE = "QuitCircle";
    public static final String METHOD_GETMESSAGES = "GetMessages";
    public static final String METHOD_GETUSERBYID = "GetUserByUID";
    public static final String METHOD_GETCIRCLES = "GetCirclesList";
    public static final String METHOD_SENDMESSAGE = "SendMessage";
    public static final String METHOD_GETCMTSBYMID = "GetCmtsByMID";
    public static final String METHOD_GETCONTACTS = "GetUsersByCID";
    public static final String METHOD_UPDATEUSERBYUID = "UpdateUserByUID";
    public static final String METHOD_USERREGCLIENT = "UserRegClient";
    public static final String METHOD_SENDVERIFYCODE = "SendVerifyCode";
    /**
     * Built directly from ClientConfig.ModuleServer rather than from domainUrl, and fixed when the
     * class initializes.
     */
    public static final String UPDATEECCLIENTVISITINFO = ClientConfig.ModuleServer
            + "/FrameworkA/UpdateECClientVisitInfo";
    /**
     * Shared, mutable list of "canonicalClassName_msgType" keys written by setUpdateStats and read
     * by hasUpdate. Nothing in this class removes entries, so a key stays for the life of the
     * process.
     */
    static public List<String> hasUpdateModleList = new ArrayList<String>();
    /**
     * Slashes differ between these folders. CSA, SHELLB and SHELLD have no leading slash because
     * they are appended to domainUrl, which already ends with "/", while the others carry both
     * slashes.
     */
    static final String COVERA_INTERFACE_FOLDER = "/Covera/";
    static final String CSA_INTERFACE_FOLDER = "Csa/";
    static final String SENDA_INTERFACE_FOLDER = "/SendA/";
    static final String PUSHA_INTERFACE_FOLDER = "/PushA/";
    static final String PUSHB_INTERFACE_FOLDER = "/PushB/";

    static final String SHELLB_INTERFACE_FOLDER = "shellb/";
    static final String SHELLD_INTERFACE_FOLDER = "shelld/";


    public static final String TT_DOWNLOADTHREADNAME = "download_ttmessage_thread";
    /**
     * Two package type codes, 2 with a picture and 5 without; the values are not adjacent.
     */
    public static final int PACKAGETYPE_WITH_PICTURE = 2;
    public static final int PACKAGETYPE_WITHOUT_PICTURE = 5;
    public static final String TEMPPIC = "temp.jpg";

    /**
     * ClientConfig.ModuleServer plus a path starting with "/", which gives the same single-slash
     * join as domainUrl plus a path without one.
     */
    public static final String PROTOCOL_ADDRESS = ClientConfig.ModuleServer + "/Mod/BackOffice/web/SNSA/Agreement.html";
    /**
     * domainUrl is not final, but every top-level field below that is built from it copies its
     * value when the class initializes, so a later reassignment does not change them. The nested
     * holders getPicA and getNewsB read it only when they themselves first initialize, so they do
     * see a reassignment made before that point.
     */
    static public String domainUrl = ClientConfig.ModuleServer + "/";
    /**
     * These stay empty strings until InitValue loads them from preferences and the device.
     */
    static public String userId = "";
    static public String password = "";
    static public String imei = "";
    /**
     * Both shell ad URLs are concatenated once here from domainUrl and their folder constant.
     */
    public static final String SHELLB_GET_GETSHELLD = domainUrl + SHELLB_INTERFACE_FOLDER
            + "getshellad";
    public static final String SHELLD_GET_GETSHELLD = domainUrl + SHELLD_INTERFACE_FOLDER
            + "getshellad";
    /**
     * Starts at 0, which matches none of ForceLoginType, AdviceLoginType or WithoutLoginType (1 to
     * 3), until something assigns it.
     */
    static public int loginType;
    /**
     * Starts at 0, which equals AllPhone, so it reads as "all phones" until it is assigned.
     */
    static public int msisdnType;
    final public static int ForceLoginType = 1;
    final public static int AdviceLoginType = 2;
    final public static int WithoutLoginType = 3;
    /**
     * Phone type codes: 0 to 3 are contiguous, and InnerPhone stands apart at 10.
     */
    final public static int AllPhone = 0;
    final public static int MobilePhone = 1;
    final public static int UnicomPhone = 2;
    final public static int telecomPhone = 3;
    final public static int InnerPhone = 10;
    final static public int TT_CHECK_RECEIVE_MESSAGE_INTERVAL = 0x96;
    /**
     * An empty value is the signal for getModuleInterfaceServer to load the address; once that
     * method fills it, later calls return the cached text.
     */
    public static String MODULE_INTERFACE_SERVER = "";
    final static public int TT_GET_MESSAGE_NOTIFY_INTERVAL = 0x3c;
    final static public int TT_GET_MESSAGE_NOTIFY_DAYSPAN = 3;
    final public static int TEST_CODE_SEND_DISTANCE = 180;
    final public static int platform = 5;
    /**
     * The new-edit and common-edit flags are 1 and 0.
     */
    final public static int MADE_NEW_EDIT = 1;
    final public static int COMMON_MEG_EDIT = 0;
    ///////////////////本地回复评论中对应的附件类型//////////
    final public static int NEW_EDIT_FILE_TYPE_PIC = 1;
    final public static int NEW_EDIT_FILE_TYPE_VOICE = 2;
    final public static int NEW_EDIT_FILE_TYPE_VIDEO = 3;
    final public static int NEW_EDIT_FILE_TYPE_ATTA = 4;
    /**
     * Left empty here, and filled lazily by getCentralInterfaceServer.
     */
    public static String MAIN_INTERFACE_SERVER = "";
    /**
     * MAIN_INTERFACE_FOLDER is mutable, but the INTERFACE_* paths below copy its value when the
     * class initializes. Reassigning it later does not change them.
     */
    public static String MAIN_INTERFACE_FOLDER = "/FrameworkA";
    /**
     * Each of these is a path only, with no host part; a server address has to go in front of it
     * before it is a full URL.
     */
    public static String INTERFACE_GET_CLIENTPARAM = MAIN_INTERFACE_FOLDER
            + "/GetECMobileClientParams";

    public static String USER_CENTRE_NEW_INTERFACE_FOR_ECPARAMS = MAIN_INTERFACE_FOLDER + "/GetECClientParams";

    public static String INTERFACE_ASYNC_USER = MAIN_INTERFACE_FOLDER
            + "/RegistMobileClient";
    public static String INTERFACE_GET_REG_VERIFICATIONCODE = MAIN_INTERFACE_FOLDER
            + "/GetRegVerificationCode";
    public static String INTERFACE_SSUBMITADVICETOECECC = MAIN_INTERFACE_FOLDER
            + "/SubmitAdviceToECECC";

    public static String INTERFACE_CHECKVERSION = MAIN_INTERFACE_FOLDER
            + "/CheckClientVersion";
    public static String INTERFACE_SUBMITSYSTEMLOG = MAIN_INTERFACE_FOLDER
            + "/SubmitSystemLog";
    /**
     * Stays empty unless InitValue finds a non-empty UDP server in preferences.
     */
    public static String TT_UDP_SERVER = "";
    /**
     * 8080 stays as the default unless InitValue reads a stored port greater than 0.
     */
    public static int TT_UDP_PORT = 8080;
    /**
     * PushA paths begin with "/" and hold no host. INTERFACE_GETFILE ends at "fileid=" so that a
     * file id can be appended directly.
     */
    public static String INTERFACE_RECEIVENMS = "/PushA/ReceiveNMSContent";
    public static String INTERFACE_ReceiveNMS_XMLINFO = "/PushA/ReceiveNMS";
    public static String INTERFACE_GETFILE = "/PushA/File?fileid=";
    public static String INTERFACE_UPLOADUSERLOG = "/PushA/SubmitUserLog";
    public static String INTERFACE_GETMSGNOTIFY = "/PushA/SearchNMSPushs";
    public static String INTERFACE_ASYNC_MSGTYPE = "/PushA/SyncMsgType";
    public static String INTERFACE_ASYNC_COMAPP = "/PushA/SyncCompanyApp";
    public static String INTERFACE_GET_MSGTYPE = "/PushA/GetMsgTypeInfo";
    public static String INTERFACE_SET_MSGTYPE = "/PushA/MsgTypeSet";
    public static String INTERFACE_GET_UPLOADFILE_INFO = "/SendA/GetUploadFileInfo";
    public static String INTERFACE_UPLOADFILE_BREAKPOINT = "/SendA/UploadFileBreakPoint";
    public static String INTERFACE_SENDF3 = "/SendA/SendF3";
    /**
     * Default registration message numbers, which InitValue may overwrite from preferences. The
     * UNICOM and NOTCMCC defaults hold the same text.
     */
    public static String REGIST_SEND_MESSAGE_PHONENUM_CMCC = "106500000000000000";
    public static String REGIST_SEND_MESSAGE_PHONENUM_UNICOM = "106900000000";
    public static String REGIST_SEND_MESSAGE_PHONENUM_NOTCMCC = "106900000000";
    public static String COVERA_INTERFACE_GETCOVERMESSAGE = "/Covera/GetCoverMessage";

    /**
     * These mirror the PushA paths above under /PushB/; the last two entries have no PushA
     * counterpart.
     */
    public static String PUSHB_INTERFACE_RECEIVENMS = "/PushB/ReceiveNMSContent";
    public static String PUSHB_INTERFACE_ReceiveNMS_XMLINFO = "/PushB/ReceiveNMS";
    public static String PUSHB_INTERFACE_GETFILE = "/PushB/File?fileid=";
    public static String PUSHB_INTERFACE_UPLOADUSERLOG = "/PushB/SubmitUserLog";
    public static String PUSHB_INTERFACE_GETMSGNOTIFY = "/PushB/SearchNMSPushs";
    public static String PUSHB_INTERFACE_ASYNC_MSGTYPE = "/PushB/SyncMsgType";
    public static String PUSHB_INTERFACE_ASYNC_COMAPP = "/PushB/SyncCompanyApp";
    public static String PUSHB_INTERFACE_GET_MSGTYPE = "/PushB/GetMsgTypeInfo";
    public static String PUSHB_INTERFACE_SET_MSGTYPE = "/PushB/MsgTypeSet";
    public static String PUSHB_INTERFACE_SyncPushNotification = "/PushB/SyncPushNotification";
    public static String PUSHB_INTERFACE_GetECParams = "/PushB/GetECParams";
    /**
     * The external storage path is read once, when the class initializes. Every folder constant
     * below is derived from this single reading.
     */
    public static String SDCARD = Environment.getExternalStorageDirectory()
            .toString();
    /**
     * Each folder path ends with File.separator, so a file name can be appended directly. For
     * example, TT_STORE is TT_ROOT + "store" + separator, and TT_LOCAL_CACHE adds "LocalCache" +
     * separator on top of that.
     */
    public static final String TT_ROOT = SDCARD + File.separator + "F3"
            + File.separator + "ec602935v25" + File.separator;
    public static final String TT_STORE = TT_ROOT + "store" + File.separator;
    public static final String TT_CRASH = TT_ROOT + "crash" + File.separator;
    public static final String TT_TEMP = TT_ROOT + "temp" + File.separator;
    /**
     * The download root lives directly under external storage rather than under TT_ROOT.
     */
    public static final String TT_DOWNLOAD_ROOT = SDCARD + File.separator
            + "F3Download" + File.separator;
    public static final String TT_COMPANY_APP_FOLDER = TT_ROOT + "com_app"
            + File.separator;
    public static final String TT_HELP_FOLDER = TT_ROOT + "help"
            + File.separator;
    /**
     * Built on the download root, not on TT_ROOT.
     */
    public static final String VIDEOC_MP3_FILE = TT_DOWNLOAD_ROOT + "mp3File"
            + File.separator;
    public static final String TT_IMG_CACHE_FOLDE = TT_ROOT + "Cache"
            + File.separator;
    public static final String TT_LOCAL_CACHE = TT_STORE + "LocalCache"
            + File.separator;
    public static final String NEW_VIDEO = TT_ROOT + "new_video"
            + File.separator;
    public static final String NEW_VOICE = TT_ROOT + "new_voice"
            + File.separator;
    public static final String NEW_PIC = TT_ROOT + "new_pic" + File.separator;
    public static final String TT_MUSIC = TT_ROOT + "music" + File.separator;

    public static final String MODULE_NEWS_INTERFACE_SERVER = domainUrl + "newsa/";
    public static final String GET_NEWS_CATAGORY_PATH = MODULE_NEWS_INTERFACE_SERVER + "GetCatagory";
    public static final String GET_NEWS_LIST_PATH = MODULE_NEWS_INTERFACE_SERVER + "GetNewsList";
    public static final String GET_NEWS_GetNewsContent_PATH = MODULE_NEWS_INTERFACE_SERVER + "GetNewsContent";
    public static final String GET_NEWS_GetFile_PATH = MODULE_NEWS_INTERFACE_SERVER + "GetFile";

    public static final String LBSA_INTERFACE_GETMAP = domainUrl
            + "lbsawap/list.htm?ecid=";
    /**
     * Produces exactly the same text as TT_DOWNLOAD_ROOT, built separately, so editing one does
     * not move the other.
     */
    public static final String YY_ROOT = SDCARD + File.separator
            + "F3Download" + File.separator;
    public static final String YY_FILE = YY_ROOT + "file" + File.separator;
    public static final String YY_PICTURE = YY_ROOT + "picture" + File.separator;

    //////////////////////////////////////////////////////////////////////////////
    //活动
    public static final String ARTICLEC_GET_MESSAGE_LIST = domainUrl + "ArticleC/GetMessageList";
    /**
     * This ends with "/", and the two upload URLs below append to it.
     */
    public final static String SNSB_SERVER_DOMAIN = domainUrl + "SNSa/api/";
    public static final String INTERFACE_UPLOAD = SNSB_SERVER_DOMAIN + "/UploadFile?ECID=602935";
    public static final String INTERFACE_UPLOADFILE = SNSB_SERVER_DOMAIN + "/UploadVideo?ECID=602935";
    /**
     * Non-final, but the two VideoB URLs below copy its value when the class initializes.
     */
    public static String VIDEOB_FIRST_PATH = domainUrl + "VideoB/";
    public static String INTERFACE_VIDEOB_GET_LIVE_LIST = VIDEOB_FIRST_PATH + "GetVideoList";
    public static String INTERFACE_VIDEOB_ADD_PLAYNUM = VIDEOB_FIRST_PATH + "SetVideoAction";
    // ECA
    public static final String ECA_INTERFACE_PATH = domainUrl + "ecomA/";
    public static final String GET_ECA_CATAGORY_PATH = ECA_INTERFACE_PATH
            + "GetCategory";
    public static final String GET_ECA_Carousel_PATH = ECA_INTERFACE_PATH
            + "GetCarousel";
    public static final String GET_ECA_LIST_PATH = ECA_INTERFACE_PATH
            + "GetProductList";
    public static final String GET_ECA_DETAIL_PATH = ECA_INTERFACE_PATH
            + "GetProductDetail";
    public static final String GET_ECA_FILE_PATH = ECA_INTERFACE_PATH
            + "GetFile";
    /**
     * URLs ending in "=" here and below (ModuleType, orderid, and later ecid, msgid) expect the
     * caller to append the parameter value.
     */
    public static final String GET_ECA_COLLECT_PATH = ECA_INTERFACE_PATH
            + "ManageFavorites?ModuleType=";
    public static final String GET_ECA_COLLECT_PRODUCT_PATH = ECA_INTERFACE_PATH
            + "GetFavorites";
    public static final String GET_ECA_ORDER_LIST_PATH = ECA_INTERFACE_PATH
            + "GetOrderList";
    public static final String REPORT_FALSE_PRODUCT_PATH = ECA_INTERFACE_PATH
            + "AddComplaints?ModuleType=";
    public static final String GET_ECA_ORDER_NO_PATH = ECA_INTERFACE_PATH
            + "AddOrder?ModuleType=";
    public static final String SUBMIT_ORDER_PATH = ECA_INTERFACE_PATH
            + "alipay/Trade?orderid=";
    public static final String GET_ORDER_DETAIL_PATH = ECA_INTERFACE_PATH
            + "GetOrderDetail";

    public static final String ARTICLED_GET_CONTENT = domainUrl + "ArticleD/GetSingleMessage";
    //////////////////////////////////////////////////////////////////////////////
    //晒货
    public static final String SHELLC_GET_CONTENT = domainUrl + "ShellC/GetShellAD";
    /////////////////////////////////////////////////////////////////////////////
    //摇一摇
    public static final String SHAKEA_GET_CONTENT = domainUrl + "ShakeA/GetMessageContent";
    public static final String SHAKEA_GET_MESSAGE = domainUrl + "ShakeA/GetShakeMessage";
    //////////////////////////////////////////////////////////////////////////////////////
    //新微博
    public static String WEIBOA_INTERFACE_GET_WEIBOLIST = domainUrl + "WeiboA/Home/GetWeiboList";
    //二维码
    public static final String TDCODEA_GET_MESSAGE = domainUrl + "TDCodeA/GetSingleMessage?msgid=";

    /**
     * Send and receive broadcast actions for messages; receivers must use these exact strings.
     */
    public static final String TT_BROADCAST_ACTION_RECEIVENMS = "com.evdazo.tt.ec602935.android.braodcast_action_receive_msg";
    public static final String TT_BROADCAST_ACTION_SEND_MSG_FAIL = "com.evdazo.tt.ec602935.android.braodcast_action_send_msg_fail";
    ///////////////////广播字符串///////////////////
    public static final String TT_BROADCAST_ACTION_SEND_MSG_DONE = "com.evdazo.tt.ec602935.android.braodcast_action_send_msg_done";

    /**
     * 保证获取地址时候是当前地址
     *
     * @param context
     * @return
     */
    public static String getCentralInterfaceServer(Context context) {
        // Lazy cache: preferences are read only while MAIN_INTERFACE_SERVER is null or empty, and
        // once it is filled this method returns the stored string without rereading them.
        if (StringUtil.isNullOrEmpty(MAIN_INTERFACE_SERVER)) {
            PreferencesManager pm = new PreferencesManager(context);
            // An empty stored value falls through to the ClientConfig default.
            if (!pm.getCentralServer().equalsIgnoreCase("")) {
                MAIN_INTERFACE_SERVER = pm.getCentralServer();
                if (!MAIN_INTERFACE_SERVER.contains("http"))
                    MAIN_INTERFACE_SERVER = "http://" + MAIN_INTERFACE_SERVER;
            } else {
                // This fallback is used as it is, without the "http" check.
                MAIN_INTERFACE_SERVER = ClientConfig.Global_ServerDomain;
            }
        }
        return MAIN_INTERFACE_SERVER;
    }
    /**
     * 保证获取地址时候是当前地址
     *
     * @param context
     * @return
     */
    public static String getModuleInterfaceServer(Context context) {
        // Same lazy pattern as getCentralInterfaceServer, but it reads the HTTP main server
        // preference and falls back to ClientConfig.ModuleServer.
        if (StringUtil.isNullOrEmpty(MODULE_INTERFACE_SERVER)) {
            PreferencesManager pm = new PreferencesManager(context);
            if (!pm.getHttpMainServer().equalsIgnoreCase("")) {
                MODULE_INTERFACE_SERVER = pm.getHttpMainServer();
                if (!MODULE_INTERFACE_SERVER.contains("http"))
                    MODULE_INTERFACE_SERVER = "http://" + MODULE_INTERFACE_SERVER;
            } else {
                // Filling this cache does not touch domainUrl or the URLs derived from it, which
                // keep the value they took when the class initialized.
                MODULE_INTERFACE_SERVER = ClientConfig.ModuleServer;
            }
        }
        return MODULE_INTERFACE_SERVER;
    }
    /**
     * Only objects[0] is used, and any further arguments are ignored. Calling with no extra
     * arguments throws ArrayIndexOutOfBoundsException. For example, GetCsaUrl("getmessage", 12)
     * returns domainUrl + "Csa/getmessage?ModuleType=12".
     */
    public static String GetCsaUrl(String strAction, Object... objects) {
        return domainUrl + CSA_INTERFACE_FOLDER + strAction + "?ModuleType="
                + objects[0];
    }

    /**
     * Turns the int into its decimal text, so hasUpdate(a, 3) and hasUpdate(a, "3") look up the
     * same key.
     */
    public static boolean hasUpdate(Activity activity, int msgType) {
        return hasUpdate(activity, "" + msgType);
    }

    /**
     * The key is the activity's canonical class name, then "_", then msgType, as in
     * "pkg.MainActivity_3". getCanonicalName returns null for anonymous and local classes, so such
     * activities all produce keys like "null_3" and share them.
     */
    public static boolean hasUpdate(Activity activity, String msgType) {
        return hasUpdateModleList.contains(activity.getClass().getCanonicalName() + "_" + msgType);
    }

    /**
     * Call this before relying on userId, password, imei or the UDP settings, since until then
     * they hold their declared defaults.
     */
    public static void InitValue(Context context) {
        PreferencesManager pm = new PreferencesManager(context);
        userId = pm.getUserId("");
        password = pm.getUserPassword("");
        imei = Engine.getIMEI(context);
        // A stored server replaces the current value only when it is non-empty; otherwise the
        // previous value stays.
        if (!pm.getUDPMainServer().equalsIgnoreCase("")) {
            TT_UDP_SERVER = pm.getUDPMainServer();
        }
        // A stored port of 0 or less keeps the current port, by default 8080.
        if (pm.getUDPMainServerPort() > 0) {
            TT_UDP_PORT = pm.getUDPMainServerPort();
        }
        // All three registration numbers depend on the UDP server preference being non-empty, not
        // on their own stored values. So when the server is set, each is copied whatever its
        // stored text is.
        if (!pm.getUDPMainServer().equalsIgnoreCase("")) {
            REGIST_SEND_MESSAGE_PHONENUM_CMCC = pm.getRegToicpCMCC();
        }
        if (!pm.getUDPMainServer().equalsIgnoreCase("")) {
            REGIST_SEND_MESSAGE_PHONENUM_UNICOM = pm.getRegToicpUNICOM();
        }
        if (!pm.getUDPMainServer().equalsIgnoreCase("")) {
            REGIST_SEND_MESSAGE_PHONENUM_NOTCMCC = pm.getRegToicpTELECOM();
        }
        // The return value is discarded; the call only fills MODULE_INTERFACE_SERVER if it is
        // still empty. The central server is not primed here.
        getModuleInterfaceServer(context);
    }

    /**
     * Turns msgType into text exactly as hasUpdate does, so keys written here match keys read
     * there.
     */
    public static void setUpdateStats(Activity activity, int msgType) {
        setUpdateStats(activity, "" + msgType);
    }

    /**
     * Adds the key only if it is absent, which keeps the list free of duplicates. The
     * contains-then-add pair is not atomic and ArrayList is unsynchronized, so that holds only
     * while calls come from one thread at a time.
     */
    public static void setUpdateStats(Activity activity, String msgType) {
        if (!hasUpdateModleList.contains(activity
                .getClass().getCanonicalName() + "_" + msgType)) {
            hasUpdateModleList.add(activity
                    .getClass().getCanonicalName() + "_" + msgType);
        }
    }

    /**
     * Its fields initialize the first time the nested class is used, each built from
     * ClientConfig.ModuleServer at that moment.
     */
    public static class getEcb {
        public static String SHAREROOT = ClientConfig.ModuleServer + "/EComB/detail.html?";
        /**
         * Mutable, and starts at 0.
         */
        public static int ecb_moduleType = 0;
        public static final String MODULE_ECB_BASE_URL = ClientConfig.ModuleServer + "/EComB/ashx/";
        //用户中心订单的物流查询
        public static final String MODULE_ECB_TRACK = ClientConfig.ModuleServer + "/EComB/WuLiu.html?";
        public static final String MODULE_ECB_GET_COUNSLINGLIST = MODULE_ECB_BASE_URL + "Consultation.ashx";
        public static final String MODULE_ECB_UPDATE_ADDRESS = MODULE_ECB_BASE_URL + "AddAddress.ashx";
        public static final String MODULE_ECB_GET_HOME_SHOPLIST = MODULE_ECB_BASE_URL + "GetProductList.ashx";
        public static final String MODULE_ECB_GET_HOME_BANNERLIST = MODULE_ECB_BASE_URL + "GetBannerList.ashx";
        /**
         * Holds the same URL as MODULE_ECB_GET_HOME_BANNERLIST, and CATEGORY_SHOPLIST matches
         * SHOW_SHOPDETAIL, but each is a separate field.
         */
        public static final String MODULE_ECB_SHOW_BANNERLIST = MODULE_ECB_BASE_URL + "GetBannerList.ashx";
        public static final String MODULE_ECB_SHOW_SHOPDETAIL = MODULE_ECB_BASE_URL + "GetProductByID.ashx";
        public static final String MODULE_ECB_CATEGORY_SHOPLIST = MODULE_ECB_BASE_URL + "GetProductByID.ashx";
        public static final String MODULE_ECB_SEARCH_SHOPDLIST = MODULE_ECB_BASE_URL + "Search.ashx";
        public static final String MODULE_ECB_SHOW_WAPDETAIL = MODULE_ECB_BASE_URL + "GetProductinfoByID.ashx";
        public static final String MODULE_ECB_CATEGORY_LIST = MODULE_ECB_BASE_URL + "GetSortList.ashx";
        public static final String MODULE_ECB_CARD_ADD = MODULE_ECB_BASE_URL + "AddProToCar.ashx";
        public static final String MODULE_ECB_CARD_GETCARDLIST = MODULE_ECB_BASE_URL + "GetShoppingCar.ashx";
        public static final String MODULE_ECB_SELECT_SHOP = MODULE_ECB_BASE_URL + "GetAttribute.ashx";
        public static final String MODULE_ECB_ORDER_GETORDERLIST = MODULE_ECB_BASE_URL + "GetMyOrder.ashx";
        public static final String MODULE_ECB_ORDER_GETDETAILLIST = MODULE_ECB_BASE_URL + "GetOrderProductList.ashx";
        public static final String MODULE_ECB_ORDER_GETDETAILJIFEN = MODULE_ECB_BASE_URL + "JiFenPay.ashx";
        public static final String MODULE_ECB_ORDER_JIFENPAYALL = MODULE_ECB_BASE_URL + "OrderSubmit.ashx";
        public static final String MODULE_ECB_CARD_SUBMIT = MODULE_ECB_BASE_URL + "ShoppingCarSubmit.ashx";
        public static final String MODULE_ECB_ORDER_GETAMOUNT = MODULE_ECB_BASE_URL + "GetOrder.ashx";
        /**
         * Holds the same URL as MODULE_ECB_ORDER_JIFENPAYALL.
         */
        public static final String MODULE_ECB_GETGOODSANDMONEY = MODULE_ECB_BASE_URL + "OrderSubmit.ashx";
        public static final String MODULE_ECB_ALIPY = MODULE_ECB_BASE_URL + "AlipayTrade.ashx";
        public static final String MODUEL_ECB_YLZF = ClientConfig.ModuleServer + "/EcomB/Order.html";
    }

    /**
     * Interface fields are implicitly public static final, and these are compile-time constant
     * strings. The compiler copies them into every class that uses them, so those callers must be
     * recompiled after a change.
     */
    public interface Usercentre {

        final String base = "http://video.example/";

        final String getCaptcha = base + "getCaptcha.action";
    }

    /**
     * Also compile-time constants, even the fields written without final, because interface fields
     * are implicitly final.
     */
    public interface Videoc {
        final String MODULE_VIDEOC_ROOT = "http://video.example/";
        final String MODULE_VIDEOC_CATEGORY = MODULE_VIDEOC_ROOT + "video/" + "category!list.action?";
        String HOME = MODULE_VIDEOC_ROOT + "video/" + "video!listLayOut.action";
        String MODULE_VIDEOC_DETAIL = MODULE_VIDEOC_ROOT + "video!getVideoDetail.action";
    }

    /**
     * Reads domainUrl when this nested class first initializes, not when Constants does.
     */
    public static class getPicA {//画报A
        final static public String module_pica_INTERFACE_SERVER = domainUrl + "pica/";
        final public static String GET_PICA_CATAGORY_PATH = module_pica_INTERFACE_SERVER
                + "GetCategory";
        final public static String GET_PICA_LIST_PATH = module_pica_INTERFACE_SERVER
                + "GetList";
        final public static String GET_PICA_DETAIL_PATH = module_pica_INTERFACE_SERVER
                + "GetDetailList";
        final public static String GET_PICA_ADDCOUNT_PATH = module_pica_INTERFACE_SERVER
                + "AddCount";
    }

    /**
     * Like getPicA, it builds its URLs from domainUrl the first time the nested class is used.
     */
    public static class getNewsB {//新闻B
        final static public String module_newsb_INTERFACE_SERVER = domainUrl + "newsb/";

        final public static String GET_NEWSB_CATAGORY_PATH = module_newsb_INTERFACE_SERVER
                + "GetCatagory";
        final public static String GET_NEWSB_CAROUSEL_PATH = module_newsb_INTERFACE_SERVER
                + "GetCarousel";
        final public static String GET_NEWSB_LIST_PATH = module_newsb_INTERFACE_SERVER
                + "GetNewsListByPage";
        final public static String GET_NEWSB_CONTENT_PATH = module_newsb_INTERFACE_SERVER
                + "GetNewsContent";
    }

}
