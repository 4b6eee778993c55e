/*
 * Shows a chat's messages in a RecyclerView, picking one of six layouts from the message's type
 * string ("Message", "Image" or "Audio") and from whether its sender id equals the signed-in
 * user's uid. That uid is read once in the constructor. getItemViewType picks the view type,
 * onCreateViewHolder turns it into a holder class, and onBindViewHolder casts by the same type
 * string, so the three must stay in step. Text rows show only the message. Image rows load their
 * URL with Glide, and audio rows show a duration only when an mp3 for the message id exists on
 * local storage. Taps on an image or an audio bubble are all passed to one OnItemClickListener,
 * together with the ChatModel.
 */
package com.alvanex.chatting;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alvanex.R;
import com.alvanex.test.Chat_GetSet;
import com.alvanex.utils.CommonClass;
import com.alvanex.utils.MySharedPref;

import java.io.File;
import java.util.Calendar;
import java.util.List;

class MyChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids. Any distinct values work, as long as getItemViewType and the cases in
     * onCreateViewHolder use the same constants.
     */
    private static final int mychat = 1;
    private static final int friendchat = 2;
    private static final int mychatimage = 3;
    private static final int otherchatimage = 4;
    private static final int my_audio_message = 8;
    private static final int other_audio_message = 9;


    private List<ChatModel> modalArrayList;
    private Context context;

    private Integer today_day = 0;
    private String myID;
    private OnItemClickListener listener;

    MyChatAdapter(Context context, List<ChatModel> modalArrayList, OnItemClickListener listener) {
        this.modalArrayList = modalArrayList;
        this.context = context;
        this.listener = listener;
        Calendar c = Calendar.getInstance();
        today_day = c.get(Calendar.DATE);
        // Read once, so messages are sorted into mine and theirs by the user signed in when the
        // adapter was built.
        myID = MySharedPref.getInstance(context).getUser("saveUser").getUid();
    }

    public interface OnLongClickListener {
        void onLongclick(Chat_GetSet chat_get_set, View view);
    }

    /**
     * Both image and audio rows report through this callback, so the implementer tells them apart
     * by the model's type.
     */
    public interface OnItemClickListener {
        void onItemClick(ChatModel chatModel, View view);
    }

    /**
     * "My" and "other" layouts of the same kind share one holder class and differ only in the
     * layout inflated.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case mychat:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_my, parent, false);
                return new Chatviewholder(view);
            case friendchat:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_other, parent, false);
                return new Chatviewholder(view);
            case mychatimage:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_image_my, parent, false);
                return new Chatimageviewholder(view);
            case otherchatimage:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_image_other, parent, false);
                return new Chatimageviewholder(view);

            case my_audio_message:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_audio_my, parent, false);
                return new Chataudioviewholder(view);
            case other_audio_message:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_audio_other, parent, false);
                return new Chataudioviewholder(view);
        }
        // Reached for any view type outside the six constants, such as the 0 that getItemViewType
        // returns for an unknown type string.
        return null;
    }


    @Override
    public int getItemCount() {
        return modalArrayList.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ChatModel item = modalArrayList.get(position);
        // Type strings are compared case-sensitively. Each cast below is valid only because
        // getItemViewType sorted the same strings into the matching holder's view types.
        if (item.getType().equals("Message")) {
            Chatviewholder chatviewholder = (Chatviewholder) holder;
            if (position != 0) {
                chatviewholder.message.setText(item.getMesg());
            } else {
                chatviewholder.message.setText(item.getMesg());
            }
        } else if (item.getType().equals("Image")) {

            final Chatimageviewholder chatimageviewholder = (Chatimageviewholder) holder;
            try {
                // Glide shows the wait placeholder while loading and the error drawable if loading
                // fails. An exception thrown during setup is only logged, and the click binding
                // below still runs.
                Glide.with(context).applyDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.place_holder_wait).error(R.drawable.place_holder_error)).load(item.getUrl()).into(chatimageviewholder.chatimage);

            } catch (Exception e) {
                Log.e("MyChatAdapter ", "exception image " + e.getMessage());
            }

            // The click listener is set again on every bind, so a recycled holder reports the item
            // it currently shows.
            chatimageviewholder.bind(item, listener);


        } else if (item.getType().equals("Audio")) {
            final Chataudioviewholder chataudioviewholder = (Chataudioviewholder) holder;
            // The seek bar is disabled on every bind, so the user cannot drag it.
            chataudioviewholder.seekBar.setEnabled(false);
            // Show the duration only when the audio has already been saved locally
            File audioFile = new File(Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name) + "/" + CommonClass.audioKey + "/" + item.getId() + ".mp3");
            if (audioFile.exists()) {
                // If the duration cannot be read, getfileduration returns null and the time view
                // is left empty.
                chataudioviewholder.total_time.setText(getfileduration(Uri.parse(audioFile.getAbsolutePath())));
            } else {
                // Clearing is needed so a recycled holder does not show the previous message's
                // duration.
                chataudioviewholder.total_time.setText(null);
            }

            bind(chataudioviewholder, modalArrayList.get(position), listener);
        }
    }

    /**
     * Each type has a mine/other pair chosen by comparing the sender id with myID. "Image" from
     * another user gives otherchatimage (4).
     */
    @Override
    public int getItemViewType(int position) {

        if (modalArrayList.get(position).getType().equals("Message")) {
            if (modalArrayList.get(position).getSenderId().equals(myID)) {
                return mychat;
            } else {
                return friendchat;
            }

        } else if (modalArrayList.get(position).getType().equals("Image")) {
            if (modalArrayList.get(position).getSenderId().equals(myID)) {
                return mychatimage;
            } else {
                return otherchatimage;
            }

        } else if (modalArrayList.get(position).getType().equals("Audio")) {
            if (modalArrayList.get(position).getSenderId().equals(myID)) {
                return my_audio_message;
            } else {
                return other_audio_message;

            }

        }
        // Any other type string gets 0, which has no layout case.
        return 0;
    }


    /**
     * Holder for text messages in both directions; only the message view is looked up.
     */
    class Chatviewholder extends RecyclerView.ViewHolder {

        View view;

        TextView message, datetxt, message_seen;


        public Chatviewholder(View itemView) {
            super(itemView);
            this.view = itemView;

            message = view.findViewById(R.id.tvMesg);
        }

        /**
         * Returning false leaves the long press unconsumed, so other handlers on the view still
         * see it.
         */
        public void bind(final Chat_GetSet item, final OnLongClickListener long_listener) {

            message.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    long_listener.onLongclick(item, view);
                    return false;
                }

            });


        }
    }

    class Chataudioviewholder extends RecyclerView.ViewHolder {

        View view;

        TextView message_seen, datetxt;
        ImageView play_btn, not_send_message_icon;
        SeekBar seekBar;
        ProgressBar p_bar;
        TextView total_time;
        LinearLayout audio_bubble;

        public Chataudioviewholder(View itemView) {
            super(itemView);

            this.view = itemView;
            audio_bubble = view.findViewById(R.id.audio_bubble);
            datetxt = view.findViewById(R.id.datetxt);

            message_seen = view.findViewById(R.id.message_seen);
            not_send_message_icon = view.findViewById(R.id.not_send_messsage);
            p_bar = view.findViewById(R.id.p_bar);


            play_btn = view.findViewById(R.id.play_btn);
            seekBar = view.findViewById(R.id.seek_bar);
            total_time = view.findViewById(R.id.total_time);
        }
    }

    /**
     * Holder for image messages in both directions.
     */
    class Chatimageviewholder extends RecyclerView.ViewHolder {

        View view;

        TextView message_seen, datetxt;
        ImageView chatimage, not_send_message_icon;
        ProgressBar p_bar;

        public Chatimageviewholder(View itemView) {
            super(itemView);
            this.view = itemView;

            chatimage = view.findViewById(R.id.chatimage);
            datetxt = view.findViewById(R.id.datetxt);
            message_seen = view.findViewById(R.id.message_seen);
            not_send_message_icon = view.findViewById(R.id.not_send_messsage);
            p_bar = view.findViewById(R.id.p_bar);
        }

        public void bind(final ChatModel item, final OnItemClickListener listener) {
            chatimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(item, view);
                }
            });
        }
    }

    // Returns the audio duration as mm:ss, or null if it cannot be read
    private String getfileduration(Uri uri) {
        // Minutes are taken modulo 60, so hours are dropped. 125400 ms gives 125 s, so seconds = 5
        // and minutes = 2, which is "02:05". 3725000 ms also gives "02:05".
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            // extractMetadata returns null when there is no duration, and parseInt then throws,
            // which ends in the catch below and returns null.
            int duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            long seconds = duration / 1000 % 60;
            return String.format("%02d:%02d", Long.valueOf(duration / 60000 % 60), Long.valueOf(seconds));
        } catch (Exception e) {
            return null;
        } finally {
            // Release runs on both paths. Its own exception is swallowed so it cannot replace the
            // duration or the null already being returned.
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The whole audio bubble takes the tap, and it passes the current item to the same listener
     * that image rows use.
     */
    private void bind(final Chataudioviewholder chataudioviewholder, final ChatModel item, final OnItemClickListener listener) {


        chataudioviewholder.audio_bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(item, view);
            }
        });
    }

}
