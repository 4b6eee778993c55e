/*
 * Shows a list of QaFormModel entries as rows with a name and a description, and makes each row's
 * visit view open the description text as a URI. RecyclerView drives it: onCreateViewHolder
 * inflates item_qa_form once per holder, onBindViewHolder fills a recycled holder from the list at
 * that position, and getItemCount reports the list size. The constructor keeps the caller's list
 * as is, so later changes to it show only after the caller notifies the adapter.
 */
package com.alvanex.Adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvanex.R;
import com.alvanex.model.QaFormModel;

import java.util.ArrayList;

public class QaFormAdapter extends RecyclerView.Adapter<QaFormAdapter.MyViewHolder> {
    Context context;
    private ArrayList<QaFormModel> modelArrayList;

    public QaFormAdapter(Context context, ArrayList<QaFormModel> modelArrayList) {
        this.context = context;
        this.modelArrayList = modelArrayList;
    }

    @NonNull
    @Override
    public QaFormAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_qa_form, parent, false);
        return new QaFormAdapter.MyViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull QaFormAdapter.MyViewHolder holder, int position) {
        QaFormModel model = modelArrayList.get(position);
        holder.tvTitle.setText(model.getName());
        holder.tvSubTitle.setText(model.getDesc());

        // A new listener replaces the old one on every bind, so a recycled row always opens the
        // URI of the model it currently shows.
        holder.tvVisit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // The description is parsed as a URI and handed to the system with
                    // ACTION_VIEW; if no app can handle it, startActivity throws and the catch
                    // below only logs the message, so the tap has no visible effect.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(model.getDesc())));

                } catch (Exception e) {
                    Log.e("akash ", "Exception" + e.getMessage());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return modelArrayList.size();
    }

    /**
     * Looks up the three text views once per inflated row, so binding does no view lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvSubTitle, tvVisit;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvSubTitle = itemView.findViewById(R.id.tvSubTitle);
            tvVisit = itemView.findViewById(R.id.tvVisit);

        }
    }
}
