/*
 * Edits a single-item text work for an LED device. Text typed into the EditText is mirrored into a
 * per-character color preview (TextPreview) and a dot-matrix preview (TextMatrixPreview). Pickers
 * set the color, the effect mode and interval, and the font with its bold and italic style. On
 * start an existing Works is read from DataHolder under "works" and its text, font, mode and keep
 * time are restored; if none is stored, the editor starts empty. Play and save both build a
 * SingleWork from the current editor state through newSingleWork, and save either updates the
 * loaded Works or adds a new one.
 */
package com.raltanor.spotled.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.R;
import com.raltanor.spotled.entity.Device;
import com.raltanor.spotled.entity.Font;
import com.raltanor.spotled.entity.FontUrl;
import com.raltanor.spotled.entity.SingleWork;
import com.raltanor.spotled.entity.SpecialEffects;
import com.raltanor.spotled.entity.Works;
import com.raltanor.spotled.http.RxScheduler;
import com.raltanor.spotled.manager.FontManager;
import com.raltanor.spotled.manager.WorksManager;
import com.raltanor.spotled.service.LEDService;
import com.raltanor.spotled.util.DataHolder;
import com.raltanor.spotled.util.ImageUtil;
import com.raltanor.spotled.util.PlayUtil;
import com.raltanor.spotled.util.ToastUtil;
import com.raltanor.spotled.util.Utils;
import com.raltanor.spotled.view.ColorSelectionPickerView;
import com.raltanor.spotled.view.FontPickerView;
import com.raltanor.spotled.view.PressImageView;
import com.raltanor.spotled.view.SpecialEffectsPickerView;
import com.raltanor.spotled.view.TextMatrixPreview;
import com.raltanor.spotled.view.TextPreview;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("rawtypes")
public class TextActivity extends BaseActivity implements LEDService.LEDServiceListener, View.OnClickListener {
    /**
     * First item of the loaded Works; set only when getData finds stored works, otherwise null.
     */
    private SingleWork mWork;
    private TextMatrixPreview mTextMatrixPreview;
    private TextPreview mTextPreview;
    private EditText mEditText;
    private PressImageView mImageBold;
    private PressImageView mImageItalic;
    private TextView mTextColor;
    private TextView mTextName;
    private TextView mTextDeviceModel;
    private TextView mTextMode;
    private TextView mTextNumber;
    private ImageView mImagePlay;
    private ImageView mImageSave;

    private boolean isSelectAll;
    /**
     * Color used by selectAll and setColor, kept as a packed RGB integer without alpha and turned
     * into a display color through Utils.rgb; starts as white.
     */
    private int selectedColor = 0xffffff;

    /**
     * Maximum character count shared by the LengthFilter and the counter label, so it must be set
     * before getInputFilters runs.
     */
    private int textLength;

    /**
     * Remembers that the keyboard was seen open, so the layout listener can detect the
     * open-to-hidden change.
     */
    private boolean isKeyboardOpened;

    /**
     * Style flags that getCurrentType encodes as 0 to 3 into the font's current type.
     */
    private boolean isBold;
    private boolean isItalic;

    /**
     * Keep time passed to playback and saved into the works; replaced by the stored value in
     * getData or by the effects picker.
     */
    private int intervalTime = 200;
    private int mode = 0;
    private Font mFont;
    /**
     * Non-null only when an existing works is being edited; save uses it to choose between update
     * and add.
     */
    private Works mWorks;

    private Device mDevice;
    /**
     * Last font picker positions, with -1 meaning none; they are passed back to FontPickerView and
     * reset when setFontName falls back to the default font.
     */
    private int options1 = -1;
    private int options2 = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();

        // All listener callbacks below are empty; this registration is paired with removeListener
        // in onDestroy.
        ApplicationContext.getInstance().getLedService().addListener(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_text;
    }

