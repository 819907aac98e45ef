/*
 * Declares each server endpoint as one Java method that Retrofit turns into an HTTP request at run
 * time. The method annotation gives the verb and path, the parameter annotations place each
 * argument, and the return type is the model the JSON body is converted into. Each method returns
 * its model rather than taking a Callback, so Retrofit runs the request on the calling thread and
 * blocks until the body is parsed. Callers therefore run these off the Android main thread, and
 * failures reach them as a thrown RetrofitError. Pin, board and user endpoints differ in whether
 * they take a numeric id, a key, a URL or a login, so each caller must pass the identifier the
 * given method names.
 */
package pl.jaldaria.api;

import java.util.List;
import java.util.Map;

import pl.jaldaria.api.response.SuccessResponse;
import pl.jaldaria.api.response.activities.CommentActivitiesResponse;
import pl.jaldaria.api.response.activities.FollowActivitiesResponse;
import pl.jaldaria.api.response.activities.LikeActivitiesResponse;
import pl.jaldaria.api.response.activities.RepinActivitiesResponse;
import pl.jaldaria.api.response.auth.AuthorizeToNkResponse;
import pl.jaldaria.api.response.auth.CheckAuthResponse;
import pl.jaldaria.api.response.auth.LoginResponse;
import pl.jaldaria.api.response.board.BoardResponse;
import pl.jaldaria.api.response.board.FollowBoardResponse;
import pl.jaldaria.api.response.board.actions.BoardDeleteResponse;
import pl.jaldaria.api.response.board.actions.BoardEditResponse;
import pl.jaldaria.api.response.board.list.BoardsDataResponse;
import pl.jaldaria.api.response.board.list.UserBoardsResponse;
import pl.jaldaria.api.response.board.mini.MiniBoardsResponse;
import pl.jaldaria.api.response.category.CategoryJsonModel;
import pl.jaldaria.api.response.counters.TotalActivitiesResponse;
import pl.jaldaria.api.response.counters.UnreadActivitiesResponse;
import pl.jaldaria.api.response.gcm.GcmRegisterOrClearResponse;
import pl.jaldaria.api.response.pin.EditPinResponse;
import pl.jaldaria.api.response.pin.PinDetailResponse;
import pl.jaldaria.api.response.pin.actions.PinDeleteResponse;
import pl.jaldaria.api.response.pin.actions.PinLikeResponse;
import pl.jaldaria.api.response.pin.comments.PinCommentsResponse;
import pl.jaldaria.api.response.pin.comments.RateCommentResponse;
import pl.jaldaria.api.response.pin.list.PinListResponse;
import pl.jaldaria.api.response.pin.list.SimilarPinsListResponse;
import pl.jaldaria.api.response.pin.tag.TagWithCounterJsonModel;
import pl.jaldaria.api.response.pin.upload.UploadPinBase64Response;
import pl.jaldaria.api.response.profile.FollowProfileResponse;
import pl.jaldaria.api.response.profile.ProfileResponse;
import pl.jaldaria.api.response.profile.contacts.CheckedContactsResponse;
import pl.jaldaria.api.response.profile.edit.EditProfileResponse;
import pl.jaldaria.api.response.profile.list.FollowingProfilesResponse;
import pl.jaldaria.api.response.profile.pin.PinLikersProfilesResponse;
import pl.jaldaria.api.response.profile.pin.PinRepinnersProfilesResponse;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The REST API of the Jaldaria server (Retrofit, synchronous calls). Reads are GETs, writes form POSTs;
 * the auth params are added by JaldariaInterceptor.
 */
public interface JaldariaServer {

    @FormUrlEncoded
    @POST("/api/auth/login")
    LoginResponse login(@Field("login") String login, @Field("password") String password);

    /**
     * The token goes unchanged as the access_token field. registerViaFacebook sends the same field
     * plus a login and password.
     */
    @FormUrlEncoded
    @POST("/api/auth/facebook")
    LoginResponse loginViaFacebook(@Field("access_token") String accessToken);

    @FormUrlEncoded
    @POST("/api/auth/nk/authorize")
    AuthorizeToNkResponse authorizeToNk(@Field("code") String code);

