/*
 * Shows subcategories as a name plus an image loaded through Glide. A tap stores the chosen
 * CategoryModel in shared preferences under saveSubCategory, then calls the listener. Because the
 * save comes first, the listener can read the new value. Items come from the list given to the
 * constructor, kept as is.
 */
package com.alvanex.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alvanex.R;
import com.alvanex.model.CategoryModel;
import com.alvanex.utils.MySharedPref;

import java.util.ArrayList;

public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<CategoryModel> categoryList;
    private OnItemClickListener listener;

    //--interface--//
    public interface OnItemClickListener {
        void onItemClick();

    }


    public SubCategoryAdapter(Context context, ArrayList<CategoryModel> categoryList, OnItemClickListener listener) {
        this.context = context;
        this.categoryList = categoryList;
        this.listener = listener;
    }

    @Override
    public SubCategoryAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subcategory_list, parent, false);
        return new SubCategoryAdapter.MyViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull SubCategoryAdapter.MyViewHolder holder, int position) {

        CategoryModel model = categoryList.get(position);
        holder.title.setText(model.getName());

            try {
                // Glide shows place_holder_wait while loading and place_holder_error if the load
                // fails. Load failures arrive later through Glide itself, so this catch only sees
                // exceptions thrown while the request is being set up.
                Glide.with(context).applyDefaultRequestOptions(new RequestOptions()
                        .placeholder(R.drawable.place_holder_wait)
                        .error(R.drawable.place_holder_error))
                        .load(model.getImage())
                        .into(holder.imgSubCat);
            } catch (Exception e) {
                Log.e("image aadhr ", e.getMessage());
            }

        // A new listener is set on each bind, so a recycled row always saves the model it
        // currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MySharedPref.getInstance(context).saveCategory(model, "saveSubCategory");

                listener.onItemClick();

            }
        });

    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView imgSubCat;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_title);
            imgSubCat = view.findViewById(R.id.imgSubCat);

        }
    }
}
