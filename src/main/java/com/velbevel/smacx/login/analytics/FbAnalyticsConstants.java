/*
 * Holds the event-name strings for the analytics logger, grouped by screen and mostly in the form
 * Screen_Target_Action, such as SignInPage_Facebook_Tapped. Nothing here runs. A value's only
 * effect is the text of the event it records, so renaming a field is harmless, but editing a value
 * splits that event's history across two names.
 */
package com.velbevel.smacx.login.analytics;

public class FbAnalyticsConstants
{
	/**
	 * These values carry the SignInPage prefix whatever the field name says: SIGNUP_TAPPED records
	 * SignInPage_SignUp_Tapped, not a SignUpPage event.
	 */
	public static final String SIGNUP_TAPPED = "SignInPage_SignUp_Tapped";
	public static final String FACEBOOK_TAPPED = "SignInPage_Facebook_Tapped";
	public static final String EMAIL_ENTERED = "SignInPage_Email_Entered";
	public static final String PASSWORD_ENTERED = "SignInPage_Password_Entered";
	public static final String MOBILE_ENTERED = "SignInPage_Mobile_Entered";
	public static final String LOGIN_CLICKED = "SignInPage_Login_Clicked";

	/**
	 * LOGIN_TAPPED below also belongs to this screen, with value SignUpPage_Login_Tapped, so
	 * choose constants by value and not by field prefix.
	 */
	public static final String SIGNUP_EMAIL_ENTERED = "SignUpPage_Email_Entered";
	public static final String SIGNUP_PASSWORD_ENTERED = "SignUpPage_Password_Entered";
	public static final String SIGNUP_CLICKED = "SignUpPage_SignUp_Clicked";
	public static final String SIGNUP_MOBILE_ENTERED = "SignUpPage_Mobile_Entered";
	public static final String LOGIN_TAPPED = "SignUpPage_Login_Tapped";
	public static final String SIGNUP_FACEBOOK_TAPPED = "SignUpPage_Facebook_Tapped";

	/**
	 * These two have no screen prefix, so they read the same from whichever screen logs them.
	 */
	public static final String VIDEO_PLAYED = "Video_Played";
	public static final String APP_SELECTED = "App_Selected";

	//HomePage screen

	public static final String HOME_PAGE_MENU_SELECTED = "HomePage_Menu_Selected";
	public static final String HOME_PAGE_HIT_BACK = "HomePage_Hit_Back";
	public static final String HOME_PAGE_VIDEOOPTION_SELECTED = "HomePage_VideoOption_Selected";
	public static final String HOME_SCROLLED_UP = "HomePage_Scrolled_Up";
	public static final String HOME_SCROLLED_DOWN = "HomePage_Scrolled_Down";
	public static final String HOME_SUBSCRIBE_TAPPED = "HomePage_Subscribe_Tapped";
	public static final String HOME_CATEGORY_CHANGED = "HomePage_Category_Changed";
	/**
	 * These three are HomePage events, though their field names lack the HOME prefix.
	 */
	public static final String BOOK_TAPPED = "HomePage_Book_Tapped";
	public static final String FREEBOOK_TAPPED = "HomePage_Freebook_Tapped";
	public static final String PAIDBOOK_TAPPED = "HomePage_Paidbook_Tapped";

	//BookDetails screen

	public static final String DOWNLOAD_STARTED = "BookDetailPage_Download_Started";
	/**
	 * With DOWNLOAD_STARTED above, these let a download be followed to a stop or a finish.
	 */
	public static final String DOWNLOAD_STOPPED = "BookDetailPage_Download_Stopped";
	public static final String DOWNLOAD_FINISHED = "BookDetailPage_Download_Finished";
	public static final String BOOKDETILS_HIT_BACK = "BookDetailPage_Hit_Back";
	public static final String READ_TAPPED = "BookDetailPage_Read_Tapped";
	public static final String BUY_TAPPED = "BookDetailPage_Buy_Tapped";
	public static final String SHARE_TAPPED = "BookDetailPage_Share_Tapped";
	/**
	 * SHARE_FINISHED and this cancel are the two outcomes that pair with SHARE_TAPPED.
	 */
	public static final String SHARE_FINISHED = "BookDetailPage_Share_Finished";
	public static final String SHARE_CANCELLED = "BookDetailPage_Share_Cancelled";

