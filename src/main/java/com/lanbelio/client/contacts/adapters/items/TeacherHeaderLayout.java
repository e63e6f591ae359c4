/*
 * Supplies a header row for a FlexibleAdapter list. It inflates item_teacher_header_layout, whose
 * four contact buttons and search bar each forward a click to the ArtTeacherContactAdapter that
 * built the holder. createViewHolder hands that adapter to LayoutViewHolder, which binds the views
 * with ButterKnife and dispatches clicks by view id. bindViewHolder only adjusts layout params, so
 * the row carries no per-position data.
 */
package com.lanbelio.client.contacts.adapters.items;

import android.animation.Animator;
import android.support.annotation.NonNull;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanbelio.client.R;
import com.lanbelio.client.contacts.adapters.ArtTeacherContactAdapter;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class TeacherHeaderLayout extends AbstractItem<TeacherHeaderLayout.LayoutViewHolder> {


  /**
   * Default constructor.
   *
   * @param id the unique identifier for this item
   */
  public TeacherHeaderLayout(String id) {
    super(id);
  }

  /* The layout that will be inflated by the adapter */
  @Override
  public int getLayoutRes() {
    return R.layout.item_teacher_header_layout;
  }

  /**
   * The adapter is cast to ArtTeacherContactAdapter, so this item only works inside that adapter;
   * any other FlexibleAdapter throws ClassCastException here. Inflating with attachToRoot false
   * leaves attaching the row to the RecyclerView.
   */
  @Override
  public LayoutViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
    return new LayoutViewHolder(inflater.inflate(getLayoutRes(), parent, false), (ArtTeacherContactAdapter) adapter);
  }

  @Override
  public void bindViewHolder(FlexibleAdapter adapter, LayoutViewHolder holder, int position, List payloads) {
    // Under a StaggeredGridLayoutManager the header is set to full span so it stretches across all
    // columns; with other layout managers the params are left unchanged.
    if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
      ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
      Log.d("ScrollableLayoutItem",
          "LayoutItem configured fullSpan for StaggeredGridLayout");
    }
    ArtTeacherContactAdapter adapter1 = ((ArtTeacherContactAdapter) adapter);

  }

  @Override
  public String toString() {
    return "ScrollableLayoutItem[" + super.toString() + "]";
  }

  /**
   * Provide a reference to the views and research for all the main elements.
   */
  public static class LayoutViewHolder extends FlexibleViewHolder implements View.OnClickListener {

    private ArtTeacherContactAdapter mAdapter;


    @Bind(R.id.btn_contact_teacher)
    LinearLayout contact_teacher_btn;
    @Bind(R.id.btn_contact_student)
    LinearLayout contact_student_btn;
    @Bind(R.id.btn_contact_parent)
    LinearLayout contact_parent_btn;
    @Bind(R.id.btn_contact_group)
    LinearLayout contact_group_btn;
    @Bind(R.id.yi_letter_search)
    RelativeLayout yi_letter_search;

    /**
     * One ButterKnife handler covers all five views; the switch maps each id to a navigation call
     * on mAdapter, and any other id does nothing.
     */
    @OnClick({R.id.btn_contact_teacher,R.id.btn_contact_student,R.id.btn_contact_parent,R.id.btn_contact_group,R.id.yi_letter_search})
    public void onClickEvent(View view){
      switch (view.getId()){
        case R.id.btn_contact_teacher:
          mAdapter.gotoTeacherList();
          break;
        case R.id.btn_contact_student:
          mAdapter.gotoStudentList();
          break;
        case R.id.btn_contact_parent:
          mAdapter.gotoParentList();
          break;
        case R.id.btn_contact_group:
          mAdapter.gotoGroupList();
          break;
        case R.id.yi_letter_search:
          mAdapter.gotoSearchActivity();
          break;
        default:
          break;
      }

    }

    public LayoutViewHolder(View view, ArtTeacherContactAdapter adapter) {
      super(view, adapter, true);
      // Binding here attaches the annotated fields and the click handler to this row's views;
      // mAdapter is assigned before the constructor returns, so it is set before any click can be
      // handled.
      ButterKnife.bind(this, view);
      mAdapter = adapter;

    }

    /**
     * Left empty, so this header gets no scroll-in animation.
     */
    @Override
    public void scrollAnimators(@NonNull List<Animator> animators, int position, boolean isForward) {
    }
  }
}
