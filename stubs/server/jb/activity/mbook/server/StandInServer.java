package jb.activity.mbook.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the remote services the app talks to, none of which can be had: its book server
 * (numbered requests, "?funid=N&params" on any path, answered in the binary layouts the app's
 * ProtocolParser reads), its JSON API (paths under "/api", answered with JSON text) and its account
 * server ("/JsonApi/*.aspx", answered with the JSON the app's LoginInfo reads). It runs in-process
 * on a free loopback port; tests and the start point the app's server settings at {@link #baseUrl()}.
 * Every reply is computed from the request, the small data file beside this class (books,
 * chapters, categories, topics, one start ad) and state kept in memory (registered users,
 * passwords, tokens). Unknown funids and paths answer HTTP 404.
 */
public final class StandInServer {

	/** The data file, relative to the project root (the working directory under Maven). */
	private static final String DATA_FILE = "stubs/server/jb/activity/mbook/server/data.json";

	/** A handler's answer for "nothing there" (HTTP 204, no body). */
	private static final byte[] NO_CONTENT = new byte[0];

	private interface Handler {
		/** The reply body, or null when the request names nothing this server knows (404). */
		byte[] answer(Request request) throws Exception;
	}

	/** One request: query and form (or JSON object) body parameters merged, body ones last. */
	private static final class Request {
		final String method;
		final String path;
		final Map<String, String> params = new LinkedHashMap<String, String>();
		final Map<String, String> headers = new HashMap<String, String>();

		Request(String method, String path) {
			this.method = method;
			this.path = path;
		}

		String get(String... names) {
			for (String name : names) {
				String v = params.get(name);
				if (v != null && v.length() > 0) {
					return v;
				}
			}
			return "";
		}

		int getInt(String name, int def) {
			try {
				return Integer.parseInt(get(name).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	/** A user registered on the account server. */
	private static final class Account {
		final String gg;
		final String name;
		String password;
		String token;
		/** True until the user's info has been answered once. */
		boolean newUser = true;
		/** The book server's id of this user, given at the first 4479. */
		String userId = "";
		String nickname = "";
		/** 0 unknown, 1 male, 2 female. */
		int sex;
		/** The phone bound to the account ("" none); a phone account is bound to its own number. */
		String mobile = "";
		/** The avatar chosen (an id of the data file's avatars), 0 none. */
		int faceId;

		Account(String gg, String name, String password) {
			this.gg = gg;
			this.name = name;
			this.password = password;
		}

		boolean isPhone() {
			return name.matches("1[0-9]{10}");
		}

		/** 0 account name, 1 phone number, 2 e-mail (LoginInfo's actionType). */
		int actionType() {
			return isPhone() ? 1 : name.contains("@") ? 2 : 0;
		}
	}

	/** Page pn (from 1, kept within the pages there are, at least one) of total items, perPage (at least 1) a page. */
	private static final class Page {
		final int totalPage;
		final int page;
		/** The page's items: start inclusive, end exclusive. */
		final int start;
		final int end;

		Page(int total, int perPage, int pn) {
			perPage = Math.max(1, perPage);
			totalPage = Math.max(1, (total + perPage - 1) / perPage);
			page = Math.min(Math.max(1, pn), totalPage);
			start = (page - 1) * perPage;
			end = Math.min(total, page * perPage);
		}
	}

	private final JSONObject data;
	private final HttpServer http;
	private final ExecutorService executor;
	private final Map<Integer, Handler> bookHandlers = new HashMap<Integer, Handler>();
	private final Map<String, Handler> apiHandlers = new HashMap<String, Handler>();
	private final Map<String, Handler> accountHandlers = new HashMap<String, Handler>();
	/** Registered users by account name. */
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	/** Feedback texts sent up (funid 4025), oldest first. */
	private final List<String> feedback = new ArrayList<String>();
	/** Pop-up click reports sent up (popupWinStatistics), oldest first. */
	private final List<JSONObject> popupReports = new ArrayList<JSONObject>();
	private long lastGg = 80000000L;
	private long lastUserId = 500000L;
	/** The SMS codes "sent" and not yet used, by phone number and SMS kind (FT_USER_SMSFID). */
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final java.util.Random random = new java.util.Random();
	/** The user last signed in (4479) on a device, by "mac|imei". */
	private final Map<String, Account> deviceUsers = new HashMap<String, Account>();
	/** Days signed in (yyyy-MM-dd) by user gg ("" the device's guest record); also the lock of signHistory. */
	private final Map<String, java.util.TreeSet<String>> signedDays = new HashMap<String, java.util.TreeSet<String>>();
	/** Sign-in records (DCRecordList's signrecord items) by user gg, newest first. */
	private final Map<String, List<JSONObject>> signHistory = new HashMap<String, List<JSONObject>>();
	/** Topic comments held here (CommentModel's keys: commenterGg, replyTo, commentTime...), oldest first. */
	private final List<JSONObject> comments = new ArrayList<JSONObject>();
	/** Book comments and replies (BookComment's keys plus "bookid" and "parent", the key replied to; 0 a comment), oldest first. */
	private final List<JSONObject> bookComments = new ArrayList<JSONObject>();
	private long lastCommentKey = 0;
	/** Coupons collected (ids of the data file's coupons) by user gg, in the order collected; also their lock. */
	private final Map<String, List<Integer>> collectedCoupons = new HashMap<String, List<Integer>>();
	/** Cloud shelves by user gg ("" the guest's): shelf entries {bookid, updatetime, pid, fwi} by book id, in the order sent; also their lock. */
	private final Map<String, Map<Integer, JSONObject>> shelves = new HashMap<String, Map<Integer, JSONObject>>();
	/** Minutes read (collectReadTime) by user gg; also their lock. */
	private final Map<String, Integer> readMinutes = new HashMap<String, Integer>();

	public static StandInServer start() throws IOException {
		File file = new File(System.getProperty("user.dir"), DATA_FILE);
		JSONObject data;
		try {
			data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException("bad data file " + file + ": " + e.getMessage(), e);
		}
		StandInServer server = new StandInServer(data);
		server.http.start();
		return server;
	}

	private StandInServer(JSONObject data) throws IOException {
		this.data = data;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		http.createContext("/", this::exchange);

		bookHandlers.put(11, this::versionCheck);
		bookHandlers.put(4012, this::userInfo);
		bookHandlers.put(4491, this::startDisplay);
		bookHandlers.put(4624, this::fullscreenAd);
		bookHandlers.put(4006, this::topicBooks);
		bookHandlers.put(4025, this::sendFeedback);
		bookHandlers.put(4479, this::bookLogin);
		bookHandlers.put(4489, this::modifyUser);
		bookHandlers.put(100, this::sysConfig);
		bookHandlers.put(4487, this::avatarList);
		bookHandlers.put(4488, this::avatarSet);
		bookHandlers.put(4486, this::monthlyBookIds);
		bookHandlers.put(4565, this::signIn);
		bookHandlers.put(4567, this::signHistory);
		bookHandlers.put(4575, this::userMessage);
		bookHandlers.put(4557, this::readStatistics);
		bookHandlers.put(4457, this::notices);
		bookHandlers.put(4631, this::recommendPage);
		bookHandlers.put(4480, this::classifyPage);
		bookHandlers.put(4628, this::foundPage);
		bookHandlers.put(4024, this::searchBooks);
		bookHandlers.put(4433, this::categoryBooks);
		bookHandlers.put(4014, this::records);
		bookHandlers.put(4481, this::monthlyList);
		bookHandlers.put(4482, this::myMonthly);
		bookHandlers.put(4483, this::monthlyDetail);
		bookHandlers.put(4484, this::monthlyOrder);
		bookHandlers.put(4485, this::limitFree);
		bookHandlers.put(4009, this::chapterContent);
		bookHandlers.put(4522, this::bookDirectory);
		bookHandlers.put(4497, this::typefaceList);
		bookHandlers.put(4007, this::categoryList);
		bookHandlers.put(4516, this::categoryItemBooks);
		bookHandlers.put(4002, this::rankList);
		bookHandlers.put(4629, this::rankList);
		bookHandlers.put(4627, this::selectBooks);
		bookHandlers.put(4005, this::topicPage);
		bookHandlers.put(4031, this::bookDetail);
		bookHandlers.put(4015, this::bookRecommend);
		bookHandlers.put(4004, this::chapterList);
		bookHandlers.put(4573, this::bookComments);
		bookHandlers.put(4572, this::postBookComment);
		bookHandlers.put(4574, this::applaudBookComment);
		bookHandlers.put(4020, this::shortComments);
		bookHandlers.put(4643, this::rewardHonor);
		bookHandlers.put(4644, this::rewardInfo);
		bookHandlers.put(4642, this::rewardSubmit);
		bookHandlers.put(60001, this::chapterFee);
		bookHandlers.put(4010, this::purchase);
		bookHandlers.put(4021, this::bookFeeList);
		bookHandlers.put(4459, this::shelfUpload);
		bookHandlers.put(4458, this::shelfDownload);
		bookHandlers.put(4456, this::shelfNewest);
		bookHandlers.put(4492, this::shelfBanner);
		bookHandlers.put(4596, this::shelfAddLists);
		bookHandlers.put(4495, this::recommendedApps);
		bookHandlers.put(4300, this::freePage);
		bookHandlers.put(4454, this::superBooks);
		bookHandlers.put(4453, this::specialPage);
		bookHandlers.put(4461, this::bulletin);
		bookHandlers.put(4462, this::noticePage);

		apiHandlers.put("/func/specialList", this::topicList);
		apiHandlers.put("/v1/popupwin", this::popups);
		apiHandlers.put("/func/popupWinStatistics", this::popupStatistics);
		apiHandlers.put("/v1/topic/comment/notify", this::commentNotify);
		apiHandlers.put("/v1/coupons/collection", this::coupons);
		apiHandlers.put("/v1/coupons/collectReadTime", this::collectReadTime);
		apiHandlers.put("/v1/topic", this::topicApi);
		apiHandlers.put("/v1/comic", this::comicApi);
		apiHandlers.put("/func/special", this::featureDetail);
		apiHandlers.put("/base/book/yifenqianbuy", this::oneCentBuy);
		apiHandlers.put("/H5/shareUrl", this::shareUrl);
		apiHandlers.put("/activity/api/newUserAcitivity859/giftBag", this::giftBag);

		accountHandlers.put("reg.aspx", this::register);
		accountHandlers.put("login.aspx", this::login);
		accountHandlers.put("userexists.aspx", this::userExists);
		accountHandlers.put("sms_down.aspx", this::smsDown);
		accountHandlers.put("sms_check.aspx", this::smsCheck);
		accountHandlers.put("passchange.aspx", this::passChange);
		accountHandlers.put("sms_bind", this::smsBind);
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	// ---------------------------------------------------------------- HTTP

	private void exchange(HttpExchange ex) throws IOException {
		int status = 200;
		byte[] body;
		String contentType = "application/octet-stream";
		try {
			Request request = readRequest(ex);
			Handler handler = null;
			String path = request.path;
			String lower = path.toLowerCase(Locale.ROOT);
			if (!"GET".equals(request.method) && !"POST".equals(request.method)) {
				status = 405;
			} else if (lower.startsWith("/jsonapi/")) {
				handler = accountHandlers.get(lower.substring("/jsonapi/".length()));
				contentType = "application/json;charset=utf-8";
			} else if (lower.startsWith("/smsapi/")) {
				handler = accountHandlers.get(lower.substring("/smsapi/".length()));
				contentType = "application/json;charset=utf-8";
			} else if (path.startsWith("/api/")) {
				String apiPath = path.substring("/api".length());
				if (apiPath.endsWith("/")) {
					apiPath = apiPath.substring(0, apiPath.length() - 1);
				}
				handler = apiHandlers.get(apiPath);
				// A path under a known one (".../collection/17") goes to that one's handler.
				for (int cut = apiPath.lastIndexOf('/'); handler == null && cut > 0; cut = apiPath.lastIndexOf('/', cut - 1)) {
					handler = apiHandlers.get(apiPath.substring(0, cut));
				}
				contentType = "application/json;charset=utf-8";
			} else if (path.startsWith("/book60/rest/")) {
				// The JSON API under the path the pop-up statistics name.
				handler = apiHandlers.get(path.substring("/book60/rest".length()));
				contentType = "application/json;charset=utf-8";
			} else if (path.startsWith("/activity/api/")) {
				// The shelf's gift bag (JSON).
				handler = apiHandlers.get(path);
				contentType = "application/json;charset=utf-8";
			} else if (path.startsWith("/activity/")) {
				// An activity's page (a link to mbook://store/activity/ID).
				handler = this::activityPage;
			} else if (path.startsWith("/download/")) {
				handler = this::download;
				contentType = "application/vnd.android.package-archive";
			} else if (path.startsWith("/base/")) {
				// The book server's own JSON paths (the one-cent buy).
				handler = apiHandlers.get(path.endsWith("/") ? path.substring(0, path.length() - 1) : path);
				contentType = "application/json;charset=utf-8";
			} else if (path.startsWith("/img/")) {
				handler = this::image;
				contentType = "image/png";
			} else if (path.startsWith("/typeface/")) {
				handler = this::typefaceFile;
				contentType = "font/ttf";
			} else if (path.equals("/newfeeserver/webcontent/html2/indexnew.jsp")) {
				handler = this::rechargePage;
				contentType = "text/html;charset=utf-8";
			} else if (path.startsWith("/comic/")) {
				handler = this::comicChapterPage;
				contentType = "text/html;charset=utf-8";
			} else if (request.params.containsKey("funid")) {
				handler = bookHandlers.get(request.getInt("funid", Integer.MIN_VALUE));
			}
			if (handler == null && status == 200 && request.params.containsKey("funid")) {
				// A numbered request sent to a path of the JSON API (a link without an address
				// resolved there) is still the book server's.
				handler = bookHandlers.get(request.getInt("funid", Integer.MIN_VALUE));
				contentType = "application/octet-stream";
			}
			body = handler != null ? handler.answer(request) : null;
			if (body == null && status == 200) {
				status = 404;
			}
		} catch (Exception e) {
			status = 500;
			body = null;
			e.printStackTrace();
		}
		if (body == NO_CONTENT && status == 200) {
			ex.sendResponseHeaders(204, -1);
			ex.close();
			return;
		}
		if (status != 200) {
			body = ("HTTP " + status + " " + ex.getRequestURI()).getBytes(StandardCharsets.UTF_8);
			contentType = "text/plain;charset=utf-8";
		}
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Request readRequest(HttpExchange ex) throws IOException {
		Request request = new Request(ex.getRequestMethod().toUpperCase(Locale.ROOT), ex.getRequestURI().getPath());
		for (String name : ex.getRequestHeaders().keySet()) {
			request.headers.put(name.toLowerCase(Locale.ROOT), ex.getRequestHeaders().getFirst(name));
		}
		parseForm(ex.getRequestURI().getRawQuery(), request.params);
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			bytes.write(buf, 0, n);
		}
		String body = new String(bytes.toByteArray(), StandardCharsets.UTF_8).trim();
		if (body.length() > 0) {
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (body.startsWith("{") || (type != null && type.contains("json"))) {
				try {
					JSONObject json = new JSONObject(body);
					for (Iterator<String> keys = json.keys(); keys.hasNext();) {
						String key = keys.next();
						request.params.put(key, json.get(key).toString());
					}
				} catch (JSONException e) {
					request.params.put("data", body);
				}
			} else {
				parseForm(body, request.params);
			}
		}
		return request;
	}

	private static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.length() == 0) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(key), decode(value));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			// A stray '%' is kept as it came.
			return s;
		}
	}

	// ---------------------------------------------------------------- book server

	/**
	 * 11: code 2 (update) when the data file's version is newer than the one the app sends
	 * ("versioncode", or "vs"), else 3 (none). The title carries the download url, the
	 * description the text shown to the user.
	 */
	private byte[] versionCheck(Request r) throws Exception {
		JSONObject app = data.getJSONObject("app");
		int latest = app.getInt("versionCode");
		String latestName = app.getString("versionName");
		int current = r.getInt("versioncode", r.getInt("vs", latest));
		if (current < latest) {
			String url = baseUrl() + "/download/app-" + latestName + ".apk";
			return Wire.versionResult(2, url, "新版本 " + latestName + "\n" + app.optString("notes"));
		}
		return Wire.versionResult(3, "", "当前已是最新版本 " + latestName);
	}

	/**
	 * /download/app-NAME.apk: the package the version check names (NAME the data file's
	 * versionName); /download/PACKAGE.apk: a recommended app's (4495). Each file is a text that
	 * names the app and its version.
	 */
	private byte[] download(Request r) throws Exception {
		String file = r.path.substring("/download/".length());
		JSONObject app = data.getJSONObject("app");
		if (file.equals("app-" + app.getString("versionName") + ".apk")) {
			return ("mbook " + app.getString("versionName") + " (" + app.getInt("versionCode") + ")\n"
					+ app.optString("notes")).getBytes(StandardCharsets.UTF_8);
		}
		JSONArray apps = data.getJSONArray("apps");
		for (int i = 0; i < apps.length(); i++) {
			JSONObject a = apps.getJSONObject(i);
			if (file.equals(a.getString("packagename") + ".apk")) {
				return (a.getString("title") + " " + a.getString("ver")).getBytes(StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	/** 4012: UserInfoResponse (20010) of the user the request names by gg or token; a guest otherwise. */
	private byte[] userInfo(Request r) throws Exception {
		Account user = findUser(r);
		JSONObject json = new JSONObject();
		json.put("href", baseUrl() + "?funid=4012");
		if (user != null) {
			synchronized (accounts) {
				json.put("isNewUser", user.newUser);
				user.newUser = false;
			}
			json.put("gg", user.gg);
			json.put("nickname", user.nickname.length() > 0 ? user.nickname : user.isPhone() ? "" : user.name);
			json.put("sex", user.sex);
			json.put("phone", user.isPhone() ? user.name : user.mobile);
			int[] loginClass = {1, 2, 4};
			json.put("loginclass", loginClass[user.actionType()]);
			json.put("level", "1");
			json.put("experience", "0");
			json.put("imgsrc", user.faceId == 0 ? "" : baseUrl() + "/img/face/" + user.faceId + ".png");
		} else {
			json.put("isNewUser", false);
			json.put("gg", "");
			json.put("nickname", "");
			json.put("phone", "");
			json.put("loginclass", 0);
		}
		// Nothing has been bought or topped up here: every balance is zero.
		json.put("isVipUser", 0);
		json.put("balance", 0);
		json.put("chargebalance", 0);
		json.put("giftbalance", 0);
		json.put("isauto", 0);
		json.put("qqbind", false);
		json.put("links", new JSONArray());
		json.put("score", 0);
		json.put("faceid", user == null ? 0 : user.faceId);
		json.put("faceids", new JSONArray());
		json.put("unusedCouponsNum", 0);
		json.put("hasNewMsgNotify", false);
		return new Wire.Reply().header("funid", "4012").json(20010, json).toBytes();
	}

	/** 4491: the start ads of the data file as one DCDataList (20028). */
	private byte[] startDisplay(Request r) throws Exception {
		JSONArray ads = data.getJSONArray("startAds");
		JSONArray list = new JSONArray();
		for (int i = 0; i < ads.length(); i++) {
			JSONObject ad = ads.getJSONObject(i);
			JSONObject item = new JSONObject();
			item.put("id", ad.getInt("id"));
			item.put("starttime", ad.getString("starttime"));
			item.put("endtime", ad.getString("endtime"));
			item.put("imgsrc", baseUrl() + "/img/ad/" + ad.getInt("id") + ".png");
			item.put("url", ad.has("topic") ? baseUrl() + "?funid=4006&specid=" + ad.getInt("topic") : "");
			item.put("showcount", ad.optInt("showcount"));
			list.put(item);
		}
		JSONObject json = new JSONObject();
		json.put("type", 20028);
		json.put("funid", 4491);
		json.put("version", Integer.toString(ads.toString().hashCode() & 0x7fffffff));
		json.put("curtime", new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date()));
		json.put("datalist", list);
		return new Wire.Reply().header("funid", "4491").json(20028, json).toBytes();
	}

	/**
	 * 4624: the first full-screen ad of the data file as the JSON the app's AdInfo reads (pictures
	 * under /img/fullscreen/, the wide one with big=1); 404 when the file has none.
	 */
	private byte[] fullscreenAd(Request r) throws Exception {
		JSONArray ads = data.optJSONArray("fullscreenAds");
		if (ads == null || ads.length() == 0) {
			return null;
		}
		JSONObject ad = ads.getJSONObject(0);
		JSONObject json = new JSONObject();
		for (String key : new String[] { "id", "type", "position", "showcount", "showtime", "starttime", "endtime", "content", "bt_text" }) {
			json.put(key, ad.get(key));
		}
		json.put("rimg", baseUrl() + "/img/fullscreen/" + ad.getInt("id") + ".png");
		json.put("cimg", baseUrl() + "/img/fullscreen/" + ad.getInt("id") + ".png?big=1");
		json.put("url", ad.has("topic") ? baseUrl() + "?funid=4006&specid=" + ad.getInt("topic") : "");
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * 4006?specid=N&pn=P: page P (from 1) of the books of the data file's topic N, as a
	 * BookListResponse (20002) titled with the topic; 404 for an unknown topic.
	 */
	private byte[] topicBooks(Request r) throws Exception {
		JSONObject topic = findTopic(r.getInt("specid", -1));
		if (topic == null) {
			return null;
		}
		return bookListPage(4006, topic.getString("title"), booksOf(topic.getJSONArray("books")), r.getInt("pn", 1));
	}

	// ---------------------------------------------------------------- chapters and typefaces

	/**
	 * 4009: one chapter of a book ("bookid", "p" its chapter id) as the reader reads it: header
	 * keys next_chapter / last_chapter (0 none), alltotal_chapter, free_chapter and isdown_content
	 * 1 (a free chapter may be kept), then its BookContentResponse (20007); a chapter past the
	 * book's free ones gets its fee list (20008) instead. An unknown book or chapter gets a 30001
	 * toast instead of content.
	 */
	private byte[] chapterContent(Request r) throws Exception {
		int bookId = r.getInt("bookid", 0);
		int p = r.getInt("p", 1);
		JSONObject book = findBook(bookId);
		JSONArray chapters = book == null ? new JSONArray() : book.getJSONArray("chapters");
		int index = -1;
		for (int i = 0; i < chapters.length(); i++) {
			if (chapters.getJSONObject(i).getInt("id") == p) {
				index = i;
			}
		}
		Wire.Reply reply = new Wire.Reply().header("funid", "4009");
		if (index < 0) {
			if (book != null) {
				// The counts tell the reader that a chapter past the last one ends the book.
				reply.header("alltotal_chapter", String.valueOf(chapters.length()));
				reply.header("free_chapter", String.valueOf(book.optInt("free", chapters.length())));
			}
			return reply.toast(2, 0, 0, "没有找到这一章").toBytes();
		}
		JSONObject chapter = chapters.getJSONObject(index);
		int last = chapters.getJSONObject(chapters.length() - 1).getInt("id");
		reply.header("next_chapter", index + 1 < chapters.length() ? chapters.getJSONObject(index + 1).getString("id") : "0");
		reply.header("last_chapter", index > 0 ? chapters.getJSONObject(index - 1).getString("id") : "0");
		reply.header("alltotal_chapter", String.valueOf(chapters.length()));
		// A book with "free" in the data file has only that many chapters free; a later chapter is
		// answered with its fee list (20008) instead of content, and nothing is bought here.
		int free = book.optInt("free", chapters.length());
		reply.header("free_chapter", String.valueOf(free));
		reply.header("isdown_content", index < free ? "1" : "0");
		if (index >= free) {
			return reply.json(20008, feeList(bookId, p, 1)).toBytes();
		}
		JSONObject json = new JSONObject();
		json.put("href", baseUrl() + "?funid=4009&bookid=" + bookId + "&p=" + p);
		json.put("bookid", bookId);
		json.put("bookname", book.getString("name"));
		json.put("author", book.getString("author"));
		json.put("pid", p);
		json.put("pname", chapter.getString("title"));
		json.put("newest", last);
		json.put("content", chapter.getString("content"));
		json.put("ishtml", 0);
		return reply.json(20007, json).toBytes();
	}

	/**
	 * 4522: the chapters of a book to download whole (DirListResponse, 20033): "isdown" true and
	 * its chapter ids as half-open ranges {start, end} of consecutive ids (1, 2, 3 give one range
	 * 1-4); an unknown book answers isdown false with no ranges.
	 */
	private byte[] bookDirectory(Request r) throws Exception {
		int bookId = r.getInt("bookid", 0);
		JSONObject book = findBook(bookId);
		JSONObject json = new JSONObject();
		JSONArray indexes = new JSONArray();
		json.put("bookid", bookId);
		json.put("bookname", book == null ? "" : book.getString("name"));
		json.put("isdown", book != null);
		if (book != null) {
			List<Integer> ids = new ArrayList<Integer>();
			JSONArray chapters = book.getJSONArray("chapters");
			for (int i = 0; i < chapters.length(); i++) {
				ids.add(chapters.getJSONObject(i).getInt("id"));
			}
			java.util.Collections.sort(ids);
			for (int i = 0; i < ids.size(); i++) {
				int start = ids.get(i);
				while (i + 1 < ids.size() && ids.get(i + 1) == ids.get(i) + 1) {
					i++;
				}
				JSONObject range = new JSONObject();
				range.put("start", start);
				range.put("end", ids.get(i) + 1);
				indexes.put(range);
			}
		}
		json.put("indexes", indexes);
		return new Wire.Reply().header("funid", "4522").json(20033, json).toBytes();
	}

	/**
	 * 4497: the typefaces of the data file (DCTypefaceList, 20029): each with a title font "url"
	 * and a body font "reurl", both served by {@link #typefaceFile}.
	 */
	private byte[] typefaceList(Request r) throws Exception {
		JSONArray faces = data.optJSONArray("typefaces");
		JSONArray list = new JSONArray();
		for (int i = 0; faces != null && i < faces.length(); i++) {
			JSONObject face = faces.getJSONObject(i);
			int id = face.getInt("id");
			JSONObject item = new JSONObject();
			item.put("id", String.valueOf(id));
			item.put("name", face.getString("name"));
			item.put("description", face.optString("description"));
			item.put("imgsrc", "");
			item.put("url", baseUrl() + "/typeface/" + id + "/title.ttf");
			item.put("reurl", baseUrl() + "/typeface/" + id + "/body.ttf");
			list.put(item);
		}
		JSONObject json = new JSONObject();
		json.put("typefaceList", list);
		return new Wire.Reply().header("funid", "4497").json(20029, json).toBytes();
	}

	/** /typeface/ID/{title|body}.ttf: the font file the data file names for that typeface. */
	private byte[] typefaceFile(Request r) throws Exception {
		String[] parts = r.path.split("/");
		JSONArray faces = data.optJSONArray("typefaces");
		if (parts.length != 4 || faces == null) {
			return null;
		}
		String key = parts[3].equals("title.ttf") ? "titleFile" : parts[3].equals("body.ttf") ? "bodyFile" : null;
		for (int i = 0; key != null && i < faces.length(); i++) {
			JSONObject face = faces.getJSONObject(i);
			if (String.valueOf(face.getInt("id")).equals(parts[2])) {
				File file = new File(new File(System.getProperty("user.dir"), DATA_FILE).getParentFile(), face.getString(key));
				return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- bookstore pages

	/**
	 * 4631, the recommend tab: a banner of the data file's topics, the channels (ranks, the most
	 * read list, limit-free, the free page, the free market and the topics channel), the book
	 * names as search keywords, every book as a "guess you like" cover, the first three books with
	 * their blurbs, and the coupons to collect (style 124), all as DcRecList records (20009).
	 */
	private byte[] recommendPage(Request r) throws Exception {
		JSONArray books = data.getJSONArray("books");
		JSONArray bookItems = new JSONArray();
		JSONArray keywords = new JSONArray();
		for (int i = 0; i < books.length(); i++) {
			JSONObject book = books.getJSONObject(i);
			bookItems.put(recBook(book));
			JSONObject word = new JSONObject();
			word.put("rtype", 8);
			word.put("id", book.getInt("id"));
			word.put("name", book.getString("name"));
			keywords.put(word);
		}
		JSONArray firstBooks = new JSONArray();
		for (int i = 0; i < Math.min(3, bookItems.length()); i++) {
			firstBooks.put(bookItems.get(i));
		}
		JSONArray channels = new JSONArray();
		channels.put(link(0, "排行榜", "?funid=4002"));
		channels.put(link(7, "最热榜", "?funid=4629"));
		channels.put(link(4, "限时免费", "?funid=4485"));
		channels.put(link(0, "免费", "?funid=4300"));
		channels.put(link(0, "免费超市", "?funid=4454"));
		channels.put(link(11, "专题精选", "?funid=4453"));
		return new Wire.Reply().header("funid", "4631")
				.json(20009, recBlock(1, "", topicItems()))
				.json(20009, recBlock(4, "频道", channels))
				.json(20009, recBlock(119, "大家都在搜", keywords))
				.json(20009, recBlock(5, "猜你喜欢", bookItems))
				.json(20009, recBlock(109, "", new JSONArray()))
				.json(20009, recBlock(8, "编辑推荐", firstBooks))
				.json(20009, recBlock(124, "领书券", couponOffers(findUser(r))))
				.toBytes();
	}

	/**
	 * 4480, the classify tab: the categories as tabs that open their books (4433), then a block of
	 * the books of each category, "more" opening its book list (4516).
	 */
	private byte[] classifyPage(Request r) throws Exception {
		JSONArray categories = data.getJSONArray("categories");
		JSONArray tabs = new JSONArray();
		Wire.Reply reply = new Wire.Reply().header("funid", "4480");
		List<JSONObject> blocks = new ArrayList<JSONObject>();
		for (int i = 0; i < categories.length(); i++) {
			JSONObject c = categories.getJSONObject(i);
			JSONObject tab = new JSONObject();
			tab.put("rtype", 9);
			tab.put("id", c.getInt("id"));
			tab.put("name", c.getString("name"));
			tab.put("href", baseUrl() + "?funid=4433&id=" + c.getInt("id"));
			tabs.put(tab);
			JSONArray inCategory = new JSONArray();
			JSONArray books = data.getJSONArray("books");
			for (int b = 0; b < books.length(); b++) {
				if (books.getJSONObject(b).getInt("category") == c.getInt("id")) {
					inCategory.put(recBook(books.getJSONObject(b)));
				}
			}
			JSONObject block = recBlock(120, c.getString("name"), inCategory);
			block.put("href", baseUrl() + "?funid=4516&st=1&name=" + c.getString("name") + "&lid=" + channelOf(c.getInt("id"))
					+ "&mid=" + c.getInt("id") + "&id=" + c.getInt("id") * 10);
			blocks.add(block);
		}
		reply.json(20009, recBlock(117, "分类", tabs));
		for (JSONObject block : blocks) {
			reply.json(20009, block);
		}
		return reply.toBytes();
	}

	/**
	 * 4628, the found tab: the red-dot record (style 123, dotId of the newest topic), the topic
	 * entrance ("more" opens the topic list, 4005), links to a bulletin, the feature lists, the
	 * comics of each category, the newest topic's comments (rtype 21), the most read rank list
	 * (rtype 29) and the app centre, and the books of the newest topic.
	 */
	private byte[] foundPage(Request r) throws Exception {
		JSONArray topics = data.getJSONArray("topics");
		JSONObject dot = recBlock(123, "", new JSONArray());
		JSONObject newest = topics.length() > 0 ? topics.getJSONObject(0) : null;
		dot.put("dotId", newest == null ? "" : "topic_" + newest.getInt("id"));
		JSONObject entrance = recBlock(130, "专题", topicItems());
		entrance.put("href", baseUrl() + "?funid=4005");
		JSONArray links = new JSONArray();
		links.put(link(16, "快报", "?ty=4461"));
		links.put(link(25, "书单", ""));
		JSONArray comics = data.getJSONObject("browse").getJSONArray("comics");
		for (int i = 0; i < comics.length(); i++) {
			String category = comics.getJSONObject(i).getString("category");
			links.put(link(24, "漫画·" + category, "").put("comicCategory", category));
		}
		if (newest != null) {
			links.put(link(21, "专题评论", "").put("id", newest.getInt("id")));
		}
		links.put(link(29, "最热榜", "?funid=4629"));
		links.put(link(0, "应用中心", "?funid=4495"));
		Wire.Reply reply = new Wire.Reply().header("funid", "4628")
				.json(20009, dot)
				.json(20009, entrance)
				.json(20009, recBlock(4, "发现更多", links));
		if (newest != null) {
			reply.json(20009, topicBlock(127, newest));
		}
		return reply.toBytes();
	}

	/** A topic of the data file as a block (style) of its books, "more" opening the topic (4006). */
	private JSONObject topicBlock(int style, JSONObject topic) throws Exception {
		JSONArray items = new JSONArray();
		for (JSONObject book : booksOf(topic.getJSONArray("books"))) {
			items.put(recBook(book));
		}
		JSONObject block = recBlock(style, topic.getString("title"), items);
		block.put("href", baseUrl() + "?funid=4006&specid=" + topic.getInt("id"));
		return block;
	}

	/**
	 * 4024?st=S&k=URL-encoded word&pn=P: the books whose name (st 1), author (st 2) or category
	 * (st 3) holds the word, as a BookListResponse (20002) titled with the word.
	 */
	private byte[] searchBooks(Request r) throws Exception {
		String word = decode(r.get("k")).trim();
		int kind = r.getInt("st", 1);
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray books = data.getJSONArray("books");
		for (int i = 0; i < books.length(); i++) {
			JSONObject book = books.getJSONObject(i);
			String field = kind == 2 ? book.getString("author")
					: kind == 3 ? categoryName(book.getInt("category")) : book.getString("name");
			if (word.length() > 0 && field.contains(word)) {
				found.add(book);
			}
		}
		return bookListPage(4024, word, found, r.getInt("pn", 1));
	}

	/** 4433?id=N&pn=P: the books of category N, as a BookListResponse (20002) titled with it. */
	private byte[] categoryBooks(Request r) throws Exception {
		int id = r.getInt("id", -1);
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray books = data.getJSONArray("books");
		for (int i = 0; i < books.length(); i++) {
			if (books.getJSONObject(i).getInt("category") == id) {
				found.add(books.getJSONObject(i));
			}
		}
		return bookListPage(4433, categoryName(id), found, r.getInt("pn", 1));
	}

	/** The paging keys of a list reply (BookListResponse and its kin): total, totalpage, currentpage. */
	private static void putPage(JSONObject json, int total, int totalPage, int page) throws JSONException {
		json.put("total", total);
		json.put("totalpage", totalPage);
		json.put("currentpage", page);
	}

	/** Page P (from 1) of the given books as a BookListResponse (20002) of request funId. */
	private byte[] bookListPage(int funId, String title, List<JSONObject> books, int pn) throws Exception {
		Page page = new Page(books.size(), data.optInt("topicBooksPerPage", 10), pn);
		JSONArray list = new JSONArray();
		for (int i = page.start; i < page.end; i++) {
			list.put(bookItem(books.get(i)));
		}
		JSONObject json = new JSONObject();
		json.put("funid", funId);
		json.put("title", title);
		putPage(json, books.size(), page.totalPage, page.page);
		json.put("blist", list);
		return new Wire.Reply().header("funid", String.valueOf(funId)).json(20002, json).toBytes();
	}

	/** A recommendation block (DcRecList JSON) of the given style. */
	private static JSONObject recBlock(int style, String title, JSONArray items) throws JSONException {
		JSONObject block = new JSONObject();
		block.put("style", style);
		block.put("title", title);
		block.put("href", "");
		block.put("reclist", items);
		return block;
	}

	/** A book of the data file as a recommended item that opens the book (rtype 1). */
	private JSONObject recBook(JSONObject book) throws JSONException {
		JSONObject item = new JSONObject();
		item.put("rtype", 1);
		item.put("id", book.getInt("id"));
		item.put("name", book.getString("name"));
		item.put("bookname", book.getString("name"));
		item.put("author", book.getString("author"));
		item.put("detail", book.optString("summary"));
		putSale(item, book);
		item.put("imgid", book.getInt("id"));
		item.put("imgsrc", baseUrl() + "/img/cover/" + book.getInt("id") + ".png");
		return item;
	}

	/** The data file's topics as recommended items that open the topic (rtype 2). */
	private JSONArray topicItems() throws JSONException {
		JSONArray topics = data.getJSONArray("topics");
		JSONArray items = new JSONArray();
		for (int i = 0; i < topics.length(); i++) {
			JSONObject t = topics.getJSONObject(i);
			JSONObject item = new JSONObject();
			item.put("rtype", 2);
			item.put("id", t.getInt("id"));
			item.put("name", t.getString("title"));
			item.put("specname", t.getString("title"));
			item.put("pubtime", t.optString("pubtime"));
			item.put("number", t.getInt("id"));
			item.put("detail", t.optString("summary"));
			item.put("imgsrc", baseUrl() + "/img/topic/" + t.getInt("id") + ".png");
			item.put("href", baseUrl() + "?funid=4006&specid=" + t.getInt("id"));
			items.put(item);
		}
		return items;
	}

	/** A recommended item of type rtype named name that leads to the server address of query (none when empty). */
	private JSONObject link(int rtype, String name, String query) throws JSONException {
		JSONObject item = new JSONObject();
		item.put("rtype", rtype);
		item.put("name", name);
		item.put("href", query.isEmpty() ? "" : baseUrl() + query);
		return item;
	}

	/** 4300, the free page: each limited-free section of the data file as a block of its books, "more" opening limit-free (4485). */
	private byte[] freePage(Request r) throws Exception {
		JSONArray sections = data.getJSONArray("limitFree");
		Wire.Reply reply = new Wire.Reply().header("funid", "4300");
		for (int s = 0; s < sections.length(); s++) {
			JSONArray items = new JSONArray();
			for (JSONObject book : booksOf(sections.getJSONObject(s).getJSONArray("books"))) {
				items.put(recBook(book));
			}
			JSONObject block = recBlock(11, sections.getJSONObject(s).getString("title"), items);
			block.put("href", baseUrl() + "?funid=4485");
			reply.json(20009, block);
		}
		return reply.toBytes();
	}

	/** 4454, the free books market: per category a block of its books that are free to the end (no "free" limit in the data file). */
	private byte[] superBooks(Request r) throws Exception {
		JSONArray categories = data.getJSONArray("categories");
		JSONArray books = data.getJSONArray("books");
		Wire.Reply reply = new Wire.Reply().header("funid", "4454");
		for (int c = 0; c < categories.length(); c++) {
			JSONArray items = new JSONArray();
			for (int i = 0; i < books.length(); i++) {
				JSONObject book = books.getJSONObject(i);
				if (book.getInt("category") == categories.getJSONObject(c).getInt("id") && !book.has("free")) {
					items.put(recBook(book));
				}
			}
			if (items.length() > 0) {
				reply.json(20009, recBlock(12, categories.getJSONObject(c).getString("name"), items));
			}
		}
		return reply.toBytes();
	}

	/** 4453, the topics channel (专题): each topic of the data file as a block of its books, "more" opening the topic (4006). */
	private byte[] specialPage(Request r) throws Exception {
		JSONArray topics = data.getJSONArray("topics");
		Wire.Reply reply = new Wire.Reply().header("funid", "4453");
		for (int t = 0; t < topics.length(); t++) {
			reply.json(20009, topicBlock(13, topics.getJSONObject(t)));
		}
		return reply.toBytes();
	}

	/**
	 * 4461?id=N, a bulletin (快报): notice N of the data file (every notice for 0) as an
	 * announcement block (style 113), each item opening the notice's page (4462).
	 */
	private byte[] bulletin(Request r) throws Exception {
		int id = r.getInt("id", 0);
		JSONArray notices = data.getJSONArray("notices");
		JSONArray items = new JSONArray();
		for (int i = 0; i < notices.length(); i++) {
			JSONObject n = notices.getJSONObject(i);
			if (id <= 0 || n.getInt("id") == id) {
				items.put(link(0, n.getString("title"), "?funid=4462&id=" + n.getInt("id")).put("description", n.getString("time")));
			}
		}
		return new Wire.Reply().header("funid", "4461").json(20009, recBlock(113, "快报", items)).toBytes();
	}

	/** 4462?id=N: notice N of the data file as a page of the server's own (CommonPage, 30003); an unknown one as a toast. */
	private byte[] noticePage(Request r) throws Exception {
		JSONArray notices = data.getJSONArray("notices");
		for (int i = 0; i < notices.length(); i++) {
			JSONObject n = notices.getJSONObject(i);
			if (n.getInt("id") == r.getInt("id", 0)) {
				return new Wire.Reply().header("funid", "4462").page(n.getString("title"), n.getString("time") + " " + n.getString("title")).toBytes();
			}
		}
		return new Wire.Reply().header("funid", "4462").toast(0, 0, 0, "没有这条消息").toBytes();
	}

	// ---------------------------------------------------------------- book detail, comments, fees

	/** A book list reply (BookListResponse, 20002) whose href names the funid it answers. */
	private byte[] bookList(int funid, int bookId, String title, JSONArray books) throws Exception {
		JSONObject json = new JSONObject();
		json.put("href", baseUrl() + "?funid=" + funid + "&bookid=" + bookId);
		json.put("funid", funid);
		json.put("title", title);
		putPage(json, books.length(), 1, 1);
		json.put("isVipUser", 0);
		json.put("isVipBook", 0);
		json.put("vipAllBookDiscount", data.optDouble("vipAllBookDiscount", 10));
		json.put("blist", books);
		return new Wire.Reply().header("funid", String.valueOf(funid)).json(20002, json).toBytes();
	}

	/**
	 * 4031 (bookid): the book's detail as a one-book list: its list item (with its price) plus the
	 * comment count (comments held here), its size (characters of its chapters), and not bought.
	 * An unknown book gets an empty list.
	 */
	private byte[] bookDetail(Request r) throws Exception {
		int bookId = r.getInt("bookid", 0);
		JSONObject book = findBook(bookId);
		JSONArray books = new JSONArray();
		if (book != null) {
			JSONObject item = bookItem(book);
			int words = 0;
			JSONArray chapters = book.getJSONArray("chapters");
			for (int i = 0; i < chapters.length(); i++) {
				words += chapters.getJSONObject(i).optString("content").length();
			}
			item.put("wordsum", words);
			item.put("comcount", commentsOf(bookId, 0).size());
			item.put("isbuy", 0);
			item.put("newestid", chapters.length() > 0 ? chapters.getJSONObject(chapters.length() - 1).getInt("id") : 0);
			item.put("newestname", chapters.length() > 0 ? chapters.getJSONObject(chapters.length() - 1).getString("title") : "");
			books.put(item);
		}
		return bookList(4031, bookId, book == null ? "" : book.getString("name"), books);
	}

	/** 4015 (bookid): up to four other books, those of the same category first. */
	private byte[] bookRecommend(Request r) throws Exception {
		int bookId = r.getInt("bookid", 0);
		JSONObject book = findBook(bookId);
		int category = book == null ? -1 : book.getInt("category");
		JSONArray all = data.getJSONArray("books");
		JSONArray books = new JSONArray();
		for (int pass = 0; pass < 2; pass++) {
			for (int i = 0; i < all.length() && books.length() < 4; i++) {
				JSONObject other = all.getJSONObject(i);
				boolean same = other.getInt("category") == category;
				if (other.getInt("id") != bookId && (pass == 0 ? same : !same)) {
					books.put(bookItem(other));
				}
			}
		}
		return bookList(4015, bookId, "看过本书的人还看过", books);
	}

	/**
	 * 4004 (bookid, pn): one page (50) of the book's chapter directory (DirList, 20004): chapter id
	 * and title, fee type 0 (every chapter of the data file is free).
	 */
	private byte[] chapterList(Request r) throws Exception {
		int bookId = r.getInt("bookid", 0);
		int page = Math.max(1, r.getInt("pn", 1));
		JSONObject book = findBook(bookId);
		JSONArray chapters = book == null ? new JSONArray() : book.getJSONArray("chapters");
		int size = 50;
		JSONArray dirs = new JSONArray();
		for (int i = (page - 1) * size; i < chapters.length() && i < page * size; i++) {
			JSONObject dir = new JSONObject();
			dir.put("pid", chapters.getJSONObject(i).getInt("id"));
			dir.put("pname", chapters.getJSONObject(i).getString("title"));
			dir.put("feetype", 0);
			dirs.put(dir);
		}
		JSONObject json = new JSONObject();
		json.put("href", baseUrl() + "?funid=4004&bookid=" + bookId + "&pn=" + page);
		json.put("bookid", bookId);
		json.put("bookname", book == null ? "" : book.getString("name"));
		json.put("title", book == null ? "" : book.getString("name"));
		putPage(json, chapters.length(), Math.max(1, (chapters.length() + size - 1) / size), page);
		json.put("updatetime", "");
		json.put("dirlist", dirs);
		return new Wire.Reply().header("funid", "4004").json(20004, json).toBytes();
	}

	/** The comments of a book replying to parent (0: the book's own comments), newest first. */
	private List<JSONObject> commentsOf(int bookId, long parent) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		synchronized (bookComments) {
			for (JSONObject c : bookComments) {
				if (c.getInt("bookid") == bookId && c.getLong("parent") == parent) {
					list.add(0, c);
				}
			}
		}
		return list;
	}

	/**
	 * 4573 (bookid, commentlisttype 1 the book's comments / 2 the replies to commendkey, pn): ten a
	 * page, newest first (CommentList, 20038); page 1 of a book's comments also carries the three
	 * most applauded as hot comments. lcommentkey is the last key of the page.
	 */
	private byte[] bookComments(Request r) throws Exception {
		int bookId = r.getInt("bookid", 0);
		int page = Math.max(1, r.getInt("pn", 1));
		long parent = r.getInt("commentlisttype", 1) == 2 ? Long.parseLong("0" + r.get("commendkey").replaceAll("[^0-9]", "")) : 0;
		List<JSONObject> all = commentsOf(bookId, parent);
		JSONArray list = new JSONArray();
		long lastKey = 0;
		synchronized (bookComments) {
			for (int i = (page - 1) * 10; i < all.size() && i < page * 10; i++) {
				list.put(new JSONObject(all.get(i).toString()));
				lastKey = all.get(i).getLong("key");
			}
		}
		JSONArray hot = new JSONArray();
		if (parent == 0 && page == 1) {
			List<JSONObject> byUp = new ArrayList<JSONObject>(all);
			byUp.sort((a, b) -> b.optInt("upCount") - a.optInt("upCount"));
			for (int i = 0; i < byUp.size() && hot.length() < 3; i++) {
				if (byUp.get(i).optInt("upCount") > 0) {
					hot.put(new JSONObject(byUp.get(i).toString()));
				}
			}
		}
		JSONObject json = new JSONObject();
		json.put("href", baseUrl() + "?funid=4573&bookid=" + bookId + "&pn=" + page);
		json.put("bookid", bookId);
		json.put("total", all.size());
		json.put("currentpage", page);
		json.put("lcommentkey", lastKey);
		json.put("commentnewlist", list.length());
		json.put("hotcommentlist", hot);
		json.put("commentlist", list);
		return new Wire.Reply().header("funid", "4573").json(20038, json).toBytes();
	}

	/**
	 * 4572 (bookid, cont[, commendkey: a reply to that comment]): keeps the comment (ApiResult JSON:
	 * code 1 kept, 0 refused for an empty text or a reply to no comment held). The writer is the
	 * user the request names, else "书友".
	 */
	private byte[] postBookComment(Request r) throws Exception {
		int bookId = r.getInt("bookid", 0);
		String text = r.get("cont").trim();
		long parent = Long.parseLong("0" + r.get("commendkey").replaceAll("[^0-9]", ""));
		JSONObject result = new JSONObject();
		JSONObject target = parent == 0 ? null : commentByKey(parent);
		if (text.length() == 0 || findBook(bookId) == null || (parent != 0 && target == null)) {
			result.put("code", 0);
			result.put("msg", text.length() == 0 ? "评论内容不能为空" : "评论失败");
			return result.toString().getBytes(StandardCharsets.UTF_8);
		}
		Account user = findUser(r);
		JSONObject c = new JSONObject();
		synchronized (bookComments) {
			long key = ++lastCommentKey;
			c.put("_id", "c" + key);
			c.put("key", key);
			c.put("bookid", bookId);
			c.put("parent", parent);
			c.put("userId", user == null ? "" : user.gg);
			c.put("userName", user == null ? "书友" : (user.nickname.length() > 0 ? user.nickname : user.name));
			c.put("commentContent", text);
			c.put("upCount", 0);
			c.put("isGood", 1);
			c.put("commentCount", 0);
			c.put("pubTime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date()));
			c.put("levelname", "");
			c.put("isVip", 0);
			bookComments.add(c);
			if (target != null) {
				target.put("commentCount", target.optInt("commentCount") + 1);
			}
		}
		result.put("code", 1);
		result.put("msg", parent == 0 ? "发表成功" : "回复成功");
		return result.toString().getBytes(StandardCharsets.UTF_8);
	}

	private JSONObject commentByKey(long key) throws JSONException {
		synchronized (bookComments) {
			for (JSONObject c : bookComments) {
				if (c.getLong("key") == key) {
					return c;
				}
			}
		}
		return null;
	}

	/** 4574 (bookid, commendkey, goodorbad 1): one more applause (CommendResult JSON; code 0 for no such comment). */
	private byte[] applaudBookComment(Request r) throws Exception {
		long key = Long.parseLong("0" + r.get("commendkey").replaceAll("[^0-9]", ""));
		JSONObject c = commentByKey(key);
		JSONObject result = new JSONObject();
		result.put("commendkey", key);
		if (c == null) {
			result.put("code", 0);
			result.put("msg", "点赞失败");
		} else {
			synchronized (bookComments) {
				c.put("upCount", c.optInt("upCount") + 1);
			}
			result.put("code", 1);
			result.put("msg", "点赞成功");
		}
		return result.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** 4020 (bookid, pn): the book's comments in the short form (CommentListResponse, 20003), ten a page. */
	private byte[] shortComments(Request r) throws Exception {
		int bookId = r.getInt("bookid", 0);
		int page = Math.max(1, r.getInt("pn", 1));
		JSONObject book = findBook(bookId);
		List<JSONObject> all = commentsOf(bookId, 0);
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * 10; i < all.size() && i < page * 10; i++) {
			JSONObject item = new JSONObject();
			item.put("username", all.get(i).getString("userName"));
			item.put("pubtime", all.get(i).getString("pubTime"));
			item.put("content", all.get(i).getString("commentContent"));
			list.put(item);
		}
		JSONObject json = new JSONObject();
		json.put("href", baseUrl() + "?funid=4020&bookid=" + bookId + "&pn=" + page);
		json.put("bookid", bookId);
		json.put("bookname", book == null ? "" : book.getString("name"));
		json.put("title", "书评");
		putPage(json, all.size(), Math.max(1, (all.size() + 9) / 10), page);
		if (list.length() > 0) {
			json.put("commentlist", list);
		}
		return new Wire.Reply().header("funid", "4020").json(20003, json).toBytes();
	}

	/** 4643 (bookid): who rewarded the book. No reward is ever paid here, so none. */
	private byte[] rewardHonor(Request r) throws Exception {
		JSONObject json = new JSONObject();
		json.put("rewardcount", 0);
		json.put("top", new JSONArray());
		json.put("last", new JSONArray());
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** 4644 (bookid): the book's reward summary (RecInfo JSON): name, cover, rank and counts, all 0. */
	private byte[] rewardInfo(Request r) throws Exception {
		JSONObject book = findBook(r.getInt("bookid", 0));
		JSONObject json = new JSONObject();
		json.put("bookname", book == null ? "" : book.getString("name"));
		json.put("imgsrc", book == null ? "" : baseUrl() + "/img/cover/" + book.getInt("id") + ".png");
		json.put("ranking", 0);
		json.put("tcount", 0);
		json.put("wcount", 0);
		json.put("mcount", 0);
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** 4642 (bookid, amount): a reward is never paid (no balance here): code 0, failed; 3 below 50. */
	private byte[] rewardSubmit(Request r) throws Exception {
		return (r.getInt("amount", 0) < 50 ? "3" : "0").getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * 60001 (bookid, p, chapters): the price of buying that many chapters from p on (DCFeeList,
	 * 20008): one fee at the data file's chapterPrice (default 5) a chapter, balance 0.
	 */
	private byte[] chapterFee(Request r) throws Exception {
		int bookId = r.getInt("bookid", 0);
		int p = Math.max(1, r.getInt("p", 1));
		int count = Math.max(1, r.getInt("chapters", 1));
		return new Wire.Reply().header("funid", "60001").json(20008, feeList(bookId, p, count)).toBytes();
	}

	/**
	 * 4021 (bookid): the fee list of the book's chapters past its free ones ("free" in the data
	 * file; all of them when it has none), as one purchase.
	 */
	private byte[] bookFeeList(Request r) throws Exception {
		int bookId = r.getInt("bookid", 0);
		JSONObject book = findBook(bookId);
		if (book == null) {
			return null;
		}
		int total = book.getJSONArray("chapters").length();
		int free = Math.min(book.optInt("free", 0), total - 1);
		return new Wire.Reply().header("funid", "4021").json(20008, feeList(bookId, free + 1, total - free)).toBytes();
	}

	/**
	 * The DCFeeList (20008) of buying count chapters of the book from p on, balance 0: at most the
	 * chapters from p to the end can be ordered, and VIP users get the data file's discount.
	 */
	private JSONObject feeList(int bookId, int p, int count) throws JSONException {
		int price = data.optInt("chapterPrice", 5);
		JSONObject book = findBook(bookId);
		JSONObject fee = new JSONObject();
		fee.put("msg", "购买" + count + "章");
		fee.put("money", count * price);
		fee.put("isable", 1);
		fee.put("isselected", 1);
		fee.put("value", bookId + "_" + p + "_" + count + "_2_1_" + (count * price));
		fee.put("orderid", "o" + bookId + "_" + p + "_" + count);
		fee.put("buycount", count);
		fee.put("buyStat", "");
		JSONObject json = new JSONObject();
		json.put("href", baseUrl() + "?ptype=" + bookId + "_" + p + "&funid=4010&bookid=" + bookId + "&p=" + p);
		json.put("name", book == null ? "" : book.getString("name"));
		json.put("pname", book == null ? "" : book.getString("name"));
		json.put("balance", "0");
		json.put("vipAllBookDiscount", data.optDouble("vipAllBookDiscount", 10));
		json.put("maxChapters", book == null ? 0 : Math.max(0, book.getJSONArray("chapters").length() - p + 1));
		json.put("feelist", new JSONArray().put(fee));
		return json;
	}

	/**
	 * 4010: a purchase. Nothing is ever paid here (no balance): the answer is the low-balance
	 * pop-up (30002, style -2098, which the app shows as its recharge dialog).
	 */
	private byte[] purchase(Request r) throws Exception {
		return new Wire.Reply().header("funid", "4010")
				.popup("余额不足", "您的谷粒余额不足，请先充值", "去充值", "", "取消", "", -2098).toBytes();
	}

	/** /base/book/yifenqianbuy (bookid): the one-cent buy; never paid here: error NO_BALANCE. */
	private byte[] oneCentBuy(Request r) throws Exception {
		return apiError("NO_BALANCE", "余额不足，请先充值").toString().getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * /api/H5/shareUrl (action 1, bookId, shareType 1 chat / 2 moments): what sharing the book
	 * sends (ShareInfo's keys under "shareInfo"): the book's page, name, cover and blurb; 404 for
	 * another action or an unknown book.
	 */
	private byte[] shareUrl(Request r) throws Exception {
		JSONObject book = findBook(r.getInt("bookId", 0));
		if (r.getInt("action", 0) != 1 || book == null) {
			return null;
		}
		String cover = baseUrl() + "/img/cover/" + book.getInt("id") + ".png";
		JSONObject info = new JSONObject();
		info.put("url", baseUrl() + "/share/book/" + book.getInt("id") + "?shareType=" + r.getInt("shareType", 1));
		info.put("bookName", book.getString("name"));
		info.put("bookImage", cover);
		info.put("bookImgsrc", cover);
		info.put("bookImgmid", cover);
		info.put("bookDetail", book.optString("summary"));
		info.put("specialTitle", book.getString("name"));
		return new JSONObject().put("shareInfo", info).toString().getBytes(StandardCharsets.UTF_8);
	}

	private JSONObject findBook(int id) throws JSONException {
		JSONArray books = data.getJSONArray("books");
		for (int i = 0; i < books.length(); i++) {
			if (books.getJSONObject(i).getInt("id") == id) {
				return books.getJSONObject(i);
			}
		}
		return null;
	}

	/** The books of the data file with the given ids, in their order; an id without a book is left out. */
	private List<JSONObject> booksOf(JSONArray ids) throws JSONException {
		List<JSONObject> books = new ArrayList<JSONObject>();
		for (int i = 0; i < ids.length(); i++) {
			JSONObject book = findBook(ids.getInt(i));
			if (book != null) {
				books.add(book);
			}
		}
		return books;
	}

	/** A book of the data file as one item of a book list (BookInfo's keys). */
	private JSONObject bookItem(JSONObject book) throws JSONException {
		JSONObject item = new JSONObject();
		item.put("bookid", book.getInt("id"));
		item.put("bookname", book.getString("name"));
		item.put("author", book.getString("author"));
		item.put("type", categoryName(book.getInt("category")));
		item.put("detail", book.optString("summary"));
		putSale(item, book);
		item.put("imgid", book.getInt("id"));
		item.put("imgsrc", baseUrl() + "/img/cover/" + book.getInt("id") + ".png");
		item.put("wordsum", 0);
		return item;
	}

	/**
	 * How a book of the data file is sold, as BookInfo and RecInfo read it: status 2 finished, 1
	 * serialised; its whole-book price ("price", 0 none); the price of it all (that, else its
	 * chapters past the free ones at chapterPrice each); the chapter price; free when nothing is paid.
	 */
	private void putSale(JSONObject item, JSONObject book) throws JSONException {
		int chapters = book.getJSONArray("chapters").length();
		int paid = chapters - book.optInt("free", chapters);
		int chapterPrice = data.optInt("chapterPrice", 5);
		item.put("status", "完结".equals(book.optString("status")) ? 2 : 1);
		item.put("price", book.optInt("price", 0));
		item.put("allprice", book.optInt("price", paid * chapterPrice));
		item.put("unitprice", paid > 0 ? chapterPrice : 0);
		item.put("isfree", paid > 0 || book.has("price") ? 0 : 1);
	}

	// ---------------------------------------------------------------- browse: categories, ranks, topics, comics, features

	/** The category channels of the data file (男生/女生...), each naming its categories. */
	private JSONArray categoryChannels() throws JSONException {
		JSONObject browse = data.optJSONObject("browse");
		return browse != null && browse.optJSONArray("channels") != null ? browse.getJSONArray("channels") : new JSONArray();
	}

	/** The channel id of category c (0 when no channel names it). */
	private int channelOf(int category) throws JSONException {
		JSONArray channels = categoryChannels();
		for (int i = 0; i < channels.length(); i++) {
			JSONArray cats = channels.getJSONObject(i).getJSONArray("categories");
			for (int j = 0; j < cats.length(); j++) {
				if (cats.getInt(j) == category) {
					return channels.getJSONObject(i).getInt("id");
				}
			}
		}
		return 0;
	}

	/** How many read book B, from the data file's browse.reads (0 when not given). */
	private int readsOf(JSONObject book) throws JSONException {
		JSONObject browse = data.optJSONObject("browse");
		JSONObject reads = browse != null ? browse.optJSONObject("reads") : null;
		return reads != null ? reads.optInt(String.valueOf(book.getInt("id"))) : 0;
	}

	/** Book status kinds of a category's items: id % 10 is 0 all, 1 serialised (连载), 2 finished (完结). */
	private static boolean statusMatches(JSONObject book, int kind) {
		boolean finished = "完结".equals(book.optString("status"));
		return kind == 0 || (kind == 1 && !finished) || (kind == 2 && finished);
	}

	/**
	 * 4007: the category page as a TypeListResponse (20001): per category of the data file three
	 * items (all / 连载 / 完结; item id = category * 10 + kind) under the category as mid entry
	 * (newnum: its serialised books), grouped by the category's channel as large entry.
	 */
	private byte[] categoryList(Request r) throws Exception {
		JSONArray categories = data.getJSONArray("categories");
		JSONArray types = new JSONArray();
		JSONArray mids = new JSONArray();
		String[] kinds = { "全部", "连载", "完结" };
		for (int i = 0; i < categories.length(); i++) {
			JSONObject c = categories.getJSONObject(i);
			int id = c.getInt("id");
			int serialised = 0;
			JSONArray books = data.getJSONArray("books");
			for (int b = 0; b < books.length(); b++) {
				if (books.getJSONObject(b).getInt("category") == id && statusMatches(books.getJSONObject(b), 1)) {
					serialised++;
				}
			}
			for (int k = 0; k < kinds.length; k++) {
				JSONObject item = new JSONObject();
				item.put("id", id * 10 + k);
				item.put("name", kinds[k]);
				item.put("midid", id);
				item.put("largeid", channelOf(id));
				item.put("css", 0);
				// BookGroup's color is the item name's text colour (ARGB): dark grey.
				item.put("color", 0xFF333333L);
				item.put("imgsrc", "");
				types.put(item);
			}
			JSONObject mid = new JSONObject();
			mid.put("id", id);
			mid.put("name", c.getString("name"));
			mid.put("newnum", serialised);
			mids.put(mid);
		}
		JSONArray larges = new JSONArray();
		JSONArray channels = categoryChannels();
		for (int i = 0; i < channels.length(); i++) {
			JSONObject large = new JSONObject();
			large.put("id", channels.getJSONObject(i).getInt("id"));
			large.put("name", channels.getJSONObject(i).getString("name"));
			large.put("imgsrc", baseUrl() + "/img/channel/" + channels.getJSONObject(i).getInt("id") + ".png");
			larges.put(large);
		}
		JSONObject json = new JSONObject();
		json.put("href", baseUrl() + "?funid=4007");
		putPage(json, types.length(), 1, 1);
		json.put("typelist", types);
		json.put("midlist", mids);
		json.put("largelist", larges);
		return new Wire.Reply().header("funid", "4007").json(20001, json).toBytes();
	}

	/**
	 * 4516?odb=O&lid=L&mid=M&id=I&pn=P: the books of category M (else I / 10) of the kind I % 10
	 * (all / 连载 / 完结), most read first when odb is 2, else as the data file lists them, titled
	 * with the category; a link's bare "bty" is taken as the category too.
	 */
	private byte[] categoryItemBooks(Request r) throws Exception {
		int item = r.getInt("id", -1);
		int category = r.getInt("mid", 0) > 0 ? r.getInt("mid", 0) : item > 0 ? item / 10 : r.getInt("bty", -1);
		int kind = item > 0 ? item % 10 : 0;
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray books = data.getJSONArray("books");
		for (int i = 0; i < books.length(); i++) {
			JSONObject book = books.getJSONObject(i);
			if (book.getInt("category") == category && statusMatches(book, kind)) {
				found.add(book);
			}
		}
		if (r.getInt("odb", 1) == 2) {
			sortByReads(found);
		}
		return bookListPage(4516, categoryName(category), found, r.getInt("pn", 1));
	}

	private void sortByReads(List<JSONObject> books) {
		java.util.Collections.sort(books, (a, b) -> {
			try {
				return readsOf(b) - readsOf(a);
			} catch (JSONException e) {
				return 0;
			}
		});
	}

	/**
	 * 4002?pty=T&pn=P (the rank page's tabs 1 newest, 2 most read, 3 male channel, 4 female
	 * channel) and 4629?pn=P (the rank list link: most read): the ranked books as a
	 * BookListResponse (20002) with their readers (readallcount) and chapter count (newestid).
	 */
	private byte[] rankList(Request r) throws Exception {
		int funId = r.getInt("funid", 4002);
		int type = funId == 4002 ? r.getInt("pty", 1) : 2;
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray books = data.getJSONArray("books");
		for (int i = 0; i < books.length(); i++) {
			JSONObject book = books.getJSONObject(i);
			int channel = channelOf(book.getInt("category"));
			if (type <= 2 || (type == 3 && channel == 1) || (type == 4 && channel == 2)) {
				found.add(book);
			}
		}
		if (type == 1) {
			java.util.Collections.sort(found, (a, b) -> b.optInt("id") - a.optInt("id"));
		} else {
			sortByReads(found);
		}
		String[] titles = { "", "最新榜", "最热榜", "男生榜", "女生榜" };
		Page page = new Page(found.size(), data.optInt("topicBooksPerPage", 10), r.getInt("pn", 1));
		JSONArray list = new JSONArray();
		for (int i = page.start; i < page.end; i++) {
			JSONObject item = bookItem(found.get(i));
			item.put("readallcount", readsOf(found.get(i)));
			item.put("newestid", found.get(i).getJSONArray("chapters").length());
			list.put(item);
		}
		JSONObject json = new JSONObject();
		json.put("funid", funId);
		json.put("title", type < titles.length ? titles[type] : "");
		putPage(json, found.size(), page.totalPage, page.page);
		json.put("blist", list);
		return new Wire.Reply().header("funid", String.valueOf(funId)).json(20002, json).toBytes();
	}

	/**
	 * 4627?gattribution=A&gtype=T&gother=O&pn=P (selection): the books of category T (any when
	 * empty or -1), of channel A (any when 0 or -1) and status O (1 连载, 2 完结, else any). The word
	 * count and update time filters have nothing in the data file to act on and pass every book.
	 */
	private byte[] selectBooks(Request r) throws Exception {
		int category = r.getInt("gtype", -1);
		int channel = r.getInt("gattribution", -1);
		int kind = r.getInt("gother", 0);
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray books = data.getJSONArray("books");
		for (int i = 0; i < books.length(); i++) {
			JSONObject book = books.getJSONObject(i);
			if ((category <= 0 || book.getInt("category") == category)
					&& (channel <= 0 || channelOf(book.getInt("category")) == channel)
					&& statusMatches(book, kind > 2 ? 0 : kind)) {
				found.add(book);
			}
		}
		return bookListPage(4627, "", found, r.getInt("pn", 1));
	}

	/**
	 * 4005?pn=P: page P of the data file's topics as a DCTopicList (20005), the first page also
	 * with a DcRecList (20009) of the topics' pictures for the gallery above the list.
	 */
	private byte[] topicPage(Request r) throws Exception {
		JSONArray topics = data.getJSONArray("topics");
		Page page = new Page(topics.length(), data.optInt("topicsPerPage", 10), r.getInt("pn", 1));
		JSONArray list = new JSONArray();
		for (int i = page.start; i < page.end; i++) {
			JSONObject t = topics.getJSONObject(i);
			JSONObject item = new JSONObject();
			item.put("id", t.getInt("id"));
			item.put("title", t.getString("title"));
			item.put("subtitle", t.optString("subtitle"));
			item.put("number", t.getInt("id"));
			item.put("pubtime", t.optString("pubtime"));
			item.put("summary", t.optString("summary"));
			item.put("editor", t.optString("editor"));
			item.put("imgsrc", baseUrl() + "/img/topic/" + t.getInt("id") + ".png");
			list.put(item);
		}
		JSONObject json = new JSONObject();
		json.put("href", baseUrl() + "?funid=4005&pn=" + page.page);
		json.put("title", "专题");
		putPage(json, topics.length(), page.totalPage, page.page);
		json.put("topiclist", list);
		Wire.Reply reply = new Wire.Reply().header("funid", "4005");
		if (page.page == 1) {
			reply.json(20009, recBlock(101, "", topicItems()));
		}
		return reply.json(20005, json).toBytes();
	}

	/** The user whose gg signs text + salt as the app signs its topic requests (MD5, lower case), or null. */
	private Account signer(String sign, String before, String after) throws Exception {
		if (sign.length() == 0) {
			return null;
		}
		synchronized (accounts) {
			for (Account a : accounts.values()) {
				if (sign.equalsIgnoreCase(md5Upper(before + a.gg + after))) {
					return a;
				}
			}
		}
		return null;
	}

	/** The JSON API's answer head {error:{errorCode, errorMsg}}, to which callers add "data". */
	private static JSONObject apiError(String code, String msg) throws JSONException {
		JSONObject error = new JSONObject();
		error.put("errorCode", code);
		error.put("errorMsg", msg);
		JSONObject json = new JSONObject();
		json.put("error", error);
		return json;
	}

	/**
	 * The comic topic API under /v1/topic/:
	 * GET android/T: the topic's blocks ({error, data:{items[DcRecList], commentsNum, totalPages}});
	 * GET T/comment?page=P&size=S: page P (from 0) of its comments, newest first, the three most
	 * praised as hot ones on page 0; no comments at all answers 204;
	 * POST T/comment (content, sign = MD5("android" + gg + T + salt), [replyCommentId]): keeps the
	 * comment of the signing user and answers it; POST T/comment/praise/C (data = MD5("android" +
	 * gg + T + C + salt)): one more praise. Unsigned or unknown signers get NOT_LOGIN.
	 */
	private byte[] topicApi(Request r) throws Exception {
		String[] parts = r.path.substring(r.path.indexOf("/v1/topic/") + "/v1/topic/".length()).split("/");
		JSONObject salts = data.optJSONObject("browse") != null ? data.getJSONObject("browse").optJSONObject("topicSalts") : null;
		if (parts.length == 2 && "android".equals(parts[0])) {
			JSONObject topic = findTopic(Integer.parseInt(parts[1]));
			if (topic == null) {
				return null;
			}
			JSONArray items = new JSONArray();
			for (JSONObject book : booksOf(topic.getJSONArray("books"))) {
				items.put(recBook(book));
			}
			JSONArray blocks = new JSONArray();
			blocks.put(recBlock(8, topic.getString("title"), items));
			JSONObject body = new JSONObject();
			body.put("items", blocks);
			body.put("commentsNum", topicComments(topic.getInt("id")).size());
			body.put("totalPages", 1);
			JSONObject json = apiError("SUCCESS", "");
			json.put("data", body);
			return json.toString().getBytes(StandardCharsets.UTF_8);
		}
		if (parts.length < 2 || !"comment".equals(parts[1]) || findTopic(Integer.parseInt(parts[0])) == null) {
			return null;
		}
		int topicId = Integer.parseInt(parts[0]);
		if (parts.length == 4 && "praise".equals(parts[2]) && "POST".equals(r.method)) {
			int commentId = Integer.parseInt(parts[3]);
			Account user = signer(r.get("data"), "android", topicId + "" + commentId + (salts != null ? salts.optString("praise") : ""));
			if (user == null) {
				return apiError("NOT_LOGIN", "请先登录").toString().getBytes(StandardCharsets.UTF_8);
			}
			synchronized (comments) {
				for (JSONObject c : comments) {
					if (c.optInt("commentId") == commentId && c.optInt("topicId") == topicId) {
						c.put("praiseNum", c.optInt("praiseNum") + 1);
						JSONObject json = apiError("SUCCESS", "");
						json.put("data", c);
						return json.toString().getBytes(StandardCharsets.UTF_8);
					}
				}
			}
			return apiError("NOT_FOUND", "评论不存在").toString().getBytes(StandardCharsets.UTF_8);
		}
		if (parts.length != 2) {
			return null;
		}
		if ("POST".equals(r.method)) {
			Account user = signer(r.get("sign"), "android", topicId + (salts != null ? salts.optString("comment") : ""));
			if (user == null) {
				return apiError("NOT_LOGIN", "请先登录").toString().getBytes(StandardCharsets.UTF_8);
			}
			String content = r.get("content").trim();
			if (content.length() == 0) {
				return apiError("PARAM_ERROR", "评论内容不能为空").toString().getBytes(StandardCharsets.UTF_8);
			}
			JSONObject c = new JSONObject();
			synchronized (comments) {
				List<JSONObject> inTopic = topicComments(topicId);
				c.put("commentId", comments.size() + 1);
				c.put("topicId", topicId);
				c.put("commenterGg", user.gg);
				c.put("commenterNickName", user.nickname.length() > 0 ? user.nickname : user.name);
				c.put("commenterScoreLevel", "1");
				c.put("commenterStorey", String.valueOf(inTopic.size() + 1));
				c.put("commenterAvatar", "");
				c.put("content", content);
				int replyId = r.getInt("replyCommentId", -1);
				for (JSONObject target : inTopic) {
					if (target.optInt("commentId") == replyId) {
						c.put("replyTo", target.optString("commenterGg"));
						c.put("replyToUserNickName", target.optString("commenterNickName"));
						c.put("replyToUserScoreLevel", target.optString("commenterScoreLevel"));
						c.put("replyCommentContent", target.optString("content"));
						c.put("replyToUserStorey", target.optString("commenterStorey"));
						target.put("replyNum", target.optInt("replyNum") + 1);
					}
				}
				c.put("praiseNum", 0);
				c.put("replyNum", 0);
				c.put("commentTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
				comments.add(c);
			}
			JSONObject json = apiError("SUCCESS", "");
			json.put("data", c);
			return json.toString().getBytes(StandardCharsets.UTF_8);
		}
		List<JSONObject> inTopic = topicComments(topicId);
		if (inTopic.isEmpty()) {
			return NO_CONTENT;
		}
		int size = Math.max(1, r.getInt("size", 10));
		int totalPages = (inTopic.size() + size - 1) / size;
		int page = Math.max(0, r.getInt("page", 0));
		JSONArray latest = new JSONArray();
		for (int i = inTopic.size() - 1 - page * size; i >= 0 && i > inTopic.size() - 1 - (page + 1) * size; i--) {
			latest.put(inTopic.get(i));
		}
		JSONArray hot = new JSONArray();
		if (page == 0) {
			List<JSONObject> byPraise = new ArrayList<JSONObject>(inTopic);
			java.util.Collections.sort(byPraise, (a, b) -> b.optInt("praiseNum") - a.optInt("praiseNum"));
			for (JSONObject c : byPraise) {
				if (c.optInt("praiseNum") > 0 && hot.length() < 3) {
					hot.put(c);
				}
			}
		}
		JSONObject body = new JSONObject();
		body.put("hotComments", hot);
		body.put("lattestComments", latest);
		body.put("totalPages", totalPages);
		JSONObject json = apiError("SUCCESS", "");
		json.put("data", body);
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}

	private JSONObject findTopic(int id) throws JSONException {
		JSONArray topics = data.getJSONArray("topics");
		for (int i = 0; i < topics.length(); i++) {
			if (topics.getJSONObject(i).getInt("id") == id) {
				return topics.getJSONObject(i);
			}
		}
		return null;
	}

	/** The comments held for topic T, oldest first. */
	private List<JSONObject> topicComments(int topicId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		synchronized (comments) {
			for (JSONObject c : comments) {
				if (c.optInt("topicId") == topicId) {
					list.add(c);
				}
			}
		}
		return list;
	}

	/** /api/func/special?id=T: topic T of the data file as a feature, with its books. */
	private byte[] featureDetail(Request r) throws Exception {
		JSONObject t = findTopic(r.getInt("id", -1));
		if (t == null) {
			return null;
		}
		JSONArray ids = t.getJSONArray("books");
		JSONArray books = new JSONArray();
		for (JSONObject book : booksOf(ids)) {
			JSONObject item = bookItem(book);
			item.put("typeid", book.getInt("category"));
			item.put("readallcount", String.valueOf(readsOf(book)));
			item.put("imagemid", item.getString("imgsrc"));
			books.put(item);
		}
		JSONObject json = new JSONObject();
		json.put("id", t.getInt("id"));
		json.put("title", t.getString("title"));
		json.put("subtitle", t.optString("subtitle"));
		json.put("number", Integer.toString(t.getInt("id")));
		json.put("pubtime", t.optString("pubtime"));
		json.put("summary", t.optString("summary"));
		json.put("editor", t.optString("editor"));
		json.put("image", baseUrl() + "/img/topic/" + t.getInt("id") + ".png");
		json.put("big_img", baseUrl() + "/img/topic/" + t.getInt("id") + ".png?big=1");
		json.put("books", books);
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** A comic of the data file as a RecommendComic / ComicDetail object. */
	private JSONObject comicItem(JSONObject comic) throws JSONException {
		JSONArray chapters = comic.getJSONArray("chapters");
		JSONObject item = new JSONObject();
		item.put("comicId", comic.getString("id"));
		item.put("comicName", comic.getString("name"));
		item.put("comicCover", baseUrl() + "/img/comic/" + comic.getString("id") + ".png");
		item.put("author", comic.getString("author"));
		item.put("lattestChapter", String.valueOf(chapters.length()));
		return item;
	}

	private JSONObject findComic(String id) throws JSONException {
		JSONArray comics = data.getJSONObject("browse").getJSONArray("comics");
		for (int i = 0; i < comics.length(); i++) {
			if (comics.getJSONObject(i).getString("id").equals(id)) {
				return comics.getJSONObject(i);
			}
		}
		return null;
	}

	/** Chapter N (from 1) of comic C as a catalog entry: its title and the address of its pages. */
	private JSONObject comicChapter(JSONObject comic, int n) throws JSONException {
		JSONObject chapter = new JSONObject();
		chapter.put("chapterName", comic.getJSONArray("chapters").getString(n - 1));
		chapter.put("chapterUrl", baseUrl() + "/comic/" + comic.getString("id") + "/" + n + ".html");
		return chapter;
	}

	/** /comic/C/N.html (a catalog entry's address): chapter N of comic C as a plain page with the comic's name and the chapter's title. */
	private byte[] comicChapterPage(Request r) throws Exception {
		String[] parts = r.path.split("/");
		JSONObject comic = parts.length == 4 ? findComic(parts[2]) : null;
		int n = parts.length == 4 && parts[3].matches("[0-9]+\\.html") ? Integer.parseInt(parts[3].replace(".html", "")) : 0;
		if (comic == null || n < 1 || n > comic.getJSONArray("chapters").length()) {
			return null;
		}
		return plainPage(comic.getString("name"), comic.getJSONArray("chapters").getString(n - 1));
	}

	/** A plain web page titled title whose body is one paragraph per line. */
	private static byte[] plainPage(String title, String... lines) {
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>");
		for (String line : lines) {
			html.append("<p>").append(line).append("</p>");
		}
		return html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * The comic API under /v1/comic: ?category=K&page=P&size=S (page from 0) the comics of
	 * category K ({data:{comics[], totalpage}}); /C the comic C (ComicDetail's keys, with the
	 * other comics as recommendations); /C/catalog?page=P&size=S page P (from 0) of its chapters
	 * ({data:{chapters[], lattestChapter, totalPages}}).
	 */
	private byte[] comicApi(Request r) throws Exception {
		String rest = r.path.substring(r.path.indexOf("/v1/comic") + "/v1/comic".length());
		String[] parts = rest.length() > 1 ? rest.substring(1).split("/") : new String[0];
		JSONArray comics = data.getJSONObject("browse").getJSONArray("comics");
		int size = Math.max(1, r.getInt("size", 50));
		int page = Math.max(0, r.getInt("page", 0));
		JSONObject body = new JSONObject();
		if (parts.length == 0) {
			String category = r.get("category");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (int i = 0; i < comics.length(); i++) {
				if (category.length() == 0 || category.equals(comics.getJSONObject(i).optString("category"))) {
					found.add(comics.getJSONObject(i));
				}
			}
			JSONArray list = new JSONArray();
			for (int i = page * size; i < Math.min(found.size(), (page + 1) * size); i++) {
				list.put(comicItem(found.get(i)));
			}
			body.put("comics", list);
			body.put("totalpage", (found.size() + size - 1) / size);
		} else {
			JSONObject comic = findComic(parts[0]);
			if (comic == null) {
				return null;
			}
			JSONArray chapters = comic.getJSONArray("chapters");
			if (parts.length == 2 && "catalog".equals(parts[1])) {
				JSONArray list = new JSONArray();
				for (int n = page * size + 1; n <= Math.min(chapters.length(), (page + 1) * size); n++) {
					list.put(comicChapter(comic, n));
				}
				body.put("chapters", list);
				if (chapters.length() > 0) {
					body.put("lattestChapter", comicChapter(comic, chapters.length()));
				}
				body.put("totalPages", (chapters.length() + size - 1) / size);
			} else if (parts.length == 1) {
				body = comicItem(comic);
				body.put("price", comic.optString("price", "0"));
				body.put("status", comic.optString("status"));
				body.put("introduction", comic.optString("introduction"));
				body.put("firstChapterUrl", chapters.length() > 0 ? comicChapter(comic, 1).getString("chapterUrl") : "");
				JSONArray previews = new JSONArray();
				previews.put(body.getString("comicCover"));
				body.put("previewImages", previews);
				JSONArray others = new JSONArray();
				for (int i = 0; i < comics.length(); i++) {
					if (!comics.getJSONObject(i).getString("id").equals(comic.getString("id"))) {
						others.put(comicItem(comics.getJSONObject(i)));
					}
				}
				body.put("recommendComics", others);
			} else {
				return null;
			}
		}
		JSONObject json = new JSONObject();
		json.put("data", body);
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}

	// ---------------------------------------------------------------- sign-in, reading, messages

	/** How many days back (within the month) a missed day may be signed late: the data file's signIn.resignDays. */
	private int resignDays() {
		return data.optJSONObject("signIn") == null ? 0 : data.optJSONObject("signIn").optInt("resignDays");
	}

	/**
	 * 4565[&signinday=yyyy-MM-dd]: the sign-in calendar of the month (DCSignIn JSON) of the user the
	 * request names, else of the device's guest record. With signinday, signs that day first: today
	 * is signed once (a second sign-in the same day is refused: nothing is recorded and the reward
	 * text says so); a missed day within resignDays costs resignCost, which no balance here covers,
	 * so it is refused with torecharge 1; any other day is refused.
	 */
	private byte[] signIn(Request r) throws Exception {
		Account user = findUser(r);
		String key = user != null ? user.gg : "";
		JSONObject rules = data.optJSONObject("signIn") != null ? data.getJSONObject("signIn") : new JSONObject();
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
		Calendar now = Calendar.getInstance();
		String today = dayFormat.format(now.getTime());
		String day = r.get("signinday");
		String reward = "";
		int toRecharge = 0;
		boolean signedNow = false;
		synchronized (signedDays) {
			java.util.TreeSet<String> days = signedDays.get(key);
			if (days == null) {
				days = new java.util.TreeSet<String>();
				signedDays.put(key, days);
			}
			if (day.length() > 0) {
				if (day.equals(today)) {
					if (days.contains(today)) {
						reward = "今天已经签过到了，明天再来吧";
					} else {
						days.add(today);
						signedNow = true;
					}
				} else if (resignable(days, now, dayFormat).contains(day)) {
					reward = "补签需要" + rules.optInt("resignCost") + "谷粒，您的余额不足";
					toRecharge = 1;
				} else {
					reward = "这一天不能签到";
				}
			}
			int continueDay = continuousDays(days, now, dayFormat);
			if (signedNow) {
				reward = "签到成功！已连续签到" + continueDay + "天";
				List<JSONObject> history = signHistory.get(key);
				if (history == null) {
					history = new ArrayList<JSONObject>();
					signHistory.put(key, history);
				}
				JSONObject record = new JSONObject();
				record.put("signtitle", "每日签到");
				record.put("signtime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(now.getTime()));
				record.put("signcontent", "连续签到" + continueDay + "天，累计签到" + days.size() + "天");
				history.add(0, record);
			}
			String month = today.substring(0, 8);
			JSONArray signed = new JSONArray();
			for (String d : days) {
				if (d.startsWith(month)) {
					signed.put(Integer.parseInt(d.substring(8)));
				}
			}
			JSONArray resignable = new JSONArray();
			for (String d : resignable(days, now, dayFormat)) {
				resignable.put(Integer.parseInt(d.substring(8)));
			}
			JSONObject json = new JSONObject();
			json.put("show", 1);
			json.put("datestr", today);
			json.put("currentday", now.get(Calendar.DAY_OF_MONTH));
			json.put("times", signed.length());
			json.put("continueday", continueDay);
			json.put("total", days.size());
			json.put("backday", resignDays());
			json.put("state", 0);
			json.put("reward", reward);
			json.put("resigntip", resignable.length() > 0 ? "本月还有" + resignable.length() + "天可以补签" : "");
			int topic = rules.optInt("bannerTopic");
			json.put("bannerurl", topic > 0 ? baseUrl() + "/img/topic/" + topic + ".png" : "");
			json.put("bannerlocal", topic > 0 ? baseUrl() + "?funid=4006&specid=" + topic : "");
			json.put("tips", rules.optString("tips"));
			json.put("bindphone", 0);
			json.put("torecharge", toRecharge);
			JSONObject book = signedNow ? findBook(rules.optInt("recommendBook")) : null;
			json.put("recBook", book != null ? bookItem(book).toString() : "");
			json.put("popInfo", "");
			json.put("signed", signed);
			json.put("resignable", resignable);
			return json.toString().getBytes(StandardCharsets.UTF_8);
		}
	}

	/** The unsigned days of this month from resignDays back up to yesterday. */
	private List<String> resignable(java.util.Set<String> days, Calendar now, SimpleDateFormat dayFormat) {
		List<String> list = new ArrayList<String>();
		Calendar c = (Calendar) now.clone();
		for (int back = 1; back <= resignDays(); back++) {
			c.add(Calendar.DATE, -1);
			if (c.get(Calendar.MONTH) != now.get(Calendar.MONTH)) {
				break;
			}
			String d = dayFormat.format(c.getTime());
			if (!days.contains(d)) {
				list.add(0, d);
			}
		}
		return list;
	}

	/** Days signed in a row, ending today, or yesterday while today is not signed yet. */
	private static int continuousDays(java.util.Set<String> days, Calendar now, SimpleDateFormat dayFormat) {
		Calendar c = (Calendar) now.clone();
		if (!days.contains(dayFormat.format(c.getTime()))) {
			c.add(Calendar.DATE, -1);
		}
		int count = 0;
		while (days.contains(dayFormat.format(c.getTime()))) {
			count++;
			c.add(Calendar.DATE, -1);
		}
		return count;
	}

	/**
	 * 4575, the main screen's user message: {code, msg}, code 1 with the data file's sign-in
	 * reminder when the user the request names has not signed in today, else code 0.
	 */
	private byte[] userMessage(Request r) throws Exception {
		Account user = findUser(r);
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
		boolean quiet;
		synchronized (signedDays) {
			quiet = user == null || (signedDays.containsKey(user.gg) && signedDays.get(user.gg).contains(today));
		}
		JSONObject json = new JSONObject();
		json.put("code", quiet ? 0 : 1);
		json.put("msg", quiet ? "" : data.getJSONObject("signIn").optString("reminder"));
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** 4567?pn=P: page P (ten a page, newest first) of the sign-ins recorded for the user, as DCRecordList (20036). */
	private byte[] signHistory(Request r) throws Exception {
		Account user = findUser(r);
		String key = user != null ? user.gg : "";
		JSONArray records = new JSONArray();
		Page page;
		synchronized (signedDays) {
			List<JSONObject> history = signHistory.get(key);
			page = new Page(history == null ? 0 : history.size(), 10, r.getInt("pn", 1));
			for (int i = page.start; i < page.end; i++) {
				records.put(history.get(i));
			}
		}
		JSONObject json = new JSONObject();
		json.put("title", "签到记录");
		json.put("totalpage", page.totalPage);
		json.put("currentpage", page.page);
		json.put("signrecord", records);
		return new Wire.Reply().header("funid", "4567").json(20036, json).toBytes();
	}

	/**
	 * 4557: reading statistics (ReadStatistics JSON) of the user the request names, worked out from
	 * the entries of the data file's reading log (user, book, chapter, days ago, hour, minutes) that
	 * name the user's account and the minutes the user sent up today (collectReadTime); a guest has
	 * none: minutes in all and today, minutes by hour of day, days read, books read and finished (a
	 * finished book read to its last chapter), the shares of the categories read, the busiest
	 * two-hour span and the daily average. The review count is the user's topic comments held here;
	 * one point of "win" per ten minutes read.
	 */
	private byte[] readStatistics(Request r) throws Exception {
		Account user = findUser(r);
		// A guest has read nothing here; a user's log is the data file's entries naming the user and today's minutes sent up.
		JSONArray log = new JSONArray();
		if (user != null) {
			JSONArray all = data.optJSONArray("readingLog") != null ? data.getJSONArray("readingLog") : new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				if (user.name.equals(all.getJSONObject(i).optString("user"))) {
					log.put(all.getJSONObject(i));
				}
			}
			synchronized (readMinutes) {
				if (readMinutes.containsKey(user.gg)) {
					log.put(new JSONObject().put("book", 0).put("daysAgo", 0)
							.put("hour", java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY))
							.put("minutes", readMinutes.get(user.gg)));
				}
			}
		}
		int[] hours = new int[24];
		int total = 0;
		int today = 0;
		java.util.Set<Integer> readDays = new java.util.HashSet<Integer>();
		java.util.Set<Integer> books = new java.util.HashSet<Integer>();
		java.util.Set<Integer> finished = new java.util.HashSet<Integer>();
		Map<String, Integer> byCategory = new LinkedHashMap<String, Integer>();
		for (int i = 0; i < log.length(); i++) {
			JSONObject entry = log.getJSONObject(i);
			int minutes = entry.getInt("minutes");
			total += minutes;
			hours[entry.getInt("hour") % 24] += minutes;
			readDays.add(entry.getInt("daysAgo"));
			if (entry.getInt("daysAgo") == 0) {
				today += minutes;
			}
			JSONObject book = findBook(entry.getInt("book"));
			if (book == null) {
				continue;
			}
			books.add(book.getInt("id"));
			JSONArray chapters = book.getJSONArray("chapters");
			if ("完结".equals(book.optString("status"))
					&& entry.optInt("chapter") == chapters.getJSONObject(chapters.length() - 1).getInt("id")) {
				finished.add(book.getInt("id"));
			}
			String category = categoryName(book.getInt("category"));
			Integer sum = byCategory.get(category);
			byCategory.put(category, (sum == null ? 0 : sum) + minutes);
		}
		JSONObject categoryMap = new JSONObject();
		List<Map.Entry<String, Integer>> shares = new ArrayList<Map.Entry<String, Integer>>(byCategory.entrySet());
		shares.sort((a, b) -> b.getValue() - a.getValue());
		// All five keys, as the app reads them; empty past the categories read.
		for (int i = 0; i < 5; i++) {
			categoryMap.put("c" + (i + 1), i >= shares.size() ? ""
					: shares.get(i).getKey() + "#" + Math.round(shares.get(i).getValue() * 100f / Math.max(1, total)));
		}
		JSONObject hourMap = new JSONObject();
		int busiest = -1;
		int busiestMinutes = 0;
		for (int h = 0; h < 24; h++) {
			hourMap.put("h" + h, hours[h]);
			if (h % 2 == 0 && hours[h] + hours[h + 1] > busiestMinutes) {
				busiest = h;
				busiestMinutes = hours[h] + hours[h + 1];
			}
		}
		int reviews = 0;
		synchronized (comments) {
			for (JSONObject c : comments) {
				if (user != null && user.gg.equals(c.optString("commenterGg"))) {
					reviews++;
				}
			}
		}
		JSONObject json = new JSONObject();
		json.put("win", total / 10);
		json.put("readbook", books.size());
		json.put("finishbook", finished.size());
		json.put("review", reviews);
		json.put("readtime", total + "分钟");
		json.put("readday", readDays.size());
		json.put("lovetime", busiest < 0 ? "" : String.format(Locale.ROOT, "常在%02d:00-%02d:00阅读", busiest, busiest + 2));
		json.put("averagetime", readDays.isEmpty() ? "" : "日均阅读" + total / readDays.size() + "分钟");
		json.put("updatetime", new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date()));
		json.put("todayReadtime", today);
		json.put("categoryMap", categoryMap);
		json.put("hourMap", hourMap);
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}

	private String categoryName(int id) throws JSONException {
		JSONArray categories = data.getJSONArray("categories");
		for (int i = 0; i < categories.length(); i++) {
			if (categories.getJSONObject(i).getInt("id") == id) {
				return categories.getJSONObject(i).getString("name");
			}
		}
		return "";
	}

	/**
	 * 4457?pn=P: page P of the data file's notices as a MessageList (20018); a notice that names a
	 * topic links to that topic's books.
	 */
	private byte[] notices(Request r) throws Exception {
		JSONArray notices = data.optJSONArray("notices") != null ? data.getJSONArray("notices") : new JSONArray();
		Page page = new Page(notices.length(), data.optInt("noticesPerPage", 10), r.getInt("pn", 1));
		JSONArray list = new JSONArray();
		for (int i = page.start; i < page.end; i++) {
			JSONObject n = notices.getJSONObject(i);
			JSONObject item = new JSONObject();
			item.put("msgid", n.getInt("id"));
			item.put("title", n.getString("title"));
			item.put("submittime", n.getString("time"));
			item.put("imgid", "");
			item.put("imgsrc", "");
			item.put("link", n.has("topic") ? baseUrl() + "?funid=4006&specid=" + n.getInt("topic") : "");
			list.put(item);
		}
		JSONObject json = new JSONObject();
		json.put("funid", 4457);
		putPage(json, notices.length(), page.totalPage, page.page);
		json.put("datalist", list);
		return new Wire.Reply().header("funid", "4457").json(20018, json).toBytes();
	}

	/**
	 * /api/v1/topic/comment/notify?gg=G: the topic comments user G posted and the replies others
	 * made to G, newest first, from the comments held here; errorCode PARAM_ERROR without gg.
	 */
	private byte[] commentNotify(Request r) throws Exception {
		String gg = r.get("gg");
		if (gg.length() == 0) {
			JSONObject json = apiError("PARAM_ERROR", "缺少用户");
			json.put("data", new JSONObject());
			return json.toString().getBytes(StandardCharsets.UTF_8);
		}
		JSONArray posts = new JSONArray();
		JSONArray replies = new JSONArray();
		String last = "";
		synchronized (comments) {
			for (int i = comments.size() - 1; i >= 0; i--) {
				JSONObject c = comments.get(i);
				if (gg.equals(c.optString("commenterGg"))) {
					posts.put(c);
				} else if (gg.equals(c.optString("replyTo"))) {
					replies.put(c);
				} else {
					continue;
				}
				if (c.optString("commentTime").compareTo(last) > 0) {
					last = c.optString("commentTime");
				}
			}
		}
		JSONObject body = new JSONObject();
		body.put("commentUserPost", posts);
		body.put("commentReplyToUser", replies);
		body.put("timeOfLastNotifyComment", last);
		JSONObject json = apiError("SUCCESS", "");
		json.put("data", body);
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}

	// ---------------------------------------------------------------- JSON API

	/** /api/func/specialList?page=N: one page of the data file's topics (page 0 is the first). */
	private byte[] topicList(Request r) throws Exception {
		JSONArray topics = data.getJSONArray("topics");
		int perPage = Math.max(1, data.optInt("topicsPerPage", 10));
		Page page = new Page(topics.length(), perPage, r.getInt("page", 1));
		JSONArray items = new JSONArray();
		for (int i = page.start; i < page.end; i++) {
			JSONObject t = topics.getJSONObject(i);
			JSONArray books = t.getJSONArray("books");
			StringBuilder ids = new StringBuilder();
			for (int b = 0; b < books.length(); b++) {
				ids.append(b == 0 ? "" : ",").append(books.getInt(b));
			}
			JSONObject item = new JSONObject();
			item.put("id", t.getInt("id"));
			item.put("title", t.getString("title"));
			item.put("subtitle", t.optString("subtitle"));
			item.put("number", Integer.toString(t.getInt("id")));
			item.put("pubtime", t.optString("pubtime"));
			item.put("summary", t.optString("summary"));
			item.put("editor", t.optString("editor"));
			item.put("image", baseUrl() + "/img/topic/" + t.getInt("id") + ".png");
			item.put("big_img", baseUrl() + "/img/topic/" + t.getInt("id") + ".png?big=1");
			item.put("bookids", ids.toString());
			item.put("platform", "android");
			item.put("csid", "");
			// No web page: the feature list opens the feature's own detail screen.
			item.put("href", "");
			items.put(item);
		}
		JSONObject json = new JSONObject();
		json.put("start", page.start);
		json.put("end", page.end);
		json.put("perPage", perPage);
		json.put("total", topics.length());
		json.put("page", page.page);
		json.put("maxPage", page.totalPage);
		json.put("data", items);
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * 4025?cont=URL-encoded text: keeps the user's feedback and answers a ToastMessage (30001)
	 * whose offsetX is 1 when it was taken (the app then closes the form), 0 for an empty text.
	 */
	private byte[] sendFeedback(Request r) throws Exception {
		String text = decode(r.get("cont")).trim();
		Wire.Reply reply = new Wire.Reply().header("funid", "4025");
		if (text.length() == 0) {
			return reply.toast(0, 0, 0, "反馈内容为空").toBytes();
		}
		int count;
		synchronized (feedback) {
			feedback.add(text);
			count = feedback.size();
		}
		return reply.toast(0, 1, 0, "感谢您的反馈（已收到" + count + "条）").toBytes();
	}

	/**
	 * /v1/popupwin: the pop-ups of the data file as {"data":[{popUpWinId, type, limitCount,
	 * buttonText "open#close", buttonAction "link#" (close has no action), image, imageAction,
	 * expireTime}]}; a pop-up's link opens the topic it names, or collects the coupon it names.
	 */
	private byte[] popups(Request r) throws Exception {
		JSONObject json = new JSONObject();
		json.put("data", popupItems(-1));
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * The pop-ups in /v1/popupwin's form: for -1 those without "readMinutes", else those whose
	 * readMinutes the minutes read reach.
	 */
	private JSONArray popupItems(int readMinutes) throws JSONException {
		JSONArray popups = data.optJSONArray("popups");
		JSONArray list = new JSONArray();
		for (int i = 0; popups != null && i < popups.length(); i++) {
			JSONObject p = popups.getJSONObject(i);
			int need = p.optInt("readMinutes");
			if (readMinutes < 0 ? need > 0 : need == 0 || need > readMinutes) {
				continue;
			}
			String link = p.has("coupon") ? baseUrl() + "?rtype=20&id=" + p.getInt("coupon")
					: p.has("topic") ? baseUrl() + "?funid=4006&specid=" + p.getInt("topic") : "";
			JSONObject item = new JSONObject();
			item.put("popUpWinId", p.getInt("id"));
			item.put("type", p.optInt("type"));
			item.put("limitCount", p.optInt("limitCount"));
			item.put("buttonText", p.optString("open") + "#" + p.optString("close"));
			item.put("buttonAction", link + "#");
			item.put("image", baseUrl() + "/img/popup/" + p.getInt("id") + ".png");
			item.put("imageAction", link);
			item.put("expireTime", p.optString("expireTime"));
			list.put(item);
		}
		return list;
	}

	/**
	 * /func/popupWinStatistics: keeps the pop-up click reports ("data", a JSON array of
	 * {pop_id, pop_type, pop_click_*}) and answers how many are held.
	 */
	private byte[] popupStatistics(Request r) throws Exception {
		String body = r.get("data");
		JSONArray reports = new JSONArray(body.length() > 0 ? body : "[]");
		int count;
		synchronized (popupReports) {
			for (int i = 0; i < reports.length(); i++) {
				popupReports.add(reports.getJSONObject(i));
			}
			count = popupReports.size();
		}
		JSONObject json = new JSONObject();
		json.put("code", 1);
		json.put("count", count);
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** /img/{ad|fullscreen|topic|bag|popup|app|cover}/ID.png: a plain picture in the colour the data file gives that item. */
	private byte[] image(Request r) throws Exception {
		String[] parts = r.path.split("/");
		if (parts.length != 4 || !parts[3].endsWith(".png")) {
			return null;
		}
		int id;
		try {
			id = Integer.parseInt(parts[3].substring(0, parts[3].length() - 4));
		} catch (NumberFormatException e) {
			return null;
		}
		String color = null;
		int width;
		int height;
		if (parts[2].equals("ad")) {
			color = colorOf(data.getJSONArray("startAds"), "id", id);
			width = 360;
			height = 640;
		} else if (parts[2].equals("topic")) {
			color = colorOf(data.getJSONArray("topics"), "id", id);
			width = 320;
			height = 160;
		} else if (parts[2].equals("fullscreen")) {
			color = colorOf(data.getJSONArray("fullscreenAds"), "id", id);
			width = 300;
			height = 400;
		} else if (parts[2].equals("bag")) {
			color = colorOf(data.getJSONArray("giftBags"), "type", id);
			width = 90;
			height = 120;
		} else if (parts[2].equals("popup")) {
			color = colorOf(data.getJSONArray("popups"), "id", id);
			width = 280;
			height = 360;
		} else if (parts[2].equals("app")) {
			color = colorOf(data.getJSONArray("apps"), "id", id);
			width = 64;
			height = 64;
		} else if (parts[2].equals("face")) {
			color = colorOf(data.getJSONArray("avatars"), "id", id);
			width = 96;
			height = 96;
		} else if (parts[2].equals("cover")) {
			JSONObject book = findBook(id);
			if (book != null) {
				color = colorOf(data.getJSONArray("categories"), "id", book.getInt("category"));
			}
			width = 90;
			height = 120;
		} else {
			return null;
		}
		if (color == null) {
			return null;
		}
		if ("1".equals(r.get("big"))) {
			width *= 2;
			height *= 2;
		}
		Color c = Color.decode(color);
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int light = c.brighter().getRGB();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// A lighter band across the lower third, so the picture is not a flat block.
				img.setRGB(x, y, y > height * 2 / 3 ? light : c.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static String colorOf(JSONArray items, String key, int id) throws JSONException {
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			if (item.getInt(key) == id && item.has("color")) {
				return item.getString("color");
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- cloud shelf

	/** Shelf entries shown per page of 4458. */
	private static final int SHELF_PAGE_SIZE = 10;

	/** The cloud shelf of the user the request names (see findUser), created empty. Call with shelves held. */
	private Map<Integer, JSONObject> shelfOf(Request r) {
		Account user = findUser(r);
		String key = user == null ? "" : user.gg;
		Map<Integer, JSONObject> shelf = shelves.get(key);
		if (shelf == null) {
			shelf = new LinkedHashMap<Integer, JSONObject>();
			shelves.put(key, shelf);
		}
		return shelf;
	}

	/**
	 * 4459: "datas", a JSON array of {bookid, updatetime, pid, fwi}, the whole online shelf of the
	 * device, becomes the user's cloud shelf (the app sends one empty entry for an empty shelf;
	 * entries without a book of the data file are left out). The ToastMessage (30001) tells how
	 * many books the cloud shelf now holds.
	 */
	private byte[] shelfUpload(Request r) throws Exception {
		String datas = r.get("datas");
		JSONArray entries = new JSONArray(datas.length() > 0 ? datas : "[]");
		int count;
		synchronized (shelves) {
			Map<Integer, JSONObject> shelf = shelfOf(r);
			shelf.clear();
			for (int i = 0; i < entries.length(); i++) {
				JSONObject entry = entries.optJSONObject(i);
				int bookId = entry == null ? 0 : entry.optInt("bookid", 0);
				if (bookId == 0 || findBook(bookId) == null) {
					continue;
				}
				JSONObject kept = new JSONObject();
				kept.put("bookid", bookId);
				kept.put("updatetime", entry.optString("updatetime", ""));
				kept.put("pid", entry.optInt("pid", 0));
				kept.put("fwi", entry.optInt("fwi", 0));
				shelf.put(bookId, kept);
			}
			count = shelf.size();
		}
		return new Wire.Reply().header("funid", "4459").toast(0, 0, 0, "云书架已保存" + count + "本书").toBytes();
	}

	/**
	 * 4458: page "pn" (from 1) of the user's cloud shelf as BookBagListResponse (20017): the
	 * entries with the data file's name and cover url of each book.
	 */
	private byte[] shelfDownload(Request r) throws Exception {
		List<JSONObject> entries;
		synchronized (shelves) {
			entries = new ArrayList<JSONObject>(shelfOf(r).values());
		}
		Page page = new Page(entries.size(), SHELF_PAGE_SIZE, r.getInt("pn", 1));
		JSONArray list = new JSONArray();
		for (int i = page.start; i < page.end; i++) {
			JSONObject entry = entries.get(i);
			JSONObject book = findBook(entry.getInt("bookid"));
			JSONObject item = new JSONObject(entry.toString());
			item.put("bookname", book.getString("name"));
			item.put("imgid", baseUrl() + "/img/cover/" + book.getInt("id") + ".png");
			list.put(item);
		}
		JSONObject json = new JSONObject();
		json.put("funid", 4458);
		putPage(json, entries.size(), page.totalPage, page.page);
		json.put("datalist", list);
		return new Wire.Reply().header("funid", "4458").json(20017, json).toBytes();
	}

	/**
	 * 4456: "bookids" ("12,40,") as NewestList (20019): the newest chapter id of each book of the
	 * data file among them.
	 */
	private byte[] shelfNewest(Request r) throws Exception {
		JSONArray menus = new JSONArray();
		for (String id : r.get("bookids").split(",")) {
			int bookId;
			try {
				bookId = Integer.parseInt(id.trim());
			} catch (NumberFormatException e) {
				continue;
			}
			JSONObject book = findBook(bookId);
			if (book == null) {
				continue;
			}
			JSONArray chapters = book.getJSONArray("chapters");
			JSONObject menu = new JSONObject();
			menu.put("bookid", bookId);
			menu.put("menuid", chapters.length() == 0 ? 0 : chapters.getJSONObject(chapters.length() - 1).getInt("id"));
			menus.put(menu);
		}
		JSONObject json = new JSONObject();
		json.put("funid", 4456);
		json.put("menulist", menus);
		return new Wire.Reply().header("funid", "4456").json(20019, json).toBytes();
	}

	/** 4492, the shelf's banner: the data file's topics as one DcRecList (20009). */
	private byte[] shelfBanner(Request r) throws Exception {
		return new Wire.Reply().header("funid", "4492").json(20009, recBlock(1, "", topicItems())).toBytes();
	}

	/** 4596, the lists of the shelf's add-book dialog: every book of the data file as one DcRecList (20009). */
	private byte[] shelfAddLists(Request r) throws Exception {
		JSONArray books = data.getJSONArray("books");
		JSONArray items = new JSONArray();
		for (int i = 0; i < books.length(); i++) {
			items.put(recBook(books.getJSONObject(i)));
		}
		return new Wire.Reply().header("funid", "4596").json(20009, recBlock(5, "猜你喜欢", items)).toBytes();
	}

	/**
	 * 4495?pn=P, the slide menu's recommended apps: the data file's apps as a SoftListResponse
	 * (20015), all on page 1; each downloads from /download/PACKAGE.apk. The update time is the
	 * newest app's.
	 */
	private byte[] recommendedApps(Request r) throws Exception {
		JSONArray apps = data.getJSONArray("apps");
		JSONArray list = new JSONArray();
		String updated = "";
		for (int i = 0; r.getInt("pn", 1) == 1 && i < apps.length(); i++) {
			JSONObject app = apps.getJSONObject(i);
			JSONObject item = new JSONObject();
			for (String key : new String[] {"id", "title", "ver", "time", "size", "info", "packagename"}) {
				item.put(key, app.get(key));
			}
			item.put("href", baseUrl() + "/download/" + app.getString("packagename") + ".apk");
			item.put("imgsrc", baseUrl() + "/img/app/" + app.getInt("id") + ".png");
			list.put(item);
			updated = app.getString("time").compareTo(updated) > 0 ? app.getString("time") : updated;
		}
		JSONObject json = new JSONObject();
		json.put("title", "精品应用");
		json.put("total", apps.length());
		json.put("totalpage", 1);
		json.put("currentpage", r.getInt("pn", 1));
		json.put("updatetime", updated);
		json.put("softlist", list);
		return new Wire.Reply().header("funid", "4495").json(20015, json).toBytes();
	}

	/**
	 * /activity/ID (the link mbook://store/activity/ID): the data file's activity ID as a pop-up
	 * page (30002) with its title and text; its left button opens the topic the activity names.
	 */
	private byte[] activityPage(Request r) throws Exception {
		JSONArray activities = data.getJSONArray("activities");
		for (int i = 0; i < activities.length(); i++) {
			JSONObject a = activities.getJSONObject(i);
			if (r.path.equals("/activity/" + a.getInt("id"))) {
				return new Wire.Reply().popup(a.getString("title"), a.getString("text"), "去看看",
						baseUrl() + "?funid=4006&specid=" + a.getInt("topic"), "关闭", "", 0).toBytes();
			}
		}
		return null;
	}

	/**
	 * /activity/api/newUserAcitivity859/giftBag: the data file's gift bags ("newUserBagList":
	 * type, title, image, resourceAddress, description) for a signed-in user; none for a guest.
	 */
	private byte[] giftBag(Request r) throws Exception {
		JSONArray bags = new JSONArray();
		if (findUser(r) != null) {
			JSONArray all = data.getJSONArray("giftBags");
			for (int i = 0; i < all.length(); i++) {
				JSONObject bag = all.getJSONObject(i);
				JSONObject item = new JSONObject();
				item.put("type", bag.getInt("type"));
				item.put("title", bag.getString("title"));
				item.put("image", baseUrl() + "/img/bag/" + bag.getInt("type") + ".png");
				item.put("resourceAddress", baseUrl() + bag.getString("page"));
				item.put("description", bag.getString("description"));
				bags.put(item);
			}
		}
		JSONObject json = new JSONObject();
		json.put("newUserBagList", bags);
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}

	// ---------------------------------------------------------------- records, monthly bundles, limited-free books, coupons

	/**
	 * 4014 (dtype 1 recharges, 2 consumption, 3 gifts; pn): the user's records as one RecordList
	 * (20011). Nothing can be paid or topped up here and nothing is given away, so every user's
	 * lists are empty.
	 */
	private byte[] records(Request r) throws Exception {
		int dtype = r.getInt("dtype", 1);
		JSONObject json = new JSONObject();
		json.put("href", baseUrl() + "?funid=4014&dtype=" + dtype);
		json.put("title", dtype == 2 ? "消费记录" : dtype == 3 ? "有礼记录" : "充值记录");
		json.put("dtype", dtype);
		json.put("totalpage", 1);
		json.put("currentpage", 1);
		json.put("recordlist", new JSONArray());
		return new Wire.Reply().header("funid", "4014").json(20011, json).toBytes();
	}

	/**
	 * /newfeeserver/webcontent/html2/indexnew.jsp (p_userid or gg): the recharge page, naming the
	 * user those parameters name. Nothing can be paid here: the page offers no payment.
	 */
	private byte[] rechargePage(Request r) throws Exception {
		Account user;
		synchronized (accounts) {
			user = accountByGg(r.get("gg", "p_userid"));
		}
		if (user == null) {
			return plainPage("充值", "请先登录");
		}
		return plainPage("充值", "账号：" + (user.nickname.length() > 0 ? user.nickname : user.name), "暂不支持充值");
	}

	private JSONObject findBundle(int id) throws JSONException {
		JSONArray bundles = data.getJSONObject("monthly").getJSONArray("bundles");
		for (int i = 0; i < bundles.length(); i++) {
			if (bundles.getJSONObject(i).getInt("id") == id) {
				return bundles.getJSONObject(i);
			}
		}
		return null;
	}

	/** A bundle of the data file with MonthlyData's / BookBundle's keys; status 0: nobody has ordered it here. */
	private JSONObject bundleItem(JSONObject bundle) throws JSONException {
		int id = bundle.getInt("id");
		JSONObject item = new JSONObject();
		item.put("bundleid", id);
		item.put("title", bundle.getString("title"));
		item.put("price", bundle.getDouble("price"));
		item.put("original", bundle.getInt("original"));
		item.put("users", bundle.getInt("users"));
		item.put("capacity", bundle.getJSONArray("books").length());
		item.put("status", 0);
		item.put("imgid", "bundle" + id);
		item.put("imgsrc", baseUrl() + "/img/cover/" + bundle.getJSONArray("books").getInt(0) + ".png");
		item.put("infourl", baseUrl() + "?funid=4483&bundleid=" + id);
		item.put("href", baseUrl() + "?funid=4484&bundleid=" + id);
		return item;
	}

	/** 4481 (pn): the bundles of the data file, a page at a time, as one MonthlyList (20021). */
	private byte[] monthlyList(Request r) throws Exception {
		JSONObject monthly = data.getJSONObject("monthly");
		JSONArray bundles = monthly.getJSONArray("bundles");
		Page page = new Page(bundles.length(), monthly.optInt("perPage", 10), r.getInt("pn", 1));
		JSONArray list = new JSONArray();
		for (int i = page.start; i < page.end; i++) {
			list.put(bundleItem(bundles.getJSONObject(i)));
		}
		JSONObject json = new JSONObject();
		json.put("funid", 4481);
		json.put("title", monthly.getString("title"));
		json.put("intro", monthly.optString("intro"));
		// The list's picture: the cover of the first bundle's first book.
		json.put("imgsrc", baseUrl() + "/img/cover/" + bundles.getJSONObject(0).getJSONArray("books").getInt(0) + ".png");
		putPage(json, bundles.length(), page.totalPage, page.page);
		json.put("datalist", list);
		return new Wire.Reply().header("funid", "4481").json(20021, json).toBytes();
	}

	/** 4482 (pn): the bundles the user has ordered, as one PersonalMonthlyList (20022): none, as no order passes here. */
	private byte[] myMonthly(Request r) throws Exception {
		JSONObject json = new JSONObject();
		json.put("funid", 4482);
		json.put("title", "我的包月");
		putPage(json, 0, 1, 1);
		json.put("datalist", new JSONArray());
		return new Wire.Reply().header("funid", "4482").json(20022, json).toBytes();
	}

	/** 4483 (bundleid): the bundle (BookBundle, 20023) and its books (a BookListResponse, 20002); 404 for an unknown id. */
	private byte[] monthlyDetail(Request r) throws Exception {
		JSONObject bundle = findBundle(r.getInt("bundleid", -1));
		if (bundle == null) {
			return null;
		}
		JSONArray list = new JSONArray();
		for (JSONObject book : booksOf(bundle.getJSONArray("books"))) {
			list.put(bookItem(book));
		}
		JSONObject books = new JSONObject();
		books.put("href", baseUrl() + "?funid=4483&bundleid=" + bundle.getInt("id"));
		books.put("funid", 4483);
		books.put("title", bundle.getString("title"));
		putPage(books, list.length(), 1, 1);
		books.put("blist", list);
		return new Wire.Reply().header("funid", "4483").json(20023, bundleItem(bundle)).json(20002, books).toBytes();
	}

	/**
	 * 4484 (bundleid): orders a bundle. Every balance here is zero and nothing can be topped up,
	 * so the order is refused with a toast saying the balance is not enough; no order is kept.
	 */
	private byte[] monthlyOrder(Request r) throws Exception {
		JSONObject bundle = findBundle(r.getInt("bundleid", -1));
		if (bundle == null) {
			return new Wire.Reply().header("funid", "4484").toast(0, 0, 0, "订购失败：没有这个包月").toBytes();
		}
		String text = "余额不足：订购《" + bundle.getString("title") + "》需要" + bundle.get("price") + "元，您的余额为0，请先充值";
		return new Wire.Reply().header("funid", "4484").toast(0, 0, 0, text).toBytes();
	}

	/** 4485: each limited-free section of the data file as one BookListResponse (20002), its books free (isfree 1) at their struck price (the book's own). */
	private byte[] limitFree(Request r) throws Exception {
		JSONArray sections = data.getJSONArray("limitFree");
		Wire.Reply reply = new Wire.Reply().header("funid", "4485");
		for (int s = 0; s < sections.length(); s++) {
			JSONObject section = sections.getJSONObject(s);
			JSONArray list = new JSONArray();
			for (JSONObject book : booksOf(section.getJSONArray("books"))) {
				JSONObject item = bookItem(book);
				item.put("isfree", 1);
				list.put(item);
			}
			JSONObject json = new JSONObject();
			json.put("href", baseUrl() + "?funid=4485");
			json.put("funid", 4485);
			json.put("title", section.getString("title"));
			putPage(json, list.length(), 1, 1);
			json.put("blist", list);
			reply.json(20002, json);
		}
		return reply.toBytes();
	}

	private JSONObject findCoupon(int id) throws JSONException {
		JSONArray list = data.getJSONObject("coupons").getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getInt("id") == id) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	/** A coupon of the data file with Coupon's keys; its books with id and name (and cover when full). */
	private JSONObject couponItem(JSONObject coupon, JSONArray books) throws JSONException {
		JSONObject item = new JSONObject();
		item.put("couponsId", coupon.getInt("id"));
		item.put("name", coupon.getString("name"));
		item.put("type", coupon.getString("type"));
		item.put("efficientTime", coupon.getString("efficientTime"));
		item.put("expireTime", coupon.getString("expireTime"));
		item.put("discount", coupon.optInt("discount"));
		item.put("parValue", coupon.optInt("parValue"));
		item.put("couponsBooks", books);
		return item;
	}

	private JSONArray couponBooks(JSONObject coupon) throws JSONException {
		JSONArray books = new JSONArray();
		for (JSONObject book : booksOf(coupon.getJSONArray("books"))) {
			books.put(new JSONObject().put("bookId", book.getInt("id")).put("bookName", book.getString("name"))
					.put("bookCover", baseUrl() + "/img/cover/" + book.getInt("id") + ".png"));
		}
		return books;
	}

	/**
	 * /v1/coupons/collection (GET, header gg): the user's collected coupons, sorted into unused and
	 * expired by today's date (none is ever used: nothing can be bought here), with the data file's
	 * direction text.
	 * /v1/coupons/collection/&lt;id&gt; (POST, data = the signature MD5("android" + gg + id +
	 * "NorroBexCoupons"), upper-case hex): collects the coupon for the user the signature names.
	 * Answers {error:{errorCode, errorMsg}, data:[books]}: SUCCESS (kept in memory) with the
	 * coupon's books, COLLECTED when already held, NO_EFFICIENT before its start, EXPIRED after its
	 * end, NO_QUALIFICATION when the signature names no user, FAIL for an unknown coupon.
	 */
	private byte[] coupons(Request r) throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
		String prefix = "/api/v1/coupons/collection/";
		String idText = r.path.startsWith(prefix) ? r.path.substring(prefix.length()) : "";
		if (idText.length() == 0) {
			Account user = findUser(r);
			JSONArray unused = new JSONArray();
			JSONArray expired = new JSONArray();
			synchronized (collectedCoupons) {
				List<Integer> held = user == null ? null : collectedCoupons.get(user.gg);
				for (int i = 0; held != null && i < held.size(); i++) {
					JSONObject coupon = findCoupon(held.get(i));
					JSONObject item = couponItem(coupon, couponBooks(coupon));
					(coupon.getString("expireTime").compareTo(today) < 0 ? expired : unused).put(item);
				}
			}
			JSONObject json = new JSONObject();
			json.put("couponsDirection", data.getJSONObject("coupons").optString("direction"));
			json.put("unusedCoupons", unused);
			json.put("usedCoupons", new JSONArray());
			json.put("expiredCoupons", expired);
			return new JSONObject().put("data", json).toString().getBytes(StandardCharsets.UTF_8);
		}
		int id;
		try {
			id = Integer.parseInt(idText);
		} catch (NumberFormatException e) {
			return null;
		}
		String sign = r.get("data");
		Account user = null;
		synchronized (accounts) {
			for (Account a : accounts.values()) {
				if (sign.length() > 0 && sign.equals(md5Upper("android" + a.gg + id + "NorroBexCoupons"))) {
					user = a;
				}
			}
		}
		JSONObject coupon = findCoupon(id);
		String code;
		String msg;
		JSONArray books = new JSONArray();
		if (user == null) {
			code = "NO_QUALIFICATION";
			msg = "请先登录";
		} else if (coupon == null) {
			code = "FAIL";
			msg = "没有这张优惠券";
		} else if (coupon.getString("efficientTime").compareTo(today) > 0) {
			code = "NO_EFFICIENT";
			msg = "还未到领取时间";
		} else if (coupon.getString("expireTime").compareTo(today) < 0) {
			code = "EXPIRED";
			msg = "优惠券已过期";
		} else {
			synchronized (collectedCoupons) {
				List<Integer> held = collectedCoupons.get(user.gg);
				if (held == null) {
					held = new ArrayList<Integer>();
					collectedCoupons.put(user.gg, held);
				}
				if (held.contains(id)) {
					code = "COLLECTED";
					msg = "已经领取过了";
				} else {
					held.add(id);
					code = "SUCCESS";
					msg = "领取成功";
					books = couponBooks(coupon);
				}
			}
		}
		JSONObject json = apiError(code, msg);
		json.put("data", books);
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * The data file's coupons as items that collect them (rtype 20), with where the user stands
	 * (userCouponsStatus): COLLECTED, NO_EFFICIENT before its start, EXPIRED after its end, else
	 * AVAILABLE.
	 */
	private JSONArray couponOffers(Account user) throws JSONException {
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
		JSONArray list = data.getJSONObject("coupons").getJSONArray("list");
		JSONArray items = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			JSONObject coupon = list.getJSONObject(i);
			String status = "AVAILABLE";
			synchronized (collectedCoupons) {
				List<Integer> held = user == null ? null : collectedCoupons.get(user.gg);
				if (held != null && held.contains(coupon.getInt("id"))) {
					status = "COLLECTED";
				}
			}
			if (coupon.getString("efficientTime").compareTo(today) > 0) {
				status = "NO_EFFICIENT";
			} else if (coupon.getString("expireTime").compareTo(today) < 0) {
				status = "EXPIRED";
			}
			items.put(new JSONObject().put("rtype", 20).put("id", coupon.getInt("id"))
					.put("name", coupon.getString("name")).put("userCouponsStatus", status));
		}
		return items;
	}

	/**
	 * /v1/coupons/collectReadTime?readTime=M (POST, data = the signature MD5("android" + gg + M +
	 * "SIGN_SALT_PLACEHOLDER"), upper-case hex): adds M minutes to the reading time of the user the
	 * signature names and answers {data:[pop-ups]}, the pop-ups whose readMinutes that time reaches
	 * (/v1/popupwin's form); NO_QUALIFICATION and none when the signature names no user.
	 */
	private byte[] collectReadTime(Request r) throws Exception {
		int minutes = r.getInt("readTime", 0);
		String sign = r.get("data");
		Account user = null;
		synchronized (accounts) {
			for (Account a : accounts.values()) {
				if (sign.equals(md5Upper("android" + a.gg + minutes + "SIGN_SALT_PLACEHOLDER"))) {
					user = a;
				}
			}
		}
		if (user == null) {
			return apiError("NO_QUALIFICATION", "请先登录").put("data", new JSONArray()).toString().getBytes(StandardCharsets.UTF_8);
		}
		int total;
		synchronized (readMinutes) {
			total = (readMinutes.containsKey(user.gg) ? readMinutes.get(user.gg) : 0) + minutes;
			readMinutes.put(user.gg, total);
		}
		return new JSONObject().put("data", popupItems(total)).toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String md5Upper(String text) throws Exception {
		byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- account server

	/*
	 * Replies carry "msg" as a three-digit status, ':' and a text: 100 done (signed in, registered,
	 * or "exists" for UserExists), 101 newly registered by Login.aspx?FT_USER_REG=1 (or "free" for
	 * UserExists), 2xx failures. The app looks for "10"/"100"/"101" in msg and shows what follows
	 * the first four characters, so failure texts hold no "10".
	 */

	/** JsonApi/Reg.aspx?FT_USER_NUM=&FT_USER_PASS=: registers a new account. */
	private byte[] register(Request r) throws Exception {
		String name = r.get("FT_USER_NUM", "FT_USER_NAME", "FT_USER_MOBILE");
		String pass = r.get("FT_USER_PASS");
		synchronized (accounts) {
			if (name.length() == 0) {
				return accountReply("201:账号不能为空", null, name);
			}
			if (pass.length() == 0) {
				return accountReply("204:密码不能为空", null, name);
			}
			if (accounts.containsKey(name)) {
				return accountReply("205:该账号已被注册", null, name);
			}
			Account user = newAccount(name, pass);
			return accountReply("100:注册成功", user, name);
		}
	}

	/**
	 * JsonApi/Login.aspx?FT_USER_NUM=&FT_USER_PASS=&FT_USER_SID=: signs in a registered account and
	 * gives it a new token. With FT_USER_REG=1 (a phone or a third-party sign-in) an unknown
	 * account is registered first and answered with 101.
	 */
	private byte[] login(Request r) throws Exception {
		String name = r.get("FT_USER_NUM");
		String pass = r.get("FT_USER_PASS");
		synchronized (accounts) {
			if (name.length() == 0) {
				return accountReply("201:账号不能为空", null, name);
			}
			Account user = accounts.get(name);
			if (user == null && "1".equals(r.get("FT_USER_REG")) && pass.length() > 0) {
				user = newAccount(name, pass);
				return accountReply("101:注册并登录成功", user, name);
			}
			if (user == null) {
				return accountReply("202:账号不存在", null, name);
			}
			if (!user.password.equals(pass)) {
				return accountReply("203:密码错误", null, name);
			}
			user.token = UUID.randomUUID().toString().replace("-", "");
			return accountReply("100:登录成功", user, name);
		}
	}

	/** JsonApi/UserExists.aspx?FT_USER_NUM=: 100 when the name is taken, 101 when it is free. */
	private byte[] userExists(Request r) throws Exception {
		String name = r.get("FT_USER_NUM", "FT_USER_NAME");
		synchronized (accounts) {
			return accountReply(accounts.containsKey(name) ? "100:账号已存在" : "101:账号可以注册", null, name);
		}
	}

	/**
	 * JsonApi/SMS_Down.aspx?FT_USER_MOBILE=&FT_USER_SMSFID=: "sends" a 6-digit code to the phone and
	 * keeps it ({@link #smsCode}). Kinds: 1 registration (the phone must be free), 5 find password
	 * (the phone must belong to an account), 3 bind. Answered as JSON text {code, msg}: 200 sent.
	 */
	private byte[] smsDown(Request r) throws Exception {
		String mobile = r.get("FT_USER_MOBILE");
		int kind = r.getInt("FT_USER_SMSFID", 0);
		JSONObject json = new JSONObject();
		synchronized (accounts) {
			if (!mobile.matches("1[0-9]{10}")) {
				json.put("code", "500").put("msg", "手机号码格式不正确");
			} else if (kind == 1 && accountByMobile(mobile) != null) {
				json.put("code", "501").put("msg", "该手机号已注册");
			} else if (kind == 5 && accountByMobile(mobile) == null) {
				json.put("code", "502").put("msg", "该手机号未注册");
			} else {
				String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
				smsCodes.put(mobile + "#" + kind, code);
				json.put("code", "200").put("msg", "验证码已发送");
			}
		}
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** The code last "sent" to the phone for the SMS kind and not yet used, or null. */
	public String smsCode(String mobile, int kind) {
		synchronized (accounts) {
			return smsCodes.get(mobile + "#" + kind);
		}
	}

	/**
	 * JsonApi/SMS_Check.aspx?FT_USER_MOBILE=&FT_USER_SMSFID=&FT_USER_PASS=&FT_USER_CHECKCODE=: with
	 * the code sent, kind 1 registers the phone with the password, kind 5 sets the password of the
	 * phone's account (when one is given); both sign it in (200). A wrong code answers 400.
	 */
	private byte[] smsCheck(Request r) throws Exception {
		String mobile = r.get("FT_USER_MOBILE");
		int kind = r.getInt("FT_USER_SMSFID", 0);
		String pass = r.get("FT_USER_PASS");
		String code = r.get("FT_USER_CHECKCODE");
		synchronized (accounts) {
			String sent = smsCodes.get(mobile + "#" + kind);
			if (sent == null || !sent.equals(code)) {
				return accountReply("400:验证码错误", null, mobile);
			}
			Account user = accountByMobile(mobile);
			if (kind == 1) {
				if (user != null) {
					return accountReply("501:该手机号已注册", null, mobile);
				}
				if (pass.length() == 0) {
					return accountReply("204:密码不能为空", null, mobile);
				}
				user = newAccount(mobile, pass);
			} else if (user == null) {
				return accountReply("502:该手机号未注册", null, mobile);
			} else if (pass.length() > 0) {
				user.password = pass;
			}
			smsCodes.remove(mobile + "#" + kind);
			user.token = UUID.randomUUID().toString().replace("-", "");
			return accountReply("200:成功", user, mobile);
		}
	}

	/**
	 * smsApi/sms_bind?FT_USER_ID=&FT_USER_MOBILE=&FT_USER_CHECKCODE=: binds the phone to the account
	 * numbered FT_USER_ID when the code is the bind code (kind 3) sent to it. JSON text {code, msg}.
	 */
	private byte[] smsBind(Request r) throws Exception {
		String gg = r.get("FT_USER_ID");
		String mobile = r.get("FT_USER_MOBILE");
		String code = r.get("FT_USER_CHECKCODE");
		JSONObject json = new JSONObject();
		synchronized (accounts) {
			Account user = accountByGg(gg);
			String sent = smsCodes.get(mobile + "#3");
			Account owner = accountByMobile(mobile);
			if (user == null) {
				json.put("code", "404").put("msg", "请先登录");
			} else if (sent == null || !sent.equals(code)) {
				json.put("code", "400").put("msg", "验证码错误");
			} else if (owner != null && owner != user) {
				json.put("code", "501").put("msg", "该手机号已绑定其他账号");
			} else {
				smsCodes.remove(mobile + "#3");
				user.mobile = mobile;
				json.put("code", "200").put("msg", "绑定成功");
			}
		}
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** JsonApi/PassChange.aspx?FT_USER_GGID=&FT_USER_OLDPASS=&FT_USER_NEWPASS=: 100 changed, 403 wrong old password. */
	private byte[] passChange(Request r) throws Exception {
		String gg = r.get("FT_USER_GGID");
		String oldPass = r.get("FT_USER_OLDPASS");
		String newPass = r.get("FT_USER_NEWPASS");
		synchronized (accounts) {
			Account user = accountByGg(gg);
			if (user == null) {
				return accountReply("202:账号不存在", null, gg);
			}
			if (!user.password.equals(oldPass)) {
				return accountReply("403:原密码错误", null, user.name);
			}
			if (newPass.length() == 0) {
				return accountReply("204:密码不能为空", null, user.name);
			}
			user.password = newPass;
			return accountReply("100:修改成功", user, user.name);
		}
	}

	/**
	 * 4479: the app tells the book server who signed in (gg) on this device (mac, imei). Answers an
	 * ActionResult (20025) with flag 1, the book server's id of the user and a new token; flag -1
	 * for an unknown gg.
	 */
	private byte[] bookLogin(Request r) throws Exception {
		String gg = r.get("gg");
		JSONObject json = new JSONObject();
		json.put("funid", 4479);
		synchronized (accounts) {
			Account user = accountByGg(gg);
			if (user == null) {
				json.put("flag", -1).put("msg", "账号不存在").put("id", "");
			} else {
				if (user.userId.length() == 0) {
					user.userId = Long.toString(++lastUserId);
				}
				String name = r.get("nickname", "qqname", "weixinname");
				if (user.nickname.length() == 0 && name.length() > 0 && !name.equals(user.gg)) {
					user.nickname = name;
				}
				user.token = UUID.randomUUID().toString().replace("-", "");
				deviceUsers.put(r.get("mac") + "|" + r.get("imei"), user);
				json.put("flag", 1).put("msg", "登录成功").put("id", user.userId).put("token", user.token);
			}
		}
		return new Wire.Reply().header("funid", "4479").json(20025, json).toBytes();
	}

	/** 4489: sets the nickname and sex of the signed-in user; ActionResult flag 1, -1 when no user. */
	private byte[] modifyUser(Request r) throws Exception {
		Account user = findUser(r);
		JSONObject json = new JSONObject();
		json.put("funid", 4489);
		if (user == null) {
			json.put("flag", -1).put("msg", "请先登录");
		} else {
			String nickname = r.get("nickname").trim();
			synchronized (accounts) {
				if (nickname.length() > 0) {
					user.nickname = nickname;
				}
				user.sex = r.getInt("sex", user.sex);
			}
			json.put("flag", 1).put("msg", "修改成功");
		}
		return new Wire.Reply().header("funid", "4489").json(20025, json).toBytes();
	}

	/** 100?tname=SysConfigInfo&sysConfigInfoKey=K: the data file's setting K as JSON {value}; 404 for another. */
	private byte[] sysConfig(Request r) throws Exception {
		JSONObject config = data.getJSONObject("sysConfig");
		String key = r.get("sysConfigInfoKey");
		if (!"SysConfigInfo".equals(r.get("tname")) || !config.has(key)) {
			return null;
		}
		return new JSONObject().put("value", config.getString(key)).toString().getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * 4487: the data file's avatars as a DataListResponse (20024) of FaceInfo: those without a score
	 * are free (ifrec 0), the others are sold for their score and none is bought; ifuse marks the
	 * user's.
	 */
	private byte[] avatarList(Request r) throws Exception {
		Account user = findUser(r);
		JSONArray avatars = data.getJSONArray("avatars");
		JSONArray list = new JSONArray();
		for (int i = 0; i < avatars.length(); i++) {
			JSONObject face = avatars.getJSONObject(i);
			JSONObject item = new JSONObject();
			item.put("faceid", face.getInt("id"));
			item.put("imgsrc", baseUrl() + "/img/face/" + face.getInt("id") + ".png");
			item.put("score", face.optInt("score"));
			item.put("ifrec", face.has("score") ? 1 : 0);
			item.put("ifbuy", 0);
			item.put("ifuse", user != null && user.faceId == face.getInt("id") ? 1 : 0);
			item.put("facename", face.getString("name"));
			list.put(item);
		}
		JSONObject json = new JSONObject();
		json.put("funid", 4487);
		json.put("datalist", list);
		return new Wire.Reply().header("funid", "4487").json(20024, json).toBytes();
	}

	/**
	 * 4488?faceid=F&operatype=1|2: the signed-in user takes free avatar F (ActionResult flag 1, id F);
	 * one sold answers not enough points (flag -1), bought or not; no user or avatar, flag -2.
	 */
	private byte[] avatarSet(Request r) throws Exception {
		Account user = findUser(r);
		int faceId = r.getInt("faceid", 0);
		JSONObject face = null;
		JSONArray avatars = data.getJSONArray("avatars");
		for (int i = 0; i < avatars.length(); i++) {
			if (avatars.getJSONObject(i).getInt("id") == faceId) {
				face = avatars.getJSONObject(i);
			}
		}
		JSONObject json = new JSONObject();
		json.put("funid", 4488);
		if (user == null || face == null) {
			json.put("flag", -2).put("msg", user == null ? "请先登录" : "没有这个头像");
		} else if (face.has("score")) {
			json.put("flag", -1).put("msg", "积分不足");
		} else {
			synchronized (accounts) {
				user.faceId = faceId;
			}
			json.put("flag", 1).put("msg", "头像已更换").put("id", String.valueOf(faceId));
		}
		return new Wire.Reply().header("funid", "4488").json(20025, json).toBytes();
	}

	/**
	 * 4486: the ids of the monthly-package books the user has (int isVip, int type, UTF "id,id");
	 * nothing is ever bought here, so none.
	 */
	private byte[] monthlyBookIds(Request r) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
		out.writeInt(0);
		out.writeInt(0);
		out.writeUTF("");
		out.flush();
		return bytes.toByteArray();
	}

	/** Callers hold the accounts lock. */
	private Account accountByMobile(String mobile) {
		for (Account a : accounts.values()) {
			if (a.name.equals(mobile) || a.mobile.equals(mobile)) {
				return a;
			}
		}
		return null;
	}

	/** Callers hold the accounts lock. */
	private Account accountByGg(String gg) {
		for (Account a : accounts.values()) {
			if (a.gg.equals(gg)) {
				return a;
			}
		}
		return null;
	}

	/** Callers hold the accounts lock. */
	private Account newAccount(String name, String pass) {
		Account user = new Account(Long.toString(++lastGg), name, pass);
		user.token = UUID.randomUUID().toString().replace("-", "");
		accounts.put(name, user);
		return user;
	}

	private static byte[] accountReply(String msg, Account user, String account) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("msg", msg);
		json.put("account", account);
		if (user != null) {
			JSONObject info = new JSONObject();
			info.put("ID", user.gg);
			info.put("Mobile", user.isPhone() ? user.name : user.mobile);
			info.put("Name", user.name);
			info.put("Sid", user.token);
			json.put("ggInfo", info);
			json.put("pass", user.password);
			json.put("actionType", user.actionType());
		}
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** The user a book-server request names: by gg (parameter or "gg" header), else by token. */
	private Account findUser(Request r) {
		String gg = r.get("gg", "ggid", "ggnum");
		if (gg.length() == 0 && r.headers.containsKey("gg")) {
			gg = r.headers.get("gg");
		}
		String token = r.get("token", "sid");
		synchronized (accounts) {
			for (Account user : accounts.values()) {
				if ((gg.length() > 0 && user.gg.equals(gg)) || (token.length() > 0 && token.equals(user.token))) {
					return user;
				}
			}
			// Otherwise the user last signed in on the device the request names (mac, imei).
			if (gg.length() == 0 && token.length() == 0) {
				return deviceUsers.get(r.get("mac") + "|" + r.get("imei"));
			}
		}
		return null;
	}
}
