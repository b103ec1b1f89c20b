/*
 * Shows a swipeable gallery of ImageDetail items that opens at a given index, with the selected
 * image's description shown under it. The list and index must be given through setParams before
 * the view is created, because onViewCreated hands them to the adapter and the gallery. Each
 * selection change updates position and rewrites the caption, and a double tap toggles the current
 * image between its minimum and maximum zoom.
 */
package com.norvonix.teacher.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonix.teacher.R;
import com.norvonix.teacher.adapter.MyGalleryAdapter;
import com.norvonix.teacher.model.ImageDetail;
import com.norvonix.teacher.view.MyImageGallery;
import com.norvonix.teacher.view.MyImageView;

import java.util.ArrayList;

public class PubMyImageViewFragment extends Fragment{
    private RelativeLayout back;
    private TextView desc;
    private MyImageGallery gallery;
    /**
     * Index into imageArray of the image on screen; set first by setParams, then by each selection
     * change.
     */
    private int position;
    private ArrayList<ImageDetail> imageArray;
    private MyGalleryAdapter mAdapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        gallery = (MyImageGallery) view.findViewById(R.id.my_gallery);
        back = (RelativeLayout) view.findViewById(R.id.layout_title_back);

        gallery.setVerticalFadingEdgeEnabled(false);
        gallery.setHorizontalFadingEdgeEnabled(false);
        gallery.setSoundEffectsEnabled(false);
        // The gallery receives touch events through this detector, which is how double taps reach
        // MySimpleGesture.
        gallery.setDetector(new GestureDetector(getActivity(),new MySimpleGesture()));
        mAdapter = new MyGalleryAdapter(getActivity());
        // Uses the list from setParams; it is null if setParams was not called first.
        mAdapter.setArray(imageArray);
        gallery.setAdapter(mAdapter);
        gallery.setSpacing(10);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // The listener's parameter shadows the field, so the outer instance is named to
                // store the new index.
                PubMyImageViewFragment.this.position = position;
                setDescribe();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
            
        });
        // If this fires the selection listener at once, desc is still null and setDescribe skips
        // the text; the call after desc is found fills it in.
        gallery.setSelection(position);
        desc = (TextView) view.findViewById(R.id.text_describe);
        setDescribe();
    }

    private void setDescribe(){
        if(imageArray !=null){
            // position must be a valid index into imageArray, or get throws; a null describe is
            // shown as an empty caption.
            ImageDetail image = imageArray.get(position);
            if(desc != null){
                desc.setText(image.describe==null?"":image.describe);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        if(activity instanceof PubMyImageViewActivity){
        }
        super.onAttach(activity);
    }
    public MyGalleryAdapter getAdapter(){
        return mAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.list_imageview_detail, null);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Must be called before onViewCreated; PubMyImageViewActivity does this from onAttachFragment.
     */
    public void setParams(ArrayList<ImageDetail> arr, int pos){
        imageArray = arr;
        position = pos;
    }

    private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener{
        public boolean onDoubleTap(MotionEvent e){
            // Only a MyImageView inside the selected item is zoomed; any other view type leaves
            // the tap with no effect.
            View image = gallery.getSelectedView().findViewById(R.id.my_imageview);
            if(image instanceof MyImageView){
                MyImageView imageView = (MyImageView) image;
                // A scale above the minimum zooms out to the minimum; a scale at or below it zooms
                // in to the maximum, so two double taps return to the start.
                if(imageView.getScale()>imageView.getMiniZoom()){
                    imageView.zoomTo(imageView.getMiniZoom());
                }else{
                    imageView.zoomTo(imageView.getMaxZoom());
                }
            }

            // The double tap is always reported as handled, zoomable or not.
            return true;
        }
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Confirmed single taps are consumed without any action.
            return true;
        }
    }
}
