/*
 * Holds SDK-wide compile-time constants: build switches, platform and store codes, action, status,
 * animation and badge codes, server addresses, preference keys, broadcast action names and intent
 * extra keys. It also holds the service and method names for API calls. Nested classes group error
 * codes, field names that also serve as ValueObject keys, and request parameter names.
 */
package com.tnkfactory.ad;

class Constants {
	/**
	 * true일 경우는 테스트모드로서 member db에 회원정보가 추가되지 않고 액션이 실제 발생하지 않습니다.
	 */
	public static final boolean EMUL = false;

	/**
	 * true일 경우 로그를 추가합니다.
	 */
	public static final boolean DEBUG = false;

	/**
	 * true일 경우 TNK 비디오 설치 광고를 hidden으로 하지 않고 보여 줍니다.
	 */
	public static final boolean SHOW_VIDEO = true;

	/**
	 * local video 저장 여부
	 */
	public static final boolean VIDEO_DOWNLOAD = false;

	/**
	 * true일 경우 액션 LOG를 모두 보여 줍니다.
	 */
	public static final boolean SHOW_LOGACTION = false;

	/**
	 * Single-letter platform codes. WEB_APPLICATION has the same value "W" as MARKET_WEB below, so
	 * a code can only be read within the group it came from.
	 */
	public static final String ANDROID_APPLICATION = "A";
	public static final String WEB_APPLICATION = "W";
	public static final String IPHONE_APPLICATION = "I";

	/**
	 * Single-letter store codes, all distinct within this group.
	 */
	public static final String MARKET_ANDROID = "G"; // google
	public static final String MARKET_TSTORE = "T"; // T Store
	public static final String MARKET_OLLEH = "K"; // olleh Market
	public static final String MARKET_OZSTORE = "O"; // OZ Store
	public static final String MARKET_WEB = "W"; // Web

	/**
	 * SDK 버전 번호
	 */
	public final static String VERSION_NUMBER = "4.0";

	/**
	 * Action type
	 */

	public final static int ACTION_INSTALL = 0;
	/**
	 * Action codes run without gaps from ACTION_INSTALL at 0 up to ACTION_LOG at 4.
	 */
	public final static int ACTION_RUN = 1;
	public final static int ACTION_ACTION = 2;
	public final static int ACTION_VIDEO_VIEW = 3;
	public final static int ACTION_LOG = 4;

	/**
	 * 광고 접촉 여부
	 */

	public final static int STAT_CD_NO = 0;
	/**
	 * Status codes are sparse. STAT_CD_NO through STAT_CD_AUTH take 0 to 4, and the values then
	 * jump to 8, 9 and 99. Compare against the named codes rather than testing numeric ranges.
	 */
	public final static int STAT_CD_YES = 1;
	public final static int STAT_CD_TEST = 2;
	public final static int STAT_CD_CHK = 3;
	public final static int STAT_CD_AUTH = 4;
	public final static int STAT_CD_SUS = 8;
	public final static int STAT_CD_ERR = 9;
	public final static int STAT_CD_UNKNOWN = 99;

	/**
	 * Animation type
	 */

	public final static int ANIMATION_RANDOM = 0;
	/**
	 * ANIMATION_RANDOM is 0, and the specific effects run from 1 to 8.
	 */
	public final static int ANIMATION_NONE = 1;
	public final static int ANIMATION_ALPHA = 2;
	public final static int ANIMATION_BOTTOMUP = 3;
	public final static int ANIMATION_TOPDOWN = 4;
	public final static int ANIMATION_LEFTIN= 5;
	public final static int ANIMATION_RIGHTIN = 6;
	public final static int ANIMATION_SPIN = 7;
	public final static int ANIMATION_FLIP = 8;

	/**
	 * Equals ANIMATION_FLIP, the highest specific effect, so it counts effects 1 to 8 and leaves
	 * out ANIMATION_RANDOM.
	 */
	public final static int MAX_ANIMATIONS = 8;

	/**
	 * Badge codes run from 0 to 2.
	 */
	public static final int BADGE_NO = 0;
	public static final int BADGE_NEW = 1;
	public static final int BADGE_BEST = 2;

	/**
	 * HTTP/HTTPS 서버 Domain URL
	 */
	public final static String REQUEST_DOMAIN = "https://ap.adnetwork.example/svc";

	/**
	 * SESSION DOMAIN URL
	 */
	public final static String SESSION_DOMAIN = "https://api.adnetwork.example/svc";

	/**
	 * PUSH DOMAIN URL
	 */
	public final static String PUSH_DOMAIN = "https://api.adnetwork.example/svc";

