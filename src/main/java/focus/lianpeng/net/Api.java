/*
 * Declares the Retrofit endpoints, each returning an RxJava Observable. getInstance builds one
 * shared client lazily through Holder, whose class first loads on the first getInstance call, so
 * App.Host must have set App's instance by then. The interceptor reads the token again on every
 * request, so a token saved later applies at once, and an absent token goes out as an empty
 * header. Gson turns the response bodies into Response or ResponseList, and form fields are sent
 * URL-encoded.
 */
package focus.lianpeng.net;

import focus.lianpeng.App;
import focus.lianpeng.R;
import focus.lianpeng.data.Player;
import focus.lianpeng.data.Train;
import focus.lianpeng.util.AppSettings;
import focus.lianpeng.util.PrefsHelper;

import io.reactivex.Observable;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The app's server calls. Every request carries the stored "token" header; the base URL is the
 * api_base resource.
 */
public interface Api {

    static Api getInstance() {
        return Holder.INSTANCE;
    }

    class Holder {
        /**
         * Retrofit only accepts a base URL that ends with a slash. The URL is read once here and
         * stays fixed for the life of the process.
         */
        static final Api INSTANCE = new Retrofit.Builder()
                .baseUrl(App.getInstance().context.getString(R.string.api_base))
                .client(new OkHttpClient.Builder()
                        .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                                .header("token", PrefsHelper.getInstance().getString("token"))
                                .build()))
                        .build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Api.class);
    }

    @FormUrlEncoded
    @POST("user/device")
    Observable<Response<String>> updateDeviceInfo(@Field("channel") String channel, @Field("app_ver") String appVer,
                                                  @Field("app_code") String appCode, @Field("sys_ver") String sysVer,
                                                  @Field("brand") String brand, @Field("model") String model);

    @FormUrlEncoded
    @POST("ad/boat")
    Observable<Response<String>> tempBoat(@Field("boatId") String boatId);

    @FormUrlEncoded
    @POST("ad/play")
    Observable<Response<String>> playAd(@Field("codeId") String codeId, @Field("title") String title,
                                        @Field("reward") int reward);

    @FormUrlEncoded
    @POST("user/bind/google")
    Observable<Response<String>> bindGoogle(@Field("userId") String userId, @Field("email") String email,
                                            @Field("displayName") String displayName,
                                            @Field("familyName") String familyName, @Field("picture") String picture);

    @FormUrlEncoded
    @POST("user/bind/qq")
    Observable<Response<String>> bindQQ(@Field("openId") String openId, @Field("info") JSONObject info);

    @FormUrlEncoded
    @POST("user/bind/wx")
    Observable<Response<String>> bindWX(@Field("code") String code);

    @POST("user/logout")
    Observable<Response<String>> logout();

    @FormUrlEncoded
    @POST("user/set")
    Observable<Response<String>> setUser(@Field("nickname") String nickname, @Field("motto") String motto);

    @GET("train/list")
    Observable<ResponseList<Train>> getTrainList(@Query("start") long start, @Query("end") long end);

    /**
     * The parameters come end first, the reverse of getTrainList, so callers must pass the two
     * epoch-ms bounds in that order.
     */
    @GET("rank/history")
    Observable<ResponseList<Player>> rankHistory(@Query("end") long end, @Query("start") long start);

    @FormUrlEncoded
    @POST("train/comment")
    Observable<Response<String>> comment(@Field("trainId") String trainId, @Field("content") String content);

    @FormUrlEncoded
    @POST("feedback")
    Observable<Response<String>> feedback(@Field("content") String content);

    @GET("app/version")
    Observable<Response<AppSettings.Version>> getVersion();
}
