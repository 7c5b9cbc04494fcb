/*
 * Game lobby screen. It takes a ukey from its launching Intent, stores it in MainApp and logs in;
 * on success it saves the player, offers to rejoin a previous room, and loads the banner and
 * nearby list. Buttons create, search, fast-join or open the contribution dialog, each as an
 * RxJava request run on the io scheduler and handled on the main thread. Every room entry goes
 * through enterRoom with request code 1. When a room returns RESULT_OK, pendingLastRoomCheck
 * triggers a last-room query now or after the network returns, while one shared loadingDialog is
 * tagged by a style number.
 */
package com.game.guess.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.game.guess.R;
import com.game.guess.adapter.NearbyRoomAdapter;
import com.game.guess.api.ApiClient.ApiService;
import com.game.guess.api.ApiResponse;
import com.game.guess.chat.AppLogger;
import com.game.guess.chat.BannerImageLoader;
import com.game.guess.chat.CodedIOException;
import com.game.guess.chat.NetworkReceiver;
import com.game.guess.chat.NetworkUtils;
import com.game.guess.chat.OnItemClickListener;
import com.game.guess.chat.ScreenUtils;
import com.game.guess.chat.StringUtils;
import com.game.guess.chat.ThrottledClickListener;
import com.game.guess.chat.ToastUtils;
import com.game.guess.core.MainApp;
import com.game.guess.message.NearbyPlayer;
import com.game.guess.message.SelfPlayer;
import com.game.guess.message.adv.AdvBannerList;
import com.game.guess.openpi.OpenPiRouter;
import com.game.guess.ui.LeftSpaceDecoration;
import com.game.guess.ui.dialog.ContributeQuestionDialog;
import com.game.guess.ui.dialog.SearchRoomDialog;
import com.game.guess.ui.dialog.TextHintDialog;
import com.game.guess.ui.dialog.WaitDialog;
import com.tencent.bugly.crashreport.CrashReport;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements NetworkReceiver.NetworkListener so that onNetworkChanged can retry the last-room
 * check once the connection is back.
 */
public class GameHallActivity extends BaseActivity implements NetworkReceiver.NetworkListener {

    private View backView;
    private View contributeView;
    private View createRoomView;
    private View searchRoomView;
    private View fastJoinView;
    private RecyclerView nearbyList;
    private Banner banner;

    /**
     * Created empty in initBanner and refilled by getAdvList, whose image URLs are then pushed
     * into the banner.
     */
    private AdvBannerList bannerData;
    /**
     * The same list instance is handed to NearbyRoomAdapter and read by the item click handler, so
     * it is cleared and refilled in place rather than replaced.
     */
    private LinkedList<NearbyPlayer> roomList;
    private NearbyRoomAdapter nearbyAdapter;
    /**
     * Only one dialog exists at a time. The style number marks which request owns it: 0 login, 1
     * create room, 2 join room, 3 fast join, 4 game config.
     */
    private WaitDialog loadingDialog;
    private NetworkReceiver networkReceiver;

    /**
     * Set true only in onActivityResult after a room returns RESULT_OK. It is cleared when a
     * last-room response is handled and whenever the user starts a create, search or fast join, so
     * a late response cannot pop the rejoin dialog over a new action.
     */
    private boolean pendingLastRoomCheck = false;

    /**
     * The ukey extra is read back by handleIntent; if it is missing or empty, the screen finishes
     * at once.
     */
    public static Intent createIntent(Context context, String ukey) {
        Intent intent = new Intent(context, GameHallActivity.class);
        intent.putExtra("ukey", ukey);
        return intent;
    }

