/*
 * Shows a fixed set of five problem-category labels as toggle buttons in a RecyclerView and
 * records which ones the user has switched on. The constructor fills the label list.
 * onBindViewHolder sets each button's text and click handler. A click first toggles that label in
 * the selected list and restyles the button through handlerBoxStatus, then notifies the optional
 * BoxClickListener. getProblemTypes returns the selected list itself, so a caller holding it sees
 * later toggles.
 */
package com.garsadex.ssl.miniconnect.feedback.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garsadex.ssl.miniconnect.R;

import java.util.ArrayList;
import java.util.List;

public class FeedBackBoxListAdapter extends RecyclerView.Adapter<FeedBackBoxListAdapter.BoxHolder>{
    /**
     * The order of insertion in the constructor is the order the buttons appear, since
     * onBindViewHolder reads position i straight from this list.
     */
    private List<String> mBoxList = new ArrayList<>();
    /**
     * Holds the labels in the order they were switched on, and each label at most once, because
     * clicking a label that is already present removes it instead of adding it again.
     */
    private List<String> mSelectedBoxList = new ArrayList<>();
    private Context mContext;
    BoxClickListener mBoxClickListener;

    public static final int FEEDBACK_LIST_COLUMN = 3;

    public FeedBackBoxListAdapter(Context mContext) {
        this.mContext = mContext;
        mBoxList.add("\u8fde\u63a5\u5f02\u5e38");
        mBoxList.add("\u4f7f\u7528\u5361\u987f");
        mBoxList.add("\u754c\u9762\u95ee\u9898");
        mBoxList.add("\u5e94\u7528\u95ea\u9000");
        mBoxList.add("\u5176\u5b83\u5f02\u5e38");
    }

    @NonNull
    @Override
    public BoxHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The parent is passed as null, so the item is inflated without being attached and without
        // layout params taken from the RecyclerView.
        View v = View.inflate(viewGroup.getContext(), R.layout.feedbox_list_item,null);
        return new BoxHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull BoxHolder boxHolder, int i) {
        String title = mBoxList.get(i);

        Button feedbox = boxHolder.mFeedBox;
        feedbox.setText(title);
        // A new listener is set on every bind, so a recycled button toggles the label of its
        // current position, not the one it showed before.
        feedbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle runs before the callback, so a listener that calls getProblemTypes
                // already sees this click's change.
                handlerBoxStatus(feedbox, i);
                if(mBoxClickListener!=null){
                    mBoxClickListener.onBoxClick(feedbox, title);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return null==mBoxList ? 0 : mBoxList.size();
    }


    static public class BoxHolder extends RecyclerView.ViewHolder{
        Button mFeedBox;
        public BoxHolder(@NonNull View itemView) {
            super(itemView);
            mFeedBox = itemView.findViewById(R.id.feed_box);
        }
    }

    /**
     * Toggles by string equality. If the label is already selected, it is removed, the button gets
     * the normal drawable and colour, and the method returns at once, which also ends the for-each
     * right after the removal. Otherwise it is appended and styled as checked. Example: with the
     * selection empty, clicking the first label gives a one-element selection, and clicking it
     * again empties the selection.
     */
    final void  handlerBoxStatus(Button feedbox, int i){
        for(String b: mSelectedBoxList){
            if(b.equals(mBoxList.get(i))){
               mSelectedBoxList.remove(b);
                feedbox.setBackgroundResource(R.drawable.feedback_box_normal);
                feedbox.setTextColor(mContext.getResources().getColor(R.color.feed_multi_box_normal_color));
                return;
            }
        }
        mSelectedBoxList.add(mBoxList.get(i));
        feedbox.setTextColor(mContext.getResources().getColor(R.color.feed_multi_box_check_color));
        feedbox.setBackgroundResource(R.drawable.feedback_box_click);
    }


    /**
     * Returns the internal list, not a copy, so changes made by the caller alter the adapter's
     * selection.
     */
    public List<String> getProblemTypes(){
        return mSelectedBoxList;
    }

    public void setOnBoxClickListener(BoxClickListener listener){
        this.mBoxClickListener = listener;
    }

    public interface BoxClickListener{
        void onBoxClick(Button button, String title);
    }
}
