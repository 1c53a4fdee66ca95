/*
 * Shows a book's reward total and a list of rewarders that scrolls itself one row at a time. init
 * inflates the layout, seeds the list with a single placeholder row and starts a timer whose task
 * fires every 3000 ms on a background thread. That task sends an empty message to a main-thread
 * handler, which moves the list. requestReward sends a JSON protocol request with the book id. The
 * response is parsed on the main thread into a total and a list of rows, which are handed to the
 * adapter. release stops the timer, and the list consumes all touches itself.
 */
package com.norrobex.introduction;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestListener;
import com.norrobex.protocol.ProtocolType;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.ControlKey;
import com.norrobex.protocol.control.dataControl.JsonHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jb.activity.mbook.R;
import jb.activity.mbook.widget.adapter.CommonAdapter;
import jb.activity.mbook.widget.adapter.ViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:  打赏功能视图
 */

public class RewardHonorView extends FrameLayout implements RequestListener {
	private TextView rewardCountView;
	private View iWantRewardButton;
	private ListView listView;
	private List<RewardItem> rewards = new ArrayList<RewardItem>();
	private RewardAdapter adapter;
	/**
	 * One span instance is shared by the total text and by every reward row's money text.
	 */
	private ForegroundColorSpan highlightSpan = null;
	private String rewardedCountText, iWantRewardText, onceText, rewardText;
	private String guliText = "";
	private Timer timer = new Timer();
	private RefreshTask refreshTask = new RefreshTask();
	/**
	 * Index of the row the list was last moved to; only the handler changes it.
	 */
	private int scrollIndex;
	private Handler handler = new Handler(Looper.getMainLooper()){

		@Override
		public void handleMessage(Message msg) {
			// Lists of two rows or fewer never scroll. Otherwise the index advances until it
			// reaches count - 2, then jumps back to 0 without animation. For example, with 5 rows
			// the list moves to 1, 2 and 3, then back to 0.
			if(adapter.getCount() <= 2) return;
			if(scrollIndex >= adapter.getCount() - 2){
				scrollIndex = 0;
				listView.setSelection(scrollIndex);
			} else {
				scrollIndex++;
                // smoothScrollToPositionFromTop with a duration needs API 11; older devices jump
                // straight to the row.
                if (Build.VERSION.SDK_INT >= 11) {
                    smoothScroll();
                } else {
                    listView.setSelection(scrollIndex);
                }
			}
		}

        @SuppressLint("NewApi")
        private void smoothScroll() {
            listView.smoothScrollToPositionFromTop(scrollIndex, 0, 300);
        }
	};
	
	public RewardHonorView(Context context, AttributeSet paramAttributeSet) {
		super(context, paramAttributeSet);
		init();
	}

	public RewardHonorView(Context context) {
		super(context);
		init();
	}
	

