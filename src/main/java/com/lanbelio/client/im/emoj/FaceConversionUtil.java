/*
 * Holds two fixed face sets, built once in a lazily created singleton: small faces, each keyed by
 * its "[name]" code to a drawable, and custom faces of the CUSTOM_CATE category.
 * getExpressionString scans a text for bracketed codes and overlays each known one with an image
 * span. getCustomFaceRes turns a custom face's category and index, as CustomMessage stores them in
 * its JSON, back into a drawable. The face lists are handed to callers as the same lists the
 * singleton holds.
 */
package com.lanbelio.client.im.emoj;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.lanbelio.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The faces of the chat: the small faces drawn in place of their "[name]" codes in a text, and the
 * custom faces (stickers) of the "art" category.
 */
public class FaceConversionUtil {

    public static final String CUSTOM_CATE = "art";
    /**
     * FACE_NAMES and FACE_RES are paired by position, so both arrays must keep the same length and
     * order; the constructor indexes FACE_RES with FACE_NAMES' indexes.
     */
    private static final String[] FACE_NAMES = {"微笑", "大笑", "害羞", "流泪", "生气", "惊讶", "点赞", "鼓掌"};
    private static final int[] FACE_RES = {R.drawable.face_0, R.drawable.face_1, R.drawable.face_2, R.drawable.face_3,
            R.drawable.face_4, R.drawable.face_5, R.drawable.face_6, R.drawable.face_7};
    /**
     * Paired by position with CUSTOM_RES in the same way; a custom face's index is its place in
     * these arrays.
     */
    private static final String[] CUSTOM_NAMES = {"加油", "好棒", "晚安", "收到"};
    private static final int[] CUSTOM_RES = {R.drawable.sticker_0, R.drawable.sticker_1, R.drawable.sticker_2, R.drawable.sticker_3};
    /**
     * Matches one bracket pair with at least one character inside and no bracket within it, so in
     * "a[[x]]" only "[x]" matches.
     */
    private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

    private static FaceConversionUtil instance;
    private final Map<String, Integer> faceMap = new HashMap<>();
    private final List<ChatEmoji> faces = new ArrayList<>();
    private final List<ChatEmoji> customFaces = new ArrayList<>();

    /**
     * Each small face's id is its drawable resource, and faceMap maps its "[name]" code to that
     * resource for the lookups in getExpressionString.
     */
    private FaceConversionUtil() {
        for (int i = 0; i < FACE_NAMES.length; i++) {
            ChatEmoji emoji = new ChatEmoji(FACE_RES[i], FACE_NAMES[i], "", i);
            faces.add(emoji);
            faceMap.put(emoji.getCharacter(), FACE_RES[i]);
        }
        for (int i = 0; i < CUSTOM_NAMES.length; i++) {
            customFaces.add(new ChatEmoji(CUSTOM_RES[i], CUSTOM_NAMES[i], CUSTOM_CATE, i));
        }
    }

    /**
     * Not synchronized, so the lazy creation relies on calls coming from one thread, such as the
     * main thread.
     */
    public static FaceConversionUtil getInstace() {
        if (instance == null) {
            instance = new FaceConversionUtil();
        }
        return instance;
    }

    public List<ChatEmoji> getFaces() {
        return faces;
    }

    public List<ChatEmoji> getCustomFaces() {
        return customFaces;
    }

    /** The drawable of a custom face, or 0 when the category or index is unknown. */
    public int getCustomFaceRes(String cate, int index) {
        if (CUSTOM_CATE.equals(cate) && index >= 0 && index < CUSTOM_RES.length) {
            return CUSTOM_RES[index];
        }
        return 0;
    }

    /** The text with each known "[name]" drawn as its face; other text stays as it is. */
    public SpannableString getExpressionString(Context context, String str) {
        // A null text becomes an empty span string, so callers always get a non-null result.
        SpannableString spannable = new SpannableString(str == null ? "" : str);
        if (TextUtils.isEmpty(str)) {
            return spannable;
        }
        Matcher matcher = FACE_PATTERN.matcher(str);
        while (matcher.find()) {
            // Bracketed text that is not a known face, such as "[abc]", gets no span and stays as
            // typed.
            Integer res = faceMap.get(matcher.group());
            if (res == null) {
                continue;
            }
            Drawable drawable = context.getResources().getDrawable(res);
            // This is 20 dp in pixels, so at density 2.0 each face is drawn 40 by 40 pixels.
            int size = (int) (20 * context.getResources().getDisplayMetrics().density);
            drawable.setBounds(0, 0, size, size);
            spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