    /**
     * Takes nk_data as one opaque string field, the same field that registerViaNk sends along with
     * a login and password.
     */
    @FormUrlEncoded
    @POST("/api/auth/nk")
    LoginResponse loginViaNk(@Field("nk_data") String nkData);

    /**
     * rules_accepted is an int, so the form carries its decimal digits; for example, 1 is sent as
     * rules_accepted=1.
     */
    @FormUrlEncoded
    @POST("/api/auth/register/email")
    LoginResponse registerViaEmail(@Field("email") String email, @Field("login") String login,
                                   @Field("password") String password, @Field("rules_accepted") int rulesAccepted);

    @FormUrlEncoded
    @POST("/api/auth/register/nk")
    LoginResponse registerViaNk(@Field("nk_data") String nkData, @Field("login") String login,
                                @Field("password") String password);

    @FormUrlEncoded
    @POST("/api/auth/register/facebook")
    LoginResponse registerViaFacebook(@Field("access_token") String accessToken, @Field("login") String login,
                                      @Field("password") String password);

    /**
     * Takes no arguments, so the response can depend only on parameters attached outside this
     * method.
     */
    @GET("/api/auth/check")
    CheckAuthResponse checkAuth();

    /**
     * pin_ids is a single string field, so several ids have to be packed into that one value by
     * the caller. This interface fixes no separator.
     */
    @FormUrlEncoded
    @POST("/api/me/follow-boards-by-pins")
    SuccessResponse followPopularBoardsByPins(@Field("pin_ids") String pinIds);

    /**
     * One endpoint serves both register and clear. The only thing a caller can vary is the type
     * string sent alongside registration_id.
     */
    @FormUrlEncoded
    @POST("/api/me/gcm")
    GcmRegisterOrClearResponse registerOrClearGcmId(@Field("type") String type,
                                                    @Field("registration_id") String registrationId);

    /**
     * Every paged list appends page as a query parameter; for example, page 3 becomes ?page=3. The
     * caller decides which number the counting starts from.
     */
    @GET("/api/pins/popular")
    PinListResponse getPopularPins(@Query("page") int page);

    @GET("/api/pins/newest")
    PinListResponse getNewestPins(@Query("page") int page);

    @GET("/api/pins/video")
    PinListResponse getVideoPins(@Query("page") int page);

    @GET("/api/me/feed")
    PinListResponse getUsersObservedPins(@Query("page") int page);

    @GET("/api/users/{login}/pins")
    PinListResponse getUserPins(@Path("login") String login, @Query("page") int page);

    @GET("/api/users/{login}/liked")
    PinListResponse getUsersLikedPins(@Path("login") String login, @Query("page") int page);

    /**
     * Takes the category link, not a numeric id, as the {category} segment. This is the link that
     * Category.Argument carries.
     */
    @GET("/api/categories/{category}/pins/popular")
    PinListResponse getPopularPinsFromCategory(@Path("category") String categoryLink, @Query("page") int page);

    @GET("/api/categories/{category}/pins/newest")
    PinListResponse getNewestPinsFromCategory(@Path("category") String categoryLink, @Query("page") int page);

    @GET("/api/search/pins")
    PinListResponse searchPinsByTitle(@Query("q") String query, @Query("q64") String queryBase64,
                                      @Query("page") int page);

    @GET("/api/tags/pins")
    PinListResponse getPinsWithTag(@Query("tag") String tag, @Query("tag64") String tagBase64, @Query("page") int page);

    @GET("/api/pins/registration")
    PinListResponse getPinsForRegistration(@Query("page") int page);

    /**
     * Similar pins are looked up by category_id and paged with an explicit per_page size, so the
     * pin itself is not sent.
     */
    @GET("/api/pins/similar")
    SimilarPinsListResponse getPinSimilarPins(@Query("category_id") int categoryId, @Query("page") int page,
                                              @Query("per_page") int perPage);

    /**
     * Detail, likers and repinners address a pin by its string key in the path. Comment listing,
     * liking, tagging and editing take its numeric id, while commentPin and deletePin use the key
     * again.
     */
    @GET("/api/p/{pin_key}")
    PinDetailResponse getPinDetail(@Path("pin_key") String pinKey);

    @GET("/api/p/{pin_key}/likers")
    PinLikersProfilesResponse getPinLikersProfiles(@Path("pin_key") String pinKey);

