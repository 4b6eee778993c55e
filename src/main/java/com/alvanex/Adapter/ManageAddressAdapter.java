/*
 * Lists saved addresses with their text and type, each with a delete icon and an edit icon. Delete
 * removes the address record from the database by its id. Edit stores the address in shared
 * preferences under "saveAddress" and opens MapsEditActivity. Nothing here removes entries from
 * the adapter's own list.
 */
package com.alvanex.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvanex.MapsEditActivity;
import com.alvanex.R;
import com.alvanex.model.AddressModel;
import com.alvanex.utils.CommonClass;
import com.alvanex.utils.MySharedPref;

import java.util.ArrayList;

public class ManageAddressAdapter extends RecyclerView.Adapter<ManageAddressAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<AddressModel> modelArrayList;

    public ManageAddressAdapter(Context context, ArrayList<AddressModel> modelArrayList) {
        this.context = context;
        this.modelArrayList = modelArrayList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_manage_address, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final AddressModel model = modelArrayList.get(position);
        // The same "location,landmark" text as in the selectable address list.
        holder.tvAddress.setText(model.getLocation()+","+model.getLandMark());
        holder.tvType.setText(model.getType());

        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes only the remote record; the row stays in modelArrayList, so the view
                // changes only when the list's owner updates it and notifies the adapter.
                CommonClass.addressRef.child(model.getId()).removeValue();
            }
        });
        holder.imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //save address details
                MySharedPref.getInstance(context).saveAddress(model,"saveAddress");
                // Runs after the save above, so the address is already stored when
                // MapsEditActivity starts.
                CommonClass.intentMethod(context,MapsEditActivity.class);
            }
        });

    }

    @Override
    public int getItemCount() {
        return modelArrayList.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvAddress,tvType;
        ImageView imgDelete,imgEdit;


        public MyViewHolder(View view) {
            super(view);
            tvAddress=view.findViewById(R.id.llAddress);
            tvType=view.findViewById(R.id.tvType);
            imgDelete=view.findViewById(R.id.imgDelete);
            imgEdit=view.findViewById(R.id.imgEdit);

        }
    }
}
