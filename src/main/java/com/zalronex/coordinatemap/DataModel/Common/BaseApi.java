/*
 * Declares the server's endpoints as Retrofit methods, each returning an RxJava Observable that
 * sends the request only when subscribed and then emits the parsed answer once. HttpControl's
 * Retrofit turns this interface into a working client and resolves every relative path against its
 * base URL, so each call also carries the stored token header. Parameters marked @Body are written
 * as JSON by the Gson converter, while @Query values go into the URL query string. Several methods
 * share a name, and the argument types select the endpoint.
 */
package com.zalronex.coordinatemap.DataModel.Common;

import com.zalronex.coordinatemap.DataModel.model.Bean.LoggedInUser;
import com.zalronex.coordinatemap.DataModel.model.Bean.MapBean;
import com.zalronex.coordinatemap.DataModel.model.Bean.MapGeometryBean;
import com.zalronex.coordinatemap.DataModel.model.Bean.MapUserBean;
import com.zalronex.coordinatemap.DataModel.model.Bean.Mobile;
import com.zalronex.coordinatemap.DataModel.model.Bean.RegisterUser;
import com.zalronex.coordinatemap.DataModel.model.Bean.ViPUserBean;
import com.zalronex.coordinatemap.DataModel.model.Res.BaseRespons;
import com.zalronex.coordinatemap.DataModel.model.Res.CheckCode;
import com.zalronex.coordinatemap.DataModel.model.Res.ResAddMapGeometry;
import com.zalronex.coordinatemap.DataModel.model.Res.ResGetMapUserById;
import com.zalronex.coordinatemap.DataModel.model.Res.ResListMapGeometry;
import com.zalronex.coordinatemap.DataModel.model.Res.ResMap;
import com.zalronex.coordinatemap.DataModel.model.Res.ResOrder;
import com.zalronex.coordinatemap.DataModel.model.Res.ResSetting;
import com.zalronex.coordinatemap.DataModel.model.Res.ResShareCode;
import com.zalronex.coordinatemap.DataModel.model.Res.ResVipUser;
import com.zalronex.coordinatemap.DataModel.model.Res.ResWeiXinPay;
import com.zalronex.coordinatemap.DataModel.model.Res.ResponsGetMapUser;
import com.zalronex.coordinatemap.DataModel.model.Res.ResponsUser;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * The app's own server API. Every answer is {"success":bool,"message":str,"result":...}.
 */
public interface BaseApi {
    /**
     * Password log-in sends the LoggedInUser as the JSON body; the overload below with a String
     * posts to a different path.
     */
    @POST("user/login")
    Observable<ResponsUser> Rxlogin(@Body LoggedInUser user);

    // Log-in with a WeChat authorisation code.
    @POST("user/login/wechat")
    Observable<ResponsUser> Rxlogin(@Query("code") String code);

    /**
     * Sends the Mobile's number and smsmode as the body and returns the server's CheckCode answer.
     */
    @POST("user/checkcode")
    Observable<CheckCode> RxGetCheckCode(@Body Mobile mobile);

    /**
     * Registration sends username, password, phone and smscode together in one JSON body.
     */
    @POST("user/register")
    Observable<ResponsUser> RxRegister(@Body RegisterUser user);

    /**
     * All four values, including the new password, travel in the URL query string rather than in a
     * body.
     */
    @POST("user/password/reset")
    Observable<BaseRespons> RxResetPassword(@Query("username") String username, @Query("password") String password,
                                            @Query("smscode") String smscode, @Query("mobile") String mobile);

    // Users whose name or phone contains the query.
    @GET("user/search")
    Observable<ResponsGetMapUser> RxGetMapUser(@Query("query") String query);

    /**
     * Looks up the VIP record by user id, passed as the query parameter userId.
     */
    @GET("vip")
    Observable<ResVipUser> RxGetVipUser(@Query("userId") String userId);

    /**
     * Creates a VIP record from the ViPUserBean body.
     */
    @POST("vip")
    Observable<BaseRespons> RxAddVipUser(@Body ViPUserBean vipUser);

    // Alipay order string for the logged-in user; without a plan the year plan.
    @POST("pay/alipay")
    Observable<ResOrder> RxGetOrder();

    /**
     * Posts to the same path as the no-argument overload but names the plan explicitly in the
     * query.
     */
    @POST("pay/alipay")
    Observable<ResOrder> RxGetOrder(@Query("plan") String plan);

    // money in fen.
    @POST("pay/wechat")
    Observable<ResWeiXinPay> RxWeiXinPay(@Query("userId") String userId, @Query("money") String money);

    // Maps created by the logged-in user.
    @GET("map")
    Observable<ResMap> RxGetMap();

    /**
     * Creates a map from the MapBean body.
     */
    @POST("map")
    Observable<BaseRespons> RxAddMap(@Body MapBean map);

    /**
     * Deletes a map by its id, passed as the query parameter id.
     */
    @DELETE("map")
    Observable<BaseRespons> RxDeleteMap(@Query("id") String id);

    /**
     * Uses the same MapBean body and path as RxAddMap; the two calls differ only in the HTTP
     * method.
     */
    @PUT("map")
    Observable<BaseRespons> RxEditMap(@Body MapBean map);

    // A 6-character share code for the map, valid for the given hours.
    @POST("map/share")
    Observable<ResShareCode> RxShareMap(@Query("mapId") String mapId, @Query("hours") int hours);

    // Joins the logged-in user to the map of the share code.
    @POST("map/join")
    Observable<BaseRespons> RxJoinMap(@Query("code") String code);

    // Geometries of a map.
    @GET("map/geometry/list")
    Observable<ResListMapGeometry> RxListMapGeometry(@Query("mapId") String mapId);

    // Deletes all geometries of the map.
    @DELETE("map/data")
    Observable<BaseRespons> RxDeleteMapDatas(@Query("mapId") String mapId);

    // Members of a map.
    @GET("map/user")
    Observable<ResGetMapUserById> RxGetMapUserById(@Query("mapId") String mapId);

    // Memberships of a user (the maps shared with that user).
    @GET("map/user/mine")
    Observable<ResGetMapUserById> RxGetMapUserByUserId(@Query("userId") String userId);

    /**
     * Adds a map member from a MapUserBean, including its three permission values.
     */
    @POST("map/user")
    Observable<BaseRespons> RxAddMapUser(@Body MapUserBean mapUser);

    /**
     * Uses the same body and path as RxAddMapUser, but with PUT.
     */
    @PUT("map/user")
    Observable<BaseRespons> RxEditMapUser(@Body MapUserBean mapUser);

    /**
     * Deletes the record whose id is given as the query parameter id.
     */
    @DELETE("map/user")
    Observable<BaseRespons> RxDeleteMapUser(@Query("id") String id);

    /**
     * Add, edit and query of a single geometry all answer with ResAddMapGeometry.
     */
    @POST("map/geometry")
    Observable<ResAddMapGeometry> RxAddMapGeometry(@Body MapGeometryBean geometry);

    /**
     * Uses the same MapGeometryBean body as RxAddMapGeometry, sent with PUT.
     */
    @PUT("map/geometry")
    Observable<ResAddMapGeometry> RxEditMapGeometry(@Body MapGeometryBean geometry);

    /**
     * Fetches one geometry by its id.
     */
    @GET("map/geometry")
    Observable<ResAddMapGeometry> RxQuerMapGeometry(@Query("id") String id);

    /**
     * Fetches a setting record by id; the parameter is named settingId here but is sent as id.
     */
    @GET("setting")
    Observable<ResSetting> RxGetSetting(@Query("id") String settingId);
}
