/*
 * Shows one inbox row per InboxModel for plain one-to-one chats, filling the time, last message
 * and unread badge at once and loading the display name from Firebase afterwards.
 * onCreateViewHolder stores the signed-in user's uid from shared preferences in a field that every
 * row's click handler reads. onBindViewHolder first looks for a business profile whose uid matches
 * the row's id and asks the user's name node only when none matches. The name found is written to
 * both the row and the model. A tap opens ChatNormalActivity, but only after a name has been
 * shown.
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
import androidx.recyclerview.widget.RecyclerView;

import com.alvanex.R;
import com.alvanex.utils.CommonClass;
import com.alvanex.utils.MySharedPref;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class InboxNormalAdapter extends RecyclerView.Adapter<InboxNormalAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<InboxModel> modelArrayList;
    /**
     * Null until the first onCreateViewHolder call, which is always before any row can be tapped.
     */
    private String uid;

    /**
     * The list is kept by reference and read on every call, so the owner must notify the adapter
     * after changing it.
     */
    public InboxNormalAdapter(Context context, ArrayList<InboxModel> modelArrayList) {
        this.context = context;
        this.modelArrayList = modelArrayList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inbox, parent, false);
        // Read again for every holder created; all rows share this one field.
        uid = MySharedPref.getInstance(context).getUser("saveUser").getUid();
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final InboxModel model = modelArrayList.get(position);
        // A recycled holder must not show the previous row's name, nor take a late lookup for it
        holder.boundModel = model;
        // Blanking the name keeps the click guard below closed until this row's own lookup
        // answers.
        holder.tvUserName.setText(null);
        holder.tvNameCharacter.setText(null);
        // The colour comes only from the model, so it is set at once and cannot go stale when the
        // holder is recycled.
        holder.tvNameCharacter.setBackground(CommonClass.getDrawable(context, model.getColor(), R.drawable.red_circle));

        holder.tvTime.setText(CommonClass.timeAndDateMethod(context, model.getTimeStamp()));

        // Prefer the business profile name; fall back to the plain user name
        CommonClass.businessProfileRef.orderByChild("uid").equalTo(model.getId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // If several profiles share this uid, each non-null name overwrites the last, so
                // the last child returned is the one shown.
                if (snapshot.exists()) {
                    for (DataSnapshot businessSnapshot : snapshot.getChildren()) {
                        String biz_name = businessSnapshot.child("name").getValue(String.class);
                        // Compared by reference: if the holder was rebound to another row before
                        // this answer arrived, boundModel no longer matches and the name is
                        // dropped. Neither the view nor this model is updated in that case.
                        if (biz_name != null && holder.boundModel == model) {
                            holder.tvUserName.setText(biz_name);
                            // Only the first character, upper-cased, goes in the circle: "acme"
                            // gives "A".
                            holder.tvNameCharacter.setText(biz_name.substring(0, 1).toUpperCase());
                            model.setRecevierName(biz_name);
                        }

                    }
                } else {
                    // Reached only when no profile matches. A profile whose name is null leaves
                    // the row blank and does not fall back here.
                    CommonClass.usersRef.child(model.getId()).child("name").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot nameSnapshot) {
                            if (nameSnapshot.exists()) {
                                String username = nameSnapshot.getValue(String.class);
                                if (username != null && holder.boundModel == model) {
                                    holder.tvUserName.setText(username);
                                    holder.tvNameCharacter.setText(username.substring(0, 1).toUpperCase());
                                    model.setRecevierName(username);
                                }
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                }
            }

            // A failed lookup is ignored, and the name view stays blank.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        holder.tvMessage.setText(model.getLastMesg());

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
                // Until a lookup fills the name, a tap only shows a toast. A row for which neither
                // lookup finds a name never opens.
                if (!TextUtils.isEmpty(holder.tvUserName.getText().toString())) {
                    Intent intent = new Intent(context, ChatNormalActivity.class);
                    // The chat id travels under the key "proposalId", which is the key
                    // ChatNormalActivity must read.
                    intent.putExtra("proposalId", model.getChatId());
                    intent.putExtra("senderId", uid);
                    intent.putExtra("receiverId", model.getId());
                    // Filled in the same branch that set the name text, so it is already set once
                    // the guard above passes.
                    intent.putExtra("receiverName", model.getRecevierName());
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

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvTime, tvNameCharacter, tvCount, tvUserName, tvIdentity, tvMessage;
        /**
         * The model this holder was last bound to, which the async callbacks check before writing.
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

            // This adapter hides the role badge on every row. InboxProposalAdapter uses the same
            // layout and shows it.
            tvIdentity.setVisibility(View.GONE);

        }
    }

}
