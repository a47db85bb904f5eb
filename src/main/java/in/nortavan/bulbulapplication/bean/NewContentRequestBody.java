package in.nortavan.bulbulapplication.bean;

/**
 * The body of a content/update/list request.
 */
public class NewContentRequestBody {
}
