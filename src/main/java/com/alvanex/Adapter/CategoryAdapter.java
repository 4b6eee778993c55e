/*
 * Lists categories as cards with an image, a name and a "<count> Service" line. Tapping a card
 * first stores that category in shared preferences under "saveCategory" and then opens
 * SubCategoryActivity.
 */
package com.alvanex.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alvanex.R;
import com.alvanex.activity.SubCategoryActivity;
import com.alvanex.model.CategoryModel;
import com.alvanex.utils.CommonClass;
import com.alvanex.utils.MySharedPref;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyViewHolder> {
    Context context;
    private ArrayList<CategoryModel> modelArrayList;

    public CategoryAdapter(Context context, ArrayList<CategoryModel> modelArrayList) {
        this.context = context;
        this.modelArrayList = modelArrayList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_home_cleaning_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final CategoryModel model = modelArrayList.get(position);
        // Glide shows the wait placeholder while loading and the error drawable if loading fails;
        // the catch only covers exceptions thrown while building the request, which are logged and
        // leave the image view unchanged.
        try {
            //set image
            Glide.with(context)
                    .applyDefaultRequestOptions(new RequestOptions()
                            .placeholder(R.drawable.place_holder_wait)
                            .error(R.drawable.place_holder_error))
                    .load(model.getImage())
                    .into(holder.imageView);

        } catch (Exception e) {
            Log.e("image aadhr ", e.getMessage());
        }
        holder.title.setText(model.getName());

        //category count
        holder.subtitle.setText(model.getmCount()+" Service");

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //save category details
                MySharedPref.getInstance(context).saveCategory(model,"saveCategory");
                // Runs after the save above, so the category is already stored when
                // SubCategoryActivity is launched.
                CommonClass.intentMethod(context, SubCategoryActivity.class);
            }
        });

    }

    @Override
    public int getItemCount() {
        return modelArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title, subtitle;
        ImageView imageView;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tvTitle);
            subtitle = view.findViewById(R.id.tvSubTitle);
            imageView = view.findViewById(R.id.ivMain);
        }
    }
}
