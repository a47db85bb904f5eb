package in.nortavan.http;

/**
 * 
 * Class for server parameters
 * 
 */
public class ServerConstants
{
	//private constructor for Constants class
	private ServerConstants(){}

	public static final String BASE_URL = "https://node-server.example/api/v1";

	public static final String GET_ITEMS = "/search/label/asset";
    public static final String CREATE_POST= "/asset/put";
    public static final String DELETE_POSTS= "/asset/delete";
	public static final String PROFILE_PIC_UPLOAD= "/user/action/profilepic/change";
	public static final String GET_POSTS="/stream";
	public static final String GET_PACKAGES="/package/details/";
	
	public static final int BATCH_FETCHLIMIT = 20;

	public static final int GET_PACKAGES_CODE = 100;
	public static final int GET_ACTIVITY_ITEMS_CODE = 101;
	public static final int CREATE_POST_CODE = 102;
	public static final int GET_POSTS_CODE = 103;
    public static final int PUSH_REPORTS_CODE = 104;
	public static final int PROFILE_PIC_UPLOAD_CODE=105;
	public static final int KIDS_PROFILE_PIC_UPLOAD_CODE=106;
    public static final int DELETE_POSTS_CODE=107;

	public static final int GET = 0x1;
	public static final int POST = 0x2;
	public static final int PUT = 0x3;
	public static final int OPTIONS = 0x4;
	public static final int MULTIPART = 0x5;

    public static final String REPORTS_URL = at("http://203.0.113.10/bulappnew/php/index.php");

    public static final String RESPONSE_SET_COOKIE = "Set-Cookie";
    public static final String REQUEST_COOKIE = "Cookie";
	public static final String AUTHORIZATION = "Authorization";

	//Connection timeout in milliseconds
	public static final int CONNECTION_TIMEOUT = 60*1000;

	/**
	 * Points a server address at the server that the system property bulbul.server names (scheme, host and port,
	 * e.g. http://127.0.0.1:40123): the address keeps its path and query. Unset, the address stays as written.
	 */
	public static String at(String address) {
		String server = System.getProperty("bulbul.server");
		int host = address.indexOf("://");
		if (server == null || server.isEmpty() || host < 0) return address;
		int path = address.indexOf('/', host + 3);
		return path < 0 ? server : server + address.substring(path);
	}

}
