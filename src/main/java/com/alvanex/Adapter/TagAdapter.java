/*
 * Shows categories as removable tags. Tapping a tag's cancel icon drops it from the list and, when
 * the checker is the edit-business-category screen, also marks that category false under the saved
 * business profile in Firebase. The business id is read from shared preferences whenever a holder
 * is created, so it is set before any cancel tap can run.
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

import com.alvanex.R;
import com.alvanex.activity.EditBusinessCategoryActivity;
import com.alvanex.model.CategoryModel;
import com.alvanex.utils.CommonClass;
import com.alvanex.utils.MySharedPref;

import java.util.ArrayList;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.MyViewHolder> {

    private ArrayList<CategoryModel> modelArrayList;
    private String checker, businessId;
    private Context context;

    public TagAdapter(Context context, ArrayList<CategoryModel> modelArrayList, String checker) {
        this.context = context;
        this.modelArrayList = modelArrayList;
        this.checker = checker;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag, parent, false);

        // The saved business profile is read on every holder creation and kept in a single field
        // that every row shares.
        businessId = MySharedPref.getInstance(context).getUser("saveBusinessProfile").getBusinessId();
        return new MyViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        CategoryModel model = modelArrayList.get(position);

        holder.tvTag.setText(model.getName());

        holder.imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checker.equals(EditBusinessCategoryActivity.TAG)) {
                    Log.e("akash ", "edit " + businessId);
                    // The category is set to false, not deleted, at Category then the category id
                    // under the business node.
                    CommonClass.businessProfileRef.child(businessId).child("Category").child(model.getId()).setValue(false);
                }
                // Removal is by object, so the tapped tag is the one removed even if positions
                // have shifted, and notifyDataSetChanged redraws every row. The list is the
                // caller's own, so the caller sees it shrink too.
                modelArrayList.remove(model);
                notifyDataSetChanged();
            }
        });


    }

    @Override
    public int getItemCount() {
        return modelArrayList.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvTag;
        ImageView imgCancel;

        public MyViewHolder(View itemView) {
            super(itemView);

            tvTag = itemView.findViewById(R.id.tvTag);
            imgCancel = itemView.findViewById(R.id.imgCancel);

        }
    }
}
