/*
 * Turns server recommendation blocks into views and handles taps on single recommendations.
 * createView reads a DcRecList's style number, builds the matching view class and fills it through
 * setData. openRecInfo reads a RecInfo's rtype and starts the matching screen, search, login,
 * coupon or link handling. Both methods live on one eager singleton whose pace counter is shared,
 * so every style-13 view built in the process draws from the same increasing sequence.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.norrobex.AppConfig;
import com.norrobex.ActivityHost;
import com.norrobex.activity.BookListActivity;
import com.norrobex.annunciation.BookAnnunciationActivity;
import com.norrobex.category.BookCategoryView;
import com.norrobex.free.BookFreeBannerView;
import com.norrobex.free.BookFreeBookView;
import com.norrobex.free.BookFreeLumpView;
import com.norrobex.introduction.BookIntroductionActivity;
import com.norrobex.limitFree.LimitFreeActivity;
import com.norrobex.login.LoginEntry;
import com.norrobex.protocol.ProtocolRouter;
import com.norrobex.protocol.control.dataControl.DcRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.util2.IntentUtils;
import com.norrobex.util2.ToastUtil;
import com.norrobex.recom.BookBlankHead;
import com.norrobex.recom.BookRecomActivity;
import com.norrobex.recom.BookRecomBannerView;
import com.norrobex.recom.BookRecomFitSizeBannerView;
import com.norrobex.recom.BookRecomGuessLike;
import com.norrobex.recom.BookRecomHroScoll;
import com.norrobex.recom.BookRecomStart;
import com.norrobex.recom.BookRecomTabView;
import com.norrobex.recom.BookRecomTextLinkItem;
import com.norrobex.recom.BookRecomYiDianItem;
import com.norrobex.recom.BookRecomZaiKantem;
import com.norrobex.search.SearchRecomActivity;
import com.norrobex.special.BookSpecialActivity;
import com.norrobex.special.BookSpecialBookView;
import com.norrobex.topic.BookTopicItemActivity;
import com.norrobex.view.GalleryHeaderView;
import com.norrobex.view.HeaderItem;
import com.norrobex.view.OptionVoteView;
import com.norrobex.view.SupportVoteView;
import com.norrobex.webView.X5WebViewActivity;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.business.bookcoupons.CouponCollector;
import jb.activity.mbook.business.comic.ComicCategoryResultActivity;
import jb.activity.mbook.business.comic.ComicIntroduceActivity;
import app.activity.mbook.business.feature.FeatureActivity;
import app.activity.mbook.business.feature.FeatureDetailActivity;
import jb.activity.mbook.business.ranklist.RankListActivity;
import jb.activity.mbook.business.topic.TopicActivity;

/**创建推荐页面的每个view*/
public class RecomViewFactory {
	/**
	 * Created when the class loads, so getInstance never returns null and all callers share the
	 * same pace counter.
	 */
	private static final RecomViewFactory instance = new RecomViewFactory();
	/**
	 * Starts at 1 and is raised only by nextPace; nothing in this class lowers or resets it.
	 */
	private int pace = 1;
	/**
	 * 1 焦点图  <br>
	 * 4 易点<br>
	 * 5 猜你喜欢<br>
	 * 6 再看看<br>
	 * 7 系统链接<br>
	 * 8 Start级别推荐<br>
	 * 9 Tab级别推荐<br>
	 * 10 限免 Banner <br>
	 * 11 限免 整个Lump<br>
	 * 12 限免 限免书籍 <br>
	 * 13 专题书籍推荐 
	 * 101 顶部画廊模式 <br>
	 * 104 限免横向单标模式<BR>
	 * 105 一个元素的Lable方式显示<BR>
	 * 108 推荐接口 href 链接Link样式显示<BR>
	 * 109 留白View <BR>
	 * 110 换一换效果的TableView <br>
	 * 115 新的猜您喜欢<br>
	 * 119 关键字列表<br>
	 * 120 关键字匹配到的书籍列表<br>
	 * 121 关键字指定搜索器类型列表<br>
	 * 125 HTML格式 富文本
	 * 126 完全自适应格式推荐image-banner
	 * 127 新专题书籍优化
     * 128 选项投票
     * 129 支持投票
	 */
	private int marker = -1;
	public static RecomViewFactory getInstance() {
		return instance;
	}
	private RecomViewFactory(){
	}
	
	
	/**
	 * Pre-increments, so the first call returns 2, the next 3, and so on. createView calls it once
	 * per style-13 view.
	 */
	public int nextPace() {
		pace++;
		return pace;
	}
	
	
	/**
	 * Returns a fixed 40, independent of pace or any list state.
	 */
	public int getPageSize(){
		return 40;
	}
	
	
	
