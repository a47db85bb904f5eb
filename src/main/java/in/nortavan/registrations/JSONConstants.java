/*
 * Holds string constants used across the app. They include lowercase and camelCase JSON field
 * names, upper-case values such as GENERAL or TRENDING, and whole sentences such as
 * USER_ALREADY_PURCHASED. Every field is a public static final String set from a literal and there
 * are no methods. Each field is therefore a compile-time constant copied into any class that reads
 * it, so changing a value means recompiling those readers. The grouping comments are loose:
 * constants with the same value appear under different headings.
 */
package in.nortavan.registrations;

public class JSONConstants
{
	// Envelope Parsing.
	public static final String STATUS = "status";
	/**
	 * Values are matched exactly, so "statusCode" and "statusMessage" are separate keys from
	 * "status" and "message".
	 */
	public static final String ERROR = "error";
	public static final String MESSAGE = "message";
	public static final String COUNT = "count";
	public static final String DATA = "data";
	public static final String STATUSCODE = "statusCode";
	public static final String STATUSMESSAGE = "statusMessage";
	public static final String TOTAL_VOTES = "votes";
	public static final String CUE_ID = "cue_id";
	public static final String ASSET_ID = "asset_id";
	public static final String ROOT_CUE_ID = "root_cue_id";
	public static final String ROOT_ASSET_ID = "root_asset_id";
	/**
	 * OK is upper case; an equals check against "ok" or "Ok" is false.
	 */
	public static final String OK = "OK";
	/**
	 * SESSIONID carries a trailing equals sign, so "sessionId=" + "a1" yields the pair
	 * "sessionId=a1".
	 */
	public static final String SESSIONID = "sessionId=";


	//Account Details
	public static final String UID = "uid";
	public static final String PHONE_NUMBER = "phone_number";
	public static final String EMAIL_ID = "email_id";
	public static final String CREATED_AT = "created_at";
	public static final String PASSWORD = "password";
	public static final String FIRST_NAME = "first_name";
	public static final String LAST_NAME = "last_name";
	public static final String HANDLE = "handle";
	public static final String PROFILE_PICTURE = "profile_picture";
	public static final String PICTURE = "picture";
	public static final String PHOTO_URL = "photo_url";
	public static final String GENDER = "gender";
	public static final String COVER_IMAGE = "cover_image";
	public static final String CREATED_BY = "created_by";
	public static final String COUNTERY_CODE = "country_code";
	public static final String PROVIDER = "provider";
	public static final String TID = "tid";
	/**
	 * imageData is camelCase while its neighbours use snake_case; keys must be spelled exactly as
	 * stored here.
	 */
	public static final String IMAGE_DATA = "imageData";
	public static final String EXPIRING_TS = "expiring_ts";
	public static final String TS = "ts";
	public static final String AMT = "amt";
	public static final String CURRENCY = "amt";
	public static final String FRIENDS_JOINED = "friends_joined";
	public static final String FRIENDS_TO_JOIN = "friends_to_join";
	public static final String DEVICE_ID = "device_id";
	public static final String MAC_ID = "mac_id";
	/**
	 * COMMENT_ON's value is upper case, unlike COMMENT_ID's, though both names share a prefix.
	 */
	public static final String COMMENT_ON = "COMMENT_ON";
	public static final String COMMENT_ID = "comment_id";
    /**
     * GENERAL, NATIONAL, NEARBY, LATEST and TRENDING are upper-case values; NATIONAL differs from
     * KEY_NATIONAL ("national") further down only by case.
     */
    public static final String GENERAL = "GENERAL";
    public static final String NATIONAL = "NATIONAL";
	public static final String NEAR_BY = "NEARBY";
	public static final String LATEST = "LATEST";
	public static final String TRENDING = "TRENDING";
	public static final String PRICE = "price";
	public static final String SUB_TYPE = "subType";
	public static final String SUCCESS = "success";
	public static final String SUBSCRIPTION = "subscription";
	public static final String USER_ID = "user_id";
	/**
	 * The next five are whole sentences with their punctuation. An exact comparison succeeds only
	 * if the wording, apostrophe and trailing period all match.
	 */
	public static final String USER_SUCCESSFULLY_SUBSCRIBED = "User successfully subscribed.";
	public static final String USER_ALREADY_SUBSCRIBED = "User already subscribed. Please change your subscription type.";
	public static final String USER__SUBSCRIBE_MODIFIED = "User's subscription successfully modified.";
	public static final String USER_PURCHASED_SUCCESSFULLY = "Purchased successfully.";
	public static final String USER_ALREADY_PURCHASED = "User has already purchased that book.";
	/**
	 * Three lower-case values; SUBSCRIBED_FROM below holds the key "subscribed_from" and is a
	 * separate constant.
	 */
	public static final String SUB_FROM_TYPE_GOOGLE = "google";
	public static final String SUB_FROM_TYPE_PAYTM = "paytm";
	public static final String SUB_FROM_TYPE_IPAY = "ipay";
	public static final String SUBSCRIBED_FROM = "subscribed_from";
	public static final String MEMBERS = "members";
	/**
	 * GROUP ("GROUP") and GROUPS ("groups") differ in case as well as in the trailing s.
	 */
	public static final String GROUP = "GROUP";
	public static final String GROUPS = "groups";
	public static final String VERIFICATION_ID ="verification_id";
	public static final String GROUP_ID = "group_id";
	public static final String OPTION_TYPE = "option_type";

