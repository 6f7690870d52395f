/*
 * Holds the app's fonts in memory after init loads them from FontDao, and keeps that list in step
 * with the database. Add, update and delete write through the DAO first and change the list and
 * the current font only when the DAO returns 0. Listener events are posted to the main thread.
 * Lookups match fonts by row id, by a name-and-size key, or by a square size equal to the device's
 * smaller side. Until init runs, the list is empty and lookups return null.
 */
package com.raltanor.spotled.manager;

import android.os.Handler;
import android.os.Looper;

import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.db.FontDao;
import com.raltanor.spotled.entity.Device;
import com.raltanor.spotled.entity.Font;
import com.raltanor.spotled.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class FontManager {

    private List<FontManagerListener> listenerList = new ArrayList<>();
    private List<Font> fontList = new ArrayList<>();
    private Font currentFont;
    private FontDao fontDao;
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever thread
     * changed the list.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public FontManager(FontDao fontDao) {
        this.fontDao = fontDao;
    }

    public interface FontManagerListener {
        void onFontAdded(Font font);
        void onFontUpdated(Font font);
        void onFontDeleted(Font font);
    }

    public void addListener(FontManagerListener listener) {
        synchronized (listenerList) {
            listenerList.add(listener);
        }
    }

    public void removeListener(FontManagerListener listener) {
        synchronized (listenerList) {
            listenerList.remove(listener);
        }
    }

    private void notifyFontAdded(Font font) {
        // The event is posted, so listeners run later on the main thread, after the calling method
        // has returned. The listener list is locked during delivery, so add and remove calls from
        // other threads wait until the loop ends.
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listenerList) {
                    for (FontManagerListener listener : listenerList) {
                        listener.onFontAdded(font);
                    }
                }
            }
        });

    }

    private void notifyFontUpdated(Font font) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listenerList) {
                    for (FontManagerListener listener : listenerList) {
                        listener.onFontUpdated(font);
                    }
                }
            }
        });

    }

    private void notifyFontDeleted(Font font) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listenerList) {
                    for (FontManagerListener listener : listenerList) {
                        listener.onFontDeleted(font);
                    }
                }
            }
        });

    }

    public void init() {
        // Replaces the list with the DAO's result, and the first font becomes current if there is
        // one.
        this.fontList = fontDao.getFontAll();
        if (fontList.size() > 0) {
            this.currentFont = fontList.get(0);
        }

    }

    public Font getCurrentFont() {
        // After the current font is deleted, the next call falls back to the first font in the
        // list.
        if (currentFont == null && fontList.size() > 0) {
            currentFont = fontList.get(0);
        }
        return currentFont;
    }

    public void setCurrentFont(Font currentFont) {
        this.currentFont = currentFont;
    }

    public Font getFontById(int rowId) {
        for (Font font : fontList) {
            if (rowId == font.getRowId()) {
                return font;
            }
        }
        return null;
    }

    public List<Font> getFontAll() {
        return fontList;
    }

    public Font getFontOfDevice() {
        Device device = ApplicationContext.getInstance().getDevice();
        return getFontOfDevice(device);
    }

    public Font getFontOfDevice(Device device) {
        // Rows and columns collapse into one smallest side. For a device with 16 rows and 32
        // columns, min is 16, so only a 16 by 16 font matches, and the first match in list order
        // wins.
        int width = device.getRow();
        int height = device.getCol();
        int min = Math.min(width, height);
        for (Font font : fontList) {
            if (font.getWidth() == min && font.getHeight() == min) {
                return font;
            }
        }
        return null;
    }

    /**
     * Uses the same square match as above but skips the font whose row id equals excludeFontId.
     */
    public Font getFontOfDevice(Device device, int excludeFontId) {
        int width = device.getRow();
        int height = device.getCol();
        int min = Math.min(width, height);
        for (Font font: fontList) {
            if (font.getWidth() == min && font.getHeight() == min &&
                    font.getRowId() != excludeFontId) {
                return font;
            }
        }
        return null;
    }

    public Font getFont() {
        if (this.fontList.size() == 0) {
            return null;
        }

        // Falls back to the first font when none fits the device held by ApplicationContext.
        Font font = getFontOfDevice();
        if (font == null)  {
            font = this.fontList.get(0);
        }

        return font;
    }

    public Font getFont(Font newFont) {
        if (newFont == null) return null;
        // Two fonts count as the same here when Utils.getFontKey gives equal keys for their name
        // and size, whatever their row ids.
        String newFontKey = Utils.getFontKey(newFont.getName(), newFont.getSize());
        for (Font font : fontList) {
            String fontKey = Utils.getFontKey(font.getName(), font.getSize());
            if (newFontKey.equals(fontKey)) {
                return font;
            }
        }
        return null;
    }

    public int addFont(Font font) {
        // -2 reports a duplicate key, and any other nonzero code is passed back from the DAO
        // unchanged.
        if (getFont(font) != null) {
            return -2;
        }
        int code = fontDao.addFont(font);
        if (code != 0) {
            return code;
        }
        fontList.add(font);
        notifyFontAdded(font);
        return 0;
    }

    public int updateFont(Font newFont) {
        int code = fontDao.updateFont(newFont);
        if (code != 0) {
            return code;
        }
        // Replaces the matching entry, which moves the updated font to the end of the list and so
        // changes what the first-font fallbacks pick. break follows the removal at once, so the
        // for-each iterator is not advanced again.
        for (Font font : fontList) {
            if (font.getRowId() == newFont.getRowId()) {
                fontList.remove(font);
                fontList.add(newFont);
                break;
            }
        }
        if (currentFont != null && currentFont.getRowId() == newFont.getRowId()) {
            currentFont = newFont;
        }
        notifyFontUpdated(newFont);
        return 0;
    }

    public int deleteCurrentFont() {
        Font font = getCurrentFont();
        if (font == null) {
            return -2;
        }
        // -2 means there is no current font, which includes an empty list.
        return deleteFont(font);
    }

    public int deleteFont(Font font) {
        int code = fontDao.deleteFont(font.getRowId());
        if (code != 0) {
            // Any DAO error is reported as -1 rather than as the DAO's own code.
            return -1;
        }
        for (Font f : fontList) {
            if (f.getRowId() == font.getRowId()) {
                fontList.remove(f);
                break;
            }
        }
        if (currentFont != null && currentFont.getRowId() == font.getRowId()) {
            currentFont = null;
        }

        notifyFontDeleted(font);
        return 0;
    }

}
