/*
 * Validates form input and reports the first problem in a toast. Most public checks pass the text
 * and a rule code to check, which asks isLegal for an error message. An empty message means the
 * input is valid and check returns true; otherwise the message is shown and false is returned.
 * checkPasswordSame and checkContainSpaces test directly instead. checkPlaylist runs a chain of
 * device and material checks, dismissing the loading dialog on the first failure, and on success
 * stamps each material with an MD5.
 */
package com.raltanor.spotled.util;

import android.content.Context;
import android.text.TextUtils;

import com.raltanor.spotled.R;
import com.raltanor.spotled.entity.Device;
import com.raltanor.spotled.entity.Material;
import com.raltanor.spotled.entity.Playlist;
import com.raltanor.spotled.entity.Works;
import com.raltanor.spotled.view.LoadingDialog;

public class CheckUtil {
    /**
     * Private rule codes compared only in isLegal's switch, so they just need to be distinct.
     */
    private final static int PHONE = 1;
    private final static int PASSWORD = 2;
    private final static int CODE = 3;
    private final static int NICK_NAME = 10;
    private final static int USER_NAME = 11;
    private final static int USER_NAME_EMAIL = 12;
    private final static int EMAIL = 13;
    private final static int ORIGINAL_PASSWORD = 14;
    private final static int NEW_PASSWORD = 15;
    private final static int WORKS_NAME = 20;
    private final static int WORKS_TEXT = 21;
    private final static int PLAYLIST_NAME = 22;

    public static boolean checkPhone(Context context, String msg) {
        return check(context, msg, PHONE);
    }

    public static boolean checkPassword(Context context, String msg) {
        return check(context, msg, PASSWORD);
    }

    public static boolean checkCode(Context context, String msg) {
        return check(context, msg, CODE);
    }

    public static boolean checkNickName(Context context, String msg) {
        return check(context, msg, NICK_NAME);
    }

    public static boolean checkUserNameEmail(Context context, String msg) {
        return check(context, msg, USER_NAME_EMAIL);
    }

    public static boolean checkUserName(Context context, String msg) {
        return check(context, msg, USER_NAME);
    }

    public static boolean checkEmail(Context context, String msg) {
        return check(context, msg, EMAIL);
    }

    public static boolean checkOriginalPassword(Context context, String msg) {
        return check(context, msg, ORIGINAL_PASSWORD);
    }

    public static boolean checkNewPassword(Context context, String msg) {
        return check(context, msg, NEW_PASSWORD);
    }

    /**
     * Exact, case-sensitive comparison; a null password throws, while a null confirm only fails
     * the check.
     */
    public static boolean checkPasswordSame(Context context, String password, String confirm) {
        if (!password.equals(confirm)) {
            ToastUtil.show(context.getString(R.string.inconsistent_password));
            return false;
        }

        return true;
    }

    public static boolean checkWorksName(Context context, String msg) {
        return check(context, msg, WORKS_NAME);
    }

    public static boolean checkText(Context context, String msg) {
        return check(context, msg, WORKS_TEXT);
    }

    public static boolean checkPlaylistName(Context context, String msg) {
        return check(context, msg, PLAYLIST_NAME);
    }

    /**
     * Returns true when spaces are found, the opposite sense of the other checks, and toasts a
     * warning in that case.
     */
    public static boolean checkContainSpaces(Context context, String s) {
        if (Utils.isContainSpaces(s)) {
            ToastUtil.show(context.getString(R.string.contain_spaces));
            return true;
        }
        return false;
    }

