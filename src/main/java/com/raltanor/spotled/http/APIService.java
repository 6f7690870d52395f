/*
 * Declares the app's HTTP endpoints as a Retrofit interface, so each method maps to an HTTP verb
 * and a relative path, and Retrofit builds the implementation at runtime. Request bodies arrive as
 * prebuilt OkHttp RequestBody objects, so callers own their encoding. Responses are parsed into a
 * DataBean wrapper: its type argument names the payload type, and the raw DataBean is used where
 * no payload type is declared. Each call is exposed as an RxJava Flowable, so no request is sent
 * until something subscribes.
 */
package com.raltanor.spotled.http;

import com.alibaba.fastjson.JSONObject;
import com.raltanor.spotled.entity.DataBean;
import com.raltanor.spotled.entity.Device;
import com.raltanor.spotled.entity.Font;
import com.raltanor.spotled.entity.ListEntity;
import com.raltanor.spotled.entity.OSSConfig;
import com.raltanor.spotled.entity.ServiceAddress;
import com.raltanor.spotled.entity.Statistic;
import com.raltanor.spotled.entity.User;
import com.raltanor.spotled.entity.Works;

import io.reactivex.Flowable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Url;

public interface APIService {

    /**
     * 用户注册
     */
    @POST("user/register")
    Flowable<DataBean> register(@Body RequestBody body);

    /**
     * 用户登录
     */
    @POST("user/login/app")
    Flowable<DataBean<User>> login(@Body RequestBody body);

    /**
     * 修改用户信息
     */
    @PUT("user/update")
    Flowable<DataBean> update(@Body RequestBody body);

    /**
     * 修改用户密码
     */
    @PUT("user/password")
    Flowable<DataBean> password(@Body RequestBody body);

    /**
     * 绑定邮箱
     */
    @PUT("user/bind/mail")
    Flowable<DataBean> bindMail(@Body RequestBody body);

    /**
     * 获取登录用户的详细信息
     */
    @GET("user/app/detail")
    Flowable<DataBean<User>> userDetail();

    /**
     * 注销账号
     */
    @POST("user/cancel/app")
    Flowable<DataBean> cancel();

    /**
     * 撤销注销
     */
    @POST("user/cancel/revoke/app")
    Flowable<DataBean> cancelRevoke();

    /**
     * 邮箱绑定验证码
     */
    @POST("user/code/mail/bind/{mail}")
    Flowable<DataBean> codeMailBind(@Path("mail") String mail);

    /**
     * 密码重置的验证码
     */
    @POST("user/code/mail/password/{mail}")
    Flowable<DataBean> codeMailPassword(@Path("mail") String mail);

    /**
     * 获取图片验证码
     */
    @GET("user/code/picture")
    Flowable<DataBean<JSONObject>> codePicture();

    /**
     * 初始化配置
     */
    @GET("user/dictionaries/ANDROID_CONFIGS/")
    Flowable<DataBean<JSONObject>> initConfigs();

    /**
     * 获取最后一个版本的app
     */
    @GET("user/version/app/last/1")
    Flowable<DataBean<JSONObject>> lastVersion();

    /**
     * 退出登录
     */
    @POST("user/logout")
    Flowable<DataBean<User>> logout();

    /**
     * 获取OSS配置
     */
    @GET("external/authorization")
    Flowable<DataBean<OSSConfig>> ossConfig();

    /**
     * 定制
     */
    @POST
    Flowable<DataBean<Object>> customize(@Url String url, @Body RequestBody carParams);

    /**
     * 发表作品
     */
    @POST("led/app/works")
    Flowable<DataBean> worksUpload(@Body RequestBody body);

    /**
     * 作品数量统计
     */
    @GET("statistic/app/works/eve/count")
    Flowable<DataBean<Statistic>> worksCount();


    /**
     * LED作品下载
     */
    @GET("led/app/works/download/{id}")
    Flowable<DataBean<Works>> worksDownload(@Path("id") int id);

    /**
     * 已购素材数量统计
     */
    @GET("statistic/material/purchased/count")
    Flowable<DataBean<Statistic>> purchasedCount();

    /**
     * 查询字库列表
     */
    @GET("user/app/font/page/1000/1")
    Flowable<DataBean<ListEntity<Font>>> font();

    /**
     * 设置默认字库
     */
    @POST("user/app/font/default")
    Flowable<DataBean<Font>> fontDefault(@Body RequestBody body);


    /**
     * 下载设备固件包
     */
    @POST("led/device/download/package")
    Flowable<DataBean<Device>> deviceUpgrade(@Body RequestBody body);

    /**
     * 获取AI绘画服务地址
     */
    @POST("slb/ai/painting/server")
    Flowable<DataBean<ServiceAddress>> getServiceAddress(@Body RequestBody body);
}
