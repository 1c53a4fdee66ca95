/*
 * Feeds a list view with book comments, keeping hot comments first and regular ones after them,
 * with a section title on the first row of each part. All row buttons share one click listener.
 * The agree button carries its row position as its tag, and the reply button carries its comment.
 * Both buttons act only when the logged-in flag given at construction is true. Applauding updates
 * the comment locally, copies the change onto an entry with the same key in the other section, and
 * then calls the applaud listener; replies go straight to the reply listener. addScore, onAgreed
 * and onDisagreed let callers adjust a comment by its key.
 */
package com.norrobex.introduction;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrobex.adapter.BaseAdapter2;
import com.norrobex.protocol.control.dataControl.CommentList;
import com.norrobex.protocol.data.BookComment;
import com.norrobex.util2.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

@SuppressLint("InflateParams")
public class CommentAdapter extends BaseAdapter2 {
    /**
     * Hot comments occupy indices 0 to hotCount - 1 and regular comments follow, so hotCount is
     * the boundary that every section check in this class uses.
     */
    private List<BookComment> comments;
    private LayoutInflater inflater;
    private String hotTitle;
    private String newTitle;
    private int hotCount;

    /**
     * One listener is shared by every row's reply and agree buttons and tells them apart by view
     * id; any id other than the agree button is treated as a reply.
     */
    private View.OnClickListener clickListener;
    private Animation zoomUpAnim;
    private Animation zoomDownAnim;
    private CommentActionListener applaudListener;
    private CommentActionListener replyListener;

