/*
 * Builds the chat tab's rows from the IM SDK's conversation list and reports the sum of their
 * unread counts to MainActivity. refresh is the single rebuild path, run when the view is made, on
 * resume, when the tab is shown again, on each batch of new messages and on ContactsChangeEvent.
 * Names and icons for the rows come from ArtContactDB. The message listener and the EventBus
 * registration are added in onViewCreated and removed in onDestroyView, so they last as long as
 * the view. quickPositioning scrolls the same list when the tab is tapped again.
 */
package com.lanbelio.client.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanbelio.client.R;
import com.lanbelio.client.contacts.adapters.ArtTeacherContactAdapter;
import com.lanbelio.client.contacts.adapters.items.AbstractItem;
import com.lanbelio.client.contacts.adapters.items.ChatRowItem;
import com.lanbelio.client.contacts.adapters.items.TeacherHeaderLayout;
import com.lanbelio.client.contacts.bean.ArtGroupEntity;
import com.lanbelio.client.contacts.bean.ArtUserEntity;
import com.lanbelio.client.contacts.db.ArtContactDB;
import com.lanbelio.client.event.ContactsChangeEvent;
import com.lanbelio.client.im.model.message.Message;
import com.lanbelio.client.im.model.message.MessageFactory;
import com.lanbelio.client.im.utils.TimeUtil;
import com.lanbelio.client.ui.activity.MainActivity;
import com.lanbelio.client.util.GlobalConstants;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The chat tab ("艺信"): the IM conversations, newest first, with the last message, its time and
 * the unread count (their total goes to the tab); a teacher also gets the contacts header.
 */
public class YiLetterFragment extends BaseFragment implements TIMMessageListener {

    private RecyclerView recyclerView;
    private ArtTeacherContactAdapter adapter;
    private final List<AbstractItem> conversations = new ArrayList<>();

    @Override
    protected int provideLayout() {
        return R.layout.fragment_yi_letter;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.yi_letter_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ArtTeacherContactAdapter(getActivity(), new ArrayList<AbstractItem>());
        // Only teachers and managing teachers get the header, and it is added once, when the
        // adapter is made.
        if (GlobalConstants.isTeacher() || GlobalConstants.isMangerTeacher()) {
            adapter.addScrollableHeader(new TeacherHeaderLayout("teacher_header"));
        }
        recyclerView.setAdapter(adapter);
        TIMManager.getInstance().addMessageListener(this);
        EventBus.getDefault().register(this);
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // refresh also runs here, so the first showing rebuilds the rows twice: once from
        // onViewCreated and once on resume.
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refresh();
        }
    }

    @Override
    public void onDestroyView() {
        TIMManager.getInstance().removeMessageListener(this);
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> msgs) {
        refresh();
        return false;
    }

    public void onEventMainThread(ContactsChangeEvent event) {
        refresh();
    }

    /** Rebuilds the conversation rows and reports the unread total to the tab. */
    private void refresh() {
        // adapter is null until the view is made, so events or messages before that are ignored.
        if (adapter == null) return;
        conversations.clear();
        long total = 0;
        for (TIMConversation c : TIMManager.getInstance().getConversationList()) {
            // Only one-to-one and group conversations are listed; every other kind is skipped.
            if (c.getType() != TIMConversationType.C2C && c.getType() != TIMConversationType.Group) continue;
            List<TIMMessage> last = c.getLastMsgs(1);
            // A conversation with no message and no draft gets no row.
            if (last.isEmpty() && !c.hasDraft()) continue;
            ChatRowItem row = new ChatRowItem(c.getPeer(), c.getType(), c.getPeer());
            // The peer "xiaoxi" is shown under the fixed name 消息通知 instead of a contact lookup.
            if ("xiaoxi".equals(c.getPeer())) {
                row.name = "消息通知";
            } else if (c.getType() == TIMConversationType.Group) {
                ArtGroupEntity group = ArtContactDB.getInstance().getGroup(c.getPeer());
                if (group != null) {
                    row.name = group.realmGet$name();
                    row.icon = group.realmGet$icon();
                    // classId is written only when the group has one; otherwise the row's field
                    // keeps whatever the ChatRowItem constructor set.
                    if (group.realmGet$classid() != null) row.classId = group.realmGet$classid();
                }
            } else {
                ArtUserEntity user = ArtContactDB.getInstance().getUser(c.getPeer());
                if (user != null) {
                    row.name = user.realmGet$username();
                    row.icon = user.realmGet$icon();
                }
            }
            if (c.hasDraft()) {
                row.summary = "[草稿]";
            } else {
                // last is non-empty here: without a draft, the check above has already skipped any
                // conversation with no message.
                Message message = MessageFactory.getMessage(last.get(0));
                row.summary = message == null ? "" : message.getSummary();
            }
            if (!last.isEmpty()) {
                // A draft-only conversation has no last message, so it gets no time.
                row.time = TimeUtil.getTimeStr(last.get(0).timestamp());
            }
            row.unread = c.getUnreadMessageNum();
            total += row.unread;
            conversations.add(row);
        }
        // The adapter gets a copy, so clearing conversations on the next refresh does not change
        // the list it shows.
        adapter.setConversations(new ArrayList<>(conversations));
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setMsgUnread((int) total);
        }
    }

    /** A double tap on the tab: to the next conversation with unread messages, else to the top. */
    public void quickPositioning() {
        if (recyclerView == null || adapter == null) return;
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int first = manager.findFirstVisibleItemPosition();
        if (adapter.isShowingConversations()) {
            // The search starts from the row after the first visible one, so repeated taps step
            // down through unread rows. With the first visible row at 2 and unread rows at 1 and
            // 5, a tap goes to 5. The next search then starts at 6, and with no more unread rows
            // the list returns to the top.
            for (int i = first + 1; i < adapter.getItemCount(); i++) {
                AbstractItem item = adapter.getItem(i);
                if (item instanceof ChatRowItem && ((ChatRowItem) item).unread > 0) {
                    manager.scrollToPositionWithOffset(i, 0);
                    return;
                }
            }
        }
        // This also runs when the adapter is not showing conversations, or when no unread row
        // follows.
        manager.scrollToPositionWithOffset(0, 0);
    }
}
