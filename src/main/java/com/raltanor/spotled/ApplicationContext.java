/*
 * Keeps one lazily created, process-wide instance that acts as a shared registry. Other code
 * stores the LED service, the managers, the navigator, the device and assorted flags here through
 * setters, and reads them back through getters. The class also maps display mode constants to
 * string resource ids and holds a string key/value config map. The constructor only fills the mode
 * map, so most getters return null, zero or false until their setter has run. The exceptions are
 * getCommandFactory, which is always set, and getDevice, which falls back to a default.
 */
package com.raltanor.spotled;

import com.raltanor.spotled.cmd.CommandFactory;
import com.raltanor.spotled.entity.Device;
import com.raltanor.spotled.js.JavascriptInterface;
import com.raltanor.spotled.manager.FontManager;
import com.raltanor.spotled.manager.PlaylistManager;
import com.raltanor.spotled.manager.UserManager;
import com.raltanor.spotled.manager.WorksManager;
import com.raltanor.spotled.navigation.FixFragmentNavigator;
import com.raltanor.spotled.service.LEDService;
import com.raltanor.spotled.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class ApplicationContext {
    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed object rather than a partly initialised one.
     */
    private static volatile ApplicationContext INSTANCE;

    private LED led;
    private LEDService ledService;
    private LEDSetter ledSetter;
    private Device device;
    private WorksManager worksManager;
    private UserManager userManager;
    private FontManager fontManager;
    private PlaylistManager playlistManager;
    private JavascriptInterface SquareJavascriptInterface;
    /**
     * Created together with the context and never reassigned, since there is no setter, so
     * getCommandFactory never returns null.
     */
    private volatile CommandFactory commandFactory = new CommandFactory();
    private FixFragmentNavigator navigator;

    /**
     * Filled only through setConfig; getConfig returns null for any key that was never stored.
     */
    private Map<String, String> configMap = new HashMap<>();

    public static ApplicationContext getInstance() {
        // The first check skips locking on every call once the instance exists. The second check,
        // inside the lock, stops two threads that both saw null from each building an instance.
        if (INSTANCE == null) {
            synchronized (ApplicationContext.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ApplicationContext();
                }
            }
        }
        return INSTANCE;
    }

    private ApplicationContext() {
        initModelMap();
    }

    /**
     * Static but filled by the instance constructor, which getInstance runs once, so the map is
     * populated a single time.
     */
    private static Map<Integer, Integer> modelMap = new HashMap<>();
    private void initModelMap() {
        modelMap.put(Constants.MODE_SLIDE, R.string.slide);
        modelMap.put(Constants.MODE_SCROLL_UP, R.string.scroll_up);
        modelMap.put(Constants.MODE_SCROLL_DOWN, R.string.scroll_down);
        modelMap.put(Constants.MODE_SCROLL_LEFT, R.string.scroll_left);
        modelMap.put(Constants.MODE_SCROLL_RIGHT, R.string.scroll_right);
        modelMap.put(Constants.MODE_SNOWFLAKE, R.string.snowflake);
        modelMap.put(Constants.MODE_SCROLL, R.string.scroll);
        modelMap.put(Constants.MODE_LASER, R.string.laser);
    }

    /**
     * Returns a string resource id for a mode constant, or null for an index with no entry, so
     * callers must null-check before unboxing to int.
     */
    public Integer getMode(int index) {
        return modelMap.get(index);
    }

    /**
     * Only the led accessors synchronize on the instance; the other fields are read and written
     * without a lock.
     */
    public synchronized LED getLed() {
        return led;
    }

    public synchronized void setLed(LED led) {
        this.led = led;
    }

    public LEDService getLedService() {
        return ledService;
    }

    public void setLedService(LEDService ledService) {
        this.ledService = ledService;
    }

    public LEDSetter getLedSetter() {
        return ledSetter;
    }

    public void setLedSetter(LEDSetter ledSetter) {
        this.ledSetter = ledSetter;
    }

    public Device getDevice() {
        // With no device set, a default from Utils is returned, so calling setDevice(null)
        // restores that fallback.
        return device == null ? Utils.getDefaultDevice() : device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public WorksManager getWorksManager() {
        return worksManager;
    }

    public void setWorksManager(WorksManager worksManager) {
        this.worksManager = worksManager;
    }

    public UserManager getUserManager() {
        return userManager;
    }

    public void setUserManager(UserManager userManager) {
        this.userManager = userManager;
    }

    public FontManager getFontManager() {
        return fontManager;
    }

    public void setFontManager(FontManager fontManager) {
        this.fontManager = fontManager;
    }

    public PlaylistManager getPlaylistManager() {
        return playlistManager;
    }

    public void setPlaylistManager(PlaylistManager playlistManager) {
        this.playlistManager = playlistManager;
    }

    public FixFragmentNavigator getNavigator() {
        return navigator;
    }

    public void setNavigator(FixFragmentNavigator navigator) {
        this.navigator = navigator;
    }

    public JavascriptInterface getSquareJavascriptInterface() {
        return SquareJavascriptInterface;
    }

    public void setSquareJavascriptInterface(JavascriptInterface squareJavascriptInterface)
    {
        this.SquareJavascriptInterface = squareJavascriptInterface;
    }

    private int offsetPosition;
    public int getOffsetPosition() {
        return offsetPosition;
    }
    public void setOffsetPosition(int offsetPosition) {
        this.offsetPosition = offsetPosition;
    }

    private boolean isRecreate;
    public boolean isRecreate() {
        return isRecreate;
    }
    public void setRecreate(boolean recreate) {
        isRecreate = recreate;
    }

    private boolean isBadge;
    public boolean isBadge() {
        return isBadge;
    }
    public void setBadge(boolean badge) {
        isBadge = badge;
    }

    private int sendDataLength;
    public int getSendDataLength() {
        return sendDataLength;
    }
    public void setSendDataLength(int sendDataLength) {
        this.sendDataLength = sendDataLength;
    }

    public CommandFactory getCommandFactory() {
        return commandFactory;
    }

    public String getConfig(String key) {
        return configMap.get(key);
    }

    public void setConfig(String key, String value) {
        // If Utils.isEmptyString reports the key or the value as empty, the call returns without
        // storing anything, so this method cannot clear an existing entry.
        if (Utils.isEmptyString(key) || Utils.isEmptyString(value)) return;
        configMap.put(key, value);
    }
}