	protected void init(){
		inflate(getContext(), R.layout.mb_book_introdution_reward_honor_layout, this);
		highlightSpan = new ForegroundColorSpan(getResources().getColor(R.color._FFFC775D));
		rewardedCountText = getResources().getString(R.string.introduction_rewarded_count);
		iWantRewardText = getResources().getString(R.string.introduction_i_want_reward);
		onceText = getResources().getString(R.string.once);
		rewardText = getResources().getString(R.string.reward);
		guliText = getResources().getString(R.string.guli);
		rewardCountView = (TextView) findViewById(R.id.reward_count);
		iWantRewardButton = findViewById(R.id.want_reward);
		this.setRewardCount(0);
		// Placeholder row with no id and zero money, so its money text is empty; it is the only
		// row until new items are set on the adapter.
		this.rewards.add(new RewardItem("", getResources().getString(R.string.introduction_nobady_rewarded_tip), 0, ""));
		listView = (ListView) findViewById(R.id.reward_list);
		listView.setDividerHeight(1);
		listView.setDivider(getResources().getDrawable(R.drawable.mb_book_introduction_want_reward_divider));
		adapter = new RewardAdapter(getContext(), listView, rewards, R.layout.mb_book_introdution_reward_honor_listitem);
		listView.setAdapter(adapter);
		// Returning true consumes every touch, so the list moves only through the timer-driven
		// handler.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
				return true;
			}
		});
		// The first tick comes immediately, and later ticks follow every 3000 ms. A TimerTask can
		// be scheduled only once, so refreshTask belongs to this single timer.
		timer.schedule(refreshTask, 0, 3000);
	}
	
	public void requestReward(int paramInt){
		ProtocolRequest request = new ProtocolRequest(4643);
		// This view is the listener, so the reply arrives in onResponse.
		request.setListener(this);
		request.setProtocolType(ProtocolType.PROTOCOL_JSON_PARSRE);
		request.addParam("bookid", paramInt);
		request.send();
	}
	
	public void setRewardCount(int count){
		String str = rewardedCountText + count + onceText;
		SpannableString spanStr = new SpannableString(str);
		// The span covers exactly the number between the two fixed strings. For example, with
		// count 12 it runs from rewardedCountText.length() to str.length() - onceText.length(),
		// which is just the two digits 12.
		spanStr.setSpan(highlightSpan, rewardedCountText.length(), str.length() - onceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		rewardCountView.setText(spanStr);
	}
	
	/**
	 * Cancelling the timer stops future ticks, and the task is cancelled as well.
	 */
	protected void release(){
		timer.cancel();
		refreshTask.cancel();
	}
	
	@Override
	public boolean isCanceled() {
		return false;
	}

	@Override
	public void onNetworkError(ProtocolRequest paramProtocolRequest) {
		
	}

	@Override
	public void onError(ProtocolRequest paramProtocolRequest) {
		
	}

	@Override
	public void onResponse(ProtocolRequest paramProtocolRequest, final Control paramControl) {
		final ControlKey controlKey = (ControlKey)paramControl;
		// Only a non-null, non-empty key is parsed; other responses are dropped. Posting to the
		// main-looper handler runs the view updates on the UI thread, and the posted object is
		// used only as a Runnable.
		if(controlKey != null && controlKey.getKey() != null && !controlKey.getKey().equals("")){
			this.handler.post(new Thread(){

				@Override
				public void run() {
					super.run();
					try {
						RewardParser parser = new RewardParser(controlKey.getKey());
						RewardHonorView.this.setRewardCount(parser.rewardCount);
						RewardHonorView.this.adapter.setItems(parser.getRewards(), true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}});
		}
	}

	@Override
	public void onFinish(ProtocolRequest paramProtocolRequest) {
		
	}
	
	public View getIWantRewardView(){
		return iWantRewardButton;
	}
	
	// 打赏项数据
	class RewardItem{
		
		private String ggId = "";
		private String userName = "";
		private int giveMoney = 0;
		private String timeTip = "";
		private SpannableString cachedSpan = null;
		private String cachedMaskedName = "";
		
		public RewardItem() {
		}
		
		public RewardItem(String gId, String uName, int grewMoney, String tTip) {
			this.ggId = gId;
			this.userName = uName;
			this.giveMoney = grewMoney;
			this.timeTip = tTip;
		}
		
		/**
		 * Builds the money text with the amount highlighted and also stores it in cachedSpan. It
		 * returns null for zero or negative amounts, which convert shows as empty text.
		 */
		private SpannableString buildCountSpan(){
			if(giveMoney <= 0) return null;
			String text = RewardHonorView.this.rewardText + giveMoney + RewardHonorView.this.guliText;
			this.cachedSpan = new SpannableString(text);
			this.cachedSpan.setSpan(RewardHonorView.this.highlightSpan, RewardHonorView.this.rewardText.length(), 
					text.length() - RewardHonorView.this.guliText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return this.cachedSpan;
		}
		
		public String getDisplayName(){
			// Shows the logged-in user's own trimmed nickname instead of the server name when this
			// row's id matches the trimmed user id and a non-blank nickname is set.
			if(AppConfig.getUserId() != null && AppConfig.getUserId().trim().equals(this.ggId) && AppConfig.nickName != null && !AppConfig.nickName.trim().equals(""))
				return AppConfig.nickName.trim(); 
			return this.userName;
		}
		
		/**
		 * For ids longer than 8 characters that appear in the name, the text from the fifth
		 * character of the id up to its last three is replaced by two stars, and the result is
		 * cached. For example, the name user1234567890 with id 1234567890 gives user1234**890.
		 */
		public String getMaskedName(){
			String name = getDisplayName();
			String shortened = "";
			if(name.contains(ggId) && ggId.length() > 8){
				if(this.cachedMaskedName == null || this.cachedMaskedName.equals("")){
					shortened = ggId.substring(4, ggId.length() - 3);
					int at = name.indexOf(ggId);
					this.cachedMaskedName = name.substring(0, at + 4) + "**" + name.substring(at + 4 + shortened.length());
					name = this.cachedMaskedName;
				} else
					name = this.cachedMaskedName;
			}
			return name;
		}
		
		public String getTimeTip(){
			return this.timeTip;
		}
		
	}
	
	private class RewardAdapter extends CommonAdapter<RewardItem> {
		
		public RewardAdapter(Context paramContext,
				ListView paramListView, List<RewardItem> paramList,
				int paramInt) {
			super(paramContext, paramListView, paramList, paramInt);
		}

		@Override
		public void convert(ViewHolder holder, RewardItem paramT) {
			holder.setText(R.id.t1, paramT.getMaskedName());
            CharSequence countHtml = paramT.buildCountSpan();
            TextView t = (TextView)holder.getView(R.id.t2);
            t.setText((countHtml == null) ? "" : countHtml);
            holder.setText(R.id.t3, paramT.getTimeTip());
		}
		
	}
	
	//解析网络请求数据
	private class RewardParser{
		
		private List<RewardItem> rewards = new ArrayList<RewardItem>();
		private int rewardCount;
		
		/**
		 * Top rewarders are parsed before the last ones, so the adapter receives them in that
		 * order, and the total is read from rewardcount.
		 */
		RewardParser(String jsonString) throws JSONException{
			JSONObject json = new JSONObject(jsonString);
			if(json != null){
				this.rewardCount = JsonHelper.getInt("rewardcount", json);
				JSONArray JSONArray1 = json.getJSONArray("top");
				JSONArray JSONArray2 = json.getJSONArray("last");
				parseRewards(JSONArray1);
				parseRewards(JSONArray2);
			}
		}
		
		/**
		 * Fields are set directly on items made with the no-argument constructor, and null entries
		 * are skipped.
		 */
		private void parseRewards(JSONArray jsonArray) throws JSONException{
			JSONObject item;
			RewardItem i;
			int count = jsonArray.length();
			
			for(int index = 0; index < count; index++){
				item = jsonArray.getJSONObject(index);
				if(item != null){
					i = new RewardItem();
					i.ggId = JsonHelper.getString("ggid", item);
					i.userName = JsonHelper.getString("username", item);
					i.giveMoney = JsonHelper.getInt("givemoney", item);
					i.timeTip = JsonHelper.getString("timetip", item);
					this.rewards.add(i);
				}
			}
		}
		
		private List<RewardItem> getRewards(){
			return this.rewards;
		}
	}
	
	/**
	 * Runs on the timer's thread, so it only sends a message and leaves all view work to the
	 * main-thread handler.
	 */
	private class RefreshTask extends TimerTask{

		@Override
		public void run() {
			RewardHonorView.this.handler.sendEmptyMessage(0);
		}
		
	}
}
