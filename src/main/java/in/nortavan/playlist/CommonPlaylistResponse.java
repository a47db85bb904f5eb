package in.nortavan.playlist;

/**
 * The answer to a playlist change; "ok" on success.
 */
public class CommonPlaylistResponse {

    private String statusMessage;

    public String getStatusMessage() {
        return statusMessage;
    }
}