	/**
	 * Preference file name and the keys for two stored device ids. The keys are fixed strings, so
	 * changing one loses any value already stored under the old key.
	 */
	public final static String PREFERENCE_NAME = "tnkad_preference";
	/**
	 * The two key strings differ only in their last digit: SETTING_DEVICE_ID ends in 1 and
	 * SETTING_PHONE_DEVICE_ID in 0.
	 */
	public final static String SETTING_DEVICE_ID = "tnkad_100001";
	public final static String SETTING_PHONE_DEVICE_ID = "tnkad_100000";

	/**
	 * Broadcast action names, each prefixed with the SDK package so they stay apart from other
	 * apps' actions.
	 */
	public final static String ACTION_TNK_PUSH_STOP = "com.tnkfactory.action.PUSH_STOP";
	public final static String ACTION_TNK_PUSH_START = "com.tnkfactory.action.PUSH_START";
	public final static String ACTION_TNK_PAY_FOR_START = "com.tnkfactory.action.PAY_FOR_START";
	public final static String ACTION_TNK_PUSH_SHOW = "com.tnkfactory.action.PUSH_SHOW";
	public final static String ACTION_TNK_PUSH_REQUEST = "com.tnkfactory.action.PUSH_REQUEST";

	/**
	 * Intent extra keys; the sender and the receiver must use the same constant for a value to
	 * pass between them.
	 */
	public final static String EXTRA_APP_DTO = "extra_app_dto";
	public final static String EXTRA_ADWALL_TITLE = "extra_adwall_title";

	public final static String EMPTY_URL = "empty";

	/**
	 * Ad type codes 1 and 2; no type uses 0.
	 */
	public final static int AD_TYPE_PPI = 1;
	public final static int AD_TYPE_CPC = 2;

	/**
	 * Error codes run from 0 to 5 and then jump to NO_APP at 9; 6 to 8 are not defined here.
	 */
	public static class ErrorCodes {
		public final static int NO_ERROR = 0;
		public final static int NO_PUB = 1;
		public final static int NO_ADV = 2;
		public final static int INVALID_STATE = 3;
		public final static int ALEADY_PAYED = 4;
		public final static int NO_HISTORY = 5;
		public final static int NO_APP = 9;
	}

	/**
	 * Field names for server data, also used as keys into ValueObject maps. For example,
	 * CpcFeaturedAdService reads FEATURED_IMAGE, APP_ID, FAD_IN_EFFECT and FAD_OUT_EFFECT from a
	 * fetched ad through these constants.
	 */
	public static class Columns {
		public final static String USER_ID = "user_id";

		/**
		 * The field behind USER_AGE is "user_brth", so the constant name and the field name
		 * differ. Search by the constant.
		 */
		public final static String USER_AGE = "user_brth";

		public final static String USER_SEX = "user_sex";

		public final static String USER_NM = "user_nm";

		/**
		 * APP_ID, ADV_APP_ID, PUB_APP_ID and MARKET_APP_ID are distinct keys; CpcFeaturedAdService
		 * reads the ad's id through APP_ID.
		 */
		public final static String APP_ID = "app_id";
		public final static String APP_KEY = "app_key";
		public final static String ADV_APP_ID = "adv_app_id";
		public final static String PUB_APP_ID = "pub_app_id";
		public final static String MARKET_APP_ID = "mkt_app_id";

		public final static String APP_NAME = "app_nm";

		public final static String APP_DESC = "app_desc";
		public final static String PUSH_MSG = "push_msg";
		public final static String COMMISSION_RATE = "cms_rate";
		public final static String AD_TYPE = "ad_type";
		public final static String TNK_REFERRER = "tnk_ref";
		public final static String EXTRA_MARKET = "ext_mkt";
		public final static String ETC_MARKET_INFO = "etc_mkt_info";
		public final static String APP_PACKAGE = "app_pkg";
		public final static String APP_STATE = "app_stat";
		public final static String CORP_DESC = "corp_desc";

		public final static String ID1 = "id1";
		public final static String ID2 = "id2";

		/**
		 * Keys follow fixed suffixes: names ending in _YN map to "_yn" and names ending in _AMOUNT
		 * map to "_amt". The same pattern repeats in the groups below.
		 */
		public final static String ACTION_ID = "actn_id";
		public final static String ACTION_YN = "actn_yn";
		public final static String ACTION_AMOUNT = "actn_amt";
		public final static String ACTION_DESC = "actn_desc";
		public final static String ACTION_PAYED = "actn_payed";

		// LogDto columns
		public final static String LOG_AMOUNT = "log_amt";
		public final static String LOGACTION_YN = "log_yn";
		// install/run action
		public final static String MARKET_ID = "mkt_id";
		public final static String APP_HEX = "app_hex";
		public final static String USER_DESC = "user_desc";
		public final static String IMAGE_UPDATE_DATE = "img_dt";


