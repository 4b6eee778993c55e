/*
 * Shows a row of image paths in one of two layouts, chosen once from the checker string: an
 * editable layout with a cancel icon for "edit", or a read-only layout otherwise. Tapping an image
 * opens a full-width dialog preview. Tapping the cancel icon removes that path from the list
 * passed to the constructor, lowers GalleryCustomAdapter's shared selection count, and refreshes
 * the rows. Because the caller's own list is modified, any other holder of that list sees the
 * removal.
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

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<String> arrayList;
    /**
     * Only the exact value "edit" selects the editable layout and shows the cancel icon; any other
     * value gives the read-only layout.
     */
    private String checker;

    public ImageAdapter(Context context, ArrayList<String> modelArrayList,String checker) {
        this.context = context;
        this.arrayList = modelArrayList;
        this.checker=checker;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =null;
        // The layout is chosen per adapter, not per row, because checker is fixed at construction.
        if (checker.equals("edit"))
        {
           view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_image2, parent, false);
        }else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_image, parent, false);
        }
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final String imagePath = arrayList.get(position);

        if (checker.equals("edit")){
            holder.imgCancel.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE hides the icon but keeps its space in the layout, unlike GONE.
            holder.imgCancel.setVisibility(View.INVISIBLE);
        }

        // The listener is attached in both modes, but the icon can only be tapped when it is
        // visible.
        holder.imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes by value, so if the same path appears twice, only its first occurrence
                // goes; the count drops by one either way.
                arrayList.remove(imagePath);
                // Keeps the gallery's static count in step with this list, so the gallery allows
                // one more selection after each removal.
                GalleryCustomAdapter.selectedImageCount--;
                // A full refresh is used because the removal shifts every later position by one.
                notifyDataSetChanged();
            }
        });

        // dontAnimate makes rows switch straight from placeholder to image; on a request error the
        // exception message is also shown as a toast.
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

        // Each tap builds and shows a new dialog whose preview loads the same path with the same
        // placeholder and error drawables.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //show dialog image open by preview mode
                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.dialog_image_preview);

                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.show();
                // The preview view is looked up after setContentView, since it belongs to the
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
