/*
 * Shows category search results and, on a tap, hands the chosen CategoryModel to whichever screen
 * the checker string names. With the search screen's tag, the category is saved to shared
 * preferences under saveSubCategory and then the callback fires. With either business category
 * screen's tag, the context is cast to that activity and its setCategory receives the model.
 * searchFilter swaps in a fresh copy of a filtered list and redraws every row, so the
 * constructor's list is only the starting content.
 */
package com.alvanex.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvanex.R;
import com.alvanex.activity.BusinessCategoryActivity;
import com.alvanex.activity.EditBusinessCategoryActivity;
import com.alvanex.activity.SearchActivity;
import com.alvanex.model.CategoryModel;
import com.alvanex.utils.MySharedPref;

import java.util.ArrayList;

public class SearchCategoryAdapter extends RecyclerView.Adapter<SearchCategoryAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<CategoryModel> categoryList;
    private String checker;
    /**
     * Called only on the search-screen path, and only after the category has been saved, so the
     * receiver can read the saved value.
     */
    private OnItemClickListener listener;

    //--interface--//
    public interface OnItemClickListener {
        void onItemClick();

    }


    public SearchCategoryAdapter(Context context, ArrayList<CategoryModel> categoryList, String checker, OnItemClickListener listener) {
        this.context = context;
        this.categoryList = categoryList;
        this.checker = checker;
        this.listener = listener;
    }

    @Override
    public SearchCategoryAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result_list, parent, false);
        return new SearchCategoryAdapter.MyViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchCategoryAdapter.MyViewHolder holder, int position) {

        CategoryModel model = categoryList.get(position);
        holder.title.setText(model.getName());
        // Title and subtitle both show the name; the subtitle has no field of its own.
        holder.tv_subtitle.setText(model.getName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checker is matched by exact equality against each activity's TAG, and a checker
                // matching none of them makes the tap do nothing. The two casts below require the
                // context to be that exact activity, otherwise the tap throws ClassCastException.
                if (checker.equals(SearchActivity.TAG)) {

                    MySharedPref.getInstance(context).saveCategory(model, "saveSubCategory");

                   listener.onItemClick();
                }
                else  if (checker.equals(BusinessCategoryActivity.TAG)) {
                    ((BusinessCategoryActivity) context).setCategory(model);
                }
                else  if (checker.equals(EditBusinessCategoryActivity.TAG)) {
                    ( ( EditBusinessCategoryActivity) context).setCategory(model);
                    // The status flag is cleared after the handoff, on the same object this
                    // adapter's list holds.
                    model.setStatus(false);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    //--------------search method------------//
    public void searchFilter(ArrayList<CategoryModel> filterServicesList) {

        //---replace the adapter's list with the filtered one---//
        categoryList = new ArrayList<>();
        categoryList.addAll(filterServicesList);
        notifyDataSetChanged();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title, tv_subtitle;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_title);
            tv_subtitle = view.findViewById(R.id.tv_subtitle);

        }
    }
}
