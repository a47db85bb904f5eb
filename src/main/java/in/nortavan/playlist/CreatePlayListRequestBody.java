package in.nortavan.playlist;

/**
 * The body of a playList/add request.
 */
public class CreatePlayListRequestBody {
}
