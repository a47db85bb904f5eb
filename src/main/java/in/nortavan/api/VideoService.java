/*
 * Declares the school, parent, kid-profile, notification, content and email HTTP calls as a
 * Retrofit interface; each method only describes a request and returns a Call that the caller
 * runs. Login and verification calls take school codes, emails and mobile numbers as form fields
 * or path segments. Content and profile calls send JSON bodies built from the bean classes. Header
 * sets vary by method: many carry only productid, while JSON-body calls add an auth header and a
 * JSON content type.
 */
package in.nortavan.api;

import in.nortavan.bulbulapplication.bean.AddKidsResponse;
import in.nortavan.bulbulapplication.bean.AssetsResponse;
import in.nortavan.bulbulapplication.bean.DeleteKidResponse;
import in.nortavan.bulbulapplication.bean.GetCategoriesResponse;
import in.nortavan.bulbulapplication.bean.GetPackageResponse;
import in.nortavan.bulbulapplication.bean.KidProfileResponseNew;
import in.nortavan.bulbulapplication.bean.KidsProfile;
import in.nortavan.bulbulapplication.bean.NewContentRequestBody;
import in.nortavan.bulbulapplication.bean.NewContentResponse;
import in.nortavan.bulbulapplication.bean.NotificationUnReadResponse;
import in.nortavan.bulbulapplication.bean.PackageListRequestBody;
import in.nortavan.bulbulapplication.bean.PackageListResponse;
import in.nortavan.bulbulapplication.bean.PushNotificationResponse;
import in.nortavan.bulbulapplication.bean.ReportBody;
import in.nortavan.bulbulapplication.bean.Request;
import in.nortavan.bulbulapplication.bean.ResultObject;
import in.nortavan.rest.CommonResponse;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface VideoService {

    /**
     * school_code fills the path segment; Retrofit URL-encodes it, so a code with reserved
     * characters cannot change the route.
     */
    @Headers({"productid:PRODUCT_ID_PLACEHOLDER"})
    @GET("package/view/{school_code}")
    Call<GetPackageResponse> getPackages(@Path("school_code") String school_code);

    /**
     * The same package view narrowed by class. class is a Java keyword, so the mClass parameter
     * fills the {class} segment.
     */
    @Headers({"productid:PRODUCT_ID_PLACEHOLDER"})
    @GET("package/view/{school_code}/class/{class}")
    Call<GetPackageResponse> getPackagesByParentLogin(@Path("school_code") String school_code, @Path("class") String mClass);

    @FormUrlEncoded
    @Headers({"productid:PRODUCT_ID_PLACEHOLDER"})
    @POST("class/list")
    Call<GetPackageResponse> getClassesByBranchId(@Field("branch_id") String branch_id);

    /**
     * Differs from getPackagesByParentLogin only by the literal category segment before {class}.
     */
    @GET("package/view/{school_code}/category/{class}")
    @Headers({"productid:PRODUCT_ID_PLACEHOLDER"})
    Call<GetCategoriesResponse> getCategoriesSchoolLogin(@Path("school_code") String schoolCode, @Path("class") String mClass);

    /**
     * Form-encoded, so Retrofit sets the form Content-Type and class_id travels in the body rather
     * than the URL.
     */
    @FormUrlEncoded
    @Headers({"productid:PRODUCT_ID_PLACEHOLDER"})
    @POST("period/list")
    Call<PackageListResponse> getNewCurriculumList(@Field("class_id") String class_id);

    /**
     * The Retrofit instance's converter serializes the request object to JSON, so the fields of
     * PackageListRequestBody decide the JSON keys.
     */
    @Headers({"X-Auth-Placeholder:AUTH_TOKEN_PLACEHOLDER","Content-Type:application/json","productid:PRODUCT_ID_PLACEHOLDER"})
    @POST("package/list")
    Call<PackageListResponse> getCurriculumList(@Body PackageListRequestBody requestBody);

    @GET("package/details/{package_id}")
    @Headers({"X-Auth-Placeholder:AUTH_TOKEN_PLACEHOLDER","Content-Type:application/json","productid:PRODUCT_ID_PLACEHOLDER"})
    Call<PackageListResponse> getCurriculumListById(@Path("package_id") String mPackageId);


    /**
     * Email verification takes two calls: this one asks for a code for email_id, and
     * verifyEmailCode then posts that code back with the same school_code and email_id.
     */
    @FormUrlEncoded
    @Headers({"productid:PRODUCT_ID_PLACEHOLDER"})
    @POST("parent/email/send")
    Call<CommonResponse> sendEmailVerificationCode(@Field("school_code") String school_code, @Field("email_id") String email_id);

    @FormUrlEncoded
    @Headers({"productid:PRODUCT_ID_PLACEHOLDER"})
    @POST("parent/email/verify")
    Call<CommonResponse> verifyEmailCode(@Field("school_code") String school_code, @Field("email_id") String email_id,
                                         @Field("verification_code") String verification_code);

    /**
     * Mobile verification follows the same two steps: generate here, then call verifyOTP with the
     * same school_code and mobile_number plus the received code under the uppercase OTP key.
     */
    @FormUrlEncoded
    @Headers({"productid:PRODUCT_ID_PLACEHOLDER"})
    @POST("bulbul/otp/generate")
    Call<CommonResponse> sendMobileVerificationCode(@Field("school_code") String school_code, @Field("mobile_number") String mobile_number);

    @FormUrlEncoded
    @Headers({"productid:PRODUCT_ID_PLACEHOLDER"})
    @POST("bulbul/otp/match")
    Call<CommonResponse> verifyOTP(@Field("school_code") String school_code, @Field("mobile_number") String mobile_number
            , @Field("OTP") String OTP);

    @GET("school/details/{school_code}")
    @Headers({"productid:PRODUCT_ID_PLACEHOLDER"})
    Call<CommonResponse> verifySchoolCode(@Path("school_code") String school_code);

    /**
     * The email address travels as a URL-encoded path segment here, not as a form field as in
     * sendEmailVerificationCode.
     */
    @GET("parent/email/{school_code}/{email_id}")
    @Headers({"productid:PRODUCT_ID_PLACEHOLDER"})
    Call<CommonResponse> verifyParentEmail(@Path("school_code") String school_code, @Path("email_id") String email_id);


    /**
     * array_of_ids is a single form string, so the caller must serialize any list of ids
     * beforehand.
     */
    @FormUrlEncoded
    @Headers({"productid:PRODUCT_ID_PLACEHOLDER"})
    @POST("search/label/asset")
    Call<AssetsResponse> getAssetsDataByLabel(@Field("label") String label, @Field("type") String type,
                                              @Field("array_of_ids") String array_of_ids);


    @GET("parent/mobile/{school_code}/{mobile}")
    @Headers({"productid:PRODUCT_ID_PLACEHOLDER"})
    Call<CommonResponse> verifyParentMobile(@Path("school_code") String school_code, @Path("mobile") String mobile);

    @FormUrlEncoded
    @Headers({"productid:PRODUCT_ID_PLACEHOLDER"})
    @POST("school/login")
    Call<CommonResponse> performSchoolLogin(@Field("email_id") String email_id, @Field("password") String password);

    @GET("notification/feed/user/{user_id}")
    @Headers({"productid:PRODUCT_ID_PLACEHOLDER"})
    Call<PushNotificationResponse> getNotification(@Path("user_id") String user_id);

    /**
     * This call and resetNotification return the raw ResponseBody, which the caller has to close
     * whether it reads it or not.
     */
    @GET("notification/mark/read/{user_id}/{notification_id}")
    @Headers({"productid:PRODUCT_ID_PLACEHOLDER"})
    Call<ResponseBody> markAsReadNotification(@Path("user_id") String user_id,
                                         @Path("notification_id") String notification_id);

    @GET("notification/reset/user/{user_id}")
    @Headers({"productid:PRODUCT_ID_PLACEHOLDER"})
    Call<ResponseBody> resetNotification(@Path("user_id") String user_id);

    @GET("notification/count/user/{user_id}")
    @Headers({"productid:PRODUCT_ID_PLACEHOLDER"})
    Call<NotificationUnReadResponse> getUnReadNotification(@Path("user_id") String user_id);

    /**
     * A multipart request with a single part. The caller builds the part, which carries its own
     * form name, file name and media type, and no other fields are sent.
     */
    @Multipart
    @Headers({"productid:PRODUCT_ID_PLACEHOLDER"})
    @POST("user/action/profilepic/change")
    Call<CommonResponse> profilePicUpload(@Part MultipartBody.Part file);


    /**
     * Takes the nested KidProfileResponseNew.KidsProfile type, while updateKidProfile takes the
     * top-level KidsProfile bean; they are separate classes.
     */
    @Headers({"X-Auth-Placeholder:AUTH_TOKEN_PLACEHOLDER", "Content-Type:application/json", "productid:PRODUCT_ID_PLACEHOLDER"})
    @POST("kid/profile/add")
    Call<AddKidsResponse> createChildProfile(@Body KidProfileResponseNew.KidsProfile request);

    /**
     * Sends the auth and JSON content-type headers but no productid header, and parses the reply
     * as DeleteKidResponse.
     */
    @Headers({"X-Auth-Placeholder:AUTH_TOKEN_PLACEHOLDER", "Content-Type:application/json"})
    @POST("kid/profile/update")
    Call<DeleteKidResponse> updateKidProfile(@Body KidsProfile request);

    @Headers({"X-Auth-Placeholder:AUTH_TOKEN_PLACEHOLDER", "Content-Type:application/json", "productid:PRODUCT_ID_PLACEHOLDER"})
    @POST("search/asset")
    Call<ResultObject> getVideos(@Body Request requestBody);

    /**
     * Two sendEmail overloads hit the same endpoint: this one posts a ReportBody as JSON, and the
     * next posts only the toEmailIDs form field.
     */
    @Headers({"X-Auth-Placeholder:AUTH_TOKEN_PLACEHOLDER","Content-Type:application/json","productid:PRODUCT_ID_PLACEHOLDER"})
    @POST("user/email/send")
    Call<CommonResponse> sendEmail(@Body ReportBody requestBody);

    @FormUrlEncoded
    @Headers({"X-Auth-Placeholder:AUTH_TOKEN_PLACEHOLDER","productid:PRODUCT_ID_PLACEHOLDER"})
    @POST("user/email/send")
    Call<CommonResponse> sendEmail(@Field("toEmailIDs") String toEmailIDs);

    /**
     * The configured converter builds the NewContentResponse from the JSON reply, so its field
     * names must match the reply's keys.
     */
    @Headers({"X-Auth-Placeholder:AUTH_TOKEN_PLACEHOLDER","Content-Type:application/json","productid:PRODUCT_ID_PLACEHOLDER"})
    @POST("content/update/list")
    Call<NewContentResponse> getNewContentList(@Body NewContentRequestBody requestBody);

}