    public CommentAdapter(final Context context, CommentList commentsList, final boolean loggedIn) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        hotTitle = context.getString(R.string.introduction_text_comment_hot);
        newTitle = context.getString(R.string.introduction_text_comment_new);

        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.introduction_vpc_btn_agree:
                        if (loggedIn) {
                            // The agree button's tag is the row position set in bind, which
                            // indexes comments directly.
                            int tag = (Integer) v.getTag();
                            applaud((Button) v, comments.get(tag), tag);
                        } else {
                            ToastUtil.show(context, R.string.introduction_txt_comment_applaud_login, Toast.LENGTH_SHORT);
                        }
                        break;
                    default:
                        if (loggedIn) {
                            // The reply button's tag is the BookComment itself, set in bind.
                            dispatchReply((Button) v, (BookComment) v.getTag());
                        } else {
                            ToastUtil.show(context, R.string.introduction_txt_comment_reply_login, Toast.LENGTH_SHORT);
                        }
                        break;
                }
            }
        };

        // Both animations are loaded once and shared by all rows; applaud chains them so the
        // button grows and then shrinks.
        zoomUpAnim = AnimationUtils.loadAnimation(context, R.anim.mb_zoom_up);
        zoomDownAnim = AnimationUtils.loadAnimation(context, R.anim.mb_zoom_down);

        comments = new ArrayList<BookComment>();
        // A null list leaves the adapter empty with hotCount 0. Hot comments are added before
        // hotCount is read, so it counts only them.
        if (commentsList != null) {
            comments.addAll(commentsList.getHotComments());
            hotCount = comments.size();
            comments.addAll(commentsList.getComments());
        }

    }

    private void dispatchReply(Button reply, BookComment bookComment) {
        if (replyListener != null) {
            replyListener.onReply(reply, bookComment);
        }
    }

    /**
     * Applies one applaud locally: it disables and animates the button, raises both the number
     * shown and the stored count, copies the change onto the other section, and then calls the
     * applaud listener.
     */
    private void applaud(final Button button, BookComment comment, int position) {
        // Key 0 marks a comment that cannot be acted on; bind also makes its buttons unclickable.
        if (comment.getKey() == 0) return;

        button.setEnabled(false);
        button.startAnimation(zoomUpAnim);
        zoomUpAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                button.startAnimation(zoomDownAnim);
            }
        });
        // The count is read back from the button label. When the label is the placeholder text
        // shown for zero applauds, parsing fails and the count starts from 0. For example, a label
        // of 12 becomes 13, and the placeholder becomes 1.
        int applaudCount = 0;
        try {
            applaudCount = Integer.parseInt(button.getText().toString());
        } catch (Exception e) {
        }
        applaudCount++;
        button.setText("" + applaudCount);
        // isGood 0 makes bind disable the agree button, so the disabled state survives view
        // recycling.
        comment.setIsGood(0);
        comment.setUpCount(applaudCount);
        // the same comment may appear in both the hot and the new section
        if (position < hotCount) {
            // From a hot row, the search runs from the next position to the end, covering the rest
            // of the hot section and all regular rows; from a regular row, only the hot section is
            // searched. For example, with hotCount 3, applauding key 42 at position 1 also finds
            // it at position 7 and raises that copy's count by one.
            for (int i = position + 1; i < comments.size(); i++) {
                if (comment.getKey() == comments.get(i).getKey()) {
                    BookComment comment2 = comments.get(i);
                    comment2.setIsGood(0);
                    comment2.setUpCount(comment2.getUpCount() + 1);
                    // Only a found copy triggers a refresh, because the tapped row already shows
                    // its new text. Only the first matching copy is updated.
                    notifyDataSetChanged();
                    break;
                }
            }
        } else {
            for (int i = 0; i < hotCount; i++) {
                if (comment.getKey() == comments.get(i).getKey()) {
                    BookComment comment2 = comments.get(i);
                    comment2.setIsGood(0);
                    comment2.setUpCount(comment2.getUpCount() + 1);
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        // The applaud listener is called through onReply, the single method of
        // CommentActionListener.
        if (applaudListener != null) {
            applaudListener.onReply(button, comment);
        }

    }

    /**
     * Adds score to the comment count of the first comment with the given key; bind shows this
     * count on the reply button. The list is refreshed even when no key matches.
     */
    public void addScore(long id, int score) {
        for (BookComment comment : comments) {
            if (comment.getKey() == id) {
                comment.setCommentCount(comment.getCommentCount() + score);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * For the first matching key, sets isGood to 0, which disables that comment's agree button on
     * rebind, and adds one applaud.
     */
    public void onAgreed(long id) {
        for (BookComment comment : comments) {
            if (comment.getKey() == id) {
                comment.setIsGood(0);
                comment.setUpCount(comment.getUpCount() + 1);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Reverses onAgreed for the first matching key: isGood 1 enables the agree button again, and
     * the count drops by one.
     */
    public void onDisagreed(long id) {
        for (BookComment comment : comments) {
            if (comment.getKey() == id) {
                comment.setIsGood(1);
                comment.setUpCount(comment.getUpCount() - 1);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Single callback type used for both the applaud listener and the reply listener.
     */
    interface CommentActionListener {
        void onReply(Button button, BookComment comment);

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
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder = null;
        // Recycled rows keep their holder in the view tag, so child views are looked up only when
        // a row is first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mb_introduction_vpc_commentitem, null);
            holder = new CommentViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }

        // Because rows are recycled, each branch sets the title state explicitly. The hot title
        // goes on row 0 when hot comments exist, and the new title goes on the first regular row.
        // For example, with hotCount 0 and regular comments present, row 0 takes the second branch
        // and shows the new title.
        if (position == 0 && hotCount > 0) {
            holder.setTitle(true, hotTitle);
        } else if (position == hotCount && comments.size() - hotCount > 0) {
            holder.setTitle(true, newTitle);
        } else {
            holder.setTitle(false, null);
        }

        // The last hot row hides its divider only when a regular section follows, since the next
        // row starts with its own title. For example, with hotCount 3 and 10 comments, the divider
        // on row 2 is hidden.
        if (position == hotCount - 1 && comments.size() - hotCount > 0) {
            holder.setDividerVisible(false);
        } else {
            holder.setDividerVisible(true);
        }
        holder.bind(comments.get(position), position);

        return convertView;
    }

    /**
     * Holds one row's child views; it is created once per inflated row and rebound to whichever
     * comment the row shows next.
     */
    private class CommentViewHolder {
        private ImageView headImage;
        private TextView usernameView;
        private TextView commentsView;
        private Button replyButton;
        private Button agreeButton;
        private TextView dateView;
        private TextView levelView;
        private TextView titleView;
        private View dividerView;
        private ImageView vipIcon;

        private CommentViewHolder(View rootView) {
            titleView = (TextView) rootView.findViewById(R.id.introduction_vpc_tc_title);
            dividerView = rootView.findViewById(R.id.introduction_vpc_v_divider);
            headImage = (ImageView) rootView.findViewById(R.id.introduction_vpc_iv_head);
            commentsView = (TextView) rootView.findViewById(R.id.introduction_vpc_tv_comments);
            replyButton = (Button) rootView.findViewById(R.id.introduction_vpc_btn_reply);
            agreeButton = (Button) rootView.findViewById(R.id.introduction_vpc_btn_agree);
            usernameView = (TextView) rootView.findViewById(R.id.introduction_vpc_tv_username);
            dateView = (TextView) rootView.findViewById(R.id.introduction_vpc_tv_date);
            levelView = (TextView) rootView.findViewById(R.id.introduction_vpc_tv_level);
            vipIcon = (ImageView) rootView.findViewById(R.id.iv_vip_user);

            // Listeners are attached once here; bind only changes the tags they read.
            commentsView.setMaxLines(5);
            replyButton.setOnClickListener(clickListener);
            agreeButton.setOnClickListener(clickListener);
        }

        private void bind(BookComment comment, int position) {
            if (comment == null) return;

            // These two tags feed the shared click listener: the comment for replies and the
            // position for applauds.
            replyButton.setTag(comment);
            agreeButton.setTag(position);

            usernameView.setText(comment.getDisplayUserName());
            commentsView.setText(comment.getCommentContent() == null ? "" : comment.getCommentContent());
            String date = comment.getPubTime();
            // Keeps the first 16 characters of the publish time. A shorter value or null throws,
            // the exception is caught, and the value is shown unchanged, with null shown as empty.
            try {
                date = date.substring(0, 16);
            } catch (Exception e) {

            }
            dateView.setText(date == null ? "" : date);
            // A zero count shows a label string instead of a number; applaud relies on this when
            // it parses the label.
            replyButton.setText(comment.getCommentCount() == 0 ? replyButton.getResources().getString(R.string.introduction_txt_comment_reply) : comment.getCommentCount() + "");
            agreeButton.setText(comment.getUpCount() == 0 ? agreeButton.getResources().getString(R.string.introduction_txt_comment_applaud) : comment.getUpCount() + "");

            // A missing level name is shown as 1.
            levelView.setText(comment.getLevelName() == null ? "1" : comment.getLevelName());
            // Only isGood 1 leaves the agree button enabled; any other value, including the 0 set
            // by applaud, disables it.
            if (comment.isGood() == 1) {
                agreeButton.setEnabled(true);
            } else {
                agreeButton.setEnabled(false);
            }

            loadImage(headImage, R.drawable.mb_dialog_icon, comment.getImgSrc());
            // Comments with key 0 get unclickable buttons, matching the key check in applaud; the
            // else branch restores clickability on recycled rows.
            if (comment.getKey() == 0) {
                agreeButton.setClickable(false);
                replyButton.setClickable(false);
            } else {
                agreeButton.setClickable(true);
                replyButton.setClickable(true);
            }
            if (comment.isVip() == 1) {
                setVipVisible(true);
            } else {
                setVipVisible(false);
            }

        }

        private void setVipVisible(boolean visible) {
            if (visible) {
                vipIcon.setVisibility(View.VISIBLE);
            } else {
                vipIcon.setVisibility(View.GONE);
            }
        }

        private void setTitle(boolean b, String text) {
            if (b) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(text);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }

        private void setDividerVisible(boolean visible) {
            if (visible) {
                dividerView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the divider's space, so the row height does not
                // change.
                dividerView.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Replaces all content. hotCount is reset first, so a null list leaves no stale section
     * boundary.
     */
    public void setData(CommentList commentList) {
        comments.clear();
        hotCount = 0;
        if (commentList != null) {
            comments.addAll(commentList.getHotComments());
            hotCount = comments.size();
            comments.addAll(commentList.getComments());
        }
        notifyDataSetChanged();
    }

    /**
     * Appends only regular comments to the end. hotCount is unchanged, so the hot section and its
     * titles stay where they were.
     */
    public void appendData(CommentList commentList) {
        if (commentList != null) {
            comments.addAll(commentList.getComments());
        }
        notifyDataSetChanged();
    }

    public void setApplaudListener(CommentActionListener applaudListener) {
        this.applaudListener = applaudListener;
    }

    public void setReplyListener(CommentActionListener listener) {
        this.replyListener = listener;
    }

}