		// LogDto columns
		public final static String RUN_AMOUNT = "run_amt";
		public final static String INSTALL_AMOUNT = "inst_amt";
		public final static String PAY_POINT = "pay_pnt";
		public final static String POINT_AMOUNT = "pnt_amt";
		public final static String CURRENT_POINT = "cur_pnt";
		public final static String RUN_DAYS = "run_days";
		public final static String DAY_RUNS = "day_runs";
		public final static String TOTAL_RUNS = "tot_runs";
		public final static String INSTALL_YN = "inst_yn";
		public final static String INST_PAYED = "inst_payed";
		public final static String RUN_YN = "run_yn";
		public final static String RUN_PAYED = "run_payed";
		public final static String VIDEO_YN = "vdo_yn";
		public final static String VIDEO_AMOUNT = "vdo_amt";
		public final static String VIDEO_PAYED = "vdo_payed";

		// item columns
		public final static String APP_IMAGE = "app_img";
		public final static String CLICK_URL = "clck_url";
		public final static String POINT_UNIT = "pnt_unit";
		public final static String VIDEO_URL = "vdo_url";
		public final static String BADGE_ID = "badge_tag";

		// packet columns
		public final static String DISP_RANK = "rank";
		public final static String API_KEY = "apk_key";
		public final static String USE_YN = "use_yn";
		public final static String HAVE_REFERRER = "have_ref";
		public final static String NO_INST = "no_inst";

		// CMOS columns
		public final static String ANIMATION_TYPE = "ani_type";
		/**
		 * Each image here comes as a URL key and an image key, as with FRAME_IMAGE_URL and
		 * FRAME_IMAGE, and the frame also has FRAME_UPDATE_DATE.
		 */
		public final static String FRAME_IMAGE_URL = "fimg_url";
		public final static String FRAME_UPDATE_DATE = "fimg_dt";
		public final static String FRAME_IMAGE = "frame_img";
		public final static String CLOSE_IMAGE_URL = "cimg_url";
		public final static String CLOSE_IMAGE = "close_img";

		public final static String SCREEN_YN = "scn_yn";
		public final static String ALL_EXTRA_MARKET = "all_ext_mkt";
		public final static String APP_VERSION = "app_ver";

		// device columns
		public final static String UPDATE_DATE = "updt_dt";

		// track columns
		public final static String DO_TRACE = "do_trace";
		public final static String VERIFY_KEY = "ver_key";

		// session columns
		public final static String OS_TYPE = "os_type";

		// phone columns
		public final static String PHONE_NATION = "ph_ntn";
		/**
		 * Phone field names share the "ph_" prefix, except OS_VERSION, which maps to "os_ver".
		 */
		public final static String PHONE_LANG = "ph_lang";
		public final static String PHONE_MODEL = "ph_mdl";
		public final static String PHONE_TELCO = "ph_telco";
		public final static String PHONE_OS = "ph_os";
		public final static String OS_VERSION = "os_ver";

		// polling columns
		public final static String RETENTION_DAYS = "ret_days";
		public final static String ROOT_YN = "root_yn";
		public final static String SHORTCUT_YN = "scut_yn";
		public final static String RESOLUTION_CODE = "res_cd";

		// account columns
		public final static String STATE_CODE = "stat_cd";
		public final static String TRANSACTION_ID = "tr_id";
		public final static String RUN_RUN_DAYS = "rr_days";
		public final static String SEQUENCE_ID = "seq_id";
		public final static String RETURN_CODE = "ret_cd";

		public final static String FREE_YN = "free_yn";
		
		// push columns
		public final static String PUSH_YN = "push_yn";
		/**
		 * PUSH_URL maps to "cpc_url". PUSH_IMAGE holds the same "app_img" string as APP_IMAGE, so
		 * in one map both constants read and write the same entry.
		 */
		public final static String PUSH_URL = "cpc_url";
		public final static String PUSH_IMAGE = "app_img";
		public final static String PUSH_TITLE = "push_title";
		public final static String PUSH_INTERVAL = "interval";
		
		// fad columns
		public final static String FEATURED_IMAGE = "fad_img";
		/**
		 * CpcFeaturedAdService reads FEATURED_IMAGE back as a Bitmap. It reads FAD_IN_EFFECT and
		 * FAD_OUT_EFFECT as ints and passes them to the view as animation types.
		 */
		public final static String FEATURED_URL = "fad_url";
		public final static String IMAGE_URL = "img_url";
		public final static String FAD_IN_EFFECT = "fad_in_eff";
		public final static String FAD_OUT_EFFECT = "fad_out_eff";
		public final static String FAD_LOGIC_ID = "logic_id";
		public final static String FAD_LOGIC_NAME = "logic_nm";
		public final static String FAD_LOGIC_TYPE = "logic_type";
		public final static String FAD_CROSS_ONLY = "cross_only";
		public final static String FAD_CROSS_APPID = "cross_app_id";
		public final static String FAD_SCALE_FACTOR = "scale_factor";
	}

