package in.nortavan.playlist;

/**
 * A video of a playlist; link is the JSON of the video.
 */
public class VideoLinks {

    private String link;
    private String title;
    private String duration;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