    @GET("/api/p/{pin_key}/repinners")
    PinRepinnersProfilesResponse getPinRepinersProfiles(@Path("pin_key") String pinKey);

    /**
     * The numeric id fills the {pin_id} segment, with page and per_page as query parameters; for
     * example, pin 42, page 1 and 20 per page give /api/pin/42/comments/newest?page=1&per_page=20.
     */
    @GET("/api/pin/{pin_id}/comments/newest")
    PinCommentsResponse getPinCommentsDescending(@Path("pin_id") long pinId, @Query("page") int page,
                                                 @Query("per_page") int perPage);

    @FormUrlEncoded
    @POST("/api/pin/comment")
    SuccessResponse commentPin(@Field("pin_key") String pinKey, @Field("content") String content);

    /**
     * rate is sent as free text, and this interface does not restrict its values.
     */
    @FormUrlEncoded
    @POST("/api/comment/rate")
    RateCommentResponse rateComment(@Field("comment_id") long commentId, @Field("rate") String rate);

    @FormUrlEncoded
    @POST("/api/pin/like")
    PinLikeResponse likePin(@Field("pin_id") long pinId);

    @FormUrlEncoded
    @POST("/api/pin/delete")
    PinDeleteResponse deletePin(@Field("pin_key") String pinKey);

    /**
     * Adding and removing a tag take the same pin_id and tag fields and differ only in path, so
     * one tag string serves both.
     */
    @FormUrlEncoded
    @POST("/api/pin/tags/add")
    SuccessResponse addTagToPin(@Field("pin_id") long pinId, @Field("tag") String tag);

    @FormUrlEncoded
    @POST("/api/pin/tags/remove")
    SuccessResponse removeTagFromPin(@Field("pin_id") long pinId, @Field("tag") String tag);

    /**
     * Edit info is fetched with the id in the path, but editPin sends pin_id as a form field
     * together with the new title and board_id.
     */
    @GET("/api/pin/{pin_id}/edit")
    EditPinResponse getPinInfoForEdit(@Path("pin_id") long pinId);

    @FormUrlEncoded
    @POST("/api/pin/edit")
    SuccessResponse editPin(@Field("pin_id") long pinId, @Field("title") String title, @Field("board_id") long boardId);

    /**
     * Takes the same title, board_id and pin_id as editPin but in a different parameter order, so
     * argument positions must be checked at each call.
     */
    @FormUrlEncoded
    @POST("/api/pin/repin")
    SuccessResponse repinPin(@Field("title") String title, @Field("board_id") long boardId, @Field("pin_id") long pinId);

    /**
     * The whole image travels as one url-encoded form string, and Retrofit builds that body in
     * memory, so a large image makes a large request.
     */
    @FormUrlEncoded
    @POST("/api/pin/upload")
    UploadPinBase64Response uploadPinFile(@Field("image") String imageBase64);

    /**
     * The commit sits under the upload path and sends a title, board_id, item_id and image string
     * in one form.
     */
    @FormUrlEncoded
    @POST("/api/pin/upload/commit")
    SuccessResponse commitPinUpload(@Field("title") String title, @Field("board_id") long boardId,
                                    @Field("item_id") long itemId, @Field("image") String image);

    /**
     * Returns the JSON array directly as a list, with no response wrapper; q carries the typed
     * prefix.
     */
    @GET("/api/tags/suggest")
    List<TagWithCounterJsonModel> getTagPopups(@Query("q") String prefix);

    /**
     * Also a bare array, and its element type is the one Category.getFromResponse converts.
     */
    @GET("/api/categories")
    List<CategoryJsonModel> getCategories();

    @GET("/api/users/{login}/boards/mini")
    MiniBoardsResponse getMiniBoards(@Path("login") String login);

    /**
     * A login's own boards and its followed boards come back as different models,
     * UserBoardsResponse and BoardsDataResponse, though both are paged the same way.
     */
    @GET("/api/users/{login}/boards")
    UserBoardsResponse getProfileBoards(@Path("login") String login, @Query("page") int page);

    @GET("/api/users/{login}/boards/followed")
    BoardsDataResponse getObservedBoards(@Path("login") String login, @Query("page") int page);

    @GET("/api/search/boards")
    BoardsDataResponse searchBoardsByTitle(@Query("q") String query, @Query("q64") String queryBase64,
                                           @Query("page") int page);

