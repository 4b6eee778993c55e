/*
 * Shows image paths in an editable layout with a cancel icon when checker is "edit", or otherwise
 * in a separate read-only layout, and opens a full-width dialog preview when an image is tapped.
 * In edit mode, the cancel icon removes the path from the caller's list and refreshes the rows.
 * Unlike ImageAdapter, it leaves GalleryCustomAdapter's shared selection count untouched.
 */
package com.alvanex.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alvanex.R;

import java.util.ArrayList;

public class ImageRatingAdapter extends RecyclerView.Adapter<ImageRatingAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<String> arrayList;
    private String checker;

    public ImageRatingAdapter(Context context, ArrayList<String> modelArrayList,String checker) {
        this.context = context;
        this.arrayList = modelArrayList;
        this.checker=checker;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =null;
        // The mode is fixed at construction, so every holder of one adapter uses the same layout.
        if (checker.equals("edit"))
        {
           view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_image2, parent, false);
        }else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_image3, parent, false);
        }
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final String imagePath = arrayList.get(position);

        // The cancel listener is set only in edit mode; otherwise the icon keeps the visibility
        // its layout gives it and has no click handler from this code.
        if (checker.equals("edit")){
            holder.imgCancel.setVisibility(View.VISIBLE);

            holder.imgCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes by value, so with duplicate paths the first match is removed, not
                    // necessarily this row.
                    arrayList.remove(imagePath);
                    // A full refresh follows because every later position shifts by one.
                    notifyDataSetChanged();
                }
            });

        }

        // dontAnimate shows the loaded image without a transition; errors thrown while building
        // the request are both toasted and logged.
        try {
            //set image
            Glide.with(context)
                    .applyDefaultRequestOptions(new RequestOptions()
                            .placeholder(R.drawable.place_holder_wait)
                            .error(R.drawable.place_holder_error))
                    .load(imagePath)
                    .dontAnimate()
                    .into(holder.imageView);

        } catch (Exception e) {
            Toast.makeText(context, "Image Load Exception "+e.getMessage(), Toast.LENGTH_SHORT).show();
            Log.e("image aadhr ", e.getMessage());
        }

        // Each tap creates and shows a new dialog that loads the same path again at full width.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //show dialog image open by preview mode
                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.dialog_image_preview);

                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.show();
                // The preview view is looked up after setContentView, since it comes from the
                // dialog's layout.
                ImageView imageView=dialog.findViewById(R.id.imgPreview);
                try {
                    //set image
                    Glide.with(context)
                            .applyDefaultRequestOptions(new RequestOptions()
                                    .placeholder(R.drawable.place_holder_wait)
                                    .error(R.drawable.place_holder_error))
                            .load(imagePath)
                            .into(imageView);

                } catch (Exception e) {
                    Log.e("image aadhr ", e.getMessage());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView imgCancel;

        public MyViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.ivMain);
            imgCancel = view.findViewById(R.id.imgCancel);

        }
    }
}
