/*
 * Renders a string as a horizontal row of dot-matrix grid cells, one GridView per character, each
 * sized from the device's smaller grid dimension. Each character's bitmap comes from
 * Utils.getFontData for the current style file. It is tinted with that character's entry in colors
 * and centered into a width-by-height cell by completionData. generate rebuilds everything: it
 * pads the text, builds colors and adds only the first four cells, and update then adds four more
 * each time the scroll offset passes the built width. Cells are attached on the UI thread, and two
 * maps track built and selected cells by index.
 */
package com.raltanor.spotled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.entity.Device;
import com.raltanor.spotled.entity.Font;
import com.raltanor.spotled.entity.FontUrl;
import com.raltanor.spotled.entity.SingleWork;
import com.raltanor.spotled.manager.ActivityManager;
import com.raltanor.spotled.util.Utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TextMatrixPreview extends RelativeLayout {

    private String text   = "";

    private int[] colors;

    private boolean isRandom;

    private boolean isGradient;

    private boolean isSelected;

    /**
     * Cells currently selected, keyed by character index; setSelected(GridView, int) toggles
     * entries in and out of it.
     */
    private Map<Integer, GridView> gridSquareViewSelectedMap = new HashMap<>();

    /**
     * Every built cell keyed by character index; generate clears it and setSelected() walks it.
     */
    private Map<Integer, GridView> gridSquareViewMap = new HashMap<>();

    private Device device;

    /**
     * How many cells one call of addGridSquareView() builds.
     */
    private int DEFAULT_NUMBER = 4;

    /**
     * Index of the next character to build, which is also the count of cells built so far.
     */
    private int position = 0;

    private int screenWidth;

    private int screenHeight;

    private int width;

    private int height;

    /**
     * Fallback color passed to Utils.getColor for characters without a color of their own.
     */
    private int color = 0xffffff;

    private Context context;

    private String fileName;

    private Font font;

    /**
     * Style of fileName: 1 bold, 2 italic, 3 bold italic; 0 and any other value use the normal
     * file.
     */
    private int currentType;

    private RelativeLayout relativeLayout;

    private GridView[] gridViews;

    /**
     * Pixel span of the built cells minus one cell width; update compares the scroll offset
     * against it.
     */
    private int viewWidth;

    private TextPreviewListener listener;

    public void setListener(TextPreviewListener listener){
        this.listener = listener;
    }

    public TextMatrixPreview(Context context) {
        this(context, null);
    }

    /**
     * Starts with the font manager's font and its normal style file, or an empty file name when
     * there is no font.
     */
    public TextMatrixPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.screenHeight = Utils.dp2px(context, 140);
        this.screenWidth = Utils.getScreenWidth(context);

        this.font = ApplicationContext.getInstance().getFontManager().getFont();

        fileName = font != null ? font.getUrls().getNormal() : "";
    }

    /**
     * Applies the font's stored style. Each styled setter falls back to setNormal when the font
     * has no file for that style, so the style loaded is either the requested one or normal.
     */
    public void init(String text, Font font){

        this.font = font;
        this.text = text;

        FontUrl fontUrl = font.getUrls();

        this.currentType = fontUrl.getCurrentType();

        if(currentType == 1){
            setBold();
        }else if(currentType == 2){
            setItalic();
        }else if(currentType == 3){
            setBoldItalic();
        } else {
            init(text, font, fontUrl.getNormal());
        }
    }

    public void init(String text, Font font, String fileName){
        this.font = font;
        this.fileName = fileName;
        this.text = text;
        generate();
    }

    public void setFont(Font font){
        init(text, font);
    }

    /**
     * Clears the selection, keeps the current colors when null is passed, and rebuilds with the
     * current font file.
     */
    public void setText(String text, int[] colors) {
        gridSquareViewSelectedMap.clear();
        this.colors = colors == null ? this.colors : colors;
        init(text, font, fileName);
    }

    public void setNormal(){
        this.currentType = 0;
        init(text, font, font.getUrls().getNormal());
    }

    public void setBold(){

        FontUrl fontUrl = font.getUrls();

        String boldUrl = fontUrl.getBold();

        if(Utils.isEmptyString(boldUrl)){
            setNormal();
            return;
        }

        this.currentType = 1;
        init(text, font, boldUrl);
    }

    public void setItalic(){

        FontUrl fontUrl = font.getUrls();

        String italicUrl = fontUrl.getItalic();

        if(Utils.isEmptyString(italicUrl)){
            setNormal();
            return;
        }

        this.currentType = 2;
        init(text, font, italicUrl);

    }

    public void setBoldItalic(){

        FontUrl fontUrl = font.getUrls();

        String boldItalicUrl = fontUrl.getBoldItalic();

        if(Utils.isEmptyString(boldItalicUrl)){
            setNormal();
            return;
        }

        this.currentType = 3;

        init(text, font, boldItalicUrl);
    }

    /**
     * Only stores the values; nothing is redrawn until a later rebuild, for example through
     * setText or setColors.
     */
    public void setData(SingleWork singleWork) {
        this.colors = singleWork.getColors();
        this.text = singleWork.getText();
    }

    /**
     * Recolors one cell in place and leaves random and gradient mode, so the next rebuild keeps
     * explicit colors.
     */
    public void setTextColor(int color, int position) {
        updateColors(color, position);
        clear();
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    /**
     * Flips isSelected, then flips every built cell. Turning on first empties the selection, so
     * every built cell ends up selected. Turning off deselects cells in the selection and selects
     * any that were not in it.
     */
    public void setSelected() {

        isSelected = !isSelected;

        if (isSelected) {
            gridSquareViewSelectedMap.clear();
        }

        Set<Map.Entry<Integer, GridView>> entries = gridSquareViewMap.entrySet();

        for (Map.Entry<Integer, GridView> entry : entries) {

            GridView gridView = entry.getValue();
            int              id       = entry.getKey();

            setSelected(gridView, id);

        }

    }

    /**
     * colors is filled before the loop, and updateColors writes the same value again while it
     * re-renders each built cell; cells not built yet pick up the color from colors when they are
     * created.
     */
    public void setColorAll(int color){
        setColor(color);
        clear();

        Arrays.fill(colors, color) ;

        for(int i=0 ; i < gridViews.length ; i++){
            updateColors(color, i);
        }

    }

    /**
     * Sets the fallback color for Utils.getColor; explicit colors are overwritten only when there
     * is no text.
     */
    public void setColor(int color){
        this.color = color;

        if(Utils.isEmptyString(text)){
            Arrays.fill(colors, color);
        }

        clear();
    }

    public void setColors(int[] colors){
        this.colors = colors;
        generate();
    }

    public String getFileName(){
        return fileName;
    }

    public int[] getColors() {
        return colors;
    }

    public int getCurrentType() {
        return currentType;
    }

    /**
     * Random and gradient exclude each other: each sets its own flag, clears the other and
     * rebuilds, and clear resets both after a manual recolor.
     */
    public void random(int[] initColors){
        colors = initColors;
        isRandom = true;
        isGradient = false;
        generate();
    }

    public void gradient() {

        isGradient = true;
        isRandom = false;

        generate();

    }

    /**
     * Takes the scroll offset. For example, with 8 built cells of 300 px, viewWidth is 2100; on a
     * 1080 px screen nothing happens until x exceeds 1020, and then four more cells are built.
     * Building stops once position reaches the text length.
     */
    public void update(int x) {

        if(x <= viewWidth - screenWidth){
            return;
        }

        int length = text.length();

        if(position >= length){
            return;
        }

        addGridSquareView();

    }

    /**
     * Order matters: views and the cell map are cleared, text is padded to at least three
     * characters, and colors is resized to the text. Then gridViews gets one slot per character
     * and position restarts at 0 before the first batch is built.
     */
    private void generate() {

        removeAllViews();

        gridSquareViewMap.clear();

        text = getText(text);

        if(Utils.isEmptyString(text)){
            colors = new int[0];
        }

        colors = Utils.getColor(text, colors, color, isRandom, isGradient);

        gridViews = new GridView[text.length()];

        position = 0;

        addGridSquareView();

    }

    /**
     * True while any character still lacks a built cell.
     */
    private boolean isGridViewEmpty(){

        for(GridView view : gridViews){

            if(view == null){
                return true;
            }

        }

        return false;

    }

    /**
     * Builds up to DEFAULT_NUMBER cells from position, stores them and queues their layout.
     * viewWidth becomes position times one cell width minus one cell; with 4 cells of 300 px it is
     * 900, the left edge of the last built cell.
     */
    private void addGridSquareView(){

        int i = position;
        int len = Math.min(i + DEFAULT_NUMBER, text.length());

        for(; i < len ; i++){

            String t = String.valueOf(text.charAt(i));
            GridView gridView = addGridSquareView(t, i);

            gridViews[i] = gridView;

            addLayout(i, gridView);

            position++;

        }

        int viewWidth = gridViews[0].getViewWidth();

        this.viewWidth = position * viewWidth - viewWidth;

    }

    /**
     * Adding the view is posted to the current activity's UI thread. A start margin of index times
     * the cell width places the cells side by side in this RelativeLayout.
     */
    private void addLayout(final int index, final GridView gridView){

        ActivityManager.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                int leftMargin = index * gridView.getViewWidth();

                LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.setMarginStart(leftMargin);

                addView(gridView, layoutParams);

            }
        });

    }

    /**
     * Cell height is the smaller of the device's column and row counts, and width comes from
     * Utils.getMultiplesOf8(height). Characters past the end of colors default to white 0xffffff.
     * The view id is the index, and the cell is registered for selection.
     */
    private GridView addGridSquareView(String text, int index){

        this.height = Math.min(device.getCol(), device.getRow());
        this.width = Utils.getMultiplesOf8(height);

        int color = index >= colors.length ? 0xffffff : colors[index];

        int[] data = getData(text, color);

        GridView gridView = new GridView(context);
        gridView.init(height, width, screenWidth, screenHeight, data, true);
        gridView.setId(index);
        gridView.setText(text);

        gridSquareViewMap.put(index, gridView);

        return gridView;

    }

    /**
     * Ignores positions outside colors and cells not built yet; otherwise it re-renders the cell's
     * stored character in the new color.
     */
    private void updateColors(int color, int position){

        if(position >= colors.length){
            return;
        }

        colors[position] = color;

        GridView gridView = gridViews[position];

        if(gridView == null){
            return;
        }

        String text = gridView.getText();

        int[] data = getData(text, color);

        gridView.updateColors(data);

    }

    /**
     * The glyph is requested at the font's smaller dimension. Every nonzero byte becomes color and
     * every zero byte becomes black 0x000000, and the result is then padded to the cell size.
     */
    private int[] getData(String text, int color){

        int realSize   = Math.min(font.getWidth(), font.getHeight());
        int realWidth  = Utils.getMultiplesOf8(realSize);
        int realHeight = realSize;

        byte[] contentData = Utils.getFontData(realWidth, realHeight, fileName, text);

        int[] data = new int[contentData.length];

        for (int j = 0; j < contentData.length; j++) {
            int b  = contentData[j];
            int c = b & 0xFF;
            data[j] = c != 0 ? color : 0x000000;
        }

        return completionData(data, realWidth, realHeight);

    }

    /**
     * Returns data unchanged when it already fills width times height; otherwise it places the
     * glyph in a new array whose other cells stay 0.
     */
    private int[] completionData(int[] data, int realWidth, int realHeight){

        int len = width * height;

        int[] completion = new int[len];

        if (data.length == len) {
            return data;
        }

        // This centers the glyph. For example, width 16 with realWidth 8 gives xSpace 4, so each
        // row's cells with t%16 in 4..11 take glyph pixels in row order.
        int xSpace = (width - realWidth) / 2;
        int ySpace = (height - realHeight) / 2;

        // Glyph rows padded horizontally to the full matrix width
        int[] txt = new int[realHeight * width];

        // t walks the padded rows while j walks data, so j advances only on cells inside the glyph
        // columns, and the loop ends once data is used up.
        for (int t = 0, j = 0, len2 = txt.length; t < len2; t++) {
            int x = t % width;

            if (x < xSpace || x >= xSpace + realWidth) {
                continue;
            }

            int b = data[j];
            txt[t] = b;
            j++;

            if (j == data.length) {
                break;
            }
        }

        // Vertical centering: the padded rows start ySpace full rows down. For example, height 16
        // with realHeight 12 gives ySpace 2 and an offset of 2 * width.
        int position = width * ySpace;

        System.arraycopy(txt, 0, completion, position, txt.length);

        return completion;

    }

    private void setSelected(GridView gridSquareView, int id) {

        if (gridSquareViewSelectedMap.containsKey(id)) {
            gridSquareView.setSelected(false);
            gridSquareViewSelectedMap.remove(id);
        } else {
            gridSquareView.setSelected(true);
            gridSquareViewSelectedMap.put(id, gridSquareView);
        }

    }

    /**
     * Text of three or fewer characters is padded with spaces to three, so "ab" becomes "ab " and
     * null becomes three spaces; longer text is returned as is.
     */
    private String getText(String text) {

        if (!Utils.isEmptyString(text) && text.length() > 3) {
            return text;
        }

        text = text == null ? "" : text;

        StringBuilder stringBuilder = new StringBuilder();

        int realLength = 3 - text.length();

        for (int i = 0; i < realLength; i++) {
            stringBuilder.append(" ");
        }

        return text + stringBuilder;

    }

    /**
     * Leaves random and gradient mode, so the next Utils.getColor call keeps the colors already
     * set.
     */
    private void clear() {
        isRandom = false;
        isGradient = false;
    }

    public interface TextPreviewListener {

        void onSelectAll(boolean isSelectAll);

    }

}
