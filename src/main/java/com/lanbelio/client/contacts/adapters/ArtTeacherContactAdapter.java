/*
 * Drives one list that switches between conversations and contact lists. The adapter keeps the
 * latest conversation rows and a mode. Each goto method reads rows from ArtContactDB, turns users
 * or groups into ChatRowItem through userRows or groupRows, and passes them to show. show toggles:
 * asking again for the mode already on screen returns to the conversations, except search, which
 * always shows its new results. setConversations redraws only while the conversations show, so
 * incoming updates do not replace an open contact list.
 */
package com.lanbelio.client.contacts.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.lanbelio.client.contacts.adapters.items.AbstractItem;
import com.lanbelio.client.contacts.adapters.items.ChatRowItem;
import com.lanbelio.client.contacts.bean.ArtGroupEntity;
import com.lanbelio.client.contacts.bean.ArtUserEntity;
import com.lanbelio.client.contacts.db.ArtContactDB;
import com.lanbelio.client.util.GlobalConstants;
import com.tencent.TIMConversationType;

import java.util.ArrayList;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * The chat tab's list for a teacher: under the header (TeacherHeaderLayout) the conversations, or
 * the teachers, students, parents, groups or search results the header's buttons ask for (the same
 * button again goes back to the conversations).
 */
public class ArtTeacherContactAdapter extends FlexibleAdapter<AbstractItem> {

    /**
     * Mode codes; only their being distinct matters, and MODE_CONVERSATIONS is the start state.
     */
    private static final int MODE_CONVERSATIONS = 0, MODE_TEACHERS = 1, MODE_STUDENTS = 2, MODE_PARENTS = 3,
            MODE_GROUPS = 4, MODE_SEARCH = 5;
    private final Context context;
    /**
     * Latest conversation rows. They are kept even while another mode shows, so toggling back
     * restores them without a reload.
     */
    private List<AbstractItem> conversations = new ArrayList<>();
    private int mode = MODE_CONVERSATIONS;

    public ArtTeacherContactAdapter(Context context, List<AbstractItem> items) {
        super(items);
        this.context = context;
    }

    /** The latest conversations; shown unless a contact list is open. */
    public void setConversations(List<AbstractItem> items) {
        conversations = items;
        if (mode == MODE_CONVERSATIONS) {
            updateDataSet(items);
        }
    }

    public boolean isShowingConversations() {
        return mode == MODE_CONVERSATIONS;
    }

    private void show(int newMode, List<AbstractItem> items) {
        // Example: in MODE_STUDENTS, calling gotoStudentList again sets the mode back to
        // conversations and redraws them. gotoTeacherList instead switches to teachers. Search is
        // exempt, so a repeated search replaces the last results.
        if (mode == newMode && newMode != MODE_SEARCH) {
            mode = MODE_CONVERSATIONS;
            updateDataSet(conversations);
        } else {
            mode = newMode;
            updateDataSet(items);
        }
    }

    private static List<AbstractItem> userRows(List<ArtUserEntity> users) {
        List<AbstractItem> rows = new ArrayList<>();
        for (ArtUserEntity user : users) {
            // Drops users without an id and the current user's own row.
            if (user.realmGet$id() == null || user.realmGet$id().equals(GlobalConstants.im_id)) continue;
            // The row id joins the type and the user id, so a user and a group that share an id
            // still get distinct rows.
            ChatRowItem row = new ChatRowItem(user.realmGet$id(), TIMConversationType.C2C, user.realmGet$username());
            row.icon = user.realmGet$icon();
            // A null remark becomes an empty summary rather than the text "null".
            row.summary = user.realmGet$remark() == null ? "" : user.realmGet$remark();
            rows.add(row);
        }
        return rows;
    }

    private static List<AbstractItem> groupRows(List<ArtGroupEntity> groups) {
        List<AbstractItem> rows = new ArrayList<>();
        for (ArtGroupEntity group : groups) {
            ChatRowItem row = new ChatRowItem(group.realmGet$id(), TIMConversationType.Group, group.realmGet$name());
            row.icon = group.realmGet$icon();
            // The summary shows the member count followed by 人; for example, total 35 gives "35人".
            row.summary = group.realmGet$total() + "人";
            // When the group has no class, the row keeps its "-1" default, which the chat screen
            // receives on tap.
            if (group.realmGet$classid() != null) row.classId = group.realmGet$classid();
            rows.add(row);
        }
        return rows;
    }

    public void gotoTeacherList() {
        show(MODE_TEACHERS, userRows(ArtContactDB.getInstance().getUsersByType(GlobalConstants.CONTACTS_USER_TYPE_TEACHER)));
    }

    public void gotoStudentList() {
        show(MODE_STUDENTS, userRows(ArtContactDB.getInstance().getUsersByType(GlobalConstants.CONTACTS_USER_TYPE_STUDENT)));
    }

    public void gotoParentList() {
        show(MODE_PARENTS, userRows(ArtContactDB.getInstance().getUsersByType(GlobalConstants.CONTACTS_USER_TYPE_PARENT)));
    }

    public void gotoGroupList() {
        show(MODE_GROUPS, groupRows(ArtContactDB.getInstance().getGroups()));
    }

    /** Asks for a word and lists the users and groups whose names hold it. */
    public void gotoSearchActivity() {
        // Builds a fresh input field for each dialog; the search runs only on the positive button.
        final EditText editText = new EditText(context);
        new AlertDialog.Builder(context)
                .setTitle("搜索联系人")
                .setView(editText)
                .setNegativeButton("取消", null)
                .setPositiveButton("搜索", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed keyword. An empty keyword matches every named user and group,
                        // because contains("") is always true.
                        String kw = editText.getText().toString().trim();
                        List<ArtUserEntity> users = new ArrayList<>();
                        for (ArtUserEntity user : ArtContactDB.getInstance().getUsers()) {
                            if (user.realmGet$username() != null && user.realmGet$username().contains(kw)) users.add(user);
                        }
                        List<ArtGroupEntity> groups = new ArrayList<>();
                        for (ArtGroupEntity group : ArtContactDB.getInstance().getGroups()) {
                            if (group.realmGet$name() != null && group.realmGet$name().contains(kw)) groups.add(group);
                        }
                        // Matching groups are listed before matching users.
                        List<AbstractItem> rows = groupRows(groups);
                        rows.addAll(userRows(users));
                        show(MODE_SEARCH, rows);
                    }
                })
                .show();
    }
}
