/*
 * Static client for the app server's REST calls. The request methods build a URL, send it through
 * OkHttpUtil as GET, POST or PUT (bodies come from Utils.toJSONString of an entity), wait for the
 * response on the calling thread, parse it into a Result and check its code, then decode the data
 * string into entities with Utils and fastjson. Failures are absorbed: exceptions are printed and
 * turned into a null, an empty list, a default object or a negative status, and many failures also
 * show a toast with the server message or a local string. Only initializeConfigurationData starts
 * its own thread.
 */
package com.raltanor.spotled.util;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.R;
import com.raltanor.spotled.entity.Device;
import com.raltanor.spotled.entity.Font;
import com.raltanor.spotled.entity.SingleWork;
import com.raltanor.spotled.entity.User;
import com.raltanor.spotled.entity.Works;
import com.raltanor.spotled.entity.WorksStatistic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ServerUtil {

    /**
     * Runs initConfiguration on a new background thread and returns at once; nothing reports when
     * it finishes.
     */
    public static void initializeConfigurationData() {
        new Thread() {
            @Override
            public void run() {
                initConfiguration();
            }
        }.start();
    }

    public static void initConfiguration() {
        try {
            String url = "https://server.example/user/dictionaries/ANDROID_CONFIGS/";
            String body = OkHttpUtil.get(url);
            Result result = Utils.parseJsonToObj(body, Result.class);
            if (result.getCode() != 0) {
                Log.e("initConfiguration", "error msg=" + result.getMsg());
                return;
            }
            JSONObject jsonObject =
                    JSONObject.parseObject(result.getData());
            // Each entry of the ANDROID_CONFIGS object is stored in ApplicationContext as a string
            // via toString; if that object is absent, the exception is caught below before any
            // config is set.
            for (Map.Entry<String, Object> entry : jsonObject.getJSONObject("ANDROID_CONFIGS").entrySet()) {
                String value = entry.getValue().toString();
                String key = entry.getKey();
                ApplicationContext.getInstance().setConfig(key, value);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fetches a works by ID, expands its compressed items, then builds images; the order matters
     * because setImage walks the items that compress may have just replaced. Returns null when the
     * fetch fails.
     */
    public static Works downloadWorks(int id) {
        Works works = getWorks(id);
        if (works == null) {
            return null;
        }
        compress(works);
        setImage(works);
        return works;
    }

    public static Works getWorks(int id) {
        try {
            String url = "https://server.example/led/app/works/download/" + id;
            String body = OkHttpUtil.get(url);
            Result result = Utils.parseJsonToObj(body, Result.class);
            if (result.getCode() != 0) {
                Log.e("worksDownload", "Error msg = " + result.getMsg());
                return null;
            }
            // Data is parsed twice: once into Works and once as a raw JSONObject to reach the
            // nested deviceGroup, which is converted to a Device on its own.
            JSONObject jsonObject = JSONObject.parseObject(result.getData());
            Works works = Utils.parseJsonToObj(result.getData(), Works.class);
            JSONObject device = jsonObject.getJSONObject("deviceGroup");
            works.setDevice(Utils.parseJsonToObj(device.toJSONString(), Device.class));
            // The server ID moves to worksId and id is zeroed, e.g. a works downloaded with id 42
            // ends with worksId 42 and id 0; deviceGroupId comes from the group's own id.
            works.setWorksId(works.getId());
            works.setDeviceGroupId(device.getIntValue("id"));
            works.setId(0);
            // Only type 1 works have each item's text passed through Utils.removeVariableSelector;
            // other types keep their text.
            if (works.getType() == 1) {
                SingleWork[] items = works.getItems();
                for (SingleWork item : items) {
                    item.setText(Utils.removeVariableSelector(item.getText()));
                }
            }
            return works;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns 0 on success, -2 when the server code is nonzero (its message is toasted), and -1 on
     * any exception.
     */
    public static int uploadWorks(Works mWorks) {
        try {
            String url = "https://server.example/led/app/works";
            String body = OkHttpUtil.post(url, Utils.toJSONString(mWorks));
            Result result = Utils.parseJsonToObj(body, Result.class);
            if (result.getCode() != 0) {
                ToastUtil.show(result.getMsg());
                return -2;
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Sets each item's Base64 image: type 1 items through setTextBase64, others through
     * setGraffitiBase64 with the works' device. Type 2 works then get their image from
     * ImageUtil.setImage; other types take the first item's image, so they need at least one item.
     */
    static void setImage(Works works) {
        for (SingleWork item : works.getItems()) {
            if (item.getType() == 1) {
                ImageUtil.setTextBase64(item);
            } else {
                ImageUtil.setGraffitiBase64(works.getDevice(), item);
            }
        }
        if (works.getType() == 2) {
            ImageUtil.setImage(works);
        } else {
            works.setImage(works.getItems()[0].getImage());
        }
    }

    /**
     * When itemsCompress is set, its bytes are un-gzipped into a JSON list that replaces items;
     * when it is empty the existing items stay.
     */
    private static void compress(Works works) {
        if (Utils.isEmptyString(works.getItemsCompress())) {
            return;
        }
        String json = CompressUtil.unGZIPCompress(works.getItemsCompress().getBytes());
        List<SingleWork> singleWorks = Utils.parseJsonToList(json, SingleWork.class);
        works.setItems(singleWorks.toArray(new SingleWork[0]));
    }

    /**
     * A nonzero code or an exception returns a new WorksStatistic with every count at zero instead
     * of null.
     */
    public static WorksStatistic getWorksCount() {
        try {
            String url = "https://server.example/statistic/app/works/eve/count";
            String body = OkHttpUtil.get(url);
            Result result = Utils.parseJsonToObj(body, Result.class);
            if (result.getCode() != 0) {
                return new WorksStatistic();
            }
            return Utils.parseJsonToObj(result.getData(), WorksStatistic.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new WorksStatistic();
    }

    public static JSONObject getPictureVerificationCode(Context context) {
        return getPictureVerificationCode(context, null);
    }

    /**
     * The random string is appended straight onto the picture-code path with no separator; null or
     * empty uses the bare path. Returns the parsed data object, or null after a toast.
     */
    public static JSONObject getPictureVerificationCode(Context context, String random) {
        try {
            String url;
            if (Utils.isEmptyString(random)) {
                url = "https://server.example/user/code/picture";
            } else {
                url = "https://server.example/user/code/picture" + random;
            }
            String body = OkHttpUtil.get(url);
            Result result = Utils.parseJsonToObj(body, Result.class);
            if (result.getCode() != 0) {
                ToastUtil.show(result.getMsg());
                return null;
            }
            return JSONObject.parseObject(result.getData());
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(context.getString(R.string.get_verification_code_failed));
            return null;
        }
    }

    public static User login(Context context, User user) {
        try {
            String url = "https://server.example/user/login/app";
            String body = OkHttpUtil.post(url, Utils.toJSONString(user));
            Result result = Utils.parseJsonToObj(body, Result.class);
            // Only negative codes fail here; zero and positive codes pass and are kept as the
            // user's state, so callers read the login outcome from getState.
            if (result.getCode() < 0) {
                ToastUtil.show(result.getMsg());
                return null;
            }
            User loginUser = JSONObject.parseObject(result.getData(), User.class);
            loginUser.setUserId(loginUser.getId());
            loginUser.setState(result.getCode());
            return loginUser;
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(context.getString(R.string.login_failed));
            return null;
        }
    }

    /**
     * Like forgot and bindEmail, returns 0 with a success toast only when the code is 0; otherwise
     * -1 with the server message, or a local failure string if an exception is thrown.
     */
    public static int register(Context context, User user) {
        try {
            String url = "https://server.example/user/register";
            String body = OkHttpUtil.post(url, Utils.toJSONString(user));
            Result result = Utils.parseJsonToObj(body, Result.class);
            if (result.getCode() != 0) {
                ToastUtil.show(result.getMsg());
                return -1;
            }
            ToastUtil.show(context.getString(R.string.register_successful));
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(context.getString(R.string.register_failed));
            return -1;
        }
    }

    public static int forgot(Context context, User user) {
        try {
            String url = "https://server.example/user/password";
            String body = OkHttpUtil.put(url, Utils.toJSONString(user));
            Result result = Utils.parseJsonToObj(body, Result.class);
            if (result.getCode() != 0) {
                ToastUtil.show(result.getMsg());
                return -1;
            }
            ToastUtil.show(context.getString(R.string.reset_password_successful));
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(context.getString(R.string.reset_password_failed));
            return -1;
        }
    }

    public static int bindEmail(Context context, User user) {
        try {
            String url = "https://server.example/user/bind/mail";
            String body = OkHttpUtil.put(url, Utils.toJSONString(user));
            Result result = Utils.parseJsonToObj(body, Result.class);
            if (result.getCode() != 0) {
                ToastUtil.show(result.getMsg());
                return -1;
            }
            ToastUtil.show(context.getString(R.string.bind_email_successful));
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(context.getString(R.string.bind_email_failed));
            return -1;
        }
    }

    /**
     * Same request as updateNickname; returns 0 or -1, and only the exception path shows the local
     * failure string.
     */
    public static int updateAvatar(Context context, User user) {
        try {
            String url = "https://server.example/user/update";
            String body = OkHttpUtil.put(url, Utils.toJSONString(user));
            Result result = Utils.parseJsonToObj(body, Result.class);
            if (result.getCode() != 0) {
                ToastUtil.show(result.getMsg());
                return -1;
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(context.getString(R.string.update_avatar_failed));
            return -1;
        }
    }

    public static int updateNickname(Context context, User user) {
        try {
            String url = "https://server.example/user/update";
            String body = OkHttpUtil.put(url, Utils.toJSONString(user));
            Result result = Utils.parseJsonToObj(body, Result.class);
            if (result.getCode() != 0) {
                ToastUtil.show(result.getMsg());
                return -1;
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(context.getString(R.string.update_nickname_failed));
            return -1;
        }
    }

    /**
     * Returns -1 only when the request or parsing throws; a nonzero server code shows its message
     * and still returns 0, as in getForgotPasswordCode.
     */
    public static int getBindEmailCode(Context context, String mail) {
        try {
            String url = "https://server.example/user/code/mail/bind/" + mail;
            String result = OkHttpUtil.post(url);
            Result r = Utils.parseJsonToObj(result, Result.class);
            if (r.getCode() != 0) {
                ToastUtil.show(r.getMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(context.getString(R.string.get_verification_code_failed));
            return -1;
        }
        return 0;
    }

    public static int getForgotPasswordCode(Context context, String mail) {
        try {
            String url = "https://server.example/user/code/mail/password/" + mail;
            String result = OkHttpUtil.post(url);
            Result r = Utils.parseJsonToObj(result, Result.class);
            if (r.getCode() != 0) {
                ToastUtil.show(r.getMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(context.getString(R.string.get_verification_code_failed));
            return -1;
        }
        return 0;
    }

    /**
     * Code -1 gives null; any other code gives a user whose state is that code. Empty data gives a
     * blank User, and userId is copied from id only for non-negative codes, e.g. code -2 with
     * empty data returns a new User with state -2 and userId unset.
     */
    public static User getUserDetail() {
        try {
            String url = "https://server.example/user/app/detail";
            String body = OkHttpUtil.get(url);
            Result result = Utils.parseJsonToObj(body, Result.class);
            int state = result.getCode();
            if (state == -1) {
                return null;
            }
            User user;
            String json = result.getData();
            if (Utils.isEmptyString(json)) {
                user = new User();
            } else {
                user = JSONObject.parseObject(json, User.class);
            }
            if (state >= 0) {
                user.setUserId(user.getId());
            }
            user.setState(state);
            return user;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same return convention as revokeCancelUser and uploadWorks: 0 on success, -2 on a nonzero
     * code with its message toasted, -1 on an exception.
     */
    public static int cancelUser() {
        try {
            String url = "https://server.example/user/cancel/app";
            String body = OkHttpUtil.post(url);
            Result result = Utils.parseJsonToObj(body, Result.class);
            if (result.getCode() != 0) {
                ToastUtil.show(result.getMsg());
                return -2;
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static int revokeCancelUser() {
        try {
            String url = "https://server.example/user/cancel/revoke/app";
            String body = OkHttpUtil.post(url);
            Result result = Utils.parseJsonToObj(body, Result.class);
            if (result.getCode() != 0) {
                ToastUtil.show(result.getMsg());
                return -2;
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns the fonts found in the data's list field; every failure returns a new empty list
     * rather than null.
     */
    public static List<Font> getFont() {
        try {
            String url = "https://server.example/user/app/font/page/1000/1";
            String body = OkHttpUtil.get(url);
            Result result = Utils.parseJsonToObj(body, Result.class);
            if (result.getCode() != 0) {
                ToastUtil.show(result.getMsg());
                return new ArrayList<>();
            }
            JSONObject jsonObject = JSONObject.parseObject(result.getData());
            if (null == jsonObject) {
                return new ArrayList<>();
            }
            return Utils.parseJsonToList(jsonObject.getString("list"), Font.class);
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Posts the device as JSON and returns its default font; a null parse result or an exception
     * shows the download failure toast with -1, while a nonzero code shows only the server
     * message.
     */
    public static Font getDefaultFont(Context context, Device device) {
        Font font = null;
        try {
            String url = "https://server.example/user/app/font/default";
            String body = OkHttpUtil.post(url, Utils.toJSONString(device));
            Result result = Utils.parseJsonToObj(body, Result.class);
            if (result.getCode() != 0) {
                ToastUtil.show(result.getMsg());
                return null;
            }
            font = Utils.parseJsonToObj(result.getData(), Font.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == font) {
            ToastUtil.downloadToast(context, -1);
            return null;
        }
        return font;
    }

    /**
     * Returns 0 when the data's upgrade flag is true, -1 when it is false or on an exception, and
     * -2 on a nonzero code; a missing flag makes getBoolean give null, whose unboxing throws into
     * the -1 branch.
     */
    public static int getAppLastVersion() {
        try {
            String url = "https://server.example/user/version/app/last/1";
            String body = OkHttpUtil.get(url);
            Result result = Utils.parseJsonToObj(body, Result.class);
            if (result.getCode() != 0) {
                ToastUtil.show(result.getMsg());
                return -2;
            }
            JSONObject jsonObject = JSONObject.parseObject(result.getData());
            if (jsonObject.getBoolean("upgrade")) {
                return 0;
            } else {
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Fetches the path from the OSS host and returns its bytes as Base64; null or empty bytes give
     * an empty string.
     */
    private static String getURLBase64(String path) {
        byte[] body = FileUtil.getURL(Utils.getOssHost() + path);
        if (body == null || body.length == 0) {
            return "";
        }
        return ImageUtil.byteToBase64(body);
    }
}
