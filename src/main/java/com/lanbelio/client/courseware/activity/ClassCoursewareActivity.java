/*
 * Shows one class's courseware images, loaded page by page for the class id from the intent and
 * grouped under date headers with a sticky date view. ListPageLoader turns each API result into a
 * flat list of resources, stamping each image with its upload's metadata and date. It also files
 * them into mDataHash and rebuilds the adapter's date groups from that map. The title shows
 * total_info once a result supplies it. A click opens MultiDetailActivity over datas, wrapped as
 * ImageItem, starting at the clicked position.
 */
package com.lanbelio.client.courseware.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.lanbelio.client.R;
import com.lanbelio.client.api.Api;
import com.lanbelio.client.api.result.ClassCoursewareResourceResult;
import com.lanbelio.client.courseware.adapter.ClassCoursewareAdapter;
import com.lanbelio.client.courseware.bean.ClassCoursewareResource;
import com.lanbelio.client.courseware.util.PageLoader;
import com.lanbelio.client.gallery.multi.MultiBaseItem;
import com.lanbelio.client.gallery.multi.MultiDetailActivity;
import com.lanbelio.client.gallery.multi.MultiImageItem;
import com.lanbelio.client.im.bean.collect.BaseBean;
import com.lanbelio.client.ui.base.BaseActivity;
import com.lanbelio.client.view.ptr.ArtLiveSwipeToLoadView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

public class ClassCoursewareActivity extends BaseActivity {
  private RecyclerView recyclerView;
  private View stickyView;
  private ClassCoursewareAdapter adapter;
  private ArtLiveSwipeToLoadView swipeToLoadView;
  /**
   * datas is handed to the page loader in onCreate and is also the list goToDetail turns into the
   * gallery, so both must use this same list.
   */
  private List<ClassCoursewareResource> datas = new ArrayList<>();
  private View noDataV, loadingDataV;
  private PageLoader pageLoader;
  /**
   * Groups resources by date string; a LinkedHashMap keeps dates in the order first seen, which is
   * the order groups are appended to the adapter.
   */
  private LinkedHashMap<String, List<ClassCoursewareResource>> mDataHash = new LinkedHashMap<>();
  private String classid;
  private String total_info;

  public static void start(Context context, String classid) {
    Intent starter = new Intent(context, ClassCoursewareActivity.class);
    // The "classid" key must match the one read in onCreate.
    starter.putExtra("classid", classid);
    context.startActivity(starter);
  }


  @Override
  protected int provideLayout() {
    return R.layout.courseware_activity_class;
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    classid = getIntent().getStringExtra("classid");
    pageLoader = new ListPageLoader();
    recyclerView = (RecyclerView) findViewById(R.id.list);
    stickyView = findView(R.id.date);
    stickyView.setVisibility(View.INVISIBLE);
    adapter = new ClassCoursewareAdapter(this, recyclerView, stickyView);
    recyclerView.setAdapter(adapter);
    swipeToLoadView = (ArtLiveSwipeToLoadView) findViewById(R.id.swipeToLoadView);
    noDataV = findViewById(R.id.nodata);
    loadingDataV = findViewById(R.id.loadingData);
    // init receives the swipe view, the loading and no-data views, datas and the adapter, so all
    // of them are created before this call, and startLoad comes last.
    pageLoader.init(this, swipeToLoadView, loadingDataV, noDataV, 1, datas, adapter);
    pageLoader.startLoad();
    adapter.setOnItemClickListener(new ClassCoursewareAdapter.OnItemClickListener() {
      @Override
      public void OnItemClick(ClassCoursewareResource classCoursewareResource, int position) {
        goToDetail(classCoursewareResource, position);

      }
    });
    resetTitleBar();
  }

  private void resetTitleBar() {
    // Falls back to a count of 0 while total_info is still empty, for example before the first
    // page arrives.
    setTabBar("返回",null,"班级课件("+(TextUtils.isEmpty(total_info)?"0":total_info)+")",null,null);
  }

