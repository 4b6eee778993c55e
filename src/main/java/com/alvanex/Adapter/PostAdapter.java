/*
 * Shows a list of posts in item_ongoing_list rows. Each row gets its title, its description and a
 * time computed from the post id. A post-type label appears when the post has a vid. The row then
 * resolves its subcategory through a one-time read and follows the number of proposals for the
 * post through a live query. The holder remembers the bound model and the live query with its
 * listener, so a late subcategory result is dropped and the old listener is detached on rebind and
 * recycle. A tap stores the post in shared prefs and opens its details, but only once the category
 * name has arrived.
 */
package com.alvanex.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alvanex.R;
import com.alvanex.activity.PostDetailsActivity;
import com.alvanex.model.CategoryModel;
import com.alvanex.model.PostModel;
import com.alvanex.utils.CommonClass;
import com.alvanex.utils.MySharedPref;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class PostAdapter extends RecyclerView.Adapter<PostAdapter.MyViewHolder> {
    private String checker;
    private Context context;
    private ArrayList<PostModel> modelArrayList;

    public PostAdapter(Context context, ArrayList<PostModel> modelArrayList) {
        this.context = context;
        this.modelArrayList = modelArrayList;
        this.checker = checker;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ongoing_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.isRecyclable();
        PostModel model = modelArrayList.get(position);
        holder.tvTitle.setText(model.getTitle());
        holder.tvSubTitle.setText(model.getDesc());
        holder.tvTime.setText(CommonClass.timeAndDateMethod(context, model.getId()));
        // Both branches run on every bind, so a reused row never keeps the label of an earlier
        // post; any post with a non-null vid shows the label.
        if (model.getVid() != null) {
            holder.tvPostType.setVisibility(View.VISIBLE);
        } else {
            holder.tvPostType.setVisibility(View.GONE);
        }

        Log.e("akash ", "CatName " + holder.tvCategoryName.getText().toString());

        // If the subcategory exists, the model's sCatId is replaced by its display name and its
        // image by the category image. The text view shows sCatId either way, so a missing
        // subcategory shows the raw id. Until then the name is empty, also in a recycled row.
        holder.model = model;
        holder.tvCategoryName.setText("");
        CommonClass.subCategoryRef.child(model.getsCatId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A holder rebound to another post meanwhile waits for that post's read.
                if (holder.model != model) return;
                if (snapshot.exists()) {
                    CategoryModel catModel = snapshot.getValue(CategoryModel.class);
                    model.setsCatId(catModel.getName());
                    model.setImage(catModel.getImage());
                }
                holder.tvCategoryName.setText(model.getsCatId());
                // Any exception while starting the load, for example from Glide.with, is logged
                // and the image view is left as it was.
                try {
                    Glide.with(context).applyDefaultRequestOptions(new RequestOptions()
                            .placeholder(R.drawable.place_holder_wait)
                            .error(R.drawable.place_holder_error))
                            .load(model.getImage())
                            .into(holder.imgSubCat);
                } catch (Exception e) {
                    Log.e("image aadhr ", e.getMessage());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // This listener stays attached until the holder is bound again or recycled, so the count updates as
        // proposals with this postId are added or removed. Zero matches hides the count.
        if (holder.countListener != null) holder.countQuery.removeEventListener(holder.countListener);
        // Matches every proposal whose postId child equals this post's id, and each snapshot holds
        // all of them at once; for example, three matches give getChildrenCount() 3 and the label
        // "3".
        holder.countQuery = CommonClass.proposalRef.orderByChild("postId").equalTo(model.getId());
        // addValueEventListener returns the listener it was given, so the holder keeps both halves
        // of the pair needed to detach later.
        holder.countListener = holder.countQuery
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            holder.tvPostRequest.setVisibility(View.VISIBLE);
                            holder.tvPostRequest.setText(String.valueOf(snapshot.getChildrenCount()));
                        } else {
                            holder.tvPostRequest.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is emptied at bind and filled only by the subcategory read, with a
                // display name or the raw id, so a non-empty name means that read has landed and
                // model carries its resolved values.
                if (!TextUtils.isEmpty(holder.tvCategoryName.getText().toString())) {
                    // The post is stored under savePostDetails before PostDetailsActivity is
                    // started.
                    MySharedPref.getInstance(context).savePost(model, "savePostDetails");
                    CommonClass.intentMethod(context, PostDetailsActivity.class);
                } else {
                    Toast.makeText(context, "Please wait", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    @Override
    public int getItemCount() {
        return modelArrayList.size();
    }

    @Override
    public void onViewRecycled(@NonNull MyViewHolder holder) {
        // A row put aside, or every row when the screen closes and drops the adapter, stops following.
        if (holder.countListener != null) holder.countQuery.removeEventListener(holder.countListener);
        super.onViewRecycled(holder);
    }


    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvSubTitle, tvCategoryName, tvTime, tvPostRequest, tvPostType;
        ImageView imgSubCat;
        /**
         * The post last bound to this holder; the subcategory callback compares it by reference to
         * drop results meant for an earlier post.
         */
        PostModel model;
        Query countQuery;
        /**
         * Null until the first bind and always set together with countQuery, so a non-null
         * listener means the query is set too.
         */
        ValueEventListener countListener;

        public MyViewHolder(final View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvSubTitle = itemView.findViewById(R.id.tvSubTitle);
            tvCategoryName = itemView.findViewById(R.id.tvCategoryName);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvPostRequest = itemView.findViewById(R.id.tvPostRequest);
            imgSubCat = itemView.findViewById(R.id.imgSubCat);
            tvPostType = itemView.findViewById(R.id.tvPostType);

            // The count stays hidden until the live query first reports at least one proposal.
            tvPostRequest.setVisibility(View.GONE);
        }
    }


}
