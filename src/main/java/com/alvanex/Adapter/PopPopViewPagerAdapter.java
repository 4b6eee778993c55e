/*
 * Turns each PopPopModel in the list into one ViewPager page inflated from item_dialog_review.
 * Each page fills in its business name and number from a one-time read of that business's profile.
 * A tap on the page's rating stars asks the host activity, 200 ms later, to open the rate screen
 * with the star view and the model. The page view itself is the key returned to the pager, so
 * isViewFromObject compares by identity and destroyItem removes that same object. The context must
 * be a HomeActivity, since the tap handler casts it to one.
 */
package com.alvanex.Adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.alvanex.R;
import com.alvanex.activity.HomeActivity;
import com.alvanex.model.PopPopModel;
import com.alvanex.utils.CommonClass;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.idlestar.ratingstar.RatingStarView;

import java.util.List;

public class PopPopViewPagerAdapter extends PagerAdapter {
    private List<PopPopModel> popPopList;
    private LayoutInflater layoutInflater;
    private Context context;


    public PopPopViewPagerAdapter(Context context, List<PopPopModel> popPopList) {
        this.context = context;
        this.popPopList = popPopList;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return popPopList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // True only for the page view that instantiateItem returned, because that view is also the
        // page's key.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        //inflate the layout
        View view = layoutInflater.inflate(R.layout.item_dialog_review, container, false);
        PopPopModel model = popPopList.get(position);

        TextView tvName = view.findViewById(R.id.tvName);
        TextView tvNumber = view.findViewById(R.id.tvNumber);
        // If the profile node is missing, or the read is cancelled, both text views keep the
        // layout's own text.
        CommonClass.businessProfileRef.child(model.getBusinessId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    tvName.setText(snapshot.child("name").getValue(String.class));
                    tvNumber.setText(snapshot.child("number").getValue(String.class));
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
        RatingStarView ratingStarView = view.findViewById(R.id.myRatingbar);
        ratingStarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Handler takes the looper of the thread running onClick, which is the main
                // thread, so openRateActivity runs there 200 ms after the tap.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((HomeActivity) context).openRateActivity(ratingStarView, model);
                    }
                }, 200);

            }
        });


        // The layout was inflated with attachToRoot false, so the page joins the pager only at
        // this point.
        container.addView(view);
        return view;
    }


    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object here is the page view that instantiateItem returned.
        container.removeView((View) object);
    }


}
