/*
 * Shows one inbox row per proposal conversation, and the row's role depends on who the signed-in
 * user is in that conversation. When the stored uid equals the model's uid, the row asks for the
 * vendor's business profile name and is labelled as vendor with the post title. Otherwise it asks
 * for the customer's user name and is labelled as customer with the proposal title. The name found
 * goes into the model's receiver or sender name, and the click handler uses those fields to fill
 * the sender and receiver extras of ChatProposalActivity. A recycled holder drops late answers by
 * checking boundModel by reference.
 */
package com.alvanex.chatting;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alvanex.R;
import com.alvanex.utils.CommonClass;
import com.alvanex.utils.MySharedPref;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class InboxProposalAdapter extends RecyclerView.Adapter<InboxProposalAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<InboxModel> modelArrayList;
    /**
     * Set in onCreateViewHolder, before any bind or tap that compares against it.
     */
    private String uid;

    /**
     * The list is held by reference, so any change to it needs the matching notify call.
     */
    public InboxProposalAdapter(Context context, ArrayList<InboxModel> modelArrayList) {
        this.context = context;
        this.modelArrayList = modelArrayList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inbox, parent, false);
        uid = MySharedPref.getInstance(context).getUser("saveUser").getUid();
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final InboxModel model = modelArrayList.get(position);
        // A recycled holder must not show the previous row's name, nor take a late lookup for it
        holder.boundModel = model;
        // Blanking the name keeps the click guard closed until this row's lookup succeeds.
        holder.tvUserName.setText(null);
        holder.tvNameCharacter.setText(null);
        // Depends only on the model, so it is set straight away rather than in a callback.
        holder.tvNameCharacter.setBackground(CommonClass.getDrawable(context, model.getColor(), R.drawable.red_circle));

        holder.tvTime.setText(CommonClass.timeAndDateMethod(context, model.getTimeStamp()));

        // The current user posted: show the vendor; otherwise show the customer
        if (uid.equals(model.getUid())) {
            // There is no fallback to the user's name node here: if no business profile has the
            // vendor's uid, the name stays blank and the row cannot be opened.
            CommonClass.businessProfileRef.orderByChild("uid").equalTo(model.getVid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        for (DataSnapshot businessSnapshot : snapshot.getChildren()) {
                            String biz_name = businessSnapshot.child("name").getValue(String.class);
                            // Rejects answers arriving after the holder was rebound to another
                            // model. When several profiles match, the last non-null name wins.
                            if (biz_name != null && holder.boundModel == model) {
                                holder.tvUserName.setText(biz_name);
                                holder.tvNameCharacter.setText(biz_name.substring(0, 1).toUpperCase());
                                // Kept as the receiver name, which the click handler sends as
                                // receiverName in this branch.
                                model.setRecevierName(biz_name);
                            }

                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
            // The badge text and colour are set in both branches, so a recycled holder never keeps
            // the other role's label.
            holder.tvIdentity.setText(context.getString(R.string.vender));
            holder.tvIdentity.setBackground(CommonClass.getDrawable(context, ContextCompat.getColor(context, R.color.red), R.drawable.num_rect));
            // A post titled "Logo design" shows as "Post : Logo design".
            holder.tvMessage.setText(String.format("Post : %s", model.getPostTitle()));
        } else {
            CommonClass.usersRef.child(model.getUid()).child("name").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // The boundModel check is made before reading the value, so a stale answer
                    // changes neither the view nor the model.
                    if (snapshot.exists() && holder.boundModel == model) {
                        String username = snapshot.getValue(String.class);
                        holder.tvUserName.setText(username);
                        holder.tvNameCharacter.setText(username.substring(0, 1).toUpperCase());
                        // Kept as the sender name, which the click handler sends as receiverName
                        // in this branch.
                        model.setSendername(username);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
            holder.tvIdentity.setText(context.getString(R.string.customer));
            holder.tvIdentity.setBackground(CommonClass.getDrawable(context, ContextCompat.getColor(context, R.color.colorPrimary), R.drawable.num_rect));
            // A proposal titled "Website" shows as "Proposal : Website".
            holder.tvMessage.setText(String.format("Proposal : %s", model.getProposalTitle()));
        }

        // Only null hides the badge; any other value is shown as given.
        if (model.getMesgCount() != null) {
            holder.tvCount.setVisibility(View.VISIBLE);
            holder.tvCount.setText(model.getMesgCount());
        } else {
            holder.tvCount.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before the name arrives only shows a toast.
                if (!TextUtils.isEmpty(holder.tvUserName.getText().toString())) {
                    Intent intent = new Intent(context, ChatProposalActivity.class);
                    // Unlike the plain inbox, the model's own id is sent as proposalId.
                    intent.putExtra("proposalId", model.getId());
                    intent.putExtra("serviceName", model.getServiceName());
                    // The model's uid is passed unchanged, whichever side the user is on.
                    intent.putExtra("uid", model.getUid());

                    // Same test as in binding. With stored uid "u1", model uid "u1" and vid "v9",
                    // the sender is u1 and the receiver is v9. With stored uid "v9" and the same
                    // model, the sender is v9 and the receiver is u1.
                    if (uid.equals(model.getUid())) {
                        intent.putExtra("senderId", model.getUid());
                        // This branch fills only the receiver name during binding, so senderName
                        // is whatever the model already held.
                        intent.putExtra("senderName", model.getSendername());
                        intent.putExtra("receiverId", model.getVid());
                        intent.putExtra("receiverName", model.getRecevierName());
                    } else {
                        intent.putExtra("senderId", model.getVid());
                        intent.putExtra("senderName", model.getRecevierName());
                        intent.putExtra("receiverId", model.getUid());
                        intent.putExtra("receiverName", model.getSendername());
                    }

                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, "Please Wait", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return modelArrayList.size();
    }

    /**
     * Unlike the plain inbox holder, the role badge stays visible here.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvTime, tvNameCharacter, tvCount, tvUserName, tvIdentity, tvMessage;
        /**
         * The model this holder was last bound to; both lookup callbacks compare against it by
         * reference.
         */
        InboxModel boundModel;

        public MyViewHolder(View view) {
            super(view);
            tvUserName = view.findViewById(R.id.tvUserName);
            tvMessage = view.findViewById(R.id.tvMessage);
            tvTime = view.findViewById(R.id.tvTime);
            tvNameCharacter = view.findViewById(R.id.tvNameCharacter);
            tvIdentity = view.findViewById(R.id.tvIdentity);
            tvCount = view.findViewById(R.id.tvCount);

        }
    }

}
