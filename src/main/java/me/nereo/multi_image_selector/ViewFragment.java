/*
 * Shows the images of one folder in a swipeable pager and lets the user toggle each image's
 * selected and original flags. setFolder must run before the view is created, because
 * onViewCreated builds the pager from the stored list and start index. The flags are written
 * straight onto the folder's Image objects. Each change is passed to the host
 * MultiImageSelectorActivity, and every action works on the pager's current item.
 */
package me.nereo.multi_image_selector;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;

import me.nereo.multi_image_selector.bean.Folder;
import me.nereo.multi_image_selector.bean.Image;
import me.nereo.multi_image_selector.photoview.PhotoView;

/**
 * 多图选择
 */
public class ViewFragment extends Fragment implements ViewPager.OnPageChangeListener {

    public final static String TAG  = "ViewFragment";
    private ViewPager viewPager;
    private Item item;
    private List<Image> mImages;
    private Folder folder;
    /**
     * Index of the page shown first; it must be a valid index into mImages or initViewPager throws
     * IndexOutOfBoundsException.
     */
    private int defaultPosition;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

     @Nullable
     @Override
     public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
         return inflater.inflate(R.layout.mis_view_pic, container, false);
     }

     @Override
     public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
         super.onViewCreated(view, savedInstanceState);

         initViewPager();
     }

    /**
     * Keeps a reference to folder.images rather than a copy, so flag changes made here alter the
     * folder's own Image objects.
     */
    public void setFolder(Folder folder, int defaultIndex) {
        this.folder = folder;
        this.mImages = folder.images;
        this.defaultPosition = defaultIndex;
    }

     public Folder getFolder() {

         return folder;
     }

    private void initViewPager() {

         viewPager = (ViewPager)getView().findViewById(R.id.viewPager);
         item = new Item();
         viewPager.setAdapter(item);
         viewPager.addOnPageChangeListener(this);

         viewPager.setCurrentItem(defaultPosition);
         // Called by hand so the activity's indicator matches the first page even when
         // setCurrentItem stays on the current item, such as index 0, and fires no selection
         // event.
         onPageSelected(defaultPosition);
     }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Image image = mImages.get(position);
        getMyActivity().setChoosed(image.choosed);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Toggles the current image: a selected image leads to setChoosed(false), and this returns
     * false. The value returned is the negation of the flag read before the call.
     */
    public boolean setChoosed() {
        int position = viewPager.getCurrentItem();
        Image image = mImages.get(position);
        boolean choosed = image.choosed;
        setChoosed(!choosed);
        return !choosed;
    }

    public void setChoosed(boolean b) {
        // Selecting is refused without any change once the activity reports its maximum is
        // reached; deselecting always goes ahead.
        if (b && getMyActivity().isMax()){
            return;
        }

        int position = viewPager.getCurrentItem();
        Image image = mImages.get(position);

        image.choosed = b;
        getMyActivity().setChoosed(image.choosed);

        if (image.choosed){
            getMyActivity().addToResultList(image.path, image.isOri);
        }else{
            // 不选择，则同时默认也不是原图
            setOri(false);
            getMyActivity().removeFromResultList(image.path);
        }

        item.notifyDataSetChanged();
    }

    /**
     * Marks the current image selected and updates the activity's indicator only, without adding
     * to the result list or refreshing the adapter.
     */
    public void onlyShowChoosed() {
        int position = viewPager.getCurrentItem();
        Image image = mImages.get(position);

        image.choosed = true;
        getMyActivity().setChoosed(image.choosed);
    }

    public void setOri(boolean isOri) {
        int position = viewPager.getCurrentItem();
        Image image = mImages.get(position);

        image.isOri = isOri;
        getMyActivity().addToResultList(image.path, image.isOri);
    }

    public boolean isCurrentChoosed() {
            int position = viewPager.getCurrentItem();
        Image image = mImages.get(position);
        return image.choosed;
    }

    /**
     * Assumes the fragment is hosted by MultiImageSelectorActivity; any other host makes this cast
     * throw ClassCastException.
     */
    private MultiImageSelectorActivity getMyActivity() {
        return (MultiImageSelectorActivity)getContext();
    }

    class Item extends PagerAdapter {

        @Override
        public int getCount() {
            return mImages == null ? 0 : mImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so an identity comparison pairs each
            // page with its view.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            View v = layoutInflater.inflate(R.layout.mis_view_pic_item, null, false);

            final PhotoView imageView = (PhotoView) v.findViewById(R.id.pic);

            Image image  = mImages.get(position);
            String imagePath = "";
            if (image != null) {
                imagePath = image.path;
            }

            Glide.with(getContext())
                    .load(imagePath)
                    .placeholder(R.drawable.mis_default_error)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Returning false lets Glide carry on with its default failure
                            // handling for the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Clears the current bitmap first; because the method returns false,
                            // Glide then sets the loaded drawable on the view.
                            imageView.setImageBitmap(null);
                            return false;
                        }
                    })
                    .into(imageView);

            container.addView(v);
            return v;
        }
    }


}
