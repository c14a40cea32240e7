/*
 * Shows top-level comments in a list, each row carrying its loaded replies in a nested list driven
 * by CommentDialogSecondAdapter. The adapter keeps its own copy of the comments. setItems replaces
 * it, appendItems adds a page at the end, and updateChildren swaps or extends the replies of one
 * comment found by id. On bind, clicks on the avatar, name, row and more-replies view go to the
 * single OnCommentActionListener, which is also handed to the nested adapter so reply clicks reach
 * it. The report button opens the report dialog on every comment except the saved user's own.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.bdconnector.data.UserSave;
import com.selveno.bdconnector.entity.User;
import com.selveno.bdreport.views.ReportDialog;
import com.selveno.bdviews.image.CircleImageView;
import com.selveno.bdviews.list.NoScrollListview;
import com.renmeno.bdwenlv.R;
import com.renmeno.bdwenlv.entity.CommentItem;
import com.renmeno.bdwenlv.views.MoreReplyView;

import java.util.ArrayList;
import java.util.List;

import imageloader.ImageLoader;
import helper.DateHelper;

public class CommentDialogFirstAdapter extends RecyclerView.Adapter<CommentDialogFirstAdapter.CommentViewHolder> {
  /**
   * Receives clicks from both levels of the list. onUserClick gets only the author's user id,
   * while the other two get the whole comment.
   */
  public interface OnCommentActionListener {
    void onMoreRepliesClick(CommentItem item);

    void onItemClick(CommentItem item);

    void onUserClick(String id);

  }

  public final List<CommentItem> items;
  public final Context context;
  public final ReportDialog reporter;
  /**
   * Stays null when no user is saved at construction. Comparing an id against null with equals
   * gives false, so every comment then shows the report button.
   */
  public String currentUserId;
  public OnCommentActionListener listener;

  public CommentDialogFirstAdapter(Context context) {
    this.context = context;
    this.items = new ArrayList<>();
    this.reporter = new ReportDialog(context, 6, "1663225440690");
    User user = UserSave.getUser(context);
    if (user != null) {
      currentUserId = user.getId();
    }
  }

  /**
   * Copies the given comments into the owned list instead of keeping the caller's list. A null
   * argument just empties the list and redraws.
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

  public void setListener(OnCommentActionListener listener) {
    this.listener = listener;
  }

  /**
   * Finds the first comment whose id equals parentId. With refresh, its loaded replies are
   * replaced. Otherwise the new page is appended and the page counter goes up by one, for example
   * from 1 to 2. If no id matches, nothing changes and nothing is notified.
   */
  public void updateChildren(String parentId, List children, boolean refresh) {
    for (CommentItem item : items) {
      if (item.getId().equals(parentId)) {
        if (refresh) {
          item.setChildren(children);
        } else {
          item.getChildren().addAll(children);
          item.setChildrenPage(item.getChildrenPage() + 1);
        }
        notifyItemChanged(items.indexOf(item));
        break;
      }
    }
  }

  public void appendItems(List items) {
    if (items == null) {
      return;
    }
    this.items.addAll(items);
    // The inserted range starts at the old size. For example, 10 rows plus 5 new ones gives a size
    // of 15, so the range starts at 10 and covers 5 items.
    notifyItemRangeInserted(this.items.size() - items.size(), items.size());
  }

  public int getChildrenPage(String id) {
    for (CommentItem item : items) {
      if (item.getId().equals(id)) {
        return item.getChildrenPage();
      }
    }
    // 0 means no comment with that id is in the list.
    return 0;
  }

  @Override
  public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wl_item_comment, parent, false);
    return new CommentViewHolder(view);
  }

  @Override
  public void onBindViewHolder(CommentViewHolder holder, int position) {
    final CommentItem item = items.get(position);
    ImageLoader.loadAvatar(context, item.getUserPhoto(), holder.avatar);
    holder.avatar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listener != null) {
          listener.onUserClick(item.getUserId());
        }
      }
    });
    holder.userName.setText(item.getUserName());
    holder.userName.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listener != null) {
          listener.onUserClick(item.getUserId());
        }
      }
    });
    String timeStr = new DateHelper(item.getCreateTime()).toDisplayText();
    holder.time.setText(timeStr);

    if (TextUtils.isEmpty(item.getAddress())) {
      holder.address.setText("");
    } else {
      holder.address.setText(item.getAddress());
    }
    // Holders are recycled, so both branches set visibility and the listener. Clearing the
    // listener here drops one left over from the row this holder showed before.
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
    // The listener is copied at bind time, so one set later reaches a row's replies only once that
    // row is bound again.
    holder.childAdapter.setListener(listener);
    holder.childAdapter.setItems(item.getChildren());
    // The link shows only while more replies exist than are loaded. A count of 5 with 2 loaded
    // shows it; 2 with 2 loaded hides it.
    if (item.getChildNum() > 0 && item.getChildNum() > item.getChildren().size()) {
      holder.moreReplyView.setVisibility(View.VISIBLE);
      holder.moreReplyView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (listener != null) {
            listener.onMoreRepliesClick(item);
          }
        }
      });
    } else {
      holder.moreReplyView.setVisibility(View.GONE);
      holder.moreReplyView.setOnClickListener(null);
    }
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listener != null) {
          listener.onItemClick(item);
        }
      }
    });
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  public static class CommentViewHolder extends RecyclerView.ViewHolder {
    public CircleImageView avatar;
    public TextView userName;
    public TextView time;
    public ImageView reportButton;
    public TextView content;
    public NoScrollListview childrenList;
    public MoreReplyView moreReplyView;
    public TextView address;

    /**
     * Created once per holder and reused. Each bind replaces its rows with the bound comment's
     * replies.
     */
    public CommentDialogSecondAdapter childAdapter;

    public CommentViewHolder(@NonNull View itemView) {
      super(itemView);
      avatar = itemView.findViewById(R.id.iv_header);
      userName = itemView.findViewById(R.id.tv_user_name);
      content = itemView.findViewById(R.id.tv_content);
      time = itemView.findViewById(R.id.tv_time);
      reportButton = itemView.findViewById(R.id.report_btn);
      childrenList = itemView.findViewById(R.id.children_list);
      moreReplyView = itemView.findViewById(R.id.children_more);
      address = itemView.findViewById(R.id.tv_user_address);
      childAdapter = new CommentDialogSecondAdapter(itemView.getContext());
      childrenList.setAdapter(childAdapter);
      childrenList.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
    }

  }
}
