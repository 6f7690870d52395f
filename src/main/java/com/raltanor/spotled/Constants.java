/*
 * Shared constants for the app: service addresses, intent and bundle keys, request and result
 * codes, drawing and effect type codes, size limits, screen orientation and flip codes, timing
 * defaults, colour and theme tables, and the permission groups requested together. The firmware
 * updater uses CONTENT_TYPE, CODE_0, DELAY_MILLIS and MTU. Nearly everything is a compile-time
 * constant. The exception is MTU, which is a plain static field, so code can change it while the
 * app runs.
 */
package com.raltanor.spotled;

import android.Manifest;

import okhttp3.MediaType;

public class Constants {

    /**
     * Full customer gateway address; GATEWAY below is the bare service root ending in a slash, so
     * relative paths can be appended to it.
     */
    public static final String APP_GATEWAY = "https://service.example/customer/101";

    public static final String APP_CHANNEL = "Android";//应用渠道
    public static final String UMENG_CHANNEL = "Umeng";//友盟渠道

    public static final String GATEWAY = "https://service.example/";

    public static final String LED_COMMUNITY_BOUTIQUE = "LED_COMMUNITY_BOUTIQUE";//社区app的intent前缀
    public static final String LED_AUTH_SIGNIN = "led://auth/signin";//社区app跳转智能露
    public static final String SQUARE = "LED_COMMUNITY";//主页跳转到社区app
    public static final String OSS_HOST = "OSS_HOST";//app 资源服务器地址

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Tied to the build's version name, so the reported app version always matches the installed
     * build ("1.9.0" here).
     */
    public static final String APP_VERSION = BuildConfig.VERSION_NAME;
    public static final String APP_NAME = "SPOTLED";

    /**
     * Derived from the application id, giving "com.raltanor.spotled.provider"; a different
     * application id changes the authority with it.
     */
    public static final String AUTHORITY = BuildConfig.APPLICATION_ID + ".provider";
    public static final String UNDERLINE_SEPARATOR = "_";
    public static final String DATA = "data";
    public static final String ID = "id";
    public static final String AVATAR = "avatar";
    public static final String URL = "url";
    public static final String BITMAP = "bitmap";

    public static final String FEEDBACK = "FEEDBACK";
    public static final String FOLLOW = "FOLLOW";
    public static final String COMMENT = "COMMENT";
    public static final String LIKES = "LIKES";
    public static final String FANS = "FANS";

    public static final String RECEIVED_COMMENT = "RECEIVED_COMMENT";
    public static final String USERAGREEMENT = "USERAGREEMENT";
    public static final String PRIVACY = "PRIVACY";
    public static final String DISCLAIMER = "DISCLAIMER";
    public static final String UPLOADS = "UPLOADS";

    public static final int REQUEST_CODE = 1;
    public static final int RESULT_CODE = 1;
    public static final int USER_DOES_NOT_EXIST = -111001;

    public static final String MAX_NUMBER = "max_number";

    /**
     * Three distinct work types numbered 0 to 2; code that switches on them must not reuse these
     * values for anything else.
     */
    public static final int TYPE_GRAFFITI = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_ANIMATION = 2;

    public static final int FIRST = 1;
    public static final int SECOND = 2;
    public static final int THIRD = 3;
    public static final int FOURTH = 4;
    public static final int FIFTH = 5;

    public static final String FONT = "font";
    public static final String FONTS = "fonts";
    public static final String SELECT_WORKS = "select_works";
    public static final String WORKS = "works";
    public static final String DELETE_SELECT_WORKS = "delete_select_works";
    public static final String PLAY_LIST_SELECT = "PLAY_LIST_SELECT";


    /**
     * Style labels kept in display order, so an index into this array picks the label.
     */
    public static final String[] STYLE = {"古风", "二次元", "写实风格", "浮世绘", "low poly", "未来主义", "像素风格", "概念艺术", "赛博朋克", "洛丽塔风格", "巴洛克风格", "超现实主义", "水彩画", "蒸汽波艺术", "油画", "卡通画"};
    /**
     * JSON media type with UTF-8 charset; the firmware updater uses it for the serialized device
     * sent to the upgrade check.
     */
    public static final MediaType CONTENT_TYPE = MediaType.parse("application/json;charset=utf-8");
    public static final int[] THEMES = {R.color.color_666666, R.color.colorPrimary, R.color.color_E65F17};
    /**
     * Plain 24-bit RGB values with no alpha byte. The first entry reuses DEFAULT_COLOR (0xffffff),
     * which is legal before its declaration because it is referenced through the class name.
     */
    public static final int[] COLORS = {Constants.DEFAULT_COLOR, 0xff0000, 0xff8000, 0xffff00, 0x00ff00, 0x00ffff, 0x0000ff, 0xff00ff};

    /**
     * A comma-and-space separated list in one string, so a caller must split it before matching
     * extensions.
     */
    public static final String IMAGE_FORMAT = "jpg, jpeg, gif, png, bmp, tiff";

    public static final String DEVICE = "device";
    public static final String UPGRADE = "upgrade";

