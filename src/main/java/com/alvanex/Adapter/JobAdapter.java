/*
 * Lists job posts with a title, a description, a time text that CommonClass computes from the post
 * id, and a marker shown when the post has a video id. For each bound row, it reads the post's
 * subcategory once from the database and fills in the category name and image when the reply
 * arrives. Because that reply is asynchronous, the holder remembers which post it shows, and stale
 * replies are dropped. Tapping a row saves the post to shared preferences and opens
 * ProposalSendActivity with this adapter's TAG as the "checkerActivity" extra.
 */
package com.alvanex.Adapter;

import android.content.Context;
import android.content.Intent;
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
import com.alvanex.activity.ProposalSendActivity;
import com.alvanex.model.CategoryModel;
import com.alvanex.model.PostModel;
import com.alvanex.utils.CommonClass;
import com.alvanex.utils.MySharedPref;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class JobAdapter extends RecyclerView.Adapter<JobAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<PostModel> modelArrayList;
    private String checker;
    /**
     * Sent as the "checkerActivity" extra, trailing space included, so the opened screen receives
     * exactly this value.
     */
    public static final String TAG = "JobAdapter ";

    public JobAdapter(Context context, ArrayList<PostModel> modelArrayList) {
        this.context = context;
        this.modelArrayList = modelArrayList;
        this.checker=checker;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_ongoing_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final PostModel model = modelArrayList.get(position);
        holder.isRecyclable();
        holder.tvTitle.setText(model.getTitle());
        holder.tvSubTitle.setText(model.getDesc());
        holder.tvTime.setText(CommonClass.timeAndDateMethod(context,model.getId()));

        // Set in both branches because a recycled holder may still carry the previous post's
        // visibility.
        if (model.getVid() !=null){
            holder.tvPostType.setVisibility(View.VISIBLE);
        }else {
            holder.tvPostType.setVisibility(View.GONE);
        }
        // Records which post the holder now shows; the database callback compares against it to
        // drop late results.
        holder.model = model;
        // A single read with no lasting listener; the reply arrives later, possibly after the
        // holder has been reused for another row.
        CommonClass.subCategoryRef.child(model.getsCatId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A holder rebound to another post meanwhile shows that post's category instead.
                if (holder.model != model) return;
                // Falls back to the raw subcategory id when no record exists, so the row still
                // shows a category label.
                String name = model.getsCatId();
                if (dataSnapshot.exists())
                {
                    CategoryModel categoryModel=dataSnapshot.getValue(CategoryModel.class);
                    name = categoryModel.getName();
                    // Stores the category image on the post model itself, so the Glide call below
                    // and later uses of this model see it.
                    model.setImage(categoryModel.getImage());
                }
                holder.tvCategoryName.setText(name);

                try {
                    //set image
                    Glide.with(context)
                            .applyDefaultRequestOptions(new RequestOptions()
                                    .placeholder(R.drawable.place_holder_wait)
                                    .error(R.drawable.place_holder_error))
                            .load(model.getImage())
                            .into(holder.imgSubCat);

                } catch (Exception e) {
                    Log.e("image aadhr ", e.getMessage());
                }
            }

            // Read errors are ignored, leaving the category name and image as they were.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // The post is saved before the activity starts, so it is already stored when
        // ProposalSendActivity opens.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //save post details
                MySharedPref.getInstance(context).savePost(model,"savePostDetails");
                Intent intent=new Intent(context,ProposalSendActivity.class);
                intent.putExtra("checkerActivity",TAG );
                context.startActivity(intent);
            }
        });


    }

    @Override
    public int getItemCount() {
        return modelArrayList.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle,tvSubTitle,tvCategoryName,tvTime,tvPostRequest,tvPostType;
        ImageView imgSubCat;
        /**
         * The post last bound to this holder; the database callback compares it by identity.
         */
        PostModel model;

        public MyViewHolder(View view) {
            super(view);
            imgSubCat=view.findViewById(R.id.imgSubCat);
            tvTitle=view.findViewById(R.id.tvTitle);
            tvSubTitle=view.findViewById(R.id.tvSubTitle);
            tvCategoryName=view.findViewById(R.id.tvCategoryName);
            tvTime=view.findViewById(R.id.tvTime);
            tvPostRequest=view.findViewById(R.id.tvPostRequest);
            tvPostType=view.findViewById(R.id.tvPostType);

            // The request label is hidden once per holder, since nothing in binding changes it.
            tvPostRequest.setVisibility(View.GONE);
        }
    }
}