	//Book page
	public static final String SWIPED_TO_LEFT = "BookPage_Swiped_To_Left";
	public static final String SWIPED_TO_RIGHT = "BookPage_Swiped_To_Right";
	public static final String HOME_TAPPED = "BookPage_Home_Tapped";
	/**
	 * Listed with the book page, but its value carries the MyLibraryPage prefix, so it reports
	 * under that screen.
	 */
	public static final String BOOKS_SELECTED = "MyLibraryPage_Books_Selected";
	public static final String COUNT_BOOKPAGES = "BookPage_Count_BookPages";


	//Videos Screen
	public static  final String VIDEOS_MENU_SELECTED = "VideosPage_Menu_Selected";
	/**
	 * This group repeats the HomePage events (menu, back, scrolling, category change) under the
	 * VideosPage prefix.
	 */
	public static  final String VIDEOS_HIT_BACK = "VideosPage_Hit_Back";
	public static  final String VIDEOS_BOOKOPTION_SELECTED = "VideosPage_BookOption_Selected";
	public static  final String VIDEOS_SCROLLED_UP = "VideosPage_Scrolled_Up";
	public static  final String VIDEOS_SCROLLED_DOWN = "VideosPage_Scrolled_Down";
	public static  final String VIDEOS_CATEGORY_CHANGED = "VideosPage_Category_Changed";
	public static  final String PLAYALL_TAPPED = "VideosPage_PlayAll_Tapped";
	public static  final String YOUTUBESUBSCRIBE_TAPPED = "VideosPage_YouTubSubscribe_Tapped";

	//Language page
	public static final String LANGUAGE_PAGE_CANCEL = "LanguagePage_Cancel";
	public static final String LANGUAGE_PAGE_GO = "LanguagePage_Go";

	//language options
	public static final String LANGUAGE_SELECETED = "Language_page_Language_Selected";

	//Menu
	public static final String MENU_LOGOUT_TAPPED = "Menu_Logout_Tapped";
	public static final String MENU_SIGNUP_TAPPED = "Menu_SignUp_Tapped";
	public static final String NOTIFICATIONOPTION_TAPPED = "Menu_NotificationOption_Tapped";
	public static final String REDEEMOPTION_TAPPED = "Menu_RedeemOption_Tapped";
	public static final String LANGUAGEOPTION_TAPPED = "Menu_LanguageOption_Tapped";
	public static final String HELPCENTER_TAPPED = "Menu_HelpCenter_Tapped";

	//Account Screen
	public static final String MYSUBSCRIPTION_TAPPED = "MyAccountPage_MySubscription_Tapped";
	public static final String MYLIBRARY_TAPPED = "MyAccountPage_MyLibrary_Tapped";
	/**
	 * Its value differs from MENU_LOGOUT_TAPPED, so logouts from the menu and from the account
	 * screen are counted apart.
	 */
	public static final String LOGOUT_TAPPED = "MyAccountPage_LogOut_Tapped";
	public static final String ACCOUNT_HIT_BACK = "MyAccountPage_Hit_Back";
	public static final String MYACC_RATETHEAPP_TAPPED = "MyAccountPage_RateTheApp_Tapped";
	/**
	 * Holds the same string as MYACC_RATETHEAPP_TAPPED, so events logged with either constant are
	 * recorded as one event.
	 */
	public static final String RATETHEAPP_TAPPED = "MyAccountPage_RateTheApp_Tapped";

	//Notifications Screen
	public static final String NOTIFICATIONS_HIT_BACK = "NotificationPage_Hit_Back";
	public static final String NOTIFICATION_TAPPED = "NotificationPage_Notification_Tapped";