  class ListPageLoader extends PageLoader<ClassCoursewareResourceResult, ClassCoursewareResource> {


    @Override
    public Observable<ClassCoursewareResourceResult> getApi(int page, int count) {
      return Api.getInstance().getClassCoursewareResourceResult(classid, page);
    }

    @Override
    public List<ClassCoursewareResource> getListDataFromResult(ClassCoursewareResourceResult classCoursewareResult) {
      // Once a result reports the last page the flag is set, and it is never cleared here.
      if (classCoursewareResult.lastPage()) {
        setLastPage(true);
      }
      // When loadSort is 1, both the adapter and the date map are emptied so groups from earlier
      // pages are not kept.
      if (loadSort == LOAD_REFRESH) {
        adapter.clear();
        mDataHash.clear();
      }
      // total_info is taken only while it is still empty, and the title is redrawn; later pages do
      // not change it.
      if (TextUtils.isEmpty(total_info)) {
        total_info = classCoursewareResult.total_info;
        resetTitleBar();
      }
      List<ClassCoursewareResource> result = null;
      if (classCoursewareResult.list != null) {
        result = new ArrayList<>();
        for (int i = 0; i < classCoursewareResult.list.size(); i++) {
          ClassCoursewareResourceResult.ResourceWithDate resourceWithDate = classCoursewareResult.list.get(i);
          String date = resourceWithDate.date;
          List<ClassCoursewareResourceResult.Info> infoList = resourceWithDate.info;
          // The info lists, each images list and each id_info are used without null checks, so the
          // result must include them.
          for (int j = 0; j < infoList.size(); j++) {
            ClassCoursewareResourceResult.Info infoResult = infoList.get(j);
            List<ClassCoursewareResource> images = infoResult.images;
            ClassCoursewareResourceResult.ID_Info id_info = infoResult.id_info;
            for (int m = 0; m < images.size(); m++) {
              ClassCoursewareResource resource = images.get(m);
              // Each image gets a copy of its upload's id_info fields and the group date, so every
              // resource carries its own title, author and date; getBaseBean later reads title,
              // desc and userid from it.
              resource.userid = id_info.userid;
              resource.title = id_info.title;
              resource.desc = id_info.desc;
              resource.username = id_info.username;
              resource.type = id_info.type;
              resource.date = date;
              result.add(resource);
              putDataToDataHash(date, resource);
            }
          }
        }
        // The adapter is rebuilt from the whole map rather than appending only this page, because
        // a page can add images to a date already shown. Example: page 1 ends with 3 images for
        // date D and page 2 starts with 2 more; the map then holds D with 5, and the adapter shows
        // one D group of 5 instead of two groups.
        adapter.clear();
        for (Map.Entry<String, List<ClassCoursewareResource>> entry : mDataHash.entrySet()) {
          adapter.appendData(entry.getKey(), entry.getValue());
        }
        stickyView.setVisibility(View.VISIBLE);
      } else {
        // With no list in the result, the header is hidden only if nothing has loaded yet, and
        // null is returned.
        if (datas.size() == 0) {
          stickyView.setVisibility(View.INVISIBLE);
        }
      }
      return result;
    }
  }


  private void createTempData(ClassCoursewareResourceResult classCoursewareResourceResult) {
    if (classCoursewareResourceResult == null) {
      classCoursewareResourceResult = new ClassCoursewareResourceResult();
    }
    classCoursewareResourceResult.list = new ArrayList<>();
    classCoursewareResourceResult.is_more = "0";
    classCoursewareResourceResult.total_info = "1";

    ClassCoursewareResourceResult.ResourceWithDate resourceWithDate = new ClassCoursewareResourceResult.ResourceWithDate();
    resourceWithDate.info = new ArrayList<>();
    resourceWithDate.date = "" + System.currentTimeMillis();
    ClassCoursewareResourceResult.Info info = new ClassCoursewareResourceResult.Info();
    info.images = new ArrayList<>();

    ClassCoursewareResource classCoursewareResource = new ClassCoursewareResource("1001",
        "http://www.baidu.com",
        "400",
        "500",
        200,
        "http://www.baidu.com",
        "1234532",
        "",
        "title",
        "desc",
        "username",
        "1");
    info.images.add(classCoursewareResource);

    info.id_info = new ClassCoursewareResourceResult.ID_Info("10001", "2001", "test title", "test desc", "user name", "1");
    resourceWithDate.info.add(info);

    classCoursewareResourceResult.list.add(resourceWithDate);

  }


