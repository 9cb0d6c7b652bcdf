/*
 * Lists Comment objects in a RecyclerView, one row_comment_item row each, showing user name, text
 * and date. onCreateViewHolder inflates rows through createHolder and onBindViewHolder fills them
 * through bindComment. A null list gives zero rows, and rows have no click handling.
 */
package com.velbeto.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbeto.model.Comment;
import com.raldazo.app.albboxl00kale36.R;

import java.util.ArrayList;

public class CommentAdapter extends RecyclerView.Adapter{


    private ArrayList<Comment> comments;
    private Context context;

    public CommentAdapter(Context context, ArrayList<Comment> comments) {
        this.comments = comments;
        this.context = context;
    }


    @Override
    public int getItemCount() {
        if (comments != null) {
            return comments.size();
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);

    }

    public CommentViewHolder createHolder(ViewGroup parent, int viewType){
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_comment_item, parent, false);
        return new CommentViewHolder(itemView);
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createHolder, which builds only
        // CommentViewHolder.
        bindComment((CommentViewHolder)holder,position);
    }

    /**
     * Fills the row's user name, comment text and date from the comment.
     */
    public void bindComment(CommentViewHolder holder, int position){
        // RecyclerView only asks for positions below getItemCount, so get stays in range as long
        // as the list has not changed since the last notify.
        Comment comment = comments.get(position);
        holder.userName.setText(comment.getUserName());
        holder.comment.setText(comment.getText());
        holder.date.setText(comment.getDate());
    }


    /**
     * Looks up the three TextViews once per inflated row, so that rebinding a recycled row only
     * sets their text.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder {
        TextView userName;
        TextView comment;
        TextView date;
        CommentViewHolder(View itemView) {
            super(itemView);
            userName= itemView.findViewById(R.id.textView_userName_comment_adapter);
            comment= itemView.findViewById(R.id.textView_comment_adapter);
            date= itemView.findViewById(R.id.textView_date_comment_adapter);
        }
    }

}