	/**
	 * RECENTLY_VOTED and MAX_VOTES are upper-case values, while VOTED ("voted") and TOTAL_VOTES
	 * ("votes") are lower-case keys.
	 */
	public static final String RECENTLY_VOTED = "RECENTLY_VOTED";
	public static final String MAX_VOTES = "MAX_VOTES";

	//PUSH FLAGS
	public static final String CUE = "CUE";
	/**
	 * CUE ("CUE") differs from the lower-case cue constant under HOME only by case.
	 */
	public static final String INAPPROPRIATE = "INAPPROPRIATE";

	// Genre
	public static final String CATEGORIES = "categories";
	public static final String CATEGORY = "category";
	/**
	 * Same value as NAME ("name"); the two are separate constants, so editing one leaves the other
	 * unchanged.
	 */
	public static final String CATEGORY_NAME = "name";
	/**
	 * Capitalised "All", like FREE and PAID below; a check against "all" is false.
	 */
	public static final String CATEGORY_ALL = "All";

	// Book
	public static final String ID = "id";
	/**
	 * _ID ("_id") and ID ("id") are distinct keys; POLL_ID later also holds "id".
	 */
	public static final String _ID = "_id";
	public static final String NAME = "name";
	public static final String COVERAGE ="coverage";
	public static final String TITLE = "title";
	public static final String IMAGE ="image";
	public static final String ICON = "icon";
	public static final String ICON_URL = "icon_url";
	public static final String AUTHOR = "author";
	public static final String TAGS = "tags";
	public static final String TOTAL_TAGS = "total_tags";
	public static final String DESCRIPTION = "description";
	public static final String KEYWORDS = "keywords";
	public static final String DESCRIPTIONS = "descriptions";
	public static final String CONTENT = "content";

	public static final	String FREE = "Free";
	public static final	String PAID = "Paid";

	public static final String ME = "me";

	public static final String NAME_LIKE = "name_like";
	public static final String LIMIT = "limit";
	public static final String OFFSET = "offset";

