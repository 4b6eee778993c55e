/*
 * Shows proposals, held as PostModel entries, in the same item_ongoing_list rows, using the
 * category slot for the price. Each bind starts two independent one-time reads. The first, of the
 * current user's inbox entry for this item, decides whether a chat chip is shown, how it is
 * coloured and which sender and receiver it passes to the chat screen. The second, of the parent
 * post's sCatId followed by that subcategory's image, loads the row icon. The current user comes
 * from shared prefs whenever a holder is created. A tap on the row stores the proposal under
 * saveProposalDetails and opens ProposalDetailsViewActivity.
 */
package com.alvanex.Adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alvanex.R;
import com.alvanex.activity.ProposalDetailsViewActivity;
import com.alvanex.chatting.ChatProposalActivity;
import com.alvanex.chatting.InboxModel;
import com.alvanex.model.PostModel;
import com.alvanex.model.UserModel;
import com.alvanex.utils.CommonClass;
import com.alvanex.utils.MySharedPref;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class ProposalAdapter extends RecyclerView.Adapter<ProposalAdapter.MyViewHolder> {
    private String checker;
    private Context context;
    private ArrayList<PostModel> modelArrayList;
    /**
     * Loaded from shared prefs in onCreateViewHolder, which runs before a holder is first bound,
     * so onBindViewHolder can read its uid.
     */
    private UserModel currentUserModel;

    public ProposalAdapter(Context context, ArrayList<PostModel> modelArrayList) {
        this.context = context;
        this.modelArrayList = modelArrayList;
        this.checker = checker;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ongoing_list, parent, false);
        currentUserModel = MySharedPref.getInstance(context).getUser("saveUser");
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        PostModel model = modelArrayList.get(position);
        holder.isRecyclable();
        holder.tvTitle.setText(model.getTitle());
        holder.tvSubTitle.setText(model.getDesc());
        // The category slot shows the price with the rupee sign in front: a price of 500 reads
        // ₹500.
        holder.tvCategoryName.setText("₹" + model.getPrice());
        holder.tvTime.setText(CommonClass.timeAndDateMethod(context, model.getDummyDateTime()));

        // The inbox entry sits under the current user's uid and then this item's id; the chat chip
        // is shown, styled and made clickable only if that entry exists.
        CommonClass.inboxRef.child(currentUserModel.getUid()).child(model.getId())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            InboxModel inboxModel = snapshot.getValue(InboxModel.class);
                            // getValue fills only the child fields, so the snapshot key is copied
                            // in; it later goes to the chat screen as proposalId.
                            inboxModel.setId(snapshot.getKey());
                            holder.llCountBack.setVisibility(View.VISIBLE);
                            // With a message count the chip turns green, with a white count, chat
                            // icon and arrow; without one it shows the chat string in gray, with
                            // gray icons.
                            if (inboxModel.getMesgCount() != null) {
                                holder.tvCount.setText(inboxModel.getMesgCount());
                                holder.llCountBack.setBackground(CommonClass.changeIconColorLinear(context, R.drawable.light_gray_rect1, ContextCompat.getColor(context, R.color.green)));
                                holder.tvCount.setTextColor(ContextCompat.getColor(context, R.color.white));
                                holder.imgChat.setImageDrawable(CommonClass.getDrawable(context, ContextCompat.getColor(context, R.color.white), R.drawable.ic_chat));
                                holder.imgArrow.setImageDrawable(CommonClass.getDrawable(context, ContextCompat.getColor(context, R.color.white), R.drawable.ic_right_side_arrow));
                            } else {
                                holder.tvCount.setText(context.getString(R.string.chat));
                                holder.tvCount.setTextColor(ContextCompat.getColor(context, R.color.diff_gray));
                                holder.imgChat.setImageDrawable(CommonClass.getDrawable(context, ContextCompat.getColor(context, R.color.diff_gray), R.drawable.ic_chat));
                                holder.imgArrow.setImageDrawable(CommonClass.getDrawable(context, ContextCompat.getColor(context, R.color.diff_gray), R.drawable.ic_right_side_arrow));
                            }


                            // This listener is set only when the inbox entry exists, and it
                            // captures that entry, so the intent uses the values read at bind
                            // time.
                            holder.llCountBack.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(context, ChatProposalActivity.class);
                                    intent.putExtra("proposalId", inboxModel.getId());
                                    intent.putExtra("serviceName", inboxModel.getServiceName());
                                    intent.putExtra("uid", inboxModel.getUid());
                                    // If the current uid U equals the entry's uid, the sender is U
                                    // with sendername and the receiver is vid with recevierName;
                                    // otherwise the sender is vid with recevierName and the
                                    // receiver is the entry's uid with sendername.
                                    if (currentUserModel.getUid().equals(inboxModel.getUid())) {
                                        intent.putExtra("senderId", inboxModel.getUid());
                                        intent.putExtra("senderName", inboxModel.getSendername());

                                        intent.putExtra("receiverId", inboxModel.getVid());
                                        intent.putExtra("receiverName", inboxModel.getRecevierName());
                                    } else {
                                        intent.putExtra("senderId", inboxModel.getVid());
                                        intent.putExtra("senderName", inboxModel.getRecevierName());

                                        intent.putExtra("receiverId", inboxModel.getUid());
                                        intent.putExtra("receiverName", inboxModel.getSendername());
                                    }
                                    context.startActivity(intent);
                                }
                            });
                        } else {
                            // With no inbox entry for this item, the chip is hidden.
                            holder.llCountBack.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

        // Two chained one-time reads: first the parent post's sCatId, found through the model's
        // postId, then that subcategory's image; without an sCatId nothing is loaded into
        // imgSubCat.
        CommonClass.postRef.child(model.getPostId()).child("sCatId")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            CommonClass.subCategoryRef.child(snapshot.getValue(String.class)).child("image")
                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot snapshotImage) {
                                            if (snapshotImage.exists()) {
                                                // If the subcategory has no image, model keeps
                                                // whatever image it already had and Glide loads
                                                // that.
                                                model.setImage(snapshotImage.getValue(String.class));
                                            }

                                            // Exceptions while starting the load are logged and
                                            // the image view is left as it was.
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

                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The proposal is stored under saveProposalDetails before
                // ProposalDetailsViewActivity is started.
                MySharedPref.getInstance(context).savePost(model, "saveProposalDetails");
                CommonClass.intentMethod(context, ProposalDetailsViewActivity.class);
            }
        });
    }

    @Override
    public int getItemCount() {
        return modelArrayList.size();
    }


    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvSubTitle, tvCategoryName, tvTime, tvPostRequest, tvCount;
        ImageView imgSubCat, imgChat, imgArrow;
        LinearLayout llCountBack;

        public MyViewHolder(final View itemView) {
            super(itemView);
            imgSubCat = itemView.findViewById(R.id.imgSubCat);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvSubTitle = itemView.findViewById(R.id.tvSubTitle);
            tvCategoryName = itemView.findViewById(R.id.tvCategoryName);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvPostRequest = itemView.findViewById(R.id.tvPostRequest);
            llCountBack = itemView.findViewById(R.id.llCountBack);
            tvCount = itemView.findViewById(R.id.tvCount);
            imgChat = itemView.findViewById(R.id.imgChat);
            imgArrow = itemView.findViewById(R.id.imgArrow);


            // tvPostRequest stays hidden in these rows; llCountBack stays hidden until the inbox
            // read finds an entry.
            tvPostRequest.setVisibility(View.GONE);
            llCountBack.setVisibility(View.GONE);
        }
    }


}
