/*
 * Shows a bottom-anchored dialog with a running animation and four counters (all files, epub, txt,
 * umd) while books are scanned. Callers push new totals through updateCounts and take the cancel
 * button from getCancelButton to attach their own listener. The totals live in fields and reach
 * the text views only through a Handler built in onCreate. Totals set before the dialog is created
 * are therefore only stored, and the refresh call at the end of onCreate shows them.
 */
package jb.activity.mbook.business.bookimport.scan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinHelper;

/**
 * 导入书籍扫描中对话框
 */
public class ScanDialog extends AlertDialog {
	private View contentView;
	private ImageView progressView;
	
	private TextView fileCountView;
	private TextView epubCountView;
	private TextView txtCountView;
	private TextView umdCountView;
	
	private long fileCount;
	private long epubCount;
	private long txtCount;
	private long umdCount;
	
	private Button cancelButton;
	private Handler handler;

	@SuppressLint("InflateParams")
	public ScanDialog(Context context) {
		super(context);
		
		contentView = LayoutInflater.from(context).inflate(R.layout.mb_book_import_scan_dialog, null);
		// The scan_progress drawable is cast to AnimationDrawable and started here, so the
		// animation runs from construction on, not from show.
		progressView = (ImageView) contentView.findViewById(R.id.scan_progress);
		((AnimationDrawable)progressView.getDrawable()).start();
		
		fileCountView = (TextView) contentView.findViewById(R.id.scan_file);
		epubCountView = (TextView) contentView.findViewById(R.id.scan_epub);
		txtCountView = (TextView) contentView.findViewById(R.id.scan_txt);
		umdCountView = (TextView) contentView.findViewById(R.id.scan_umd);
		cancelButton = (Button) contentView.findViewById(R.id.cancel_scan);
		cancelButton.setBackgroundDrawable(SkinHelper.getButtonBackground(getContext()));
	}
	
	@Override
	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before content is added, so this call has to stay
		// ahead of super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(android.R.color.white);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// A Handler built with no Looper binds to the thread running onCreate. The text updates
		// therefore run there even when updateCounts is called from another thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				fileCountView.setText(String.valueOf(fileCount));
				epubCountView.setText(String.valueOf(epubCount));
				txtCountView.setText(String.valueOf(txtCount));
				umdCountView.setText(String.valueOf(umdCount));
			}
		};
		setContentView(contentView);
		refresh();
	}
	
	/**
	 * 更新文件数量
	 * @param fc - 扫描到的文件总数
	 * @param epc - epub数量
	 * @param txtc - txt数量
	 * @param umdc - umd数量
	 */
	public void updateCounts(long fc, long epc, long txtc, long umdc) {
		this.fileCount = fc;
		this.epubCount = epc;
		this.txtCount = txtc;
		this.umdCount = umdc;
		refresh();
	}
	
	private void refresh(){
		// Bursts of updates are merged: while a message is still queued, no new one is sent, and
		// the queued one reads the latest field values when it runs. Before onCreate the handler
		// is null and nothing is posted.
		if(handler != null && !handler.hasMessages(0)) {
			handler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * 返回取消扫描按钮
	 * @return 按钮
	 */
	public Button getCancelButton() {
		return this.cancelButton;
	}
}
