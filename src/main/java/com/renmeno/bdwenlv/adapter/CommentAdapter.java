/*
 * Shows comments in a RecyclerView with avatar, nickname, optional location, content and relative
 * time. Each row's more button opens a report for that comment through one ReportDialog. The
 * adapter owns its list: the elements of passed lists are added to it rather than the lists being
 * kept, and both update methods rebind every row.
 */
package com.renmeno.bdwenlv.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import imageloader.ImageLoader;

import com.selveno.bdreport.views.ReportDialog;
import com.selveno.bdviews.image.CircleImageView;
import com.renmeno.bdwenlv.R;
import com.renmeno.bdwenlv.entity.Comment;

import java.util.ArrayList;
import java.util.List;

import helper.DateHelper;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentHolder> {

    public final Context context;
    /**
     * Created empty in the constructor and never replaced; it changes only through addComments and
     * setComments.
     */
    public final List<Comment> comments;

    public final ReportDialog reporter;

    /**
     * The argument must not be null, because ArrayList.addAll throws NullPointerException on null.
     */
    public void addComments(List<Comment> comments) {
        this.comments.addAll(comments);
        notifyDataSetChanged();
    }

    /**
     * Clears before appending, so passing an empty list empties the view.
     */
    public void setComments(List<Comment> comments) {
        this.comments.clear();
        addComments(comments);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CommentHolder holder, int position) {
        Comment comment = comments.get(position);
        ImageLoader.loadImage(context, comment.getHeadpic(), holder.headPic, R.mipmap.not_logged_in_icon, R.mipmap.not_logged_in_icon);
        holder.nickname.setText(comment.getUname());
        // Setting an explicit empty string keeps a recycled row from showing a previous comment's
        // location.
        if (TextUtils.isEmpty(comment.getLocation())) {
            holder.location.setText("");
        } else {
            holder.location.setText(comment.getLocation());
        }
        holder.content.setText(comment.getContent());
        holder.time.setText(new DateHelper(comment.getCreatetime()).toDisplayText());
        holder.moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the comment by its id and divcol.
                reporter.report(comment.getId(), comment.getDivcol());
            }
        });
    }

    @NonNull
    @Override
    public CommentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wl_comment_item, parent, false);
        return new CommentHolder(view);
    }

    public static class CommentHolder extends RecyclerView.ViewHolder {
        public CircleImageView headPic;
        public ImageView moreBtn;
        public TextView content, nickname, time, location;

        public CommentHolder(View itemView) {
            super(itemView);
            headPic = itemView.findViewById(R.id.headpic);
            content = itemView.findViewById(R.id.content);
            nickname = itemView.findViewById(R.id.nickname);
            time = itemView.findViewById(R.id.time);
            moreBtn = itemView.findViewById(R.id.comment_more_btn);
            location = itemView.findViewById(R.id.location);
        }
    }

    public CommentAdapter(Context context) {
        this.context = context;
        // One ReportDialog serves every row; the two constructor arguments are passed exactly as
        // given.
        reporter = new ReportDialog(context, 2, "1663225440690");
        comments = new ArrayList<>();
    }
}
