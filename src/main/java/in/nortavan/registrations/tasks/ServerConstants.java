/*
 * Shared request settings for login and signup: a timeout, the JSON content type, and endpoint
 * paths that are appended directly to the base URL.
 */
package in.nortavan.registrations.tasks;

public class ServerConstants {
    public static final int CONNECTION_TIMEOUT = 60000;


    public static final String CONTENT_TYPE_JSON = "application/json";

    public static final String BULBUL_BASE_URL	=	"https://registration-server.example/api/v1";

    public static final String USER_SIGNUP		=	"/profile/user";
    public static final String USER_LOGININ		=	"/user/action/signin";

}