	/**
	 * Returns null when either argument is null; otherwise it returns a view for every style,
	 * because styles without a case fall through to a blank head. Each view is built on
	 * host.getActivity(). Except for style 101, each view is filled by handing the whole DcRecList
	 * to its setData.
	 */
	public View createView(ActivityHost host, DcRecList recList) {
		if (host == null) {
			return null;
		}
		if (recList == null) {
			return null;
		}
		int style = recList.getStyle();
		switch (style) {
			// Styles 1 and 100 share the same focus-image banner.
			case 1:
			case 100:
				// 焦点图
				BookRecomBannerView bookRecomBanner = new BookRecomBannerView(host.getActivity());
				bookRecomBanner.setData(recList);
				return bookRecomBanner;
			case 4:
				// 易点
				BookRecomYiDianItem bookRecomYiDian = new BookRecomYiDianItem(host.getActivity(), null);
				bookRecomYiDian.setData(recList);
				return bookRecomYiDian;
			case 5:
				// Style 5 is the only case chosen by build channel as well as by style: channel
				// "go" gets the horizontal scroller, and any other channel gets the guess-you-like
				// block.
				if(AppConfig.getChannel().equals("go"))
				{
					BookRecomHroScoll bookRecomHroScoll = new BookRecomHroScoll(host.getActivity(), null);
					bookRecomHroScoll.setData(recList);
					return bookRecomHroScoll;
				}
				else
				{
					BookRecomGuessLike bookRecomGuessLike = new BookRecomGuessLike(host.getActivity(), null);
					bookRecomGuessLike.setData(recList);
					return bookRecomGuessLike;
				}
			case 6:
				// 再看看
				BookRecomZaiKantem bookGuess = new BookRecomZaiKantem(host.getActivity(), null);
				bookGuess.setData(recList);
				return bookGuess;
			case 7:
				// 系统链接样式
				BookRecomTextLinkItem bookRecomTextLink = new BookRecomTextLinkItem(host.getActivity(), null);
				bookRecomTextLink.setData(recList);
				return bookRecomTextLink;
			case 8:
				// start样式
				BookRecomStart bookRecomStart =new BookRecomStart(host.getActivity(), null) ;
				bookRecomStart.setData(recList);
				return bookRecomStart;
			case 9:
				// Tabb样式
				BookRecomTabView tabView = new BookRecomTabView(host.getActivity());
				tabView.setData(recList);
				return tabView;
			case 10:
				// banner样式
				BookFreeBannerView freeView = new BookFreeBannerView(host.getActivity(), null);
				// Only this view is given a fixed id, R.id.book_free_banner, so it can be found by
				// that id in the view tree.
				freeView.setId(R.id.book_free_banner);
				freeView.setData(recList);
				return freeView;
			case 11:
				// 限免列表样式
				BookFreeLumpView freeLump = new BookFreeLumpView(host.getActivity(), null);
				freeLump.setData(recList);
				return freeLump;
			case 12:
				// 限免item
				BookFreeBookView freeBookView = new BookFreeBookView(host.getActivity(), null);
				freeBookView.setData(recList);
				return freeBookView;
			case 13:
				// 专题书籍item
				BookSpecialBookView specialBookView = new BookSpecialBookView(host.getActivity(), null);
				specialBookView.setData(recList);
				// Each special-book view takes the next pace value. With pace at its starting 1,
				// the first such view gets 2 and the second gets 3, and the count keeps rising
				// across every createView call on the shared instance.
				specialBookView.setPace(nextPace());
				return specialBookView;
			case 101:
				GalleryHeaderView headerView = new GalleryHeaderView(host.getActivity());
				List<HeaderItem> headerItems = new ArrayList<HeaderItem>();
				// Style 101 bypasses setData: each RecInfo becomes a HeaderItem holding its cover
				// image URL and the RecInfo itself, in list order. An empty list gives a gallery
				// with no items.
				for(int i=0;i<recList.getRecInfos().size();i++)
				{
					HeaderItem  headerItem = new HeaderItem();
					headerItem.imageUrl = recList.getRecInfos().get(i).getCover().getImageSrc();
					headerItem.recInfo = recList.getRecInfos().get(i);
					headerItems.add(headerItem);
				}
				headerView.setItems(headerItems);
				return headerView;
			case 102:
				//拼图九宫格类型
				NewBookRecomPuzzleView puzzleView = new NewBookRecomPuzzleView(host.getActivity(), null);
				puzzleView.setData(recList);
				return puzzleView;
			// Styles 103 and 107 share LabelItemView. The braces give each case its own scope, so
			// names like labelView and bookCom can be reused.
			case 103:
			case 107:
			{
				LabelItemView labelView = new LabelItemView(host.getActivity(), null);
				labelView.setData(recList);
				return labelView;
			}	
			case 104:
			{
				HorizontalFlagBookView labelView = new HorizontalFlagBookView(host.getActivity(), null);
				labelView.setData(recList);
				return labelView;
			}	
			case 105:
			{	//简单模式
				SimpleLableView labelView = new SimpleLableView(host.getActivity(), null);
				labelView.setData(recList);
				return labelView;
			}	
			case 106:
			{
				BookRecomTitleView bookRecomTitleView = new BookRecomTitleView(host.getActivity(), null);
				bookRecomTitleView.setData(recList);
				return bookRecomTitleView;
							
			}	
			case 108:
			{
				BookRecomTexkLink bookRecomTitleView = new BookRecomTexkLink(host.getActivity(), null);
				bookRecomTitleView.setData(recList);
				return bookRecomTitleView;
							
			}	
			case 109:
			{
				BookRecomGapView bookRecomGapView = new BookRecomGapView(host.getActivity(), null);
				bookRecomGapView.setData(recList);
				return bookRecomGapView;
							
			}
			case 110:
			{
				BookRecomRefreshTableView bookTableView = new BookRecomRefreshTableView(host.getActivity(), null);
				bookTableView.setData(recList);
				return bookTableView;
							
			}
			case 111:
			{
				BookRecomCommentSingleView bookCom = new BookRecomCommentSingleView(host.getActivity(), null);
				bookCom.setData(recList);
				return bookCom;
							
			}
			case 112:
			{
				BookRecomCommentHeadView bookCom = new BookRecomCommentHeadView(host.getActivity(), null);
				bookCom.setData(recList);
				return bookCom;
							
			}
			case 113:
			{
				BookAnnouncementCRCountView bookCom = new BookAnnouncementCRCountView(host.getActivity(), null);
				bookCom.setData(recList);
				return bookCom;
			}
			case 114:
			{
				BookAnnouncementTableView bookCom = new BookAnnouncementTableView(host.getActivity(), null);
				bookCom.setData(recList);
				return bookCom;
			}	
			case 115:
			{
				BookRecomGuessView bookCom = new BookRecomGuessView(host.getActivity(), null);
				bookCom.setData(recList);
				return bookCom;
			}		
			case 116:
				BookRecomLargeImageBanner bookBanner = new BookRecomLargeImageBanner(host.getActivity(),null);
				bookBanner.setData(recList);
				return bookBanner;
			case 117:
			{
				CategoryTabView categoryTabView = new CategoryTabView(host.getActivity(), null);
				
				categoryTabView.setData(recList);
				return categoryTabView;
			}
			case 119:
			{
				BookRecomSearchKeyWordView bookCom = new BookRecomSearchKeyWordView(host.getActivity(), null);
				bookCom.setData(recList);
				return bookCom;
							
			}
			case 120:
			{
				BookRecomSearchBookListView bookCom = new BookRecomSearchBookListView(host.getActivity(), null);
				bookCom.setData(recList);
				return bookCom;
							
			}
			case 121:
			{
				BookRecomSearchSelectView bookCom = new BookRecomSearchSelectView(host.getActivity(), null);
				bookCom.setData(recList);
				return bookCom;
							
			}
			case 122:
			{
				BookCategoryView bookCategoryView = new BookCategoryView(host.getActivity(), null);
				bookCategoryView.setData(recList);
				return bookCategoryView;
			}
			case 124:
			{
				BookCouponsBtnGroupView btnGroup = new BookCouponsBtnGroupView(host.getActivity(), null);
				btnGroup.setData(recList);
				return btnGroup;
			}
			case 125:
			{
				BookHtmlTextView htmlTextView = new BookHtmlTextView(host.getActivity(),null);
				htmlTextView.setData(recList);
				return htmlTextView;
			}
			case 126:
			{
				BookRecomFitSizeBannerView banner126 = new BookRecomFitSizeBannerView(host.getActivity(), null);
				banner126.setData(recList);
				return banner126;
			}
			case 127:
			{
				BookTopicItemView tpView = new BookTopicItemView(host.getActivity());
				tpView.setData(recList);
				return tpView;
			}

            case 128:
            {
                OptionVoteView voteView = new OptionVoteView(host.getActivity());
                voteView.setData(recList);
                return voteView;
            }

            case 129:
            {
                SupportVoteView voteView = new SupportVoteView(host.getActivity());
                voteView.setData(recList);
                return voteView;
            }
            case 130:
			{
				BookTopicEntranceView entranceView = new BookTopicEntranceView(host.getActivity());
				entranceView.setData(recList);
				return entranceView;
			}
		}
		// Reached for any style without a case, such as 2, 3, 118 or 123, so unknown styles render
		// as a blank head instead of null.
		return new BookBlankHead(host.getActivity(), null);
	}
	
	
	/**
	 * Acts on recInfo.getRType() and does nothing for a null RecInfo. Most branches start an
	 * activity with extras taken from the RecInfo or from query parameters of its href. rtypes 18
	 * and 19 and the href fallback act only when the context is an ActivityHost, and do nothing
	 * otherwise.
	 */
	public void openRecInfo(final Context context, RecInfo recInfo) {
		if (recInfo == null) {
			return;
		}
		int rtype = recInfo.getRType();
		switch (rtype) {
		case 1:
			// 对应内容是书籍
			Intent goBookIntroduction = new Intent(context, BookIntroductionActivity.class);

			// The whole RecInfo is put under BOOKINFO_KEY, so RecInfo has to be a type that an
			// Intent can carry as an extra.
			goBookIntroduction.putExtra("BOOKINFO_KEY", recInfo);

			int pageNum = recInfo.getNumber();
			// A zero number leaves pageNum out entirely, so the receiver sees the extra missing
			// rather than set to 0.
			if (pageNum != 0) {
				goBookIntroduction.putExtra("pageNum", pageNum);
			}
			context.startActivity(goBookIntroduction);
			break;
		case 2:
			// 专题
			BookTopicItemActivity.launch(context,
					recInfo.getId(),
					recInfo.getSpecName(),
					recInfo.getPubTime(),
					recInfo.getNumber(),
					recInfo.getDetail(),
					null); // RecInfo carries no cache entry: the topic page loads from the server
			break;
		case 4:
			// 限免推荐
			final String limitcacheEntry = null; // RecInfo carries no cache entry
			String limitImgSrc = "";
			if (limitcacheEntry == null || limitcacheEntry.equals("")) {
				limitImgSrc = recInfo.getImgSrc();
			}

			Intent limitIntent = new Intent(context, LimitFreeActivity.class);
			limitIntent.putExtra("extra_detail", recInfo.getDetail());
			limitIntent.putExtra("extra_picsrc", limitImgSrc);
			context.startActivity(limitIntent);
			break;
		// rtype 6 has no body and falls into case 8. Both open search with search_st 1 and the
		// RecInfo name as the keyword.
		case 6:

		case 8:
			Intent goSearchRecomActivity = new Intent(context, SearchRecomActivity.class);
			goSearchRecomActivity.putExtra("search_st", 1);
			goSearchRecomActivity.putExtra("search_key_word", recInfo.getName());

			context.startActivity(goSearchRecomActivity);
			break;
		case 7:
			// The list id here comes only from the href's funid parameter; unlike case 9, there is
			// no fallback to getJumpFunId.
			int cmd = IntentUtils.getInt(recInfo.getHref(), "funid");
			Intent intent = new Intent(context, BookListActivity.class);
			intent.putExtra("funid", cmd);
			intent.putExtra("title", recInfo.getName());
			context.startActivity(intent);
			break;
		case 9:
			// A funid of 0 from the href counts as absent and is replaced by getJumpFunId. The
			// RecInfo id goes along separately as id.
			int funid = IntentUtils.getInt(recInfo.getHref(), "funid");
			if(funid==0) 
				funid = recInfo.getJumpFunId();
			Intent intent2 = new Intent(context, BookListActivity.class);
			intent2.putExtra("funid", funid);
			intent2.putExtra("id", recInfo.getId());
			context.startActivity(intent2);
			break;
		case 10:
			Intent activityFeatureActivity = new Intent();
			activityFeatureActivity.setClass(context, FeatureActivity.class);
			context.startActivity(activityFeatureActivity);
			break;
		case 11://专题
		case 12://原创
		case 13: {
			Intent activityBookSpecialActivity = new Intent();
			// Cases 11, 12 and 13 all open the special page. The name prefers the href's name
			// parameter and falls back to the RecInfo name when that is null or empty.
			String specName = IntentUtils.getParam(recInfo.getHref(), "name");
			if (specName == null || specName.length() <= 0) {
				specName = recInfo.getName();
			}
			// Unlike cases 7 and 9, this read passes an explicit default of 0.
			int specFunId = IntentUtils.getInt(recInfo.getHref(), "funid", 0);
			activityBookSpecialActivity.putExtra("funid", specFunId);
			activityBookSpecialActivity.putExtra("name", specName);
			activityBookSpecialActivity.setClass(context, BookSpecialActivity.class);
			context.startActivity(activityBookSpecialActivity);
		}
			break;
		// A no-op case, which also keeps rtype 14 away from the href routing in default.
		case 14:
			break;
		case 15: {
			// A three-step fallback: href funid, then getJumpFunId, then the RecInfo id. For
			// example, with the href giving 0, jumpFunId 0 and id 57, the recommend page opens
			// with funid 57.
			int funid15 = IntentUtils.getInt(recInfo.getHref(), "funid");
			if (funid15 == 0) {
				funid15 = recInfo.getJumpFunId();
			}
			if(funid15==0) 
				funid15 = recInfo.getId();
			String name15 = IntentUtils.getParam(recInfo.getHref(), "name");
			if (name15 == null || name15.length() <= 0) {
				name15 = recInfo.getName();
			}
			// 进入推荐页面
			Intent intent15 = new Intent(context, BookRecomActivity.class);
			intent15.putExtra("funid", funid15);
			intent15.putExtra("name", name15);
			context.startActivity(intent15);
			break;
		}
		case 16: {
			int ty = IntentUtils.getInt(recInfo.getHref(), "ty");
			// ty has two sources, and the RecInfo's own value wins when it is non-zero. With getTy
			// 3 and href ty 5 the extra is 3; with getTy 0 it is 5.
			int pid = recInfo.getTy();
			String name16 = IntentUtils.getParam(recInfo.getHref(), "name");
			if (name16 == null || name16.length() <= 0) {
				name16 = recInfo.getName();
			}
			// 进入快报
			Intent intent16 = new Intent(context, BookAnnunciationActivity.class);
			intent16.putExtra("id", recInfo.getId());
			// ty统一取数值
			intent16.putExtra("ty", pid != 0 ? pid : ty);
			intent16.putExtra("name", name16);
			context.startActivity(intent16);
			break;
		}
		case 18:
			// Handing off to the host needs an ActivityHost context; any other context makes this
			// tap do nothing.
			if (context instanceof ActivityHost) {
				((ActivityHost) context).handleRecJump();
			}
			break;
		case 19:
			// 阅读书籍
			if (context instanceof ActivityHost) {
				// Reading starts through the host, not through an intent. Name and author prefer
				// the href parameters. number prefers the href value only when it is positive: an
				// href number of 0 with RecInfo number 12 passes 12.
				ActivityHost host19 = (ActivityHost) context;
				String name19 = IntentUtils.getParam(recInfo.getHref(), "name");
				if(name19==null||name19.length()<=0) {
					name19 = recInfo.getName();
				}
				String author = IntentUtils.getParam(recInfo.getHref(), "author");
				if(author==null||author.length()<=0) {
					author = recInfo.getAuthor();
				}
				int number = IntentUtils.getInt(recInfo.getHref(), "number", 0);
				if(number<=0)
					number = recInfo.getNumber();
				host19.readBook(recInfo.getId(),name19,author,number);
			}
			break;
		// Coupon collection is left to the CouponCollector singleton, keyed by the RecInfo id; no
		// screen is opened here.
		case 20:
			//免费抢券
			CouponCollector.getInstance().collectCoupon(context,recInfo.getId());
			break;
		case 21:
			//漫画专题
			Intent topicIntent = new Intent(context,TopicActivity.class);
			topicIntent.putExtra("topicId",recInfo.getId());
			topicIntent.putExtra("topicName",recInfo.getName());
			context.startActivity(topicIntent);
			break;
		case 22:
			//进入简介页
			Intent introIntent = new Intent(context,ComicIntroduceActivity.class);
			introIntent.putExtra("comic_name",recInfo.getName());
			// Comic screens use getComicId, not getId, as the comic key.
			introIntent.putExtra("comic_id",recInfo.getComicId());
			context.startActivity(introIntent);
			break;
		case 23:
			//阅读漫画
			String readUrl = recInfo.getComicFirstChapterUrl();
			// The reader page opens with type 1 and the first-chapter URL taken directly from the
			// RecInfo.
			Intent readIntent = new Intent(context,X5WebViewActivity.class);
			readIntent.putExtra("type",1);
			readIntent.putExtra("comic_id",recInfo.getComicId());
			readIntent.putExtra("comic_name",recInfo.getName());
			readIntent.putExtra("url",readUrl);
			context.startActivity(readIntent);
			break;
		case 24:
			//进入某一分组
			Intent comicCategoryIntent = new Intent(context, ComicCategoryResultActivity.class);
			comicCategoryIntent.putExtra("comic_category_name",recInfo.getComicCategory());
			context.startActivity(comicCategoryIntent);
			break;
		case 25:
			//进入书单列表
			Intent activityFeatureActivity2 = new Intent(context, FeatureActivity.class);
			context.startActivity(activityFeatureActivity2);
			break;
		case 26:
			// 进入某一书单
			Intent activityFeatureDetailActivity = new Intent(context, FeatureDetailActivity.class);
			activityFeatureDetailActivity.putExtra("featureId", recInfo.getId());
			context.startActivity(activityFeatureDetailActivity);
			break;
		case 27: {
			//进入外跳
			if (!TextUtils.isEmpty(recInfo.getHref())) {
				// An empty href skips the jump entirely. Otherwise the loaded URL is the href's
				// outx parameter, not the href itself, and the web page opens with type 3.
				final String href = IntentUtils.getParam(recInfo.getHref(), "outx");
				Intent outIntent = new Intent(context, X5WebViewActivity.class);
				outIntent.putExtra("type", 3);
				outIntent.putExtra("url", href);
				context.startActivity(outIntent);
			}

		}
			break;
		case 29:{
            //进入榜单
            int rankFunId = IntentUtils.getInt(recInfo.getHref(), "funid");
            // The rank list gets only the href's funid; no RecInfo field is consulted.
            Intent rankIntent = new Intent(context, RankListActivity.class);
            rankIntent.putExtra("funid",rankFunId);
            context.startActivity(rankIntent);
        }
			break;
		// Shows a fixed notice instead of navigating anywhere.
		case 100:
			ToastUtil
				.show(context,"该书为咪咕阅读提供,已下架,敬请原谅!!");
			break;
		// rtype -1 opens login rather than any content screen.
		case -1:
			new LoginEntry().open(context);
			break;
		default:
			//设置默认点击事件
			String href = recInfo.getHref();
			if (href != null && !href.equals("")&&context instanceof ActivityHost) {
				ProtocolRouter.handleLink((ActivityHost)context, null, href, 0);
			}
		}
	}


}