    /**
     * Returns the error text for msg under the given rule, or an empty string when it passes. The
     * space test comes first, so any value with spaces fails with that message whatever the rule.
     */
    private static String isLegal(Context context, String msg, int TYPE) {
        if (Utils.isContainSpaces(msg)) {
            return context.getString(R.string.contain_spaces);
        }
        // Null and empty input both count as length 0, so each rule tests emptiness through
        // length.
        int length = TextUtils.isEmpty(msg) ? 0 : msg.length();
        switch (TYPE) {
            case PHONE:
                // Phone input passes once it has no spaces; no length or format rule is applied.
                return "";
            case PASSWORD:
                // Passwords must be 8 to 16 characters inclusive: 7 fails, 8 and 16 pass, 17
                // fails.
                if (length < 8 || length > 16) {
                    return context.getString(R.string.password_length_error);
                }
                break;
            case CODE:
                if (length == 0) {
                    return context.getString(R.string.code_error);
                }
                break;
            case NICK_NAME:
                // Nicknames take 2 to 18 characters, so a single letter or a 19-character name is
                // rejected.
                if (length < 2 || length > 18) {
                    return context.getString(R.string.nickname_error);
                }
                break;
            case USER_NAME_EMAIL:
                if (length == 0) {
                    return context.getString(R.string.username_email_error);
                }
                break;
            case USER_NAME:
                if (length == 0) {
                    return context.getString(R.string.username_error);
                }
                break;
            case EMAIL:
                // Empty input is rejected by length before the format check runs.
                if (length == 0 || !Utils.isEmail(msg)) {
                    return context.getString(R.string.email_error);
                }
                break;
            case ORIGINAL_PASSWORD:
                // Empty input gets its own message first, so the length error is only shown for
                // non-empty text outside 8 to 16.
                if (length == 0) {
                    return context.getString(R.string.hint_original_password);
                }
                if (length < 8 || length > 16) {
                    return context.getString(R.string.original_password_error);
                }
                break;
            case NEW_PASSWORD:
                if (length == 0) {
                    return context.getString(R.string.hint_new_password);
                }
                if (length < 8 || length > 16) {
                    return context.getString(R.string.new_password_error);
                }
                break;
            case WORKS_NAME:
                if (length == 0) {
                    return context.getString(R.string.work_name_cannot_empty);
                }
                break;
            case WORKS_TEXT:
                // Work text may be empty; it is rejected only when it contains emoji.
                if (Utils.isContainEmoji(msg)) {
                    return context.getString(R.string.emoticons_not_supported);
                }
                break;
            case PLAYLIST_NAME:
                if (length == 0) {
                    return context.getString(R.string.playlist_name_cannot_empty);
                }
                break;
        }
        // Every passing case and any rule code without a case fall through to here and count as
        // valid.
        return "";
    }

    private static boolean check(Context context, String msg, int TYPE) {
        String isLegal = isLegal(context, msg, TYPE);
        if (!TextUtils.isEmpty(isLegal)) {
            ToastUtil.show(isLegal);
            return false;
        }
        return true;
    }

    public static boolean checkPlaylist(Context context, Playlist playlist, Device device, LoadingDialog dialog) {
        if (!Utils.checkDevice(context, device)) {
            Utils.dismiss(dialog);
            return false;
        }

        if (!device.isPlaylistSupport()) {
            ToastUtil.show(context.getString(R.string.The_firmware_does_not_support_playlists));
            Utils.dismiss(dialog);
            return false;
        }

        if (Utils.isMaterialEmpty(playlist)) {
            ToastUtil.show(context.getString(R.string.no_data_to_send));
            Utils.dismiss(dialog);
            return false;
        }

        if (!Utils.isValidMaterial(context, playlist.getMaterials().length)) {
            Utils.dismiss(dialog);
            return false;
        }

        // All materials are checked before the next loop modifies any, so a rejected playlist gets
        // no device or MD5 set here.
        for (Material material : playlist.getMaterials()) {
            Works copyW = material.getWorks();
            if (!(Utils.checkFramesCharacters(copyW) && Utils.checkCharacters(copyW))) {
                Utils.dismiss(dialog);
                ToastUtil.show(context.getString(R.string.invalid_material));
                return false;
            }
        }

        for (Material material : playlist.getMaterials()) {
            Works copyW = material.getWorks();
            // The device is set before hashing, so each MD5 is computed from works that already
            // carry this device.
            copyW.setDevice(device);
            String md5 = Utils.getMd5(copyW);
            material.setMd5(md5);
        }

        return true;
    }
}
