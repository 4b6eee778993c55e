/*
 * Shows a dialog pinned to the bottom of the screen with two choices: the vendor list and posting
 * a job. onCreateView styles the dialog window when one exists, inflates the layout, reads the
 * stored user and then wires the clicks. Both clicks first clear the stored "saveVenderDetails"
 * entry. Posting opens the job form only when a user was found and otherwise starts the login flow
 * with "Invite".
 */
package com.alvanex.Fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.alvanex.R;
import com.alvanex.activity.AddNewJobActivity;
import com.alvanex.activity.VenderListActivity;
import com.alvanex.model.UserModel;
import com.alvanex.utils.CommonClass;
import com.alvanex.utils.MySharedPref;

public class PostOptionFragment extends DialogFragment {
    private View view;
    private Context activity;
    private PostOptionFragment.OnItemClickListener onItemClickListener;
    private UserModel userModel;

    public interface OnItemClickListener {
        void onItemClick(String string);
    }

    // The fragment manager restores the dialog with this one, for example after rotation.
    public PostOptionFragment() {
    }

    public PostOptionFragment(PostOptionFragment.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // getDialog() is null when the fragment is shown as a plain embedded fragment, so window
        // styling runs only when it is displayed as a dialog.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

            // This is set on the live attributes before copyFrom below, so the animation carries
            // into the new params and is not lost when setAttributes applies them.
            getDialog().getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimation;   // Change the animation

            layoutParams.copyFrom(getDialog().getWindow().getAttributes());
            // Full width, content height and bottom gravity make the dialog sit across the bottom
            // edge like a sheet.
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.BOTTOM;

            getDialog().getWindow().setAttributes(layoutParams);
            // Together these let either a tap outside the dialog or the back button dismiss it.
            getDialog().setCanceledOnTouchOutside(true);
            getDialog().setCancelable(true);
        }

        view = inflater.inflate(R.layout.dailog_post_option, container, false);

        initViews();
        onClick();

        return view;
    }

    private void onClick() {
        view.findViewById(R.id.llViewVenders).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MySharedPref.getInstance(activity).clear("saveVenderDetails");
                CommonClass.intentMethod(activity, VenderListActivity.class);
            }
        });

        view.findViewById(R.id.llPost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MySharedPref.getInstance(activity).clear("saveVenderDetails");
                // userModel is read once when the view is created, and null is treated as no
                // logged-in user.
                if (userModel!=null){
                    CommonClass.intentMethod(activity, AddNewJobActivity.class);
                }else{
                    CommonClass.loginIntent(getActivity(),null,"Invite");

                }

            }
        });
    }

    private void initViews() {
        activity = getActivity();
        userModel = MySharedPref.getInstance(activity).getUser("saveUser");
    }

}