    @Override
    protected int getTitleBar() {
        return R.string.text;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Save disables itself while storing, so both actions are enabled again on every resume.
        mImagePlay.setEnabled(true);
        mImageSave.setEnabled(true);

        // The stored font may no longer exist after a visit to FontActivity (opened by toFont);
        // checkFont then falls back to the default font.
        checkFont();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ApplicationContext.getInstance().getLedService().removeListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_all_color) {
            selectAll();

        } else if (view.getId() == R.id.cl_color) {
            showColorSelectionPickerView();

        } else if (view.getId() == R.id.iv_random) {
            random();

        } else if (view.getId() == R.id.iv_basecolor_list) {
            gradient();

        } else if (view.getId() == R.id.iv_more_special_effects) {
            showSpecialEffectsPickerView();

        } else if (view.getId() == R.id.iv_more_font) {
            toFont();

        } else if (view.getId() == R.id.iv_font || view.getId() == R.id.cl_font) {
            showFontPickerView();

        } else if (view.getId() == R.id.iv_bold) {
            bold();

        } else if (view.getId() == R.id.iv_italic) {
            italic();

        } else if (view.getId() == R.id.iv_play_text) {
            play();

        } else if (view.getId() == R.id.iv_save_text) {
            save();

        }
    }

    private void initViews() {
        mTextMatrixPreview = findViewById(R.id.view_text_matrix_preview);
        mTextPreview = findViewById(R.id.view_text_preview);
        mEditText = findViewById(R.id.et_text);
        mImageBold = findViewById(R.id.iv_bold);
        mImageItalic = findViewById(R.id.iv_italic);
        mTextColor = findViewById(R.id.tv_color);
        mTextName = findViewById(R.id.tv_name);
        mTextDeviceModel = findViewById(R.id.tv_device_model);
        mTextMode = findViewById(R.id.tv_mode);
        mTextNumber = findViewById(R.id.tv_number);
        mImagePlay = findViewById(R.id.iv_play_text);
        mImageSave = findViewById(R.id.iv_save_text);

        HorizontalScrollView scroll_view = findViewById(R.id.horizontal_scroll_view);
        scroll_view.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Keeps the matrix preview in step with the scroll view, passing only the
                // horizontal offset.
                mTextMatrixPreview.update(scrollX);
            }
        });

        mTextPreview.setListener(new TextPreview.TextPreviewListener() {
            @Override
            public void onTextClicked(int id, int position) {
                // A tap on a character in the text preview gives its id and position to the matrix
                // preview, which colors that character.
                mTextMatrixPreview.setTextColor(id, position);
            }
        });

        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // 隐藏键盘
                Utils.hideSoftKeyboard(getApplicationContext(), mEditText);
                // Returning false leaves the default editor-action handling in place after the
                // keyboard is hidden.
                return false;
            }
        });

        mEditText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Global layout fires on every layout pass, so the flag records that the keyboard
                // was shown, and preview runs once per open-to-hidden change rather than on each
                // pass.
                boolean isShown = Utils.isKeyboardShown(mEditText.getRootView());
                if (isShown) {
                    isKeyboardOpened = true;
                }

                /* 判断软键盘是否从打开已经转变为隐藏 */
                if (isKeyboardOpened && !isShown) {
                    isKeyboardOpened = false;

                    preview();
                }
            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including the programmatic setText calls in getData and
                // preview, so the counter always matches the field.
                setTextNumber();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // getData must run before setMode and setFont, because it fills mode and mFont from the
        // stored work.
        getData();

        setTitle("");

        setTextColor();

        setMode();

        setFont();
    }

    private void getData() {
        Works works = (Works) DataHolder.getInstance().getData("works");

        mDevice = Utils.getDevice(works);

        mTextMatrixPreview.setDevice(mDevice);

        // A reported maximum of 0 is treated as 80; for example, such a device gives a counter of
        // "0/80" and a length limit of 80.
        textLength = mDevice.getMaxNumberOfCharacters() == 0 ? 80 : mDevice.getMaxNumberOfCharacters();
        setTextNumber();
        // Filters are installed after textLength is known, so the LengthFilter uses the device
        // limit.
        mEditText.setFilters(getInputFilters());

        if (works != null) {
            mWorks = ApplicationContext.getInstance().getWorksManager().getWorks(works.getId());
            // Only the first item is edited; save writes back a one-element item array.
            mWork = mWorks.getItems()[0];

            intervalTime = mWorks.getKeepTime();
            if (mWork.getDzkFonts().length > 0) {
                // Only the first stored font is restored.
                mFont = Utils.parseObject(mWork.getDzkFonts()[0], Font.class);
            }
            mode = mWork.getEffects().getMode();
            // setText triggers the text watcher, so the counter reflects the restored text.
            mEditText.setText(mWork.getText());
            mTextMatrixPreview.setData(mWork);
            mTextPreview.setData(mWork);
        }
    }

    private void setTextColor() {
        mTextColor.setBackgroundColor(Utils.rgb(selectedColor));
    }

    private void preview() {
        String text = getText();
        // The cleaned text is written back so the field matches what the previews show, and the
        // caret is moved to the end.
        mEditText.setText(text);
        mEditText.setSelection(text.length());

        // In random mode, new random colors are generated for the new text from the current
        // colors; otherwise null is passed to both previews.
        int[] colors = mTextPreview.isRandom() ? Utils.randomColor(text, mTextPreview.getColors()) : null;
        mTextMatrixPreview.setText(text, colors);
        mTextPreview.setText(text, colors);
    }

    private String getText() {
        // Removes newlines, then strips variable selectors through Utils.
        return Utils.removeVariableSelector((mEditText.getText().toString().replaceAll("\n", "")));
    }

    private void selectAll() {
        // Applies the selected color to every character in both previews.
        mTextPreview.setColorAll(selectedColor);
        mTextMatrixPreview.setColorAll(selectedColor);
    }

    private void showFontPickerView() {
        // Opens with the current font and the last positions; a selection is handled by
        // fontSelect.
        FontPickerView pickerView = new FontPickerView(this, mFont, options1, options2, new FontPickerView.FontPickerViewListener() {
            @Override
            public void onOptionsSelect(Font font, int position1, int position2) {
                fontSelect(font, position1, position2);
            }
        });
    }

    private void bold() {
        isBold = !isBold;
        setFontBoldItalic();
    }

    private void italic() {
        isItalic = !isItalic;
        setFontBoldItalic();
    }

    private void setFontBoldItalic() {
        // Icons and the font's current type are refreshed before the matrix preview style is
        // chosen.
        setFontImageResource();

        if (isBold && isItalic) {
            mTextMatrixPreview.setBoldItalic();

        } else if (isBold) {
            mTextMatrixPreview.setBold();

        } else if (isItalic) {
            mTextMatrixPreview.setItalic();

        } else {
            mTextMatrixPreview.setNormal();
        }
    }

    private void save() {
        // Stops when the font resolution does not match the device.
        if (!Utils.isSameResolution(this, mDevice, mFont)) {
            return;
        }

        // Disabled to block repeat taps while storing; it is re-enabled on failure or in onResume.
        mImageSave.setEnabled(false);

        SingleWork work = newSingleWork();

        // A loaded works is updated in place instead of adding a new one.
        if (mWorks != null) {
            update(work);
            return;
        }

        // A new Works is built around the single item, using its text and the device, with the
        // item's image and the current keep time.
        Works works = new Works(0, 1, work.getText(), new SingleWork[]{work}, 0, mDevice);
        works.setImage(work.getImage());
        works.setKeepTime(intervalTime);

        // A result of 0 means success; any other value re-enables save and stops before the last
        // font is recorded.
        int result = ApplicationContext.getInstance().getWorksManager().addWorks(works);
        ToastUtil.saveToast(this, result);
        if (result != 0) {
            mImageSave.setEnabled(true);
            return;
        }

        // 最后使用的字体
        Utils.setLastFont(mDevice, mFont.getRowId());

        Utils.updateWorks(this, mWorks, 0);
    }

    private void play() {
        ApplicationContext.getInstance().getLedSetter().showProgress(this);
        // Waits 200 ms after the progress is shown, then builds and plays the work on the main
        // thread. The subscription is bound to the destroy lifecycle, and errors are ignored.
        Observable.timer(200, TimeUnit.MILLISECONDS)
                .compose(RxScheduler.Obs_single_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(l -> {
                    SingleWork work = newSingleWork();
                    PlayUtil.playCharacterString(getApplicationContext(), mDevice, work, intervalTime, null);
                }, throwable -> {

                });
    }

    private void update(SingleWork work) {
        WorksManager manager = ApplicationContext.getInstance().getWorksManager();

        // The works gets the single new item, its image and keep time, and takes the text as its
        // name.
        mWorks.setItems(new SingleWork[]{work});
        mWorks.setImage(work.getImage());
        mWorks.setName(work.getText());
        mWorks.setKeepTime(intervalTime);
        // 如果连接LED，使用连接的LED的分辨率
        Device device = Utils.isLEDAvailable() ? ApplicationContext.getInstance().getDevice() : mDevice;
        mWorks.setDevice(device);
        // Uses the same result rule as save: 0 is success and anything else re-enables the save
        // button.
        int result = manager.updateWorks(mWorks);
        ToastUtil.saveToast(this, result);
        if (result != 0) {
            mImageSave.setEnabled(true);
            return;
        }

        // 删除已连接的LED的下载表
        Utils.executeDeleteDownIds(mWorks.getWorksId());
        // 最后使用的字体
        Utils.setLastFont(mDevice, mFont.getRowId());

        Utils.updateWorks(this, mWorks);
    }

    private void setMode() {
        // Maps the mode number to a string resource for the label.
        int id = ApplicationContext.getInstance().getMode(mode);
        mTextMode.setText(getString(id));
    }

    private void showColorSelectionPickerView() {
        ColorSelectionPickerView pickerView = new ColorSelectionPickerView(this, false);
        pickerView.setListener(new ColorSelectionPickerView.OnChangeListener() {
            @Override
            public void onConfirmed(int color) {
                // The picked color is converted back to the packed form kept in selectedColor,
                // then setColor refreshes the swatch and both previews.
                selectedColor = Utils.rgbToInt(color);
                setColor();
            }

            @Override
            public void onCanceled(boolean isPreview) {

            }
        });

        // The picker starts at the current color.
        pickerView.setColor(selectedColor);
    }

    private void random() {
        String text = getText();
        // One random color array is used for both previews so they stay in step.
        int[] colors = Utils.randomColor(text);
        mTextPreview.random(colors);
        mTextMatrixPreview.random(colors);
    }

    private void gradient() {
        mTextPreview.gradient();
        mTextMatrixPreview.gradient();
    }

    private void showSpecialEffectsPickerView() {
        SpecialEffectsPickerView pickerView = new SpecialEffectsPickerView(this);
        pickerView.setListener(new SpecialEffectsPickerView.OnChangeListener() {
            @Override
            public void onConfirmed(int intervalTime, int mode) {
                TextActivity.this.intervalTime = intervalTime;
                TextActivity.this.mode = mode;
                setMode();
            }

            @Override
            public void onCanceled() {

            }
        });
        // The keep time is converted through Utils.calculationKeepTime for the picker; confirming
        // writes the interval and mode back and updates the label.
        pickerView.init(Utils.calculationKeepTime(intervalTime), mode);
    }

    private void toFont() {
        Intent intent = new Intent(this, FontActivity.class);
        // The device is passed as JSON under "data".
        intent.putExtra("data", Utils.toJSONString(mDevice));
        startActivity(intent);
    }

    private void setColor() {
        setTextColor();
        mTextPreview.setColor(selectedColor);
        mTextMatrixPreview.setColor(selectedColor);
    }

    private void checkFont() {
        if (mFont == null) {
            return;
        }
        // If the font's row id is no longer in the manager, setFontName swaps in the default font
        // and resets the style, and the matrix preview takes that font.
        Font font = ApplicationContext.getInstance().getFontManager().getFontById(mFont.getRowId());
        if (font == null) {
            setFontName(mFont);
            mTextMatrixPreview.setFont(mFont);
        }
    }

    private void fontSelect(Font font, int options1, int options2) {
        if (!Utils.isSameResolution(this, mDevice, font)) {
            return;
        }

        // Picker positions are stored only after the resolution check passes.
        this.options1 = options1;
        this.options2 = options2;

        // A newly picked font starts regular; setFontName then calls setFontImageResource, which
        // writes current type 0.
        isBold = false;
        isItalic = false;

        setFontName(font);
        mTextMatrixPreview.setFont(font);
    }

    private void setFont() {
        if (mFont == null) {
            // With no stored font, the last font used for the current device is looked up by row
            // id.
            int rowId = Utils.getLastFont(ApplicationContext.getInstance().getDevice());
            // 最后使用的字体
            mFont = ApplicationContext.getInstance().getFontManager().getFontById(rowId);

        } else {
            FontUrl fontUrl = mFont.getUrls();
            // Decodes the stored style (0 regular, 1 bold, 2 italic, 3 both), the inverse of
            // getCurrentType; any other value leaves the flags as they are.
            if (fontUrl.getCurrentType() == 0) {
                isBold = false;
                isItalic = false;
            }
            if (fontUrl.getCurrentType() == 1) {
                isBold = true;
                isItalic = false;
            }
            if (fontUrl.getCurrentType() == 2) {
                isBold = false;
                isItalic = true;
            }
            if (fontUrl.getCurrentType() == 3) {
                isBold = true;
                isItalic = true;
            }
        }

        setFontName(mFont);

        mTextMatrixPreview.setFont(mFont);
    }

    private void setFontName(Font font) {
        FontManager manager = ApplicationContext.getInstance().getFontManager();
        // A null font, or one whose row id the manager does not know, is replaced by the manager's
        // default font, and picker positions and style flags are reset.
        Font f = (font == null) ? null : manager.getFontById(font.getRowId());
        if (font == null || f == null) {
            font = manager.getFont();

            options1 = -1;
            options2 = -1;
            isBold = false;
            isItalic = false;
        }
        // mFont is replaced by the result of Utils.parseObject on the chosen font.
        mFont = Utils.parseObject(font, Font.class);
        String name = font.getName();
        mTextName.setText(getName(name));
        // For example, size 16 with width 16 and height 12 gives "16 16*12".
        String deviceModel = font.getSize() + " " + font.getWidth() + "*" + font.getHeight();
        mTextDeviceModel.setText(deviceModel);

        setFontImageResource();
    }

    private String getName(String name) {
        // Names longer than six characters are cut, for example "Helvetica" becomes "Helvet...".
        if (name.length() <= 6) {
            return name;
        }
        return name.substring(0, 6) + "...";
    }

    private void setFontImageResource() {
        int id = isBold ? R.mipmap.btn_jiacu_hl : R.mipmap.btn_jiacu;
        mImageBold.setImageDrawable(id, R.mipmap.btn_jiacu_hl);
        id = isItalic ? R.mipmap.btn_qinxie_hl : R.mipmap.btn_qinxie;
        mImageItalic.setImageDrawable(id, R.mipmap.btn_qinxie_hl);
        // Writes the style code into mFont, so mFont must already be set when this runs.
        mFont.getUrls().setCurrentType(getCurrentType());
    }

    private int getCurrentType() {
        // Bold only gives 1, italic only 2, both 3 and neither 0.
        int currentType = isBold ? 1 : 0;
        if (isBold && isItalic) {
            currentType = 3;

        } else if (isItalic) {
            currentType = 2;
        }
        return currentType;
    }

    private SingleWork newSingleWork() {
        // 去除一些不显示的字符
        String text = Utils.removeVariableSelector(mEditText.getText().toString());
        int[] colors = getColors();
        String image = ImageUtil.setTextBase64(text, colors);
        SpecialEffects effects = new SpecialEffects(mode);
        FontUrl fontUrl = mFont.getUrls();
        // The style code saved with the work comes from the matrix preview, replacing the value
        // written from the flags.
        fontUrl.setCurrentType(mTextMatrixPreview.getCurrentType());
        mFont.setUrls(fontUrl);
        return new SingleWork(1, text, colors, image, effects, new Font[]{mFont});
    }

    private int[] getColors() {
        // Per-character colors are derived by Utils.getColor from the raw text, the preview's
        // colors and selectedColor.
        return Utils.getColor(mEditText.getText().toString(), mTextPreview.getColors(), selectedColor);
    }

    private void setTextNumber() {
        String text = mEditText.getText().toString();
        int length = (text.length() == 0) ? 0 : text.length();
        // For example, 12 characters with a limit of 80 gives "12/80".
        String number = length + "/" + textLength;
        mTextNumber.setText(number);
    }

    private InputFilter[] getInputFilters() {
        InputFilter emojiFilter = new InputFilter() {
            // Matches any character in the two surrogate-pair ranges given.
            Pattern emoji = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Matcher emojiMatcher = emoji.matcher(source);
                // A single match rejects the whole inserted chunk by returning an empty string;
                // returning null accepts the input unchanged.
                if (emojiMatcher.find()) {
                    return "";
                }
                return null;
            }
        };
        // The emoji filter runs first, then the device length limit.
        return new InputFilter[]{emojiFilter, new InputFilter.LengthFilter(textLength)};
    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onCommandExecutionDone(int code) {

    }

    @Override
    public void onLEDConnecting() {

    }

    @Override
    public void onLEDConnected() {

    }

    @Override
    public void onLEDDisconnected() {

    }

}