	// Cue
	public static final String DISPLAYNAME = "displayName";
	/**
	 * IMAGE_URL holds "url", the same value as URL a few lines below, not "image_url".
	 */
	public static final String IMAGE_URL = "url";
	public static final String META_DATA = "meta_data";
	public static final String ACCOUNTS = "accounts";
	public static final String URL = "url";
	public static final String TYPE = "type";
	public static final String SOURCE = "source";
	public static final String SIZE = "size";
	public static final String BGCOLOR = "bgcolor";
	/**
	 * Same value as BGCOLOR; FCOLOR and COLOR are separate keys.
	 */
	public static final String TXT_BG_COLOR = "bgcolor";
	/**
	 * FONT ("Font") and FONT_STYLE ("font") differ only in the case of the first letter and are
	 * different keys.
	 */
	public static final String FONT = "Font";
	public static final String FONT_STYLE = "font";
	public static final String COLOR = "color";
	public static final String FCOLOR = "fcolor";
	public static final String SCALE = "scale";
	public static final String BOLD = "bold";
	public static final String ITALIC = "italic";
	public static final String UNDERLINE = "underline";
	/**
	 * Three spellings coexist: TEXT is "Text", TYPE_TEXT is "TEXT" and TEXT_SMALL is "text".
	 * Likewise TYPE_IMAGE is "IMAGE" while IMAGE is "image".
	 */
	public static final String TEXT = "Text";
	public static final String FRAME = "Frame";
	public static final String POLL = "Poll";
	public static final String EXPRESSION = "Expression";
	public static final String STORY = "Story";
	public static final String FRAME_SIZE = "FrameSize";	
	public static final String FRAME_POSITION = "FramePosition";
	/**
	 * Digits as strings: ZERO.equals(String.valueOf(0)) is true, while ZERO.equals(0) is false
	 * because the int is boxed to an Integer.
	 */
	public static final String ZERO = "0";
	public static final String ONE = "1";
	public static final String IMAGE_NAME = "ImageName";
	public static final String SAVE_IMAGE = "save_background_image";
	public static final String ON_LOAD = "onload";
	public static final String TAP = "tap";
	public static final String SHAKE = "shake";
	public static final String PAGE_FX = "pagefx";
	public static final String TOUCH_FX = "touchfx";
	public static final String ACCELEROMETER_FX = "accelerometerfx";
	public static final String TYPE_TEXT = "TEXT";
	public static final String TYPE_IMAGE = "IMAGE";
	public static final String VALUE = "value";
	public static final String TIME = "time";
	public static final String TEXT_SMALL = "text";
	public static final String Z_INDEX = "zIndex";
	public static final String APPEAR = "appear";
	public static final String CODE = "code";
	/**
	 * NORMAL_SNAP_URL has the same value as POLL_RESULT_NORMAL_SNAP_URL further down.
	 */
	public static final String NORMAL_SNAP_URL = "normal_snap_url";
	public static final String SNAP_URL = "snap_url";
	public static final String XLARGE_SNAP_URL = "xlarge_snap_url";
	public static final String LARGE_SNAP_URL = "large_snap_url";
	public static final String BACKGROUND_URL = "background_url";
	public static final String BACKGROUND_URL_WIDE = "background_url_wide";
	public static final String WIDTH = "width";
	public static final String HEIGHT = "height";

	/**
	 * Same "id" value as ID; POLLED_ID ("polled_id") is a different key.
	 */
	public static final String POLL_ID = "id";
	public static final String POLLED_ID = "polled_id";
	public static final String FLAGTYPE = "flag_type";

	// Poll
	public static final String RANK = "RANK";
	public static final String CUE_TEXT = "cue_text";
	public static final String RESULT = "result";
	public static final String POLLS = "polls";
	public static final String USERS = "users";
	public static final String EXISTS = "exists";
	/**
	 * POLL_DESCRIPTION and POLL_COUNT below reuse the values of DESCRIPTION and COUNT, so one JSON
	 * object can hold only one field under each.
	 */
	public static final String POLL_DESCRIPTION = "description";
	public static final String PUSH_ID = "push_id";
	public static final String MY_ID ="my_id";
	public static final String POLL_TS="poll_ts";
	public static final String POLL_COUNT = "count";
	public static final String POLL_OPTIONS_COUNT = "poll_options_count";
	public static final String EXPRESSIONS_COUNT = "expressions_count";
	/**
	 * UP_VOTES ("upvotes") is a different key from UPVOTED ("upvoted"), and the same holds for the
	 * down-vote pair.
	 */
	public static final String UP_VOTES = "upvotes";
	public static final String DOWN_VOTES = "downvotes";
	public static final String USERS_COUNT = "users_count";
	public static final String COMMENTED = "commented";
	public static final String FLAGGED = "flagged";
	public static final String UPVOTED = "upvoted";
	public static final String DOWNVOTED = "downvoted";
	public static final String VOTED = "voted";
	public static final String LOVE = "LOVE";
	public static final String LOVED = "loved";
	/**
	 * Boolean words as text: TRUE.equals(String.valueOf(true)) holds, but a Boolean object never
	 * equals these Strings.
	 */
	public static final String TRUE = "true";
	public static final String FALSE = "false";
	public static final String OWNER = "owner";
	/**
	 * Box kinds come in pairs of a name and the same name plus "Array". For the hotspot pair the
	 * constant is called HOTSPOT_ARRAY, but its value still ends in "BoxArray".
	 */
	public static final String HOTSPOT_BOX = "HotspotBox";
	public static final String HOTSPOT_ARRAY = "HotspotBoxArray";
	public static final String IMAGE_BOX = "ImageBox";
	public static final String IMAGE_BOX_ARRAY = "ImageBoxArray";
	public static final String TEXT_BOX = "TextBox";
	public static final String TEXT_BOX_ARRAY = "TextBoxArray";
	public static final String FRESH = "FRESH";
	public static final String ACTION = "action";
	public static final String POLL_RESULTS = "poll_results";
	/**
	 * The poll-result keys repeat the values of TYPE, TEXT_SMALL, THUMBNAIL_URL and
	 * NORMAL_SNAP_URL under their own names.
	 */
	public static final String POLL_RESULT_TYPE = "type";
	public static final String POLL_RESULT_TEXT = "text";
	public static final String POLL_RESULT_THUMBNAIL_URL = "thumbnail_url";
	public static final String POLL_RESULT_NORMAL_SNAP_URL = "normal_snap_url";
	public static final String SHARE_URL = "share_url";
	public static final String LOOP = "loop";