	/**
	 * Request parameter names, kept apart from the Columns field names.
	 */
	public static class Params {
		public final static String OVERRIDE_APP_ID = "override_app_id";
	}

	/**
	 * API server URI - SERVICE PATH AND METHODS
	 */
	public final static String SERVICE_SESSION = "ad.z";
	/**
	 * Every service name starts with "ad." followed by a short code, and no code repeats.
	 */
	public final static String SERVICE_PUBLISHER = "ad.p";
	public final static String SERVICE_USER = "ad.u";
	public final static String SERVICE_PROMOTION = "ad.m";
	public final static String SERVICE_ADVERTISER = "ad.a";
	public final static String SERVICE_TRANSACTION = "ad.t";
	public final static String SERVICE_TRACER = "ad.at";
	public final static String SERVICE_PUSH = "ad.h";
	public final static String SERVICE_INTERSTITIAL = "ad.f";

	public final static String METHOD_BEGIN_SESSION = "beginSession";
	public final static String METHOD_GET_PUBLISHER_STATE = "getPublisherState";

	public final static String METHOD_GET_USER_INFO = "getUserInfo";
	public final static String METHOD_GET_USER_POINT = "getUserPoint";
	public final static String METHOD_GET_PAY_HISTORY = "getPointPaymentHistory";
	public final static String METHOD_GET_PURCHASE_HISTORY = "getItemPurchaseHistory";
	public final static String METHOD_WITHDRAW_POINTS = "withdrawPoints";
	public final static String METHOD_PURCHASE_ITEM = "purchaseItem";
	public final static String METHOD_SET_USER_INFO = "setUserInfo";

	public final static String METHOD_GET_OFFER_LIST = "getOfferList";
	public final static String METHOD_GET_PAY_TRANSACTION = "getPayTransaction";

	public final static String METHOD_GET_JOB_LIST = "getJobList";
	public final static String METHOD_GET_LOCATION_LIST = "getLocationList";

	public final static String METHOD_GET_ADVERTISER_STATE = "getAdvertiserState";

	public final static String METHOD_REQ_ACTION = "requestAction";
	public final static String METHOD_GET_ACTION_INFO = "getActionInfo";
	public final static String METHOD_GET_LOGO_IMAGE = "getLogoImage";

	public final static String METHOD_GET_FEATURED_AD_LIST = "getFeaturedAdList";
	public final static String METHOD_DEL_TEST_LOG = "deleteTestLog";
	public final static String METHOD_ADD_FIRST_EXPERIENCE = "addFirstExperience";
	public final static String METHOD_ADD_TRACE_REVISIT = "addTraceForRevisit";

	public final static String METHOD_REQ_PAY_FOR_ACTION = "requestPayForAction";
	public final static String METHOD_REQ_PAY_FOR_INSTALL = "requestPayForInstall";
	public final static String METHOD_REQ_PAY_FOR_START = "requestPayForStart";
	public final static String METHOD_REQ_PAY_FOR_VIDEO_VIEW = "requestPayForVideoView";

	/**
	 * METHOD_GET_PPI_INTERSTITIAL_AD, METHOD_GET_INTERSTITIAL_AD and
	 * METHOD_GET_CPC_INTERSTITIAL_AD all hold "getInterstitialAd", so the method name alone does
	 * not tell these ad kinds apart.
	 */
	public final static String METHOD_GET_PPI_INTERSTITIAL_AD = "getInterstitialAd";
	public final static String METHOD_GET_FEATURED_AD = "getFeaturedAd";
	public final static String METHOD_GET_INTERSTITIAL_AD = "getInterstitialAd";
	public final static String METHOD_GET_CPC_INTERSTITIAL_AD = "getInterstitialAd";

	/**
	 * METHOD_GET_CPC_FAD holds the same "getFeaturedAd" string as METHOD_GET_FEATURED_AD above.
	 */
	public final static String METHOD_GET_CPC_PUSH_AD = "getPushAd";
	public final static String METHOD_GET_CPC_FAD = "getFeaturedAd";

	public final static String METHOD_GET_CPC_URL = "getPromotionUrl";
	public final static String METHOD_GET_CPC_ADLIST = "getAdList";

	public static final String HELP_URL = "http://www.adnetwork.example/svc/customers.mqna.main";
}
