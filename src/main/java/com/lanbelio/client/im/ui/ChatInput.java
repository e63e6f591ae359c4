/*
 * Binds the inflated chat_input layout to a ChatView host and turns taps, typing and touches into
 * host calls: sendText, sendImage, sendPhoto, sendVideo, sendCustomFace and the start, cancel,
 * cancel-back and end steps of voice recording. The host comes from the context at construction
 * and is replaced by updateMoreInfo. updateMoreInfo must run before the video and courseware
 * entries work, because it supplies the activity, the conversation type and the ids. The face,
 * more and voice toggles keep at most one panel open, and the two gag flags decide whether the
 * input row shows at all.
 */
package com.lanbelio.client.im.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbelio.client.R;
import com.lanbelio.client.contacts.adapters.items.Utils;
import com.lanbelio.client.contacts.bean.ArtUserEntity;
import com.lanbelio.client.courseware.activity.ClassCoursewareActivity;
import com.lanbelio.client.courseware.activity.ClassCoursewareNewActivity;
import com.lanbelio.client.im.VideoInputDialog;
import com.lanbelio.client.im.emoj.ChatEmoji;
import com.lanbelio.client.im.emoj.FaceConversionUtil;
import com.talvirio.tencentyun.viewfeatures.ChatView;
import com.tencent.TIMConversationType;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat's input panel: text with faces, hold-to-talk voice, custom faces, the more panel
 * (pictures, camera, short video, and in a group the class's courseware), the mentions of the
 * text (hintUsers) and the bars that replace the input while the user may not speak.
 */
public class ChatInput extends LinearLayout implements View.OnClickListener, TextWatcher {

    /** Sliding the finger this far up while recording cancels the voice message. */
    private static final float CANCEL_DISTANCE_DP = 60;

    /**
     * Filled by setHintUserName, which adds no second entry for an id already present.
     */
    public List<ArtUserEntity> hintUsers = new ArrayList<>();

    private final EditText editText;
    private final TextView btnVoice, voicePanel, btnSend, btnAdd, gagInfo, gagCommunication;
    private final View inputRow, facePanel, morePanel, btnClassCourseware, btnCourseware;
    private ChatView chatView;
    private Activity activity;
    private TIMConversationType type;
    /**
     * "-1" stands for no class; updateMoreInfo maps a null or empty id to it.
     */
    private String classId = "-1";
    private String groupId;
    /**
     * The face last tapped in the custom row, kept for getCustomFace until clearCustomFace sets it
     * back to null.
     */
    private ChatEmoji customFace;
    /**
     * True while the hold-to-talk panel replaces the text field; it also keeps the send button
     * hidden.
     */
    private boolean isVoiceMode;
    /**
     * Set once the finger has slid past the cancel distance in the current recording, so the
     * cancel and cancel-back calls fire only when the line is crossed.
     */
    private boolean isCancel;
    /**
     * The wanted state of each bar; updateBars derives all the visibilities from both flags
     * together.
     */
    private boolean gagInfoShown, gagCommunicationShown;

    public ChatInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.chat_input, this);
        editText = (EditText) findViewById(R.id.input);
        btnVoice = (TextView) findViewById(R.id.btn_voice);
        voicePanel = (TextView) findViewById(R.id.voice_panel);
        btnSend = (TextView) findViewById(R.id.btn_send);
        btnAdd = (TextView) findViewById(R.id.btn_add);
        gagInfo = (TextView) findViewById(R.id.gag_info);
        gagCommunication = (TextView) findViewById(R.id.gag_communication);
        inputRow = findViewById(R.id.input_row);
        facePanel = findViewById(R.id.face_panel);
        morePanel = findViewById(R.id.more_panel);
        btnClassCourseware = findViewById(R.id.btn_class_courseware);
        btnCourseware = findViewById(R.id.btn_courseware);
        btnVoice.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        findViewById(R.id.btn_face).setOnClickListener(this);
        findViewById(R.id.btn_image).setOnClickListener(this);
        findViewById(R.id.btn_photo).setOnClickListener(this);
        findViewById(R.id.btn_video).setOnClickListener(this);
        btnClassCourseware.setOnClickListener(this);
        btnCourseware.setOnClickListener(this);
        editText.addTextChangedListener(this);
        editText.setOnClickListener(this);
        voicePanel.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onVoiceTouch(event);
            }
        });
        // The host may be the context itself; otherwise it stays null until updateMoreInfo, and
        // every host call is skipped meanwhile.
        if (context instanceof ChatView) {
            chatView = (ChatView) context;
        }
        initFaces(context);
    }

    private void initFaces(Context context) {
        LinearLayout faceRow = (LinearLayout) findViewById(R.id.face_row);
        // 36dp in pixels, e.g. 72 at density 2; custom faces use double that, 144.
        int size = (int) (36 * context.getResources().getDisplayMetrics().density);
        for (final ChatEmoji emoji : FaceConversionUtil.getInstace().getFaces()) {
            ImageView iv = new ImageView(context);
            iv.setImageResource(emoji.getId());
            iv.setContentDescription(emoji.getCharacter());
            iv.setPadding(4, 4, 4, 4);
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is -1 when the field has no cursor, so it is clamped to insert
                    // at position 0.
                    int start = Math.max(editText.getSelectionStart(), 0);
                    editText.getText().insert(start, emoji.getCharacter());
                    // Setting the whole text again lets FaceConversionUtil turn every face code
                    // into its image, but setText moves the cursor, hence the next line.
                    editText.setText(FaceConversionUtil.getInstace().getExpressionString(getContext(), editText.getText().toString()));
                    // Puts the cursor after the inserted code, e.g. start 3 and a 4-character code
                    // give 7, capped at the text's new length.
                    editText.setSelection(Math.min(start + emoji.getCharacter().length(), editText.length()));
                }
            });
            faceRow.addView(iv, new LayoutParams(size, size));
        }
        LinearLayout customRow = (LinearLayout) findViewById(R.id.custom_face_row);
        int big = size * 2;
        for (final ChatEmoji emoji : FaceConversionUtil.getInstace().getCustomFaces()) {
            ImageView iv = new ImageView(context);
            iv.setImageResource(emoji.getId());
            iv.setContentDescription(emoji.getFaceName());
            iv.setPadding(6, 6, 6, 6);
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored first because sendCustomFace takes no argument and the face is read
                    // back through getCustomFace.
                    customFace = emoji;
                    if (chatView != null) {
                        chatView.sendCustomFace();
                    }
                }
            });
            customRow.addView(iv, new LayoutParams(big, big));
        }
    }

    /**
     * The more panel's entries for this conversation: in a group the class courseware of the group,
     * and the class's courseware by date when the chat has a class id (not "-1").
     */
    public void updateMoreInfo(Activity activity, TIMConversationType type, String classId, String groupId) {
        this.activity = activity;
        this.type = type;
        // For example, a group with classId "" shows the class-courseware entry but not the
        // by-date courseware entry.
        this.classId = TextUtils.isEmpty(classId) ? "-1" : classId;
        this.groupId = groupId;
        // An activity that implements ChatView replaces the host taken in the constructor.
        if (activity instanceof ChatView) {
            chatView = (ChatView) activity;
        }
        boolean group = type == TIMConversationType.Group;
        btnClassCourseware.setVisibility(group ? VISIBLE : GONE);
        btnCourseware.setVisibility(group && !"-1".equals(this.classId) ? VISIBLE : GONE);
    }

    private boolean onVoiceTouch(MotionEvent event) {
        // Without a host the touch is left unconsumed, so no recording starts.
        if (chatView == null) return false;
        // 60dp in pixels, e.g. 180 at density 3.
        float cancelDistance = CANCEL_DISTANCE_DP * getResources().getDisplayMetrics().density;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isCancel = false;
                voicePanel.setText(R.string.chat_release_send);
                chatView.startSendVoice();
                // Consuming DOWN is what makes Android deliver the later MOVE and UP of the same
                // gesture here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // getY is measured from the panel's top, so "away" means the finger is more than
                // cancelDistance above the panel. For example, -200 counts as away when the
                // distance is 180.
                boolean away = event.getY() < -cancelDistance;
                // Only a crossing of the line calls the host, not every move.
                if (away && !isCancel) {
                    isCancel = true;
                    chatView.cancelSendVoice();
                } else if (!away && isCancel) {
                    isCancel = false;
                    chatView.cancelBackVoice();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                voicePanel.setText(R.string.chat_press_talk);
                // The recording is dropped if the finger is away at release or the system
                // cancelled the touch; otherwise it is sent. isCancel is reset on the next DOWN.
                chatView.endSendVoice(isCancel || event.getAction() == MotionEvent.ACTION_CANCEL);
                return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_send) {
            // An empty field is never sent.
            if (chatView != null && editText.getText().length() > 0) {
                chatView.sendText();
            }
        } else if (id == R.id.btn_voice) {
            isVoiceMode = !isVoiceMode;
            voicePanel.setVisibility(isVoiceMode ? VISIBLE : GONE);
            editText.setVisibility(isVoiceMode ? GONE : VISIBLE);
            btnVoice.setText(isVoiceMode ? R.string.chat_keyboard : R.string.chat_voice);
            // Switching modes closes both panels; entering voice mode also hides the keyboard.
            facePanel.setVisibility(GONE);
            morePanel.setVisibility(GONE);
            if (isVoiceMode) {
                Utils.hideSoftInputFrom(getContext(), editText);
            }
            // Voice mode hides the send button even when the field holds text.
            updateSendButton();
        } else if (id == R.id.btn_face) {
            // Opening the faces closes the more panel, and the reverse below, so the two are never
            // open together.
            facePanel.setVisibility(facePanel.getVisibility() == VISIBLE ? GONE : VISIBLE);
            morePanel.setVisibility(GONE);
            Utils.hideSoftInputFrom(getContext(), editText);
        } else if (id == R.id.btn_add) {
            morePanel.setVisibility(morePanel.getVisibility() == VISIBLE ? GONE : VISIBLE);
            facePanel.setVisibility(GONE);
            Utils.hideSoftInputFrom(getContext(), editText);
        } else if (id == R.id.input) {
            // Tapping the field closes both panels.
            facePanel.setVisibility(GONE);
            morePanel.setVisibility(GONE);
        } else if (id == R.id.btn_image) {
            if (chatView != null) chatView.sendImage();
        } else if (id == R.id.btn_photo) {
            if (chatView != null) chatView.sendPhoto();
        } else if (id == R.id.btn_video) {
            // Needs the activity from updateMoreInfo to be a FragmentActivity; otherwise the tap
            // does nothing.
            if (chatView != null && activity instanceof FragmentActivity) {
                VideoInputDialog.show(((FragmentActivity) activity).getSupportFragmentManager(), new VideoInputDialog.RecorderFinish() {
                    @Override
                    public void onFinish(String fileName) {
                        // The recorded file name goes to the host as the video to send.
                        chatView.sendVideo(fileName);
                    }
                });
            }
        } else if (id == R.id.btn_class_courseware) {
            // This entry uses the group id; the by-date courseware below uses the class id
            // instead.
            ClassCoursewareNewActivity.start(getContext(), groupId);
        } else if (id == R.id.btn_courseware) {
            ClassCoursewareActivity.start(getContext(), classId);
        }
    }

    private void updateSendButton() {
        // Send and add share one slot. Send shows only when there is text and voice mode is off;
        // add shows otherwise.
        boolean hasText = editText.getText().length() > 0 && !isVoiceMode;
        btnSend.setVisibility(hasText ? VISIBLE : GONE);
        btnAdd.setVisibility(hasText ? GONE : VISIBLE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Typing "@" in a group asks whom to mention.
        if (count == 1 && before == 0 && s.charAt(start) == '@' && type == TIMConversationType.Group && chatView != null) {
            // A count of 1 with before 0 is a single typed character, not a replacement or a
            // paste. Because of that, inserting "@name " in setHintUserName does not fire this
            // again.
            chatView.hintUsersFuntion();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit, including setText and the inserts this class makes itself.
        updateSendButton();
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setText(String text) {
        editText.setText(text);
        // Moves the cursor to the end of the new text.
        editText.setSelection(editText.length());
    }

    /** Shows a saved draft in the input. */
    public void getDraft(CharSequence draft) {
        editText.setText(draft);
        editText.setSelection(editText.length());
    }

    public ChatEmoji getCustomFace() {
        return customFace;
    }

    public void clearCustomFace() {
        customFace = null;
    }

    /**
     * Mentions the user: after a typed "@" (fromFunction) only the name is added, else "@name ".
     */
    public void setHintUserName(ArtUserEntity user, boolean fromFunction) {
        if (user == null) return;
        // A user whose id matches one already in hintUsers is not added again; entries with a null
        // id never match.
        boolean known = false;
        for (ArtUserEntity u : hintUsers) {
            if (u.realmGet$id() != null && u.realmGet$id().equals(user.realmGet$id())) {
                known = true;
            }
        }
        if (!known) {
            hintUsers.add(user);
        }
        // For example, username "Li" gives "@Li " from the picker, or "Li " after a typed "@".
        String name = (fromFunction ? "" : "@") + user.realmGet$username() + " ";
        // Inserted at the cursor, or at the start when there is none.
        int start = Math.max(editText.getSelectionStart(), 0);
        editText.getText().insert(start, name);
        editText.requestFocus();
    }

    /** The mention was cancelled: the "@" stays as plain text. */
    public void setCancleHintUser() {
        editText.requestFocus();
        editText.setSelection(editText.length());
    }

    /** A group mute: the bar replaces the input. */
    public void setGag_info(String text) {
        gagInfoShown = true;
        gagInfo.setText(text);
        updateBars();
    }

    public void hideGag_info() {
        gagInfoShown = false;
        updateBars();
    }

    /** A family-chat ban of a one-to-one chat: the bar replaces the input. */
    public void setGag_Communication(String text) {
        gagCommunicationShown = true;
        gagCommunication.setText(text);
        updateBars();
    }

    public void hideGag_Communication() {
        gagCommunicationShown = false;
        updateBars();
    }

    private void updateBars() {
        // The group mute bar takes priority: with both flags set only gag_info shows, and hiding
        // it reveals the other bar.
        gagInfo.setVisibility(gagInfoShown ? VISIBLE : GONE);
        gagCommunication.setVisibility(gagCommunicationShown && !gagInfoShown ? VISIBLE : GONE);
        boolean blocked = gagInfoShown || gagCommunicationShown;
        // Either flag hides the whole input row. Closing the panels and the keyboard then leaves
        // nothing open behind the bar.
        inputRow.setVisibility(blocked ? GONE : VISIBLE);
        if (blocked) {
            facePanel.setVisibility(GONE);
            morePanel.setVisibility(GONE);
            Utils.hideSoftInputFrom(getContext(), editText);
        }
    }
}
