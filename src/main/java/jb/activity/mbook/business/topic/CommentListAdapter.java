/*
 * Feeds a list view of topic comments by concatenating the hot and new comment lists, hot first,
 * into the single comments list that getCount, getItem and getView read. Each row binds a
 * CommentModel through bindLabel, bindCommentInfo and bindAvatar, reusing a ViewHolder kept in the
 * recycled view's tag. Avatars missing from the ImageLoader cache are fetched asynchronously and
 * wait in loadingImages until onImageLoaded matches a view's tag to the loaded URL. Praise and
 * reply taps go to the listener with the row position, and praiseCounts lets callers override
 * praise numbers by comment id.
 */
package jb.activity.mbook.business.topic;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.view.CircularImage;
import com.norrobex.util2.AnimationUtil;
import com.norrobex.util2.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jb.activity.mbook.R;

public class CommentListAdapter extends BaseAdapter implements ImageLoader.ImageLoadListener {

    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    /**
     * Flattened rows shown by the list: hotComments followed by newComments, rebuilt by
     * setAllComments and extended by appendNewComments.
     */
    private ArrayList<CommentModel> comments;
    private ArrayList<CommentModel> hotComments;
    private ArrayList<CommentModel> newComments;
    /**
     * Maps comment id to praise count; an entry found while binding replaces that comment's
     * praiseNum and marks it praised, which disables its praise button. Callers fill it through
     * getPraiseCounts.
     */
    private HashMap<Integer, Integer> praiseCounts;
    private List<ImageView> loadingImages = new ArrayList<ImageView>();
    private boolean hideActions = false;
    public OnCommentActionListener listener;

    public CommentListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();

