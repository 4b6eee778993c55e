/*
 * Shows a grid of image paths, each with a checkbox, and lets the user pick up to maxImageSelect
 * of them. Checking a box adds the path to the shared static list and raises the shared count.
 * Unchecking removes the path and lowers the count only if the path was in the list. When the
 * limit is reached, the box is unchecked again and a toast shows the limit.
 */
package com.alvanex.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alvanex.R;

import java.util.ArrayList;

/**
 * Image paths with checkboxes. The selection count and list are static, so they outlive this
 * adapter and other classes can change them; ImageAdapter decrements selectedImageCount.
 */
public class GalleryCustomAdapter extends RecyclerView.Adapter<GalleryCustomAdapter.MyViewHolder> {
    /**
     * This adapter's listener keeps it equal to the size of imageListArray; it starts at 0 in a
     * new process.
     */
    public static int selectedImageCount;
    /**
     * The limit is checked before each add; with the default of 5, the sixth check is refused.
     */
    public static int maxImageSelect=5;
    private Context context;
    private ArrayList<String> imagePathList;
    /**
     * Paths chosen so far, in the order they were checked; each row's checkbox state is rebuilt
     * from this list on every bind.
     */
    public static ArrayList<String> imageListArray=new ArrayList<>();

    public GalleryCustomAdapter(Context context, ArrayList<String> imagePathList) {
        this.context = context;
        this.imagePathList = imagePathList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_custom_gallery, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final String imagePath = imagePathList.get(position);
        try {
            //set image
            Glide.with(context)
                    .applyDefaultRequestOptions(new RequestOptions()
                            .placeholder(R.drawable.place_holder_wait)
                            .error(R.drawable.place_holder_error))
                    .load(imagePath)
                    .into(holder.imageView);

        } catch (Exception e) {
            Log.e("image aadhr ", e.getMessage());
        }

        // The listener is replaced on every bind, so it always refers to this row's path. The old
        // one is cleared first, so showing this path's selection does not change the previous path's.
        holder.cbSelect.setOnCheckedChangeListener(null);
        holder.cbSelect.setChecked(imageListArray.contains(imagePath));
        holder.cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b)
                {
                    // Example with the limit of 5: counts 0 to 4 pass, so five boxes can be
                    // checked; at count 5 the else branch runs.
                    if (selectedImageCount<maxImageSelect)
                    {
                        // The box is already checked here, so this call does not fire the listener
                        // again.
                        holder.cbSelect.setChecked(true);
                        selectedImageCount++;
                        imageListArray.add(imagePath);

                    }
                    else
                    {
                        // Unchecking from inside the listener fires it again with b false; the
                        // path was never added, so remove returns false and the count stays as it
                        // is.
                        holder.cbSelect.setChecked(false);
                        Toast.makeText(context, "Max Select "+maxImageSelect, Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    // only count images that were actually selected
                    if (imageListArray.remove(imagePath))
                    {
                        selectedImageCount--;
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return imagePathList.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        CheckBox cbSelect;

        public MyViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.ivMain);
            cbSelect = view.findViewById(R.id.cbSelect);

        }
    }
}
