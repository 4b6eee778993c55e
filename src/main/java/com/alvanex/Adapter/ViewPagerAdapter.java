package com.alvanex.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alvanex.R;
import com.alvanex.model.BannersModel;

import java.util.List;

/**
 * Shows one banner image per entry. It keeps the caller's list itself, so the caller changes that
 * list and then calls notifyDataSetChanged.
 */
public class ViewPagerAdapter extends PagerAdapter {
    private LayoutInflater layoutInflater;
    private Context context;
    private List<BannersModel> bannerList;

    public ViewPagerAdapter(Context context, List<BannersModel> bannerList) {
        this.context = context;
        this.bannerList = bannerList;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return bannerList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page view as its key, so checking identity is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = layoutInflater.inflate(R.layout.item_viewpager, container, false);
        ImageView imageView = view.findViewById(R.id.viewPagerImage);
        TextView tvCount = view.findViewById(R.id.tvCount);

        tvCount.setVisibility(View.GONE);
        // An exception while setting up the Glide load shows as a toast, and the page is still
        // added. Errors during loading show the error drawable instead.
        try {
            Glide.with(context).applyDefaultRequestOptions(new RequestOptions()
                    .placeholder(R.drawable.place_holder_wait)
                    .error(R.drawable.place_holder_error)).load(bannerList.get(position).getImage()).into(imageView);

        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the page view itself, so it can be removed directly.
        container.removeView((View) object);
    }

}