    public static final String IMAGE_SUFFIX = ".jpg";
    public static final String GIF_SUFFIX = ".gif";

    public static final String APP = "app";
    public static final String LIGHT = "light";
    public static final String IMAGE = "image";
    public static final String LIST = "list";

    public static final int WORKS_FRAGMENT = 0;

    /**
     * Upper limits for frames, materials and characters; 0 for NO_WORD_STOCK means no word stock
     * is selected.
     */
    public static final int MAX_NUMBER_OF_FRAMES = 20;
    public static final int MAX_MATERIAL = 20;
    public static final int NO_WORD_STOCK = 0;
    public static final int MAX_NUMBER_OF_CHARACTERS = 80;
    /**
     * These values are not unique across the class: ONE_BIT and VERTICAL_SCREEN_WITHOUT_FLIP are
     * both 0x10, and THREE_BYTE equals CODE_FF.
     */
    public static final int ONE_BIT = 0x10;
    public static final int TWO_BYTE = 0xee;
    public static final int THREE_BYTE = 0xff;
    public static final int ONE_BYTE = 0x80;
    /**
     * The landscape flip codes occupy the two low bits. For example, 0x01 | 0x02 = 0x03, which is
     * the code for flipping both ways.
     */
    public static final int FLIP_HORIZONTALLY = 0x01;
    public static final int NORMAL = 0x00;
    public static final int FLIP_HORIZONTALLY_AND_VERTICALLY = 0x03;
    public static final int LANDSCAPE_AND_VERTICAL_FLIP = 0x02;

    /**
     * Each vertical-screen code is the matching landscape code plus 0x10. For example, 0x10 + 0x03
     * = 0x13 for flipping both ways.
     */
    public static final int VERTICAL_SCREEN_WITHOUT_FLIP = 0x10;
    public static final int VERTICAL_SCREEN_FLIP_HORIZONTALLY = 0x11;
    public static final int VERTICAL_SCREEN_FLIP_VERTICALLY = 0x12;
    public static final int VERTICAL_SCREEN_FLIP_HORIZONTALLY_AND_VERTICALLY = 0x13;
    public static final int HORIZONTAL_SCREEN_WITHOUT_FLIP = 0x00;

    public static final int LOGOUT = 10101;

    public static final int ITALIC = 2;
    public static final int BOLD_ITALIC = 3;
    public static final int BOLD = 1;


    public static final int CONTINUE_MUSIC = 3;
    public static final int PAUSE_MUSIC = 2;
    public static final int PLAY_MUSIC = 1;

    public static final int MINE_FRAGMENT = 2;
    public static final int SQUARE_FRAGMENT = 1;

    /**
     * Default timings in milliseconds. DELAY_MILLIS (500) is the pause the firmware updater takes
     * before closing its dialogs.
     */
    public static final int DEFAULT_MULTIPLE = 2;
    public static final int DEFAULT_TIME = 3000;
    public static final int DEFAULT_INTERVAL_TIME = 200;
    public static final int DEFAULT_DURATION_TIME = 1000;
    public static final int DEFAULT_COLOR = 0xffffff;
    public static final int DELAY_MILLIS = 500;
    public static final int OTA_DEFAULT_TIME = 10000;


    /**
     * Effect modes are numbered 0 to 7 with no gaps, so they can serve as positions in an ordered
     * list of modes.
     */
    public static final int MODE_SLIDE = 0;
    public static final int MODE_SCROLL_UP = 1;
    public static final int MODE_SCROLL_DOWN = 2;
    public static final int MODE_SCROLL_LEFT = 3;
    public static final int MODE_SCROLL_RIGHT = 4;
    public static final int MODE_SNOWFLAKE = 5;
    public static final int MODE_SCROLL = 6;
    public static final int MODE_LASER = 7;

    public static final int DEFAULT_SPECIAL_EFFECTS_PROGRESS = 400;

    /**
     * Names follow the hex spelling, not the decimal value: CODE_12 is 0x12 = 18 and CODE_30 is
     * 0x30 = 48.
     */
    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_12 = 0x12;
    public static final int CODE_30 = 0x30;
    public static final int CODE_FF = 0xff;
    public static final int BLACK_COLOR = 0x00000000;

    public static final int OTHER_COLOR_TYPE = 0x31;

    /**
     * Text encoding selectors. The 32-column by 16-row grid that follows gives 32 × 16 = 512
     * cells.
     */
    public static final int GB2312 = 1;
    public static final int UNICODE = 2;
    public static final int COLUMNS = 32;
    public static final int ROWS = 16;

    /**
     * Permission groups are requested as whole arrays, so adding a permission here adds it to
     * every request for that feature.
     */
    public static final String[] CAMERA_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    public static final String[] AUDIO_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO};
    public static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    public static final String[] BLUETOOTH_PERMISSIONS = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT};

    /**
     * Not final, so it can be updated at run time. The firmware sender reads it on each send to
     * size its packets: 182 × 5 = 910 bytes.
     */
    public static int MTU = 182;
}