	//Search Tags
	public static final String TOTAL_REPOSTS="total_reposts";
	public static final String THUMBNAIL_URL ="thumbnail_url";
	public static final String SEARCH_KEY="search_key";
	/**
	 * The video keys are camelCase ("videoID" ends in upper-case ID), unlike the snake_case keys
	 * around them.
	 */
	public static final String VIDEO_ID = "videoID";
	public static final String VIDEO_THUMBNAIL = "videoThumbnail";
	public static final String VIDEO_TITLE = "videoTitle";
	public static final String LOCATION = "location";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	/**
	 * Follows the same name-plus-Array pairing as the other box names above.
	 */
	public static final String YOUTUBE_BOX = "YoutubeBox";
	public static final String YOUTUBE_BOX_ARRAY = "YoutubeBoxArray";
	public static final String YOUTUBE = "youtube";
	public static final String COMMENTS_COUNT = "comments_count";
	public static final String ASSOCIATIONS = "associations";
	public static final String SORT_ORDER = "sort_order";


	//HOME
	public static final String EXCLUSIVE = "exclusive";
	public static final String RECOMENDED = "recomended";
	public static final String PURCHASED = "purchased";
	public static final String ANNOUNCEMENT_ID = "announcement_id";
	public static final String BANNER = "banner";
	/**
	 * The field name and value are lower case; cue and CUE are two constants whose values differ
	 * only in case.
	 */
	public static final String cue = "cue";

	public static final String KEY_NATIONAL = "national";
	public static final String ACCESS_TOKEN = "access_token";
	/**
	 * The four poll-count constants end in _COUNT, but their values end in "_created".
	 */
	public static final String PUBLIC_POLLS_COUNT = "public_polls_created";
	public static final String PRIVATE_POLLS_COUNT = "private_polls_created";
	public static final String DRAFT_POLLS_COUNT = "draft_polls_created";
	public static final String REJECTED_POLLS_COUNT = "rejected_polls_created";
	public static final String MONTHLY = "MONTHLY";
	public static final String RELATIONSHIP = "relationship";
	public static final String FOLLOW = "follow";
	public static final String UNFOLLOW = "unfollow";
	public static final String FOLLOWING = "following";
	public static final String FOLLOWS = "follows";
	public static final String ADDITIONAL_INFO = "additionalInfo";
	public static final String SPRITE_NAME = "spritename";
	public static final String SPRITE_COUNT = "spritecount";

	public static final String STATE = "state";

	public static final String LANGUAGE = "language";
	public static final String PLATFORM = "platform";
	public static final String VERSION = "version";

	/**
	 * Whole-sentence text without a trailing period; an exact comparison needs the same wording
	 * and capitalisation.
	 */
	public static final String MOBILE_RESPONSE_ALREADY_REG = "Phone number already registered";

	//INNER APP PURCHASE
	public static final String PURCHASE_TOKEN = "purchaseToken";
	/**
	 * Both values are camelCase ("purchaseToken", "productId"), so snake_case spellings do not
	 * match.
	 */
	public static final String PRODUCT_ID = "productId";

	public static final String LABEL = "label";
	/**
	 * SPRITE ("sprite") is distinct from SPRITE_NAME and SPRITE_COUNT, whose values have no
	 * separator after "sprite".
	 */
	public static final String SPRITE = "sprite";

}
