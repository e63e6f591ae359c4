/*
 * acceptCall packs the call id, the caller and the call type into extras and starts this screen.
 * onCreate reads them back, hands the window to CallManager and registers with ILVCallManager.
 * Each callback compares the call id with the stored one and ignores other calls. Hanging up
 * resets CallManager when it already tracks this call as its chat, and otherwise ends the call
 * through the SDK.
 */
package com.lanbelio.client.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lanbelio.client.R;
import com.lanbelio.client.ui.base.BaseActivity;
import com.lanbelio.client.util.CallManager;
import com.tencent.callsdk.ILVCallConstants;
import com.tencent.callsdk.ILVCallListener;
import com.tencent.callsdk.ILVCallManager;

/**
 * The incoming call screen: shows who calls and how; accept takes the call, hanging up ends it, and
 * the screen closes when the other side ends it.
 */
public class CallActivity extends BaseActivity implements ILVCallListener {
    private static final String EXTRA_CALL_ID = "callId";
    private static final String EXTRA_SPONSOR = "sponsorId";
    private static final String EXTRA_TYPE = "callType";
    @Bind(R.id.call_name)
    TextView callName;
    @Bind(R.id.call_type)
    TextView callTypeTv;
    @Bind(R.id.accept)
    View accept;
    private int callId;

    public static void acceptCall(Context context, int callId, String sponsorId, int callType) {
        Intent intent = new Intent(context, CallActivity.class);
        intent.putExtra(EXTRA_CALL_ID, callId);
        intent.putExtra(EXTRA_SPONSOR, sponsorId);
        intent.putExtra(EXTRA_TYPE, callType);
        // Without NEW_TASK, starting an activity from a non-activity Context such as a receiver or
        // service fails.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_call;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the extra is missing, and the callbacks then match only a call whose
        // id is 0.
        callId = getIntent().getIntExtra(EXTRA_CALL_ID, 0);
        int callType = getIntent().getIntExtra(EXTRA_TYPE, 0);
        callName.setText(getIntent().getStringExtra(EXTRA_SPONSOR));
        // Any type other than CALL_TYPE_VIDEO is labelled as a voice call.
        callTypeTv.setText(callType == ILVCallConstants.CALL_TYPE_VIDEO ? "邀请你视频通话" : "邀请你语音通话");
        CallManager.getInstance().setCallWindow(this, callType);
        // Added here and removed in onDestroy, so the listener lives exactly as long as the
        // screen.
        ILVCallManager.getInstance().addCallListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ILVCallManager.getInstance().removeCallListener(this);
    }

    @OnClick({R.id.accept, R.id.hang_up})
    public void onClick(View v) {
        if (v.getId() == R.id.accept) {
            // Accepting keeps the screen open. onCallEstablish later changes the label and hides
            // the accept button.
            ILVCallManager.getInstance().acceptCall(callId);
            return;
        }
        // When CallManager holds this call as its current chat, its reset is used instead of
        // calling endCall directly.
        if (CallManager.getInstance().getChatId() == callId) {
            CallManager.getInstance().reset();
        } else {
            ILVCallManager.getInstance().endCall(callId);
        }
        finish();
    }

    @Override
    public void onCallEstablish(int callId) {
        if (callId == this.callId) {
            callTypeTv.setText("通话中");
            accept.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCallEnd(int callId, int endResult, String endInfo) {
        if (callId == this.callId) {
            // Same check as in onClick, so CallManager's state is also cleared when the other side
            // ends the call it tracked.
            if (CallManager.getInstance().getChatId() == callId) {
                CallManager.getInstance().reset();
            }
            finish();
        }
    }

    @Override
    public void onException(int iExceptionId, int errCode, String errMsg) {
    }
}