        this.comments = new ArrayList<CommentModel>();
        this.hotComments = new ArrayList<CommentModel>();
        this.newComments = new ArrayList<CommentModel>();
        this.praiseCounts = new HashMap<Integer, Integer>();
    }

    public void setHideActions(boolean hideActions) {
        this.hideActions = hideActions;
    }

    public void setComments(ArrayList<CommentModel> comments) {
        this.comments = comments;
    }

    public void setHotComments(ArrayList<CommentModel> hotComments) {
        this.hotComments = hotComments;
    }

    public ArrayList<CommentModel> getNewComments() {
        return newComments;
    }

    public void setNewComments(ArrayList<CommentModel> newComments) {
        this.newComments = newComments;
    }

    /**
     * Puts the model at the top of newComments, then rebuilds comments so the new item appears
     * right after the hot block. No notifyDataSetChanged is issued here.
     */
    public void addNewComment(CommentModel model) {
        if (this.newComments != null) {
            this.newComments.add(0, model);
        }
        // Clearing is required because setAllComments only appends; without it every existing row
        // would appear twice.
        this.comments.clear();
        setAllComments(this.hotComments, this.newComments);
    }

    /**
     * Appends to comments without clearing it, so a fresh list needs comments cleared first, as
     * addNewComment does. A null argument leaves that stored list and its rows as they were.
     */
    public void setAllComments(ArrayList<CommentModel> hotComments, ArrayList<CommentModel> newComments) {
        if (hotComments != null) {
            setHotComments(hotComments);
            this.comments.addAll(hotComments);
        }
        if (newComments != null) {
            setNewComments(newComments);
            this.comments.addAll(newComments);
        }
    }

    /**
     * Adds a further page of new comments to the end of both newComments and the flattened list;
     * null is ignored.
     */
    public void appendNewComments(ArrayList<CommentModel> newComments) {
        if (newComments != null) {
            this.newComments.addAll(newComments);
            this.comments.addAll(newComments);
        }
    }

    /**
     * Hides the middle of an id shown when a commenter has no nickname. Names of 8 or more
     * characters keep the first four and last three: for 1234567890, s1 is 567 and the result is
     * 1234**890. Null, empty or shorter names all become eight asterisks.
     */
    public String maskName(String name) {
        String result = "********";
        if (!TextUtils.isEmpty(name) && name.length() > 7) {
            String s1 = name.substring(4, name.length() - 3);
            result = name.substring(0, 4) + "**" + name.substring(4 + s1.length());
        }
        return result;
    }

    public List<CommentModel> getComments() {
        return comments;
    }

    public HashMap<Integer, Integer> getPraiseCounts() {
        return praiseCounts;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when no recycled view is offered; otherwise the holder from the tag saves
        // repeated findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_comment_layout, null);
            holder.hotLabel = (TextView) convertView.findViewById(R.id.item_title);
            holder.titleLine = convertView.findViewById(R.id.item_title_line);
            holder.divider = convertView.findViewById(R.id.item_divider);
            holder.avatar = (CircularImage) convertView.findViewById(R.id.item_commenter_avatar);
            holder.levelText = (TextView) convertView.findViewById(R.id.item_commenter_level);
            holder.nameText = (TextView) convertView.findViewById(R.id.item_commenter_name);
            holder.floorText = (TextView) convertView.findViewById(R.id.item_commenter_floor);
            holder.contentText = (TextView) convertView.findViewById(R.id.item_comment_content);
            holder.timeText = (TextView) convertView.findViewById(R.id.item_comment_time);
            holder.praiseButton = (Button) convertView.findViewById(R.id.item_praise_btn);
            holder.replyButton = (Button) convertView.findViewById(R.id.item_reply_btn);
            holder.targetLayout = (ViewGroup) convertView.findViewById(R.id.item_comment_target_lay);
            holder.targetNameText = (TextView) convertView.findViewById(R.id.item_comment_target_name);
            holder.targetFloorText = (TextView) convertView.findViewById(R.id.item_comment_target_floor);
            holder.targetContentText = (TextView) convertView.findViewById(R.id.item_comment_target_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (comments != null && comments.size() >= 0) {
            CommentModel comment = comments.get(position);
            bindLabel(holder, comment);
            bindCommentInfo(holder, comment);
            bindAvatar(holder, comment);
            // Runs after bindCommentInfo, which may set the praised flag from praiseCounts; in the
            // other order the button would stay enabled on the first draw.
            if (comment.isPraised()) {
                holder.praiseButton.setEnabled(false);
            } else {
                holder.praiseButton.setEnabled(true);
            }
            if (hideActions) {
                holder.praiseButton.setVisibility(View.GONE);
                holder.replyButton.setVisibility(View.GONE);
            }
        }

        // Listeners are reattached on every bind so a recycled button reports the current
        // position, not the one it was first created for.
        holder.praiseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // praise action
                    listener.onItemAction(1052688, position);
                }
            }
        });

        holder.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // reply action
                    listener.onItemAction(2105376, position);
                }
            }
        });

        return convertView;
    }

    /**
     * The base adapter's observable throws on a null observer, so null is ignored here.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    /**
     * Each row starts with the header hidden and the divider shown, undoing a recycled row's
     * state. Only a comment flagged first shows the header, labelled 最热 (hottest) for
     * DATA_TYPE_HOT or 最新 (newest) for DATA_TYPE_NEW; other types keep the defaults.
     */
    private void bindLabel(ViewHolder holder, CommentModel comment) {
        if (comment != null && holder != null) {
            holder.hotLabel.setVisibility(View.GONE);
            holder.titleLine.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
            if (comment.isFirst()) {
                switch (comment.getDataType()) {
                    case CommentModel.DATA_TYPE_HOT:
                        holder.hotLabel.setVisibility(View.VISIBLE);
                        holder.titleLine.setVisibility(View.VISIBLE);
                        holder.divider.setVisibility(View.GONE);
                        holder.hotLabel.setText("最热");
                        break;
                    case CommentModel.DATA_TYPE_NEW:
                        holder.hotLabel.setVisibility(View.VISIBLE);
                        holder.titleLine.setVisibility(View.VISIBLE);
                        holder.divider.setVisibility(View.GONE);
                        holder.hotLabel.setText("最新");
                        break;
                }
            }
        }
    }

    /**
     * Fills the text views, using maskName of the commenter id when there is no nickname. It also
     * writes into the model: a praiseCounts entry for this id overwrites praiseNum and sets
     * praised, so the change stays after the row scrolls away.
     */
    private void bindCommentInfo(ViewHolder holder, CommentModel comment) {
        if (holder != null && comment != null) {
            holder.levelText.setText(comment.getScoreLevel());
            if (!TextUtils.isEmpty(comment.getNickname())) {
                holder.nameText.setText(comment.getNickname());
            } else {
                holder.nameText.setText(maskName(comment.getCommenterId()));
            }
            if (praiseCounts != null && praiseCounts.containsKey(comment.getCommentId())) {
                comment.setPraiseNum(praiseCounts.get(comment.getCommentId()));
                comment.setPraised(true);
            }
            holder.floorText.setText(comment.getStorey() + "楼");
            holder.contentText.setText(comment.getContent());
            holder.timeText.setText(comment.getCommentTime());
            holder.praiseButton.setText("" + comment.getPraiseNum());
            // The quoted reply block shows only when the target id, storey and content are all
            // non-empty; otherwise it is hidden so a recycled row drops an old quote.
            if (!TextUtils.isEmpty(comment.getReplyToId()) && !TextUtils.isEmpty(comment.getReplyToStorey())
                    && !TextUtils.isEmpty(comment.getReplyContent())) {
                holder.targetLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(comment.getReplyToNickname())) {
                    holder.targetNameText.setText(comment.getReplyToNickname());
                } else {
                    holder.targetNameText.setText(maskName(comment.getReplyToId()));
                }
                holder.targetFloorText.setText(comment.getReplyToStorey() + "楼");
                holder.targetContentText.setText(comment.getReplyContent());
            } else {
                holder.targetLayout.setVisibility(View.GONE);
            }
        }

    }


    /**
     * Shows a cached avatar at once with a fade; otherwise tags the view with the URL and asks
     * ImageLoader to fetch it into AppConfig.imageCachePath, answering through onImageLoaded.
     * Comments without an avatar get the default icon.
     */
    private void bindAvatar(ViewHolder holder, CommentModel comment) {
        if (comment != null && holder != null) {
            // Removing the view first keeps a recycled avatar from receiving a bitmap requested
            // for an earlier row.
            loadingImages.remove(holder.avatar);
            if (!TextUtils.isEmpty(comment.getAvatar()) && holder.avatar != null) {
                Bitmap bitmap = null;
                bitmap = imageLoader.getCachedBitmap(comment.getAvatar());
                if (bitmap != null) {
                    AnimationUtil.fadeIn(holder.avatar, bitmap);
                } else {
                    holder.avatar.setTag(comment.getAvatar());
                    loadingImages.add(holder.avatar);
                    imageLoader.loadBitmap(AppConfig.imageCachePath, comment.getAvatar(), this);
                }
            } else {
                holder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.mb_default_app_icon));
            }
        }

    }

    /**
     * Sets the bitmap on the first pending view whose tag equals the URL and removes that view;
     * the loop stops right after the removal. A null bitmap matches nothing.
     */
    @Override
    public void onImageLoaded(Bitmap bitmap, String url) {
        for (ImageView image : loadingImages) {
            if (bitmap != null && !TextUtils.isEmpty((String) image.getTag()) && ((String) image.getTag()).equals(url)) {
                image.setImageBitmap(bitmap);
                loadingImages.remove(image);
                break;
            }
        }
    }

    /**
     * Always returns false, so loads started here are never reported to ImageLoader as canceled.
     */
    @Override
    public boolean isCanceled() {
        return false;
    }

    public void setListener(OnCommentActionListener listener) {
        this.listener = listener;
    }

    /**
     * Row button callback: type is the code sent by the praise or reply button, and pos is the
     * row's index in comments.
     */
    public interface OnCommentActionListener {

        void onItemAction(int type, int pos);
    }

    class ViewHolder {
        TextView hotLabel;
        View titleLine;
        View divider;
        CircularImage avatar;
        TextView levelText;
        TextView nameText;
        TextView floorText;
        TextView contentText;
        TextView timeText;
        Button praiseButton;
        Button replyButton;
        ViewGroup targetLayout;
        TextView targetNameText;
        TextView targetFloorText;
        TextView targetContentText;
    }
}
