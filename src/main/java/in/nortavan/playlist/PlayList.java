package in.nortavan.playlist;

import java.util.List;

/**
 * A playlist of the user and its videos.
 */
public class PlayList {

    private String id;
    private String name;
    private List<VideoLinks> video_links;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<VideoLinks> getVideo_links() {
        return video_links;
    }
}
