/*
 * Lists vendors with a name, an initial avatar, a rating and a count of raters, and offers four
 * tap targets: hire, invite, chat and profile. All four call the same callback with the tapped
 * view, the position and the model, so the view is the only thing that tells the actions apart.
 * The adapter stores and changes nothing; data flows one way from the list into the rows.
 */
package com.alvanex.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvanex.R;
import com.alvanex.model.UserModel;
import com.alvanex.utils.CommonClass;

import java.util.ArrayList;

public class VendersListAdapter extends RecyclerView.Adapter<VendersListAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<UserModel> modelArrayList;
    private OnItemClickListener listener;

    //--interface--//
    public interface OnItemClickListener {
        /**
         * The view argument is whichever of the row's four tap targets was pressed.
         */
        void onItemClick(View view, int position, UserModel model);
    }

    public VendersListAdapter(Context context, ArrayList<UserModel> modelArrayList, OnItemClickListener listener) {
        this.context = context;
        this.modelArrayList = modelArrayList;
        this.listener = listener;
    }

    @Override
    public VendersListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vender_list, parent, false);
        return new VendersListAdapter.MyViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull VendersListAdapter.MyViewHolder holder, int position) {
        UserModel model = modelArrayList.get(position);
        holder.tvName.setText(model.getName());
        // The name's first letter, upper-cased, becomes the avatar text, so a name starting with d
        // shows D. The background is built from the model's color and green_circle by
        // CommonClass.getDrawable.
        holder.tvCharacter.setText(model.getName().substring(0, 1).toUpperCase());
        holder.tvCharacter.setBackground(CommonClass.getDrawable(context, model.getColor(), R.drawable.green_circle));



        // A null rating shows 0.0 and (0) instead of stored values; otherwise a rating of 4.5 from
        // 12 raters shows 4.5 and (12). Both branches set both views, so a recycled row never
        // keeps the previous vendor's numbers.
        if (model.getRating() != null) {
            holder.tvRating.setText(String.valueOf(model.getRating()));
            holder.tvRated.setText("(" + model.getRatedby() + ")");
        } else {
            holder.tvRating.setText("0.0");
            holder.tvRated.setText("(" + 0 + ")");
        }

        holder.tvHire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is the one captured at bind time; if rows are inserted or removed
                // without a rebind, it can differ from the row's current place in the list.
                listener.onItemClick(view, position, model);
            }
        });

        holder.tvInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(view, position, model);
            }
        });

        holder.tvChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(view, position, model);
            }
        });

        holder.llVenderProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(view, position, model);
            }
        });
    }

    @Override
    public int getItemCount() {
        return modelArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvRated, tvRating, tvHire, tvInvite, tvChat, tvCharacter;
        LinearLayout llVenderProfile;

        public MyViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            tvRated = view.findViewById(R.id.tvRated);
            tvRating = view.findViewById(R.id.tvRating);
            tvHire = view.findViewById(R.id.tvHire);
            tvInvite = view.findViewById(R.id.tvInvite);
            tvChat = view.findViewById(R.id.tvChat);
            tvCharacter = view.findViewById(R.id.tvCharacter);
            llVenderProfile = view.findViewById(R.id.llVenderProfile);

        }
    }
}
