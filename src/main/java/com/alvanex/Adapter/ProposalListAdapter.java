/*
 * Lists the proposals received for a post in item_proposal_list rows. Each row follows the sending
 * business's profile live for its initial, name, city and rating, and shows the proposal's price,
 * description and a date derived from its id. The view-proposal button's visibility depends on the
 * static PostDetailsActivity.status at bind time. Tapping the initial, name or address, or the
 * view-proposal button, reads the profile once. That read stores the profile under
 * viewBusinessProfile and the proposal under receivedProposalDetail, then opens the profile screen
 * or the received-proposal screen. Each holder keeps its profile reference and listener so they
 * can be detached on rebind and recycle.
 */
package com.alvanex.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvanex.R;
import com.alvanex.activity.PostDetailsActivity;
import com.alvanex.activity.ReceviedProposalActivity;
import com.alvanex.activity.ViewProfileBusinessActivity;
import com.alvanex.model.PostModel;
import com.alvanex.model.UserModel;
import com.alvanex.utils.CommonClass;
import com.alvanex.utils.MySharedPref;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class ProposalListAdapter extends RecyclerView.Adapter<ProposalListAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<PostModel> modelArrayList;


    public ProposalListAdapter(Context context, ArrayList<PostModel> modelArrayList) {
        this.context = context;
        this.modelArrayList = modelArrayList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_proposal_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        PostModel model = modelArrayList.get(position);
        Log.e("akash ", "proposal id " + model.getId());

        // This listener stays attached until the holder is bound again or recycled, so profile edits such as a
        // new rating redraw the row. substring(0, 1) requires a name of at least one character.
        if (holder.profileListener != null) holder.profileRef.removeEventListener(holder.profileListener);
        // The reference and its listener are kept on the holder, so the next bind or
        // onViewRecycled can detach exactly this pair.
        holder.profileRef = CommonClass.businessProfileRef.child(model.getBusinessId());
        holder.profileListener = holder.profileRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    UserModel userModel = snapshot.getValue(UserModel.class);
                    // getValue does not fill the node key, so the key is copied in as the business
                    // id.
                    userModel.setBusinessId(snapshot.getKey());
                    // Only the first character is shown, upper-cased: a name "green tiles" gives
                    // "G".
                    holder.tvNameCharacter.setText(userModel.getName().substring(0, 1).toUpperCase());
                    holder.tvBusineesName.setText(userModel.getName());
                    holder.tvAddress.setText(userModel.getCity());
                    // Rating and rater count are shown only when a rating exists. Otherwise the
                    // views are emptied, as in a new row.
                    if (userModel.getRating() != null) {
                        holder.ratingbarBusinessMan.setRating(userModel.getRating());
                        // The rater count is wrapped in brackets: ratedby 12 shows (12).
                        holder.tvRatedByBusineesMan.setText(String.format("(%s)", userModel.getRatedby()));
                    } else {
                        holder.ratingbarBusinessMan.setRating(0);
                        holder.tvRatedByBusineesMan.setText("");
                    }

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // The price comes first and the rupee sign after it: 500 shows 500₹.
        holder.tvPrice.setText(model.getPrice() + "₹");
        holder.tvProposalDesc.setText(model.getProposalDesc());
        // The date is derived from the proposal's id through timeAndDateMethod.
        holder.tvProposalDate.setText(CommonClass.timeAndDateMethod(context, model.getId()));


        Log.e("akash ", "status " + PostDetailsActivity.status);

        // PostDetailsActivity.status is a static field read at every bind and must be non-null
        // here; when it equals accept, the view-proposal button is hidden. Rows already on screen
        // change only when they are bound again.
        if (PostDetailsActivity.status.equals("accept")) {
            holder.tvViewProposal.setVisibility(View.GONE);
        } else {
            holder.tvViewProposal.setVisibility(View.VISIBLE);
        }

        // The initial, the name and the address all lead to openProfile for this proposal.
        holder.tvNameCharacter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openProfile(model);
            }
        });

        holder.tvBusineesName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openProfile(model);
            }
        });

        holder.tvAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openProfile(model);
            }
        });

        holder.tvViewProposal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh one-time read is made here instead of using the live listener's data; if
                // the profile node is missing, nothing is stored or opened.
                CommonClass.businessProfileRef.child(model.getBusinessId()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            UserModel userModel = snapshot.getValue(UserModel.class);
                            userModel.setBusinessId(snapshot.getKey());
                            MySharedPref.getInstance(context).saveUser(userModel, "viewBusinessProfile");
                            MySharedPref.getInstance(context).savePost(model, "receivedProposalDetail");
                            CommonClass.intentMethod(context, ReceviedProposalActivity.class);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

            }
        });
    }

    /**
     * Reads the business profile once and stores it under viewBusinessProfile, with the proposal
     * under receivedProposalDetail, then opens ViewProfileBusinessActivity. It differs from the
     * view-proposal tap only in the screen it opens. A missing profile does nothing.
     */
    private void openProfile(PostModel model) {
        CommonClass.businessProfileRef.child(model.getBusinessId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    UserModel userModel = snapshot.getValue(UserModel.class);
                    userModel.setBusinessId(snapshot.getKey());
                    MySharedPref.getInstance(context).saveUser(userModel, "viewBusinessProfile");
                    MySharedPref.getInstance(context).savePost(model, "receivedProposalDetail");
                    CommonClass.intentMethod(context, ViewProfileBusinessActivity.class);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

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
        if (holder.profileListener != null) holder.profileRef.removeEventListener(holder.profileListener);
        super.onViewRecycled(holder);
    }


    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvNameCharacter, tvBusineesName, tvPrice, tvAddress, tvProposalDesc, tvProposalDate, tvViewProposal, tvRatedByBusineesMan;
        RatingBar ratingbarBusinessMan;
        DatabaseReference profileRef;
        /**
         * Null until the first bind and set together with profileRef, so a non-null listener means
         * profileRef is set too.
         */
        ValueEventListener profileListener;

        public MyViewHolder(final View itemView) {
            super(itemView);
            tvNameCharacter = itemView.findViewById(R.id.tvNameCharacter);
            tvBusineesName = itemView.findViewById(R.id.tvBusineesName);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            tvAddress = itemView.findViewById(R.id.tvAddress);
            tvProposalDesc = itemView.findViewById(R.id.tvProposalDesc);
            tvProposalDate = itemView.findViewById(R.id.tvProposalDate);
            tvViewProposal = itemView.findViewById(R.id.tvViewProposal);
            tvRatedByBusineesMan = itemView.findViewById(R.id.tvRatedByBusineesMan);
            ratingbarBusinessMan = itemView.findViewById(R.id.ratingbarBusinessMan);
        }
    }


}
