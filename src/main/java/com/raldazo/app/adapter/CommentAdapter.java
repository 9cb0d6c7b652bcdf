/*
 * Shows a list of comments, one row each with the user name, the comment text and the date.
 * onCreateViewHolder hands off to createHolder, which inflates the row layout. onBindViewHolder
 * hands off to bindComment, which copies the three fields of the comment at that position into the
 * row's text views. The adapter has one row type and no footer, and it adds no click handling.
 */
package com.raldazo.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldazo.app.albboxl00kale36.R;
import com.raldazo.app.model.Comment;

import java.util.ArrayList;

public class CommentAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<Comment> comments;

    /**
     * The list is kept by reference, so rows reflect the caller's later changes after the adapter
     * is notified.
     */
    public CommentAdapter(Context context, ArrayList<Comment> comments) {
        this.comments = comments;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so nothing is drawn.
        if (comments != null)
            return comments.size();
        else
            return 0;
    }

    public CommentHolder createHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_comment_item, viewGroup, false);
        return new CommentHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because createHolder is the only place holders are made and it returns
        // CommentHolder.
        CommentHolder holder = (CommentHolder) viewHolder;
        bindComment(holder, position);
    }

    public void bindComment(CommentHolder holder, int position) {
        // Each bind overwrites all three text views, so a recycled row keeps no text from an
        // earlier comment.
        Comment item = comments.get(position);
        holder.userName.setText(item.getUserName());
        holder.commentText.setText(item.getText());
        holder.dateText.setText(item.getDate());

    }

    /**
     * The three text views are found once when the row is inflated, and bindComment fills them.
     */
    class CommentHolder extends RecyclerView.ViewHolder {

        TextView userName;
        TextView commentText;
        TextView dateText;


        CommentHolder(View itemView) {
            super(itemView);
            userName = (TextView) itemView.findViewById(R.id.textView_userName_comment_adapter);
            commentText = (TextView) itemView.findViewById(R.id.textView_comment_adapter);
            dateText = (TextView) itemView.findViewById(R.id.textView_date_comment_adapter);
        }
    }

}
