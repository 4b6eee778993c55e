/*
 * Shows video entries as thumbnails, loaded with Glide from each model's URL. When the checker is
 * the business-profile owner string, a cancel icon appears and, after a confirm dialog, deletes
 * that video's node under the saved business profile. Tapping a thumbnail passes the video's id
 * and URL to requestPermissionVideo on the host activity, which is cast to the owner or the viewer
 * profile screen depending on the same checker. The business profile is read from shared
 * preferences when holders are created, so it is in place before any delete can run.
 */
package com.alvanex.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alvanex.R;
import com.alvanex.activity.ProfileBusinessActivity;
import com.alvanex.activity.ViewProfileBusinessActivity;
import com.alvanex.model.UserModel;
import com.alvanex.model.VideoModel;
import com.alvanex.utils.CommonClass;
import com.alvanex.utils.MySharedPref;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.MyViewHolder> {

    private UserModel userBusiness;
    private ArrayList<VideoModel> videoList;
    private String checker;
    private Context context;



    public VideoAdapter(Context context, ArrayList<VideoModel> videoList, String checker) {
        this.context = context;
        this.videoList = videoList;
        this.checker = checker;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);

        // Loaded on each holder creation and shared through this field by every row's delete
        // handler.
        userBusiness = MySharedPref.getInstance(context).getUser("saveBusinessProfile");

        return new MyViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        VideoModel model = videoList.get(position);


        try {

             // A placeholder shows while loading and an error image on failure. Failures arrive
             // later through Glide, so the catch below only sees exceptions thrown while the
             // request is being set up.
             RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.place_holder_wait)
                    .error(R.drawable.place_holder_error);
             options.isMemoryCacheable();
             Glide.with(context).applyDefaultRequestOptions(options)
             .load(model.getUrl())
             .into(holder.imageView);

        } catch (Exception e) {
            Toast.makeText(context, "Image Load Exception " + e.getMessage(), Toast.LENGTH_SHORT).show();
            Log.e("image aadhr ", "exception " + e.getMessage());
        }


        // Matched exactly, trailing space included, and only the owner screen shows the cancel
        // icon. Both branches set visibility, so a recycled row never keeps the previous row's
        // state.
        if (checker.equals("ProfileBusinessAct ")) {
            holder.imgCancel.setVisibility(View.VISIBLE);
        } else {
            holder.imgCancel.setVisibility(View.GONE);
        }

        holder.imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context)
                        .setMessage("Are you sure you want to Delete Video?")
                        .setNegativeButton("No", null)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            // The deleted node sits at Videos then the video id, under the
                            // business id taken from the saved profile.
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the database node is removed here. videoList and
                                // the adapter are not changed or notified.
                                CommonClass.businessProfileRef.child(userBusiness.getBusinessId()).child("Videos").child(model.getId()).removeValue();
                            }
                        });

                dialogBuilder.create().show();


            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                // The cast needs the context to be ProfileBusinessActivity for the owner string
                // and ViewProfileBusinessActivity for any other checker; any other host throws
                // ClassCastException on tap.
                if (checker.equals("ProfileBusinessAct ")) {
                    Log.e("akash ", "id " + model.getId());
                    ((ProfileBusinessActivity) context).requestPermissionVideo(model.getId(), model.getUrl());
                } else {
                    ((ViewProfileBusinessActivity) context).requestPermissionVideo(model.getId(), model.getUrl());
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView,imgCancel;

        public MyViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.ivMain);
            imgCancel = itemView.findViewById(R.id.imgCancel);
            // Starts hidden; every bind then sets the icon's visibility from the checker.
            imgCancel.setVisibility(View.GONE);

        }
    }
}
