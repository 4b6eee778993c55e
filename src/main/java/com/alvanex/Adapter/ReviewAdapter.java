/*
 * Lists reviews as rows with a star rating, review text, a formatted date, the reviewer's name and
 * initial, and an optional horizontal strip of review images. Rating, text and date come straight
 * from each PostModel, while the name is read live from the users node in Firebase using the
 * review's uid. Each holder keeps the reference and listener it subscribed with, so a new bind and
 * a recycle can both detach the old listener first. That pair is the only state onBindViewHolder
 * and onViewRecycled share.
 */
package com.alvanex.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvanex.R;
import com.alvanex.model.PostModel;
import com.alvanex.utils.CommonClass;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.MyViewHolder> {

    private ArrayList<PostModel> reviewList;
    private String checker;
    private Context context;


    public ReviewAdapter(Context context, ArrayList<PostModel> reviewList, String checker) {
        this.context = context;
        this.reviewList = reviewList;
        this.checker = checker;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_review, parent, false);
        return new MyViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        PostModel model = reviewList.get(position);


        holder.ratingbar.setRating(model.getRating());
        holder.tvReview.setText(model.getReview());
        // The stored rating time becomes display text through CommonClass.timeAndDateMethod, using
        // the adapter's context.
        holder.tvDate.setText(CommonClass.timeAndDateMethod(context, model.getRatingTime()));

        // Until this callback fires, the name views keep whatever a recycled holder showed before.
        // They are only written when the name node exists. The listener stays attached until the
        // holder is bound again or recycled.
        if (holder.nameListener != null) holder.nameRef.removeEventListener(holder.nameListener);
        // The path is users, then the review's uid, then name, so a rename in the database also
        // updates rows already on screen.
        holder.nameRef = CommonClass.usersRef.child(model.getUid()).child("name");
        holder.nameListener = holder.nameRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // When the node exists, the name's first character, upper-cased, becomes the
                // avatar letter: a name starting with r shows R. The avatar background is built
                // from the model's color and btn_rect.
                if (dataSnapshot.exists()) {
                    String username = dataSnapshot.getValue(String.class);
                    holder.tvNameCharacter.setText(username.substring(0, 1).toUpperCase());
                    holder.tvNameCharacter.setBackground(CommonClass.getDrawable(context, model.getColor(), R.drawable.btn_rect));
                    holder.tvUserName.setText(username);

                }
            }

            // A cancelled read leaves the name views as they are.
            @Override
            public void onCancelled(@NonNull  DatabaseError databaseError) {
            }
        });

        // A null or empty image list hides the strip. Otherwise a new ImageRatingAdapter and a
        // horizontal LinearLayoutManager are built on every bind, so a recycled row never shows
        // the previous review's images. The else branch is needed for the same reason: without it,
        // a row that once had images would keep the strip visible.
        if (model.getReviewImagesList() != null && model.getReviewImagesList().size() != 0) {
            holder.recyclerView.setVisibility(View.VISIBLE);
            ImageRatingAdapter adapter =new ImageRatingAdapter(context,model.getReviewImagesList(), "notUse");
            LinearLayoutManager manager = new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
            holder.recyclerView.setLayoutManager(manager);
            holder.recyclerView.setNestedScrollingEnabled(false);
            holder.recyclerView.setItemAnimator(new DefaultItemAnimator());
            holder.recyclerView.setAdapter(adapter);

        } else {
            holder.recyclerView.setVisibility(View.GONE);
        }








    }

    @Override
    public int getItemCount() {
        return reviewList.size();
    }

    @Override
    public void onViewRecycled(@NonNull MyViewHolder holder) {
        // A row put aside, or every row when the screen closes and drops the adapter, stops following.
        if (holder.nameListener != null) holder.nameRef.removeEventListener(holder.nameListener);
        super.onViewRecycled(holder);
    }

    /**
     * Static, so holders keep no reference to the adapter. nameRef and nameListener stay null
     * until the first bind and are then always set together.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {

        RatingBar ratingbar;
        TextView tvNameCharacter, tvUserName, tvDate, tvReview;
        RecyclerView recyclerView;
        DatabaseReference nameRef;
        ValueEventListener nameListener;
        public MyViewHolder(View itemView) {
            super(itemView);

            ratingbar = itemView.findViewById(R.id.ratingbar);
            tvNameCharacter = itemView.findViewById(R.id.tvNameCharacter);
            tvUserName = itemView.findViewById(R.id.tvUserName);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvReview = itemView.findViewById(R.id.tvReview);
            recyclerView = itemView.findViewById(R.id.recyclerView);

        }
    }
}
