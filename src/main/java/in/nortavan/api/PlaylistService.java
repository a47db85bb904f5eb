/*
 * Declares the playlist HTTP calls as a Retrofit interface. Retrofit builds an implementation
 * whose methods return Call objects, which the caller executes or enqueues, and each relative path
 * resolves against that Retrofit instance's base URL. Every method carries its auth and productid
 * headers in annotations. The form-encoded methods set no Content-Type header because Retrofit
 * supplies the form encoding itself.
 */
package in.nortavan.api;

import in.nortavan.playlist.CommonPlaylistResponse;
import in.nortavan.playlist.CreatePlayListRequestBody;
import in.nortavan.playlist.ViewPlayListResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface PlaylistService {

    /**
     * Interface constants are implicitly public static final, and the annotations below spell out
     * the same strings inline, so editing a constant changes no request header.
     */
    String CONTENT_TYPE_JSON = "Content-Type:application/json";
    String AUTH_HEADER = "X-Auth-Placeholder:AUTH_TOKEN_PLACEHOLDER";

    /**
     * This overload posts the request object as a JSON body and returns the raw ResponseBody,
     * which the caller must read and close. The next overload posts to the same endpoint as form
     * fields and gets a parsed response.
     */
    @Headers({"X-Auth-Placeholder:AUTH_TOKEN_PLACEHOLDER","Content-Type:application/json", "productid:PRODUCT_ID_PLACEHOLDER"})
    @POST("playList/add")
    Call<ResponseBody> createPlaylist(@Body CreatePlayListRequestBody body);

    @FormUrlEncoded
    @Headers({"X-Auth-Placeholder:AUTH_TOKEN_PLACEHOLDER", "productid:PRODUCT_ID_PLACEHOLDER"})
    @POST("playList/add")
    Call<CommonPlaylistResponse> createPlaylist(@Field("user_id") String user_id, @Field("type") String type,
                                                @Field("video_links") String video_links, @Field("name") String playList_name);

    @FormUrlEncoded
    @Headers({"X-Auth-Placeholder:AUTH_TOKEN_PLACEHOLDER", "productid:PRODUCT_ID_PLACEHOLDER"})
    @POST("playList/update")
    Call<CommonPlaylistResponse> updatePlaylist(@Field("user_id") String user_id, @Field("type") String type,
                                                @Field("playlist_id") String playlist_id, @Field("name") String playList_name);

    /**
     * Sends a single video_link key, while create and attach send video_links; each form key must
     * match exactly as written.
     */
    @FormUrlEncoded
    @Headers({"X-Auth-Placeholder:AUTH_TOKEN_PLACEHOLDER", "productid:PRODUCT_ID_PLACEHOLDER"})
    @POST("playList/delete")
    Call<ResponseBody> deletePlaylist(@Field("user_id") String user_id, @Field("video_link") String video_link,
                                      @Field("name") String name);

    @GET("playList/list/{user_id}")
    @Headers({"X-Auth-Placeholder:AUTH_TOKEN_PLACEHOLDER", "Content-Type:application/json", "productid:PRODUCT_ID_PLACEHOLDER"})
    Call<ViewPlayListResponse> getPlaylist(@Path("user_id") String user_id);

    @GET("playList/list/{user_id}/{playlist_name}")
    @Headers({"X-Auth-Placeholder:AUTH_TOKEN_PLACEHOLDER", "Content-Type:application/json", "productid:PRODUCT_ID_PLACEHOLDER"})
    Call<ViewPlayListResponse> getPlaylistInfo(@Path("user_id") String user_id, @Path("playlist_name") String playlist_name);

    /**
     * video_links is one string, so the caller has to join any list of links before the call.
     */
    @FormUrlEncoded
    @Headers({"X-Auth-Placeholder:AUTH_TOKEN_PLACEHOLDER", "productid:PRODUCT_ID_PLACEHOLDER"})
    @POST("playList/attach_videos")
    Call<CommonPlaylistResponse> addVideoToPlaylist(@Field("user_id") String user_id, @Field("type") String type,
                                                             @Field("video_links") String video_links, @Field("name") String playListName);

    @FormUrlEncoded
    @Headers({"X-Auth-Placeholder:AUTH_TOKEN_PLACEHOLDER", "productid:PRODUCT_ID_PLACEHOLDER"})
    @POST("playList/detach_video")
    Call<CommonPlaylistResponse> deleteVideoFromPlaylist(@Field("user_id") String user_id, @Field("type") String type,
                                                             @Field("video_link") String video_link, @Field("name") String playList_name);

}