    /**
     * The board is named by board_url as a query parameter, so Retrofit encodes the whole URL as
     * one value and not as path segments. getBoardPins, editBoard and deleteBoard use the same
     * board_url, while followBoard takes a numeric board_id.
     */
    @GET("/api/board")
    BoardResponse getBoard(@Query("board_url") String boardUrl);

    @GET("/api/board/pins")
    PinListResponse getBoardPins(@Query("board_url") String boardUrl, @Query("page") int page);

    /**
     * A new board is sent with a numeric category_id, such as the item id that MiniCategoryAdapter
     * reports.
     */
    @FormUrlEncoded
    @POST("/api/board/add")
    SuccessResponse addBoard(@Field("category_id") int categoryId, @Field("title") String title);

    @FormUrlEncoded
    @POST("/api/board/edit")
    BoardEditResponse editBoard(@Field("board_url") String boardUrl, @Field("category_id") int categoryId,
                                @Field("title") String title);

    @FormUrlEncoded
    @POST("/api/board/delete")
    BoardDeleteResponse deleteBoard(@Field("board_url") String boardUrl);

    @FormUrlEncoded
    @POST("/api/board/follow")
    FollowBoardResponse followBoard(@Field("board_id") long boardId);

    @GET("/api/users/{login}")
    ProfileResponse getProfileShortInfo(@Path("login") String login);

    /**
     * Profiles are read by login in the path, but following one sends the numeric user_id as a
     * form field.
     */
    @FormUrlEncoded
    @POST("/api/user/follow")
    FollowProfileResponse followProfile(@Field("user_id") long userId);

    @GET("/api/search/users")
    FollowingProfilesResponse searchProfiles(@Query("q") String query, @Query("q64") String queryBase64,
                                             @Query("page") int page);

    /**
     * The same /api/me/profile path answers GET with the current values and POST with the edited
     * ones, and both return EditProfileResponse.
     */
    @GET("/api/me/profile")
    EditProfileResponse getProfileInfoForEdit();

    /**
     * All four fields are sent with every edit, except that Retrofit leaves any null one out of
     * the form.
     */
    @FormUrlEncoded
    @POST("/api/me/profile")
    EditProfileResponse editProfile(@Field("location") String location, @Field("www_main") String wwwMain,
                                    @Field("www_fb") String wwwFb, @Field("about") String about);

    @FormUrlEncoded
    @POST("/api/me/contacts/check")
    CheckedContactsResponse checkContacts(@FieldMap Map<String, String> emails);

    @FormUrlEncoded
    @POST("/api/me/contacts/invite")
    SuccessResponse inviteContact(@Field("email") String email);

    /**
     * Like the pin upload, the avatar travels as one image string field.
     */
    @FormUrlEncoded
    @POST("/api/me/avatar")
    SuccessResponse saveUserAvatar(@Field("image") String imageBase64);

    /**
     * Total and unread counters are two separate GETs with no arguments, each answered with its
     * own model.
     */
    @GET("/api/me/activities/counters/total")
    TotalActivitiesResponse getTotalActivitiesCounters();

    @GET("/api/me/activities/counters/unread")
    UnreadActivitiesResponse getUnreadActivitiesCounters();

    /**
     * The four activity lists are paged alike and split by kind into likes, comments, repins and
     * follows, each with its own model.
     */
    @GET("/api/me/activities/likes")
    LikeActivitiesResponse getLikeActivities(@Query("page") int page);

    @GET("/api/me/activities/comments")
    CommentActivitiesResponse getCommentActivities(@Query("page") int page);

    @GET("/api/me/activities/repins")
    RepinActivitiesResponse getRepinsActivities(@Query("page") int page);

    @GET("/api/me/activities/follows")
    FollowActivitiesResponse getFollowsActivities(@Query("page") int page);

    /**
     * Read and remove act on the same activity_id field and differ only by path.
     */
    @FormUrlEncoded
    @POST("/api/me/activities/read")
    SuccessResponse markActivityAsRead(@Field("activity_id") long activityId);

    @FormUrlEncoded
    @POST("/api/me/activities/remove")
    SuccessResponse removeActivity(@Field("activity_id") long activityId);
}
