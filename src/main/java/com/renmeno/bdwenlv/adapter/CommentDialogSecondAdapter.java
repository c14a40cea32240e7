/*
 * Shows the replies beneath one top-level comment, one row per reply with avatar, name, display
 * time, optional address and content. The parent adapter creates one instance per comment row,
 * calls setItems with that comment's loaded replies and passes down its OnCommentActionListener.
 * Avatar, name and row clicks therefore reach the same handler as top-level comments. The report
 * button is hidden on replies written by the user saved at construction.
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

import com.selveno.bdconnector.data.UserSave;
import com.selveno.bdconnector.entity.User;
import com.selveno.bdreport.views.ReportDialog;
import com.selveno.bdviews.image.CircleImageView;
import com.renmeno.bdwenlv.R;
import com.renmeno.bdwenlv.entity.CommentItem;

import java.util.ArrayList;
import java.util.List;

import imageloader.ImageLoader;
import helper.DateHelper;

public class CommentDialogSecondAdapter extends RecyclerView.Adapter<CommentDialogSecondAdapter.ChildCommentViewHolder> {

  /**
   * Each instance builds its own report dialog, so every comment row's nested list holds one.
   */
  public final ReportDialog reporter;
  public List<CommentItem> items;
  public Context context;
  /**
   * Null when no user is saved. The id comparison in onBindViewHolder then never matches, so every
   * reply offers reporting.
   */
  public String currentUserId;
  public CommentDialogSecondAdapter(Context context) {
    this.context = context;
    items = new ArrayList<>();
    this.reporter = new ReportDialog(context, 6, "1663225440690");
    User user = UserSave.getUser(context);
    if (user != null) {
      currentUserId = user.getId();
    }
  }

  /**
   * Set by the parent adapter on every bind. While it is null, clicks on the avatar, name and row
   * do nothing.
   */
  public CommentDialogFirstAdapter.OnCommentActionListener listener;

  public void setListener(CommentDialogFirstAdapter.OnCommentActionListener listener) {
    this.listener = listener;
  }

  @NonNull
  @Override
  public ChildCommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wl_item_comment_child, parent, false);
    return new ChildCommentViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull ChildCommentViewHolder holder, int position) {
    final CommentItem item = items.get(position);
    ImageLoader.loadAvatar(context, item.getUserPhoto(), holder.avatar);
    holder.userName.setText(item.getUserName());
    String timeStr = new DateHelper(item.getCreateTime()).toDisplayText();
    holder.time.setText(timeStr);
    if (TextUtils.isEmpty(item.getAddress())) {
      holder.address.setText("");
    } else {
      holder.address.setText(item.getAddress());
    }
    // Both branches reset visibility and the listener because a recycled holder keeps whatever the
    // previous reply set.
    if (item.getUserId().equals(currentUserId)) {
      holder.reportButton.setVisibility(View.GONE);
      holder.reportButton.setOnClickListener(null);
    } else {
      holder.reportButton.setVisibility(View.VISIBLE);
      holder.reportButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          reporter.report(item.getId(), item.getDivcol());
        }
      });
    }
    holder.content.setText(item.getContent());
    holder.avatar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listener != null) {
          listener.onUserClick(item.getUserId());
        }
      }
    });
    holder.userName.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listener != null) {
          listener.onUserClick(item.getUserId());
        }
      }
    });
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listener != null) {
          listener.onItemClick(item);
        }
      }
    });
  }

  /**
   * Copies into the owned list, so later changes to the caller's list do not appear until setItems
   * runs again. A null argument leaves the list empty.
   */
  public void setItems(List items) {
    this.items.clear();
    if (items == null) {
      notifyDataSetChanged();
      return;
    }
    this.items.addAll(items);
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  public static class ChildCommentViewHolder extends RecyclerView.ViewHolder {
    public CircleImageView avatar;
    public TextView userName;
    public TextView time;
    public ImageView reportButton;
    public TextView content;
    public TextView address;

    /**
     * Looks up the child views once, so each bind only sets text, images and listeners.
     */
    public ChildCommentViewHolder(@NonNull View itemView) {
      super(itemView);
      avatar = itemView.findViewById(R.id.iv_header);
      userName = itemView.findViewById(R.id.tv_user_name);
      content = itemView.findViewById(R.id.tv_content);
      time = itemView.findViewById(R.id.tv_time);
      reportButton = itemView.findViewById(R.id.report_btn);
      address = itemView.findViewById(R.id.tv_user_address);
    }
  }
}
