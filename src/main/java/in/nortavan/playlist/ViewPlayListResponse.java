package in.nortavan.playlist;

import java.util.List;

/**
 * The playlists of the user.
 */
public class ViewPlayListResponse {

    private List<PlayList> result;

    public List<PlayList> getResult() {
        return result;
    }
}
