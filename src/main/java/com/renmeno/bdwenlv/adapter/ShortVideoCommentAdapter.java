/*
 * Shows Comment rows for a short video, each with a name, an optional location, the content and an
 * avatar. A more button on each row sends that comment's id and divcol to one shared report
 * dialog. The list passed to the constructor or to setComments is used directly and addComments
 * appends into it, so it must be non-null and modifiable.
 */
package com.renmeno.bdwenlv.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selveno.bdreport.views.ReportDialog;
import com.selveno.bdviews.image.CircleImageView;
import com.renmeno.bdwenlv.R;
import com.renmeno.bdwenlv.entity.Comment;

import imageloader.ImageLoader;

import java.util.List;

public class ShortVideoCommentAdapter extends RecyclerView.Adapter<ShortVideoCommentAdapter.CommentViewHolder> {
    private List comments;
    private final Context context;
    private final ReportDialog reporter;

    public ShortVideoCommentAdapter(List comments, Context context) {
        this.comments = comments;
        this.context = context;
        // One dialog is built here and reused by every row's button.
        reporter = new ReportDialog(context, 2, "1663225440690");
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.wl_short_video_remark_item, viewGroup, false);
        return new CommentViewHolder(view);
    }

    public void setComments(List comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }


    public void addComments(List newComments) {
        comments.addAll(newComments);
        // A full refresh follows the append instead of a range insert, so every row rebinds.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        final Comment comment = (Comment) comments.get(position);
        holder.nameView.setText(comment.getUname());
        // An empty location is cleared explicitly so that a recycled row does not keep the
        // previous comment's location.
        if (TextUtils.isEmpty(comment.getLocation())) {
            holder.locationView.setText("");
        } else {
            holder.locationView.setText(comment.getLocation());
        }
        holder.contentView.setText(comment.getContent());
        // The not-logged-in icon serves as both the loading and the error image for the avatar.
        ImageLoader.loadImage(context, comment.getHeadpic(), holder.headerImage,
                R.mipmap.not_logged_in_icon, R.mipmap.not_logged_in_icon);

        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment is captured on each bind, so the button reports the comment
                // currently shown in its row.
                reporter.report(comment.getId(), comment.getDivcol());
            }
        });
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView headerImage;
        public TextView nameView;
        public TextView locationView;
        public TextView contentView;
        public ImageView moreButton;

        public CommentViewHolder(View itemView) {
            super(itemView);
            headerImage = itemView.findViewById(R.id.header);
            nameView = itemView.findViewById(R.id.name);
            contentView = itemView.findViewById(R.id.content);
            moreButton = itemView.findViewById(R.id.comment_more_btn);
            locationView = itemView.findViewById(R.id.location);
        }
    }
}