  //-----------------------------Item 点击放大,查看,保存,转发---------------------------
  private void goToDetail(ClassCoursewareResource classCoursewareResource, int position) {
    // The whole datas list goes to the gallery with the clicked position as the start index; the
    // cast holds because createMultiAdapterItem builds an ArrayList.
    MultiDetailActivity.start(this, (ArrayList<MultiBaseItem>) createMultiAdapterItem(datas),"返回", position);
  }

  private List<MultiBaseItem> createMultiAdapterItem(List<ClassCoursewareResource> datas) {
    List<MultiBaseItem> result = new ArrayList<>();
    for (int j = 0; j < datas.size(); j++) {
      result.add(createMultiImageItem(datas.get(j)));
    }

    return result;
  }

  private MultiImageItem createMultiImageItem(ClassCoursewareResource classCoursewareResource) {
    return new ImageItem(classCoursewareResource);
  }

  /**
   * Adapts one resource for the detail gallery. Its urls and size text are copied at construction,
   * and a single BaseBean is built and returned for both collecting and resending.
   */
  public static class ImageItem extends MultiImageItem {
    private String bigImageUrl;
    private String oriImageUrl;
    private String oriImageSizeWithUnit;
    private BaseBean baseBean;

    public ImageItem(ClassCoursewareResource bean) {
      this.bigImageUrl = bean.url;
      this.oriImageUrl = bean.getOri_url();
      this.oriImageSizeWithUnit = bean.getFileSizeWithUnit();
      this.baseBean = getBaseBean(bean);
    }

    @Override
    public String getBigImageUrl() {
      return bigImageUrl;
    }

    @Override
    public String getOriImageUrl() {
      return oriImageUrl;
    }

    @Override
    public String getOriImageSizeWithUnit() {
      return oriImageSizeWithUnit;
    }

    @Override
    public BaseBean getCollectBaseBean() {
      return baseBean;
    }

    @Override
    public BaseBean getResendBaseBean() {
      return baseBean;
    }

    @Override
    public int getResendType() {
      return 17;
    }


    /**
     * width and height are strings parsed with Integer.parseInt, so a null or non-numeric value
     * throws NumberFormatException while the item is built. url is always set empty, and imgurl
     * takes small_pic.
     */
    private BaseBean getBaseBean(ClassCoursewareResource bean) {
      BaseBean baseBean = new BaseBean();
      baseBean.type = 3;
      baseBean.title = bean.title;
      baseBean.des = bean.desc;
      baseBean.mainid = "" + bean.id;
      baseBean.fromuid = bean.userid;
      baseBean.url = "";
      baseBean.imgurl = bean.small_pic;
      baseBean.imgwidth = Integer.parseInt(bean.width);
      baseBean.imgheight = Integer.parseInt(bean.height);
      baseBean.fileSize = bean.filesize;
      return baseBean;
    }
  }


  private void putDataToDataHash(String date, ClassCoursewareResource classCoursewareResource) {
    // Get-or-create: the first resource for a date creates its list and later ones are appended,
    // so the same resource arriving twice is stored twice.
    List<ClassCoursewareResource> myList = mDataHash.get(date);
    if (myList == null) {
      myList = new ArrayList<ClassCoursewareResource>();
      mDataHash.put(date, myList);
    }
    myList.add(classCoursewareResource);
  }
}
