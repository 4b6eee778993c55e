/*
 * Shows saved addresses as a single-choice list: each row displays "location,landmark" and the
 * address type, with an icon picked from that type. Tapping a row records its position and redraws
 * every row, so only that row is highlighted in red with a check mark. When the adapter was
 * created with AddressActivity.TAG as its checker, the tap also tells that activity to update its
 * button and stores the chosen address text, lat/lng and city in shared preferences.
 */
package com.alvanex.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alvanex.R;
import com.alvanex.activity.AddressActivity;
import com.alvanex.model.AddressModel;
import com.alvanex.utils.MySharedPref;

import java.util.ArrayList;

public class AddressListAdapter extends RecyclerView.Adapter<AddressListAdapter.MyViewHolder> {
    private Context context;
    /**
     * Position of the tapped row; -1 means no row is highlighted, since no adapter position equals
     * -1.
     */
    private int lastSelectedPosition = -1;
    private ArrayList<AddressModel> modelArrayList;
    /**
     * Compared with AddressActivity.TAG on each click; only a match enables the activity callback
     * and the preference writes.
     */
    private String checker;

    public AddressListAdapter(Context context, ArrayList<AddressModel> modelArrayList,String checker) {
        this.context = context;
        this.modelArrayList = modelArrayList;
        this.checker=checker;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_address, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        AddressModel model = modelArrayList.get(position);
        holder.tvAddress.setText(model.getLocation()+","+model.getLandMark());
        holder.tvType.setText(model.getType());

        // Both branches set all three views, because a recycled holder may still show the
        // highlight of the row it displayed before.
        if (position==lastSelectedPosition)
        {
            holder.tvType.setTextColor(ContextCompat.getColor(context,R.color.red));
            holder.img_correct.setVisibility(View.VISIBLE);
            holder.imgType.setColorFilter(Color.parseColor("#e20010"));
        }
        else
        {
            holder.tvType.setTextColor(ContextCompat.getColor(context,R.color.black));
            holder.img_correct.setVisibility(View.GONE);
            holder.imgType.setColorFilter(Color.parseColor("#b3b8c4"));
        }

        // Any type other than "Home" or "Office" falls back to the generic location icon;
        // getType() must be non-null, as equals is called on it.
        if (model.getType().equals("Home"))
        {
            holder.imgType.setImageResource(R.drawable.ic_home_gray1);
        }
        else if (model.getType().equals("Office"))
        {
            holder.imgType.setImageResource(R.drawable.ic_icon_office_gray1);
        }
        else
        {
            holder.imgType.setImageResource(R.drawable.ic_iocn_location_gray1);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is captured when the row is bound; the full refresh below rebinds
                // every row, which renews this captured value and clears the previous highlight.
                lastSelectedPosition=position;
                notifyDataSetChanged();
                // The cast to AddressActivity relies on this check: the context is treated as that
                // activity only when the checker matches its tag.
                if (checker.equals(AddressActivity.TAG))
                {
                    ((AddressActivity)context).btnTextChange();
                    // Saves the displayed "location,landmark" text rather than a model field, so
                    // the stored string matches what the user saw.
                    MySharedPref.getInstance(context).saveData("selectAddress", holder.tvAddress.getText().toString());
                    MySharedPref.getInstance(context).saveData("slectedAddressLatlng", model.getLatLng());
                    MySharedPref.getInstance(context).saveData("slectedAddressCity", model.getCity());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return modelArrayList.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvAddress,tvType;
        LinearLayout llBackground;
        ImageView imgType,img_correct;


        public MyViewHolder(View view) {
            super(view);
            tvAddress=view.findViewById(R.id.llAddress);
            tvType=view.findViewById(R.id.tvType);
            imgType=view.findViewById(R.id.imgType);
            img_correct=view.findViewById(R.id.img_correct);
            llBackground=view.findViewById(R.id.llBackground);

        }
    }
}