    /**
     * Shows loading style 2, asks the server to join the given room, and enters the room only when
     * the response's result carries both a non-empty server and a non-empty roomNum. Rooms joined
     * this way are always entered with isSystemRoom false.
     */
    private void joinRoom(String number) {
        showLoading(2);
        ApiService.getInstance().joinRoom(MainApp.getInstance().getUkey(), StringUtils.toInt(number, 0))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponse>() {

                    public void handleResponse(ApiResponse response) {
                        AppLogger.ignoredLog("GameHallActivity.joinRoom", response.getJson().toString());

                        // Dismissing before parsing means every return path below, including the
                        // data-error toasts, leaves no spinner behind.
                        hideLoading(2);

                        JSONObject json = response.getJson();
                        JSONObject result = json.optJSONObject("result");
                        if (result == null) {
                            ToastUtils.showToast(R.string.data_error);
                            return;
                        }

                        String server = result.optString("server");
                        String roomNum = result.optString("roomNum", "");
                        if (TextUtils.isEmpty(server) || TextUtils.isEmpty(roomNum)) {
                            ToastUtils.showToast(R.string.data_error);
                            return;
                        }

                        // 进入指定的游戏房间
                        enterRoom(server, false, roomNum);
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLogger.logException("GameHallActivity(onError)", e);

                        hideLoading(2);
                        // Uses the message carried by a CodedIOException when there is one,
                        // otherwise the generic join-failure string.
                        String msg = CodedIOException.getMessageOrDefault(e, MainApp.getInstance().getString(R.string.join_room_fail));
                        ToastUtils.showTextToast(GameHallActivity.this, msg);
                    }

                    @Override
                    public void onCompleted() {
                        AppLogger.info("GameHallActivity(onCompleted)");
                    }

                    @Override
                    public void onNext(ApiResponse response) {
                        handleResponse(response);
                    }

                });
    }

    /**
     * Request code 1 is the only code onActivityResult reacts to, so every room entry must come
     * through here for the last-room check to run afterwards.
     */
    private void enterRoom(String server, boolean isSystemRoom, String roomNum) {
        Intent intent = GameRoomActivity.createIntent(this, server, isSystemRoom, roomNum);
        startActivityForResult(intent, 1);
    }

    /**
     * Any visible dialog is dismissed before the new one replaces it. The older request's later
     * hideLoading then does nothing, because the current dialog's type no longer matches. For
     * example, if login shows style 0 and the user then taps create room (style 1), login's
     * hideLoading(0) leaves the create dialog up.
     */
    private void showLoading(int style) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        loadingDialog = new WaitDialog(this, style);
        loadingDialog.show();
    }

    /**
     * Dismisses only a showing dialog whose getType equals the caller's style, and drops the
     * reference so the next showLoading starts fresh.
     */
    private void hideLoading(int style) {
        if (loadingDialog != null && loadingDialog.isShowing() && loadingDialog.getType() == style) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Must run before bindListeners, which attaches handlers to these views and to nearbyAdapter,
     * created by initNearbyList.
     */
    private void initViews() {
        backView = findViewById(R.id.backIv);
        contributeView = findViewById(R.id.contributeTv);
        createRoomView = findViewById(R.id.createRoomRl);
        searchRoomView = findViewById(R.id.searchRoomRl);
        fastJoinView = findViewById(R.id.fastJoinRl);
        nearbyList = findViewById(R.id.nearbyRv);
        banner = findViewById(R.id.advBanner);

        initBanner();
        initNearbyList();
    }

    private void initBanner() {
        bannerData = new AdvBannerList();

        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        banner.setImageLoader(new BannerImageLoader());
        // The banner starts with whatever a fresh AdvBannerList holds; the real images arrive
        // later through banner.update in getAdvList.
        banner.setImages(bannerData.getBannerImageUrls());
        banner.setDelayTime(1500);
        banner.start();
    }

    private void initNearbyList() {
        roomList = new LinkedList<>();
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        nearbyList.setLayoutManager(manager);
        // Adds a 10 dp gap, converted to pixels for this screen, before each item of the
        // horizontal list.
        nearbyList.addItemDecoration(new LeftSpaceDecoration(ScreenUtils.dpToPx(10.0F, this)));

        nearbyAdapter = new NearbyRoomAdapter(this, roomList);
        nearbyList.setAdapter(nearbyAdapter);
    }

    /**
     * Runs from both onCreate and onNewIntent. The ukey is stored in MainApp before login because
     * login and the later requests read it from there rather than from the Intent. A null Intent
     * or an empty ukey falls through to finish.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String ukey = intent.getStringExtra("ukey");
            if (!TextUtils.isEmpty(ukey)) {
                MainApp.getInstance().setUkey(ukey);
                login();
                return;
            }
        }
        finish();
    }

    /**
     * Shows loading style 0. Any failure ends the screen: a null result, a SelfPlayer that fails
     * to parse, or a request error all toast and call finish. Only a successful parse goes on to
     * record the ids, request storage permission, offer the previous room and load the lobby data.
     */
    private void login() {
        AppLogger.info("GameHallActivity(login)");
        showLoading(0);
        ApiService.getInstance().login(MainApp.getInstance().getUkey())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponse>() {

                    public void handleResponse(ApiResponse response) {
                        AppLogger.ignoredLog("GameHallActivity.login", response.getJson().toString());
                        // Hidden before parsing so that the finish paths below do not leave the
                        // dialog open.
                        hideLoading(0);

                        JSONObject json = response.getJson();
                        JSONObject result = json.optJSONObject("result");
                        if (result == null) {
                            ToastUtils.showToast("用户数据异常");
                            finish();
                            return;
                        }

                        // 保存登录信息
                        SelfPlayer selfPlayer;
                        try {
                            selfPlayer = new SelfPlayer(result);
                            MainApp.getInstance().setSelfPlayer(selfPlayer);
                        } catch (JSONException e) {
                            AppLogger.logException("GameHallActivity.login(onNext)", e);
                            ToastUtils.showToast("用户数据异常");
                            finish();
                            return;
                        }

                        // 设置BUGLY跟踪用户
                        CrashReport.setUserId(Integer.toString(selfPlayer.getId()));
                        // The same numeric player id, as a string, is kept in MainApp so other
                        // code can read it without the SelfPlayer object.
                        MainApp.getInstance().setUid(Integer.toString(selfPlayer.getId()));

                        // optString without a default yields an empty string when vaeServer is
                        // absent, so MainApp never receives null here.
                        MainApp.getInstance().setVaeServer(result.optString("vaeServer"));

                        // 申请存储权限
                        StoragePermissionHelper.requestStoragePermission(GameHallActivity.this);

                        // 是否存在上次的房间
                        String roomNum = result.optString("roomNum", "");
                        // This rejoin offer comes straight from the login result and does not
                        // depend on pendingLastRoomCheck. Confirming calls joinRoom with the
                        // number, and cancelling does nothing.
                        if (!TextUtils.isEmpty(roomNum)) {
                            AppLogger.info("lastRoom not null, try enter room, num=" + roomNum);
                            // Copied into a final local so the anonymous ClickListener can capture
                            // it.
                            final String number = roomNum;
                            new TextHintDialog(GameHallActivity.this, getString(R.string.recover_last_room),
                                    StringUtils.getResString(GameHallActivity.this, R.string.click_to_enter_room, number),
                                    new TextHintDialog.ClickListener() {

                                        @Override
                                        public void onCancel() {
                                        }

                                        @Override
                                        public void onConfirm() {
                                            GameHallActivity.this.joinRoom(number);
                                        }

                                    }).show();
                        }

                        // 获取广告和附近列表
                        getAdvList();
                        // These two requests start only after a successful login; their errors are
                        // just logged and there is no retry.
                        getNearbyList();
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLogger.logException("GameHallActivity.login(onError)", e);
                        hideLoading(0);
                        String msg = CodedIOException.getMessageOrDefault(e, "登录失败");
                        ToastUtils.showToast(msg);
                        finish();
                    }

                    @Override
                    public void onCompleted() {
                        AppLogger.info("GameHallActivity.login(onCompleted)");
                    }

                    @Override
                    public void onNext(ApiResponse response) {
                        handleResponse(response);
                    }

                });
    }

    /**
     * Called from onActivityResult and onNetworkChanged. A response is acted on only while
     * pendingLastRoomCheck is still set, and the flag is cleared first. So if two queries overlap,
     * for example one sent on return and another on a network change, only the first response
     * shows the dialog. An error leaves the flag set, so the next connected network change asks
     * again.
     */
    private void getLastRoom() {
        AppLogger.info("GameHallActivity(getLastRoom)");
        ApiService.getInstance().getLastRoom(MainApp.getInstance().getUkey())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponse>() {

                    public void handleResponse(ApiResponse response) {
                        if (!pendingLastRoomCheck)
                            return;
                        pendingLastRoomCheck = false;

                        JSONObject json = response.getJson();
                        JSONObject result = json.optJSONObject("result");

                        boolean isExists = result.optBoolean("isExists");
                        // When isExists is false, or roomNum is empty, nothing is shown and the
                        // flag stays cleared.
                        if (isExists) {
                            String roomNum = result.optString("roomNum", "");
                            if (!TextUtils.isEmpty(roomNum)) {
                                AppLogger.info("lastRoom not null, try enter room, num=" + roomNum);
                                final String number = roomNum;
                                new TextHintDialog(GameHallActivity.this, getString(R.string.recover_last_room),
                                        StringUtils.getResString(GameHallActivity.this, R.string.click_to_enter_room, number),
                                        new TextHintDialog.ClickListener() {

                                            @Override
                                            public void onCancel() {
                                            }

                                            @Override
                                            public void onConfirm() {
                                                GameHallActivity.this.joinRoom(number);
                                            }

                                        }).show();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLogger.logException("GameHallActivity.getLastRoom(onError) : ", e);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(ApiResponse response) {
                        handleResponse(response);
                    }

                });
    }

    /**
     * Loads the ad list without a loading dialog. The result object is handed to bannerData.load
     * and the banner is redrawn with the new URLs. On error the banner keeps its previous images.
     */
    private void getAdvList() {
        AppLogger.info("GameHallActivity(getAdvlist)");
        ApiService.getInstance().getAdvList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponse>() {

                    public void handleResponse(ApiResponse response) {
                        AppLogger.info("GameHallActivity.getAdvList(onNext) : ");
                        JSONObject json = response.getJson();
                        JSONObject result = json.optJSONObject("result");
                        bannerData.load(result);

                        // 更新Banner信息
                        banner.update(bannerData.getBannerImageUrls());
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLogger.logException("GameHallActivity.getAdvList(onError)", e);
                    }

                    @Override
                    public void onCompleted() {
                        AppLogger.info("GameHallActivity.getAdvList(onCompleted)");
                    }

                    @Override
                    public void onNext(ApiResponse response) {
                        handleResponse(response);
                    }

                });
    }

    /**
     * Replaces the nearby list with the server's result array. Entries that are not JSON objects,
     * or that NearbyPlayer rejects with a JSONException, are skipped, so a three-entry array with
     * one bad item shows two cards. The adapter is then told the whole data set changed.
     */
    private void getNearbyList() {
        AppLogger.info("GameHallActivity(getNearByList)");
        ApiService.getInstance().getNearbyList(MainApp.getInstance().getUkey())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponse>() {

                    public void handleResponse(ApiResponse response) {
                        AppLogger.ignoredLog("GameHallActivity.getNearbyInfo", response.getJson().toString());
                        JSONArray list = response.getJson().optJSONArray("result");

                        // Clearing before the loop means a refresh never keeps stale players
                        // alongside new ones.
                        roomList.clear();
                        int count = list.length();
                        for (int i = 0; i < count; i++) {
                            JSONObject playerJson = list.optJSONObject(i);
                            if (playerJson != null) {
                                NearbyPlayer item;
                                try {
                                    item = new NearbyPlayer(playerJson);
                                } catch (JSONException e) {
                                    continue;
                                }
                                roomList.add(item);
                            }
                        }
                        nearbyAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLogger.logException("GameHallActivity.getNearbyInfo(onError) : ", e);
                    }

                    @Override
                    public void onCompleted() {
                        AppLogger.info("GameHallActivity.getNearbyInfo(onCompleted) : ");
                    }

                    @Override
                    public void onNext(ApiResponse response) {
                        handleResponse(response);
                    }

                });
    }

    /**
     * Attaches all click handlers. nearbyAdapter must already exist, so initViews has to run
     * first.
     */
    private void bindListeners() {
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });

        contributeView.setOnClickListener(new ThrottledClickListener() {

            @Override
            public void onThrottledClick(View v) {
                // Fetches the game config under loading style 4 and opens the contribution dialog
                // with its postTopic value.
                showLoading(4);
                ApiService.getInstance().getGameConfig()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ApiResponse>() {

                            public void handleResponse(ApiResponse response) {
                                hideLoading(4);
                                AppLogger.ignoredLog("GameHallActivity.getGameConfig", response.getJson().toString());

                                JSONObject result = response.getJson().optJSONObject("result");
                                JSONObject vbi;
                                // Stays -1 when result, result.vbi or vbi.postTopic is missing;
                                // for example {"result":{"vbi":{}}} gives -1 and shows the
                                // data-error toast instead of the dialog.
                                int postTopic = -1;
                                if (result != null && (vbi = result.optJSONObject("vbi")) != null) {
                                    postTopic = vbi.optInt("postTopic", -1);
                                }

                                if (postTopic == -1) {
                                    ToastUtils.showToast(R.string.data_error);
                                    return;
                                }

                                ContributeQuestionDialog.openDialog(GameHallActivity.this, postTopic);
                            }

                            @Override
                            public void onError(Throwable e) {
                                AppLogger.logException("GameHallActivity.getGameConfig(onError)", e);
                                hideLoading(4);
                                ToastUtils.showToast(R.string.data_error);
                            }

                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onNext(ApiResponse response) {
                                handleResponse(response);
                            }

                        });
            }

        });

        createRoomView.setOnClickListener(new ThrottledClickListener() {

            @Override
            public void onThrottledClick(View v) {
                // Cleared before the request so that a last-room response arriving now cannot
                // interrupt the new room.
                pendingLastRoomCheck = false;
                showLoading(1);
                ApiService.getInstance().createRoom(MainApp.getInstance().getUkey())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ApiResponse>() {

                            public void handleResponse(ApiResponse response) {
                                AppLogger.ignoredLog("GameHallActivity.createRoom", response.getJson().toString());
                                JSONObject result = response.getJson().optJSONObject("result");
                                if (result != null) {
                                    String server = result.optString("server");
                                    boolean isSystemRoom = result.optBoolean("isSystem");
                                    if (!TextUtils.isEmpty(server)) {
                                        // A created room has no number yet, so an empty roomNum is
                                        // passed along with the server and the isSystem flag.
                                        enterRoom(server, isSystemRoom, "");
                                    } else {
                                        ToastUtils.showToast(R.string.data_error);
                                    }
                                } else {
                                    ToastUtils.showToast(R.string.data_error);
                                }
                                // Placed after all branches, so the style 1 dialog closes whether
                                // the room opened or a toast was shown.
                                hideLoading(1);
                            }

                            @Override
                            public void onError(Throwable e) {
                                AppLogger.logException("GameHallActivity.createRoom(onError)", e);
                                hideLoading(1);
                                String msg = CodedIOException.getMessageOrDefault(e, MainApp.getInstance().getString(R.string.create_room_fail));
                                ToastUtils.showToast(msg);
                            }

                            @Override
                            public void onCompleted() {
                                AppLogger.info("GameHallActivity.createRoom(onCompleted)");
                            }

                            @Override
                            public void onNext(ApiResponse response) {
                                handleResponse(response);
                            }

                        });
            }

        });

        // Uses a plain click listener. Each search clears the pending last-room check and sends
        // the typed keywords to joinRoom as the room number.
        searchRoomView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppLogger.info("GameHallActivity(mVSearchRoom.onClick)");
                SearchRoomDialog.openDialog(GameHallActivity.this, new SearchRoomDialog.SearchListener() {

                    @Override
                    public void onSearch(String keywords) {
                        pendingLastRoomCheck = false;
                        joinRoom(keywords);
                    }

                });
            }

        });

        // Same flow as create room under loading style 3, but the server may also return a
        // roomNum. isSystem defaults to false and roomNum to an empty string when absent; only an
        // empty server counts as an error.
        fastJoinView.setOnClickListener(new ThrottledClickListener() {

            @Override
            public void onThrottledClick(View v) {
                pendingLastRoomCheck = false;
                showLoading(3);
                ApiService.getInstance().fastJoin(MainApp.getInstance().getUkey())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ApiResponse>() {

                            public void handleResponse(ApiResponse response) {
                                AppLogger.ignoredLog("GameHallActivity.fastJoin", response.getJson().toString());
                                JSONObject result = response.getJson().optJSONObject("result");
                                if (result != null) {
                                    String server = result.optString("server");
                                    boolean isSystem = result.optBoolean("isSystem", false);
                                    String roomNum = result.optString("roomNum", "");
                                    if (!TextUtils.isEmpty(server)) {
                                        enterRoom(server, isSystem, roomNum);
                                    } else {
                                        ToastUtils.showToast(R.string.data_error);
                                    }
                                } else {
                                    ToastUtils.showToast(R.string.data_error);
                                }
                                hideLoading(3);
                            }

                            @Override
                            public void onError(Throwable e) {
                                AppLogger.logException("GameHallActivity.fastJoin(onError) : ", e);
                                hideLoading(3);
                                String msg = CodedIOException.getMessageOrDefault(e, MainApp.getInstance().getString(R.string.join_room_fail));
                                ToastUtils.showToast(msg);
                            }

                            @Override
                            public void onCompleted() {
                                AppLogger.info("GameHallActivity.fastJoin(onCompleted) : ");
                            }

                            @Override
                            public void onNext(ApiResponse response) {
                                handleResponse(response);
                            }

                        });
            }

        });

        nearbyAdapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View v, int position) {
                // The position indexes roomList, the same list the adapter displays, and the
                // tapped player's id is passed to OpenPiRouter.openFriendInfo.
                NearbyPlayer item = roomList.get(position);
                if (item != null) {
                    OpenPiRouter.openFriendInfo(GameHallActivity.this, item.getId());
                }
            }

        });
    }

    /**
     * The order matters: the layout must exist for initViews, listeners need the views and
     * adapter, and only then does handleIntent start the login that fills them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gamehall);
        initViews();
        bindListeners();
        handleIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes getIntent in handleIntent return the new Intent, so a new ukey triggers
        // a fresh login in the existing screen.
        setIntent(intent);
        handleIntent();
    }

    /**
     * The receiver is created once and registered on every start, paired with unregisterReceiver
     * in onStop, so it only listens while the screen is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        banner.startAutoPlay();
        if (networkReceiver == null) {
            networkReceiver = new NetworkReceiver(this);
        }
        registerReceiver(networkReceiver, NetworkReceiver.getIntentFilter());
    }

    @Override
    protected void onStop() {
        super.onStop();
        banner.stopAutoPlay();
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.info("GameHallActivity(onActivityResult) : requestCode=" + requestCode + ", resultCode=" + resultCode);
        // Only a room launched by enterRoom (request code 1) that ends with RESULT_OK arms the
        // last-room check.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            pendingLastRoomCheck = true;
            // 无网络时等网络恢复后再检查上次的房间
            if (NetworkUtils.getNetworkType(this) == -1) {
                return;
            }
            getLastRoom();
        }
    }

    @Override
    public void onNetworkChanged(int networkType) {
        // Any type other than -1 counts as connected. The query is sent only while a check is
        // still pending.
        if (networkType != -1) {
            if (pendingLastRoomCheck) {
                getLastRoom();
            }
        }
    }

    /**
     * Called by StoragePermissionHelper when the storage permission is already held; it takes no
     * action in this class.
     */
    public void onStorageGranted() {
    }

}