	//Help center Screen
	public static final String ABOUTUS_OPENED = "HelpCenterPage_AboutUs_Opened";
	/**
	 * The About us, Terms of use and Privacy policy groups below hold the scroll and back events
	 * for the screens these open.
	 */
	public static final String PRIVACYPOLICY_OPENED = "HelpCenterPage_PrivacyPolicy_Opened";
	public static final String HELPCENTER_HIT_BACK = "HelpCenterPage_Hit_Back";
	public static final String TERMSOFUSE_OPENED = "HelpCenterPage_TermsofUse_Opened";

	//AboutUs Screen
	public static final String ABOUT_SCROLLED_UP = "AboutUsPage_Hit_Scrolled_Up";
	public static final String ABOUT_SCROLLED_DOWN = "AboutUsPage_Hit_Scrolled_Down";
	public static final String ABOUT_HIT_BACK = "AboutUsPage_Hit_Back";

	//Terms of use Screen
	public static final String TERMS_SCROLLED_UP = "TermsOfUserPage_Scrolled_Up";
	public static final String TERMS_SCROLLED_DOWN = "TermsOfUserPage_Scrolled_Down";
	public static final String TERMS_HIT_BACK = "TermsOfUserPage_Hit_Back";

	//PrivacyPolicy Screen
	public static final String PRIVACY_HIT_BACK = "PrivacypolicyPage_Hit_Back";

	//MySubscription Screen
	public static final String SUBSCRIBE_TAPPED = "MySubscriptionPage_Subscribe_Tapped";
	public static final String SUBSCRIBE_HIT_BACK = "MySubscriptionPage_Hit_Back";

	//Redeem Screen
	public static final String REDEEM_HIT_BACK = "RedeemPage_Hit_Back";
	public static final String REDEEMCODE_ENTERED = "RedeemPage_RedeemCode_Entered";
	public static final String REDEEM_TAPPED = "RedeemPage_Redeem_Tapped";

	//MyLibrary Screen
	public static final String LIBRARY_HIT_BACK = "MyLibraryPage_Hit_Back";
	public static final String BOOK_RETURNED = "MyLibraryPage_Book_Returned";

	/**
	 * Unlike the event names, these two values are single words with no screen or action part.
	 */
	public static final String BOOK_NAME = "BookName";
	public static final String CATEGORY_NAME = "CategoryName";

	//BuyDialog
	public static final String BUYDIALOG_BUY_TAPPED = "BuyDialog_Buy_Tapped";
	public static final String BUYDIALOG_SUBSCRIBE_TAPPED = "BuyDialog_Subscribe_Tapped";

	//Payment Dialog
	public static final String PAYMENTDIALOG_GOOGLEPLAY_TAPPED = "PaymentDialog_GooglePlay_Tapped";
	/**
	 * Each provider tapped here has its own Cancelled and Completed pair below: Play, iPayy and
	 * PayTM.
	 */
	public static final String PAYMENTDIALOG_IPAYY_TAPPED = "PaymentDialog_iPayy_Tapped";
	public static final String PAYMENTDIALOG_PAYTM_TAPPED = "PaymentDialog_PayTM_Tapped";
	/**
	 * Its value names no particular dialog, so every cancel logged with it counts as the same
	 * event.
	 */
	public static final String DIALOG_CANCEL_TAPPED = "Dialog_Cancel_Tapped";

	//Play Payment
	public static final String PLAY_PAYMENTCANCELLED = "Play_PaymentCancelled";
	public static final String PLAY_PAYMENTCOMPLETED = "Play_PaymentCompleted";

	//IPayy Payment
	public static final String IPAYY_PAYMENTCANCELLED = "iPayy_PaymentCancelled";
	public static final String IPAYY_PAYMENTCOMPLETED = "iPayy_PaymentCompleted";

	//PayTM Payment
	public static final String PAYTM_PAYMENTCANCELLED = "PayTM_PaymentCancelled";
	public static final String PAYTM_PAYMENTCOMPLETED = "PayTM_PaymentCompleted";

	/**
	 * These three break the underscore pattern: SESSION_TIME is a single word, and the other two
	 * contain spaces and lowercase words.
	 */
	public static final String SESSION_TIME = "Time";
	public static final String RECORD_SESSIONTIME = "Books Session Time";
	public static final String VIDEOS_SESSION_TIME = "Videos session time";


}
