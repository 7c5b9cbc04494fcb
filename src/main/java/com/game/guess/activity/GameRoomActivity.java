/*
 * Runs a game room screen: a JsBridge WebView shows the game page above a native chat list and
 * footer bar, and the two sides talk through named handlers. Handlers registered in
 * registerJsInterface let the page push chat messages and member lists, switch the chat between
 * idle, playing and result layouts, and open or close the single dialog tracked in currentDialog.
 * User actions in the chat, footer bar and dialogs answer back through callHandler to page
 * handlers such as sendMessage, sendChoiceWord, sendGuessWord and changeBatch. Images and
 * recordings are uploaded through ApiClient first and then sent as messages carrying the returned
 * URL. The message manager and member table come from MainApp and are shared beyond this activity,
 * so onDestroy detaches and resets the manager.
 */
package com.game.guess.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.game.guess.R;
import com.game.guess.adapter.message.ChatActionListener;
import com.game.guess.adapter.message.ChatMessageAdapter;
import com.game.guess.api.ApiClient;
import com.game.guess.api.ApiResponse;
import com.game.guess.chat.AppLogger;
import com.game.guess.chat.BridgeHandler;
import com.game.guess.chat.BytesUtils;
import com.game.guess.chat.ChatFootBar;
import com.game.guess.chat.FileUtils;
import com.game.guess.chat.RoundedCornerTransform;
import com.game.guess.chat.ScreenUtils;
import com.game.guess.chat.StringUtils;
import com.game.guess.chat.ToastUtils;
import com.game.guess.core.MainApp;
import com.game.guess.message.ChatMsg;
import com.game.guess.message.Player;
import com.game.guess.message.SelfPlayer;
import com.game.guess.message.manager.ChatMessageManager;
import com.game.guess.message.manager.IMemberTable;
import com.game.guess.openpi.OpenPiRouter;
import com.game.guess.ui.audio.VoiceRecordController;
import com.game.guess.ui.dialog.ChooseWordDialog;
import com.game.guess.ui.dialog.DrawResultDialog;
import com.game.guess.ui.dialog.GameResultDialog;
import com.game.guess.ui.dialog.GuessWordDialog;
import com.game.guess.ui.dialog.SettingDialog;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.liyi.viewer.ImageLoader;
import com.liyi.viewer.ViewData;
import com.liyi.viewer.widget.ImageViewer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Implements the callbacks of the chat adapter, message manager, footer bar, recorder, settings
 * dialog and three game dialogs, so user actions in those components land in methods below, and
 * most of them end in a call to a page handler.
 */
public class GameRoomActivity extends BaseActivity implements ChatActionListener,
        ChatMessageManager.Listener, ChatFootBar.ChatFootBarCallback, VoiceRecordController.RecordCallback,
        ChooseWordDialog.OptionsDialogListener, DrawResultDialog.DrawResultListener,
        GuessWordDialog.GuessListener, SettingDialog.SettingListener {
    private ViewGroup rootView;
    private Button testButton;

    private RecyclerView chatMessageList;
    private BridgeWebView gameWebView;

    private ChatMessageAdapter chatAdapter;
    private ChatMessageManager messageManager;
    private ChatFootBar footBar;
    private VoiceRecordController voiceController;

    private ImageViewer imagePreviewer;

    /**
     * Pixel gap between the WebView's bottom edge and the footer bar's top edge, measured by
     * updateChatListHeight. It stays 0 until the first positive measurement, and both mode
     * switches size the chat list from it.
     */
    private int availableHeight;

    /**
     * When true, onConsoleMessage copies page console output into the chat list as messages as
     * well as logging it.
     */
    private boolean consoleForwardEnabled = false;
    private int state = 0;

    private ViewGroup contentView;
    private View chatLayoutSepLine;

    /**
     * The one dialog on screen at a time. showDialog replaces it and dismissDialogOfType closes it
     * only when its class matches; the reference stays set after dismissal, which is why readers
     * also check isShowing().
     */
    private Dialog currentDialog;
    /**
     * Room number from the launching intent, later overwritten by the showGameSettingDialog and
     * invite page handlers; onInvite and the invite handler parse it as an int.
     */
    private String roomNum;

    private MemberListFragment memberListFragment;

    /**
     * Reused by onImageClick, which clears and refills both lists with a single entry on each tap
     * before handing them to the image viewer.
     */
    List<ViewData> imageViewerItems = new ArrayList<>();
    List<String> imagePaths = new ArrayList<>();

    /**
     * Builds the launch intent; the three extra keys must match what processIntent reads. A null
     * or empty roomNum makes the page URL carry isSystem instead of roomId.
     */
    public static Intent createIntent(Context context, String server, boolean isSystem, String roomNum) {
        Intent intent = new Intent(context, GameRoomActivity.class);
        intent.putExtra("server", server);
        intent.putExtra("is_system", isSystem);
        intent.putExtra("room_num", roomNum);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFullScreen();
        setContentView(R.layout.activity_gameroom);

        // Views are looked up first because the later setup steps dereference them.
        findViews();

        // The chat must be wired before processIntent runs, because processIntent clears the
        // message manager obtained here.
        initChat();

        // Bridge handlers are registered before processIntent loads the page, so calls the page
        // makes while loading find a handler.
        setupWebView();

        setupListeners();

        processIntent();

        // The WebView's height is fixed relative to screen width: a 1080 px wide screen gives
        // (int)(1080 * 1.43) = 1544 px.
        ViewGroup.LayoutParams layoutParams = gameWebView.getLayoutParams();
        layoutParams.height = (int) (ScreenUtils.getScreenWidth() * 1.43);
        gameWebView.setLayoutParams(layoutParams);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // processIntent reads getIntent(), so the new intent replaces the one that started the
        // activity.
        super.onNewIntent(intent);
        setIntent(intent);
        processIntent();
    }

    /**
     * Hides the status and navigation bars, keeps the screen on, and re-applies the same flags
     * from a visibility listener whenever the system reports a UI visibility change, so bars that
     * reappear are hidden again.
     */
    private void setupFullScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int flag;
        // IMMERSIVE_STICKY exists from KitKat onward, so older devices get the same set of flags
        // without it; the listener below repeats this branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flag = View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        } else {
            flag = View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        getWindow().getDecorView().setSystemUiVisibility(flag);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                AppLogger.info("GameRoomActivity(onSystemUiVisibilityChange) : visibility=" + visibility);
                int flag;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    flag = View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                } else {
                    flag = View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                }
                getWindow().getDecorView().setSystemUiVisibility(flag);
            }
        });
    }

    /**
     * Registers a one-shot global-layout listener: on the next layout pass it measures the gap
     * between WebView and footer bar, resizes the chat list for the current mode, then removes
     * itself. onResume calls it, so each return to the activity measures again.
     */
    private void updateChatListHeight() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Example: footer top at 2000 px and WebView bottom at 1544 px gives a gap of 456.
                // A zero or negative gap, as before the views are laid out, leaves availableHeight
                // untouched.
                int height = footBar.getFootBar().getTop() - gameWebView.getBottom();

                if (availableHeight != height && height > 0) {
                    AppLogger.info(String.format(Locale.US, "GameRoomActivity(onGlobalLayout) : " +
                                    "webView.bottom=%d, footbar.top=%d, new height=%d, changed!",
                            gameWebView.getBottom(), footBar.getFootBar().getTop(), height));

                    availableHeight = height;

                    ViewGroup.LayoutParams layoutParams = chatMessageList.getLayoutParams();
                    // Idle mode extends the list by (int)(screenWidth / 7.5 * 1.6): for 1080 px
                    // that is 144 * 1.6 = 230 px, so 456 + 230 = 686. Playing mode uses the gap
                    // alone; in result mode availableHeight is stored but the list keeps its size.
                    if (messageManager.isIdle()) {
                        layoutParams.height = availableHeight + (int) (ScreenUtils.getScreenWidth() / 7.5 * 1.6);
                        chatMessageList.setLayoutParams(layoutParams);
                    } else if (messageManager.isPlaying()) {
                        layoutParams.height = availableHeight;
                        chatMessageList.setLayoutParams(layoutParams);
                    }
                }

                // Removal runs whether or not the height changed, so a later re-measure needs
                // another updateChatListHeight call.
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void findViews() {
        contentView = findViewById(android.R.id.content);
        rootView = findViewById(R.id.rootView);
        testButton = findViewById(R.id.testBtn);
        chatMessageList = findViewById(R.id.chatMessageList);
        gameWebView = findViewById(R.id.gameWv);
        imagePreviewer = findViewById(R.id.imagePreivew);
        chatLayoutSepLine = findViewById(R.id.chatLayoutSepLine);
    }

    /**
     * The message manager comes from MainApp and so outlives this activity; registering this
     * activity as its listener routes insert, change, remove and reset events to the adapter
     * notifications further down. The footer bar gets the recorder and watches the content view
     * for keyboard changes.
     */
    private void initChat() {
        messageManager = MainApp.getInstance().getMessageManager();
        messageManager.setListener(this);

        chatMessageList.setLayoutManager(new LinearLayoutManager(this));
        chatAdapter = new ChatMessageAdapter(messageManager, this);
        chatMessageList.setAdapter(chatAdapter);

        footBar = new ChatFootBar(this, rootView, this);
        voiceController = new VoiceRecordController(this);
        footBar.attachVoiceController(voiceController);
        footBar.watchKeyboard(contentView);
    }

    /**
     * Clears the chat first, then builds the game URL from the app-wide ukey, the server extra,
     * the player id and the notch height converted to dp, and loads it. Without a self player the
     * activity finishes before anything is loaded.
     */
    private void processIntent() {
        clearMessages();

        Intent intent = getIntent();
        if (intent != null) {
            SelfPlayer user = MainApp.getInstance().getSelfPlayer();
            if (user == null) {
                AppLogger.warn("GameRoomActivity(processIntent) : user=null");
                finish();
                return;
            }
            String server = intent.getStringExtra("server");
            boolean isSystem = intent.getBooleanExtra("is_system", false);
            roomNum = intent.getStringExtra("room_num");

            String ukey = MainApp.getInstance().getUkey();
            StringBuilder loadUrl = new StringBuilder("https://game.example/game/?");
            loadUrl.append("ukey=").append(ukey).append("&");
            loadUrl.append("server=").append(server).append("&");
            loadUrl.append("playerId=").append(user.getId()).append("&");
            loadUrl.append("notchPadding=").append(ScreenUtils.pxToDp(ScreenUtils.getNotchHeight(MainApp.getInstance()),
                    MainApp.getInstance()));
            // A room number joins that room through roomId; without one the page gets the isSystem
            // flag instead, so the URL carries exactly one of the two.
            if (TextUtils.isEmpty(roomNum)) {
                loadUrl.append("&isSystem=").append(isSystem);
            } else {
                loadUrl.append("&roomId=").append(roomNum);
            }

            // the user key is masked in the log
            String logUrl = TextUtils.isEmpty(ukey) ? loadUrl.toString() : loadUrl.toString().replace(ukey, "***");
            AppLogger.info("GameRoomActivity(processIntent) : loadUrl=" + logUrl);
            // The WebView gets the full URL including the key, while only the log line above uses
            // the masked copy.
            gameWebView.loadUrl(loadUrl.toString());
        } else {
            AppLogger.warn("GameRoomActivity(processIntent) : intent=null");
        }
    }

    private void clearMessages() {
        messageManager.clear();
    }

    private void setupListeners() {
        // Tracks a down followed by an up on the chat list, and the up closes the footer bar's
        // panels. Returning false leaves the event to the RecyclerView so scrolling still works; a
        // scroll also ends in ACTION_UP, so it hides the panels too.
        chatMessageList.setOnTouchListener(new View.OnTouchListener() {

            private boolean touching = false;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touching = true;
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (touching) {
                        if (footBar != null) {
                            footBar.hideAll();
                        }
                    }
                    touching = false;
                }

                return false;
            }
        });

        // Returning true consumes the long press, so the WebView's own long-press handling does
        // not start.
        gameWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        // Cycles idle to playing to result and back to idle with the same layout rules as the
        // changeGameState handler; the button is hidden right after it is wired.
        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLogger.info("GameRoomActivity(onClick) : ");

                // modes: 1 idle, 2 playing, 3 result
                int nextMode;
                if (messageManager.isIdle()) {
                    nextMode = 2;
                } else if (messageManager.isPlaying()) {
                    nextMode = 3;
                } else {
                    nextMode = 1;
                }

                // If the manager rejects the mode, height and separator stay as they were.
                if (!messageManager.setMode(nextMode)) {
                    return;
                }

                ViewGroup.LayoutParams layoutParams = chatMessageList.getLayoutParams();
                if (nextMode == 3) {
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                } else if (nextMode == 1) {
                    layoutParams.height = availableHeight + (int) (ScreenUtils.getScreenWidth() / 7.5 * 1.6);
                } else {
                    layoutParams.height = availableHeight;
                }
                chatLayoutSepLine.setVisibility(nextMode == 2 ?
                        View.VISIBLE : View.GONE);
                chatMessageList.setLayoutParams(layoutParams);
            }
        });

        testButton.setVisibility(View.GONE);
    }

    private void setupWebView() {
        // onConsoleMessage returns true, marking each console line as handled after it is logged
        // here. With forwarding on, the line is wrapped as a chat message with uid 0 and state 0
        // whose inner message has type 1 and the console text as content, then parsed through
        // ChatMsg.fromJson like page messages.
        gameWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if (consoleForwardEnabled) {
                    try {
                        JSONObject msgJObj = new JSONObject();
                        msgJObj.put("uid", 0);
                        msgJObj.put("name", "console");
                        msgJObj.put("state", 0);
                        JSONObject jObj = new JSONObject();
                        jObj.put("type", 1);
                        jObj.put("content", consoleMessage.message());
                        msgJObj.put("message", jObj);

                        ChatMsg msg = ChatMsg.fromJson(msgJObj.toString());
                        // A message the parser rejects ends the call here, which also skips the
                        // log line below.
                        if (msg == null) return true;

                        messageManager.addMsg(msg);
                    } catch (JSONException e) {
                        AppLogger.logException("GameRoomActivity(onConsoleMessage)", e);
                    }
                }

                AppLogger.info("GameRoomActivity(onConsoleMessage) : " + consoleMessage.message());
                return true;
            }

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                AppLogger.info("GameRoomActivity(onProgressChanged) : newProgress=" + newProgress);
            }
        });
        // Text zoom 100 keeps page text at its designed size whatever the system font scale is.
        gameWebView.getSettings().setTextZoom(100);
        registerJsInterface();
    }

    /**
     * Registers the handlers the page calls by name; each receives the JSON string the page sends
     * as data. None of them answer through the CallBackFunction, and a JSON error is logged and
     * leaves whatever state was set before it.
     */
    private void registerJsInterface() {
        if (gameWebView == null) {
            AppLogger.info("GameRoomActivity(registerJsInterface) : gameView is null");
            return;
        }

        registerJsHandler(new BridgeHandler("setPlayerList") {
            @Override
            public void handleRequest(String data, CallBackFunction function) {
                // The member table is cleared before parsing, so a JSON error partway leaves only
                // the players read before it, and a missing players array leaves the table empty.
                IMemberTable memberTable = MainApp.getInstance().getMemberTable();
                memberTable.clear();

                try {
                    JSONArray playersArray = new JSONObject(data).getJSONArray("players");
                    int count = playersArray.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject playerObject = playersArray.getJSONObject(i);
                        memberTable.add(new Player(playerObject));
                    }
                } catch (JSONException e) {
                    AppLogger.logException("GameRoomActivity(setPlayerList)", e);
                }
            }
        });

        registerJsHandler(new BridgeHandler("receiveMessage") {
            @Override
            public void handleRequest(String data, CallBackFunction function) {
                try {
                    ChatMsg msg = ChatMsg.fromJson(data);
                    if (msg == null) return;

                    // When updateMsg returns true the message goes no further. Otherwise file
                    // messages go to downloadAudio and all other messages straight into the list.
                    if (messageManager.updateMsg(msg)) {
                        return;
                    }

                    if (msg.isFile()) {
                        messageManager.downloadAudio(msg);
                    } else {
                        messageManager.addMsg(msg);
                    }

                } catch (JSONException e) {
                    AppLogger.logException("GameRoomActivity(receive msg)", e);
                }
            }
        });

        registerJsHandler(new BridgeHandler("isAllowSpeak") {
            @Override
            public void handleRequest(String data, CallBackFunction function) {
                try {
                    JSONObject jObj = new JSONObject(data);
                    int allow = jObj.getInt("allow");

                    // allow 1 enables input with an empty hint; any other value disables it and
                    // shows the page's msg, or an empty string when msg is absent. A missing allow
                    // field throws, leaving the footer bar as it was.
                    footBar.setInputEnabled(allow == 1, allow == 1 ? "" : jObj.optString("msg"));
                } catch (JSONException e) {
                    AppLogger.logException("GameRoomActivity(isAllowSpeak)", e);
                }
            }
        });

        registerJsHandler(new BridgeHandler("showGameSettingDialog") {
            @Override
            public void handleRequest(String data, CallBackFunction function) {
                // If roomNum cannot be read, the previous value stays and the dialog still opens
                // with it, because showDialog sits outside the try.
                try {
                    JSONObject jObj = new JSONObject(data);
                    roomNum = jObj.getString("roomNum");
                } catch (JSONException e) {
                    AppLogger.logException("GameRoomActivity(showGameSettingDialog)", e);
                }

                showDialog(new SettingDialog(GameRoomActivity.this, roomNum, GameRoomActivity.this));
            }
        });

        registerJsHandler(new BridgeHandler("closeGameSettingDialog", false) {
            @Override
            public void handleRequest(String data, CallBackFunction function) {
                dismissDialogOfType(SettingDialog.class);
            }
        });

        registerJsHandler(new BridgeHandler("showSimpleDialog") {
            @Override
            public void handleRequest(String data, CallBackFunction function) {
                try {
                    JSONObject jObj = new JSONObject(data);
                    int type = jObj.getInt("type");
                    String msg = jObj.getString("msg");

                    // Type 1 shows a plain text toast; every other type shows the image toast with
                    // the failure icon.
                    if (type == 1) {
                        ToastUtils.showTextToast(GameRoomActivity.this, msg);
                    } else {
                        ToastUtils.showImageToast(GameRoomActivity.this, R.drawable.ic_toast_false, msg);
                    }
                } catch (JSONException e) {
                    AppLogger.logException("GameRoomActivity(showSimpleDialog)", e);
                }
            }
        });

        registerJsHandler(new BridgeHandler("showOptionsDialog") {
            @Override
            public void handleRequest(String data, CallBackFunction function) {
                try {
                    JSONObject jObj = new JSONObject(data);
                    // cost defaults to 100 when absent. The word dialog is built for exactly four
                    // options; any other count is logged and no dialog appears, matching the check
                    // in onExchange.
                    int cost = jObj.optInt("cost", 100);

                    JSONArray options = jObj.getJSONArray("options");
                    if (options.length() != 4) {
                        AppLogger.warn("GameRoomActivity(showOptionsDialog) : count=" + options.length());
                        return;
                    }

                    showDialog(new ChooseWordDialog(GameRoomActivity.this, options, cost, GameRoomActivity.this));
                } catch (JSONException e) {
                    AppLogger.logException("GameRoomActivity(showOptionsDialog)", e);
                }
            }
        });

        registerJsHandler(new BridgeHandler("closeOptionsDialog", false) {
            @Override
            public void handleRequest(String data, CallBackFunction function) {
                AppLogger.info("GameRoomActivity(handleData) : closeOptionsDialog");
                dismissDialogOfType(ChooseWordDialog.class);
            }
        });

        registerJsHandler(new BridgeHandler("showGuessDialog") {
            @Override
            public void handleRequest(String data, CallBackFunction function) {
                try {
                    JSONObject jObj = new JSONObject(data);
                    String tipMsg = jObj.getString("tipMsg");
                    showDialog(new GuessWordDialog(GameRoomActivity.this, tipMsg, GameRoomActivity.this));
                } catch (JSONException e) {
                    AppLogger.logException("GameRoomActivity(showGuessDialog)", e);
                }
            }
        });

        registerJsHandler(new BridgeHandler("closeGuessDialog", false) {
            @Override
            public void handleRequest(String data, CallBackFunction function) {
                dismissDialogOfType(GuessWordDialog.class);
            }
        });

        registerJsHandler(new BridgeHandler("updateGuessTip") {
            @Override
            public void handleRequest(String data, CallBackFunction function) {
                // Tips update only a guess dialog that is on screen; otherwise the call is
                // ignored, so a dismissed or replaced dialog is never changed.
                if (currentDialog == null || !(currentDialog instanceof GuessWordDialog) ||
                        !currentDialog.isShowing()) {
                    return;
                }

                try {
                    JSONObject jObj = new JSONObject(data);
                    String tipMsg = jObj.getString("tipMsg");
                    ((GuessWordDialog) currentDialog).setTips(tipMsg);
                } catch (JSONException e) {
                    AppLogger.logException("GameRoomActivity(updateGuessTip)", e);
                }
            }
        });

        registerJsHandler(new BridgeHandler("showResultDialog") {
            @Override
            public void handleRequest(String data, CallBackFunction function) {
                try {
                    JSONObject jObj = new JSONObject(data);
                    String answer = jObj.getString("answer");
                    String imagePath = jObj.getString("imagePath");

                    // Only PNG data URLs are handled: the prefix is stripped and the base64
                    // payload goes to the dialog. Any other imagePath is ignored without a log.
                    if (imagePath.startsWith("data:image/png;base64,")) {
                        showDialog(new DrawResultDialog(GameRoomActivity.this, answer,
                                imagePath.substring("data:image/png;base64,".length()), GameRoomActivity.this));
                    }
                } catch (JSONException e) {
                    AppLogger.logException("GameRoomActivity(showResultDialog)", e);
                }
            }
        });

        registerJsHandler(new BridgeHandler("closeResultDialog", false) {
            @Override
            public void handleRequest(String data, CallBackFunction function) {
                dismissDialogOfType(DrawResultDialog.class);
            }
        });

        registerJsHandler(new BridgeHandler("showGameOverDialog") {
            @Override
            public void handleRequest(String data, CallBackFunction function) {
                try {
                    JSONObject jObj = new JSONObject(data);
                    int result = jObj.getInt("result");

                    // Only result is required; absent fields default to -1 for both ids, 0 coins
                    // and an empty tip.
                    int winnerId = jObj.optInt("winnerId", -1);
                    int loserId = jObj.optInt("loserId", -1);
                    int coinNum = jObj.optInt("coinNum", 0);
                    String tip = jObj.optString("tip");

                    showDialog(new GameResultDialog(GameRoomActivity.this, result, winnerId, loserId, coinNum, tip));
                } catch (JSONException e) {
                    AppLogger.logException("GameRoomActivity(showResultDialog)", e);
                }
            }
        });

        registerJsHandler(new BridgeHandler("closeGameOverDialog", false) {
            @Override
            public void handleRequest(String data, CallBackFunction function) {
                dismissDialogOfType(GameResultDialog.class);
            }
        });

        // Switches the chat layout by mode: result (3) lets the list fill its parent, idle (1)
        // uses availableHeight plus the idle extra, playing (2) uses availableHeight and shows the
        // separator line. These rules must stay in line with updateChatListHeight and the test
        // button.
        registerJsHandler(new BridgeHandler("changeGameState") {
            @Override
            public void handleRequest(String data, CallBackFunction function) {
                try {
                    JSONObject jObj = new JSONObject(data);
                    int mode = jObj.getInt("type");

                    // modes: 1 idle, 2 playing, 3 result
                    if (!BytesUtils.contains(mode, 1, 2, 3)) {
                        return;
                    }

                    // When setMode returns false, height and separator stay unchanged.
                    if (!messageManager.setMode(mode)) {
                        return;
                    }

                    ViewGroup.LayoutParams layoutParams = chatMessageList.getLayoutParams();
                    if (mode == 3) {
                        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    } else if (mode == 1) {
                        layoutParams.height = availableHeight + (int) (ScreenUtils.getScreenWidth() / 7.5 * 1.6);
                    } else {
                        layoutParams.height = availableHeight;
                    }
                    chatLayoutSepLine.setVisibility(mode == 2 ?
                            View.VISIBLE : View.GONE);
                    chatMessageList.setLayoutParams(layoutParams);
                } catch (JSONException e) {
                    AppLogger.logException("GameRoomActivity(changeGameState)", e);
                }
            }
        });

        // Always finishes the activity, even with null data or a JSON error. A non-empty msg is
        // toasted first, and a non-zero code sets RESULT_OK for the caller; code 0 leaves the
        // result as it was.
        registerJsHandler(new BridgeHandler("backToGameCenter", false) {
            @Override
            public void handleRequest(String data, CallBackFunction function) {
                if (data != null) {
                    try {
                        JSONObject jObj = new JSONObject(data);

                        int code = jObj.getInt("code");
                        String msg = jObj.getString("msg");
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtils.showToast(msg);
                        }
                        if (code != 0) {
                            setResult(RESULT_OK);
                        }
                    } catch (JSONException e) {
                        AppLogger.logException("GameRoomActivity(backToGameCenter)", e);
                    }
                }
                finish();
            }
        });

        // Takes the room number from the page when data is given and otherwise uses the stored
        // one; a result of -1 from StringUtils.toInt skips the invite.
        registerJsHandler(new BridgeHandler("invite") {
            @Override
            public void handleRequest(String data, CallBackFunction function) {
                if (data != null) {
                    try {
                        JSONObject jObj = new JSONObject(data);
                        roomNum = jObj.getString("roomNum");
                    } catch (JSONException e) {
                        AppLogger.logException("GameRoomActivity(invite)", e);
                    }
                }
                int roomId = StringUtils.toInt(roomNum, -1);
                if (roomId != -1) {
                    OpenPiRouter.inviteFriend(GameRoomActivity.this, roomId);
                }
            }
        });
    }

    /**
     * Uses the handler's own name as the name the page calls it by.
     */
    private void registerJsHandler(BridgeHandler handler) {
        gameWebView.registerHandler(handler.getName(), handler);
    }

    /**
     * Resumes the WebView paused in onPause, then schedules a fresh chat-height measurement for
     * the next layout pass.
     */
    @Override
    protected void onResume() {
        super.onResume();
        gameWebView.onResume();

        updateChatListHeight();
    }

    @Override
    protected void onPause() {
        super.onPause();
        gameWebView.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results go to GameRoomPermissionHelper, which was also given this activity when the
        // permission requests were made.
        GameRoomPermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 0 is handled, reading the selectPhotosJson extra. The
        // footer bar's panels close first; then only the first entry of the returned JSON array is
        // sent, and a non-string first entry shows a file error.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 0:
                    footBar.hideAll();
                    // 照片选择结果
                    String jsonStr = data.getStringExtra("selectPhotosJson");
                    AppLogger.info("GameRoomActivity(onActivityResult) : jsonStr=" + jsonStr);
                    if (TextUtils.isEmpty(jsonStr)) return;
                    try {
                        JSONArray jsonArray = new JSONArray(jsonStr);
                        if (jsonArray.length() != 0) {
                            Object firstPath = jsonArray.get(0);
                            if (firstPath instanceof String) {
                                GameRoomPermissionHelper.requestSendImage(this, (String) firstPath);
                            } else {
                                ToastUtils.showToast(R.string.file_error);
                            }
                        }
                    } catch (JSONException e) {
                        AppLogger.logException("GameRoomActivity(onActivityResult)", e);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the shared manager from calling back into this activity, frees the footer panel
        // and recorder, then stops, detaches and destroys the WebView, detaching it from the view
        // tree before destroy(). The manager is reset to mode 1 because it is app-wide and would
        // otherwise carry this room's mode into the next activity.
        super.onDestroy();
        messageManager.setListener(null);
        footBar.releasePanel();
        voiceController.release();
        gameWebView.stopLoading();

        gameWebView.removeAllViews();
        rootView.removeView(gameWebView);

        gameWebView.destroy();

        messageManager.setMode(1);

        // With the field null, a late sendMessage returns instead of touching the destroyed
        // WebView.
        gameWebView = null;
    }

    @Override
    public void onExit() {
        AppLogger.info("GameRoomActivity(leaveRoom)");

        gameWebView.callHandler("exitGameRoom", null, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                AppLogger.info("GameRoomActivity(leaveRoom) : result=" + data);
                if (checkDataEmpty("exitGameRoom", data)) return;

                try {
                    JSONObject jObj = new JSONObject(data);
                    int code = jObj.getInt("code");
                    if (code == 0) {
                        finish();
                    } else {
                        ToastUtils.showToast(jObj.optString("errMsg", "退出失败"));
                    }
                } catch (JSONException e) {
                    AppLogger.logException("GameRoomActivity(leaveRoom)", e);
                }
            }
        });
    }

    @Override
    public void loadAvatar(int userId, ImageView imageView) {
        IMemberTable memberTable = MainApp.getInstance().getMemberTable();
        Player player = memberTable.getById(userId);
        RequestBuilder<Drawable> request;
        if (player != null) {
            request = Glide.with(this).load(player.getAvatarUrl());
        } else if (userId != 0) {
            request = Glide.with(this).load(R.drawable.ic_round_head_default);
        } else {
            request = Glide.with(this).load("https://img.example/host.png");
        }
        request.apply(MainApp.getInstance().getAvatarOptions())
                .into(imageView);
    }

    @Override
    public void loadImage(String imageUrl, ImageView imageView) {
        Glide.with(this).load(imageUrl)
                .apply(new RequestOptions().transform(new RoundedCornerTransform(5.0F))
                        .placeholder(R.drawable.bg_default)
                        .error(R.drawable.ic_image_default))
                .into(imageView);
    }

    @Override
    public void onImageClick(String imageUrl, int left, int top, int width, int height) {
        imagePaths.clear();
        imagePaths.add(imageUrl);
        imagePreviewer.setImageData(imagePaths);
        imagePreviewer.setImageLoader(new ImageLoader<String>() {

            @Override
            public void displayImage(int position, String src, ImageView imageView) {
                Glide.with(GameRoomActivity.this).load(src)
                        .apply(new RequestOptions().placeholder(R.drawable.bg_default)
                                .error(R.drawable.ic_image_default))
                        .into(imageView);
            }
        });

        ViewData imageInfo = new ViewData();
        imageInfo.setTargetX(left);
        imageInfo.setTargetY(top);
        imageInfo.setTargetWidth(width);
        imageInfo.setTargetHeight(height);


        imageViewerItems.clear();
        imageViewerItems.add(imageInfo);
        imagePreviewer.setStartPosition(0);
        imagePreviewer.setViewData(imageViewerItems);
        imagePreviewer.watch();
    }

    @Override
    public void playAudio(final String url, final ImageView voicePlay) {
        AppLogger.warn("GameRoomActivity(onAudioClick) : path=" + url);

        if (TextUtils.isEmpty(url)) return;

        MainApp.getInstance().getAudioPlayer().play(url, voicePlay);
    }

    @Override
    public void onExchange() {
        AppLogger.info("GameRoomActivity(exchange)");
        gameWebView.callHandler("changeBatch", null, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                AppLogger.infoWithTag("GameRoomActivity changeBatch", data);
                if (checkDataEmpty("changeBatch", data)) return;

                if (currentDialog == null || !(currentDialog instanceof ChooseWordDialog) ||
                        !currentDialog.isShowing()) {
                    return;
                }

                try {
                    JSONObject jObj = new JSONObject(data);

                    int code = jObj.optInt("code", -1);
                    if (code == 0) {
                        JSONArray options = jObj.getJSONArray("options");
                        int cost = jObj.optInt("cost", 100);

                        if (options.length() != 4) {
                            return;
                        }
                        ((ChooseWordDialog) currentDialog).loadChoices(options);
                        ((ChooseWordDialog) currentDialog).setCost(cost);
                    } else {
                        ToastUtils.showToast(jObj.optString("errMsg",
                                getString(R.string.exchange_batch_fail)));
                    }
                } catch (JSONException e) {
                    AppLogger.logException("GameRoomActivity(changeBatch)", e);
                    ToastUtils.showToast(R.string.data_error);
                }
            }
        });
    }

    @Override
    public void onInvite() {
        int roomId = StringUtils.toInt(roomNum, -1);
        if (roomId != -1) {
            OpenPiRouter.inviteFriend(this, roomId);
        }
    }

    @Override
    public void onMemberList() {
        AppLogger.info("GameRoomActivity(enterMemberListActivity)");

        gameWebView.callHandler("getMemberList", null, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                AppLogger.infoWithTag("GameRoomActivity getMemberList", data);
                if (checkDataEmpty("getMemberList", data)) return;

                IMemberTable memberTable = MainApp.getInstance().getMemberTable();
                memberTable.clear();
                try {
                    JSONObject jObj = new JSONObject(data);
                    JSONArray playersArray = jObj.getJSONArray("players");

                    int count = playersArray.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject playerObject = playersArray.getJSONObject(i);
                        memberTable.add(new Player(playerObject));
                    }

                    JSONArray spectatorsArray = jObj.getJSONArray("spectators");
                    ArrayList<Integer> spectatorsList = new ArrayList<>();
                    count = spectatorsArray.length();
                    for (int i = 0 ; i < count; i++) {
                        spectatorsList.add(spectatorsArray.getInt(i));
                    }

                    memberListFragment = MemberListFragment.newInstance(spectatorsList);
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.rootView, memberListFragment, "MemberListFragment")
                            .commit();
                } catch (JSONException e) {
                    AppLogger.logException("GameRoomActivity(getMemberList)", e);
                    ToastUtils.showToast(R.string.data_error);
                }
            }
        });
    }

    @Override
    public void onChoose(int wordKey, String word) {
        AppLogger.info("GameRoomActivity(choose) : choiceId=" + wordKey + ", choiceWord=" + word);

        JSONObject jObj;
        try {
            jObj = new JSONObject();
            jObj.put("wordKey", wordKey);
            jObj.put("word", word);
        } catch (JSONException e) {
            AppLogger.logException("GameRoomActivity(choose)", e);
            return;
        }

        gameWebView.callHandler("sendChoiceWord", jObj.toString(), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                AppLogger.infoWithTag("GameRoomActivity sendChoiceWord", data);

                if (checkDataEmpty("sendChoiceWord", data)) return;

                JSONObject jObj;
                try {
                    jObj = new JSONObject(data);
                } catch (JSONException e) {
                    AppLogger.logException("GameRoomActivity(choose)", e);
                    ToastUtils.showToast(R.string.data_error);
                    return;
                }
                int code = jObj.optInt("code", -1);
                if (code == 0) {
                    dismissDialogOfType(ChooseWordDialog.class);
                } else {
                    ToastUtils.showToast(jObj.optString("errMsg", "选词失败"));
                }
            }
        });
    }

    @Override
    public void onShare(String title, byte[] imageData) {
        OpenPiRouter.shareDrawResult(this, title, imageData);
    }

    @Override
    public void onDownload(String fileName, byte[] imageData) {
        GameRoomPermissionHelper.requestSaveImage(this, fileName, imageData);
    }

    /**
     * Writes the bytes on the calling thread into the draw folder. A null folder path returns
     * without a toast, an empty result path means the write failed, and success shows the saved
     * path appended to the message text.
     */
    public void saveImage(String fileName, byte[] imageData) {
        String drawFolderPath = FileUtils.getDrawFolderPath();
        if (drawFolderPath == null) return;

        ToastUtils.showToast(R.string.saving);
        String path = FileUtils.writeBytesToFile(drawFolderPath, fileName, imageData);
        if (TextUtils.isEmpty(path)) {
            ToastUtils.showToast(R.string.save_fail);
        } else {
            ToastUtils.showToast(MainApp.getInstance().getString(R.string.save_success_and_path) + path);
        }
    }

    @Override
    public void sendMessage(ChatMsg msg) {
        if (msg == null) {
            ToastUtils.showToast(R.string.data_error);
            return;
        }

        final JSONObject jObj;
        try {
            jObj = new JSONObject();
            jObj.put("message", msg.toJson());
        } catch (JSONException e) {
            AppLogger.logException("GameRoomActivity(sendMessage)", e);
            return;
        }

        AppLogger.infoWithTag("GameRoomActivity sendMessage", jObj.toString());

        if (gameWebView == null) {
            return;
        }

        gameWebView.callHandler("sendMessage", jObj.toString(), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                AppLogger.info("GameRoomActivity(onCallBack) : data=" + data);
            }
        });
    }

    @Override
    public void resendMessage(ChatMsg msg) {
        messageManager.removeMsg(msg);
        ChatMsg resendMsg = ChatMsg.create(msg.getType(), msg.getContent(), msg.getFileName());
        if (resendMsg == null) {
            ToastUtils.showToast(R.string.data_error);
            return;
        }

        if (!TextUtils.isEmpty(resendMsg.getContent())) {
            messageManager.addMsg(resendMsg);
            sendMessage(resendMsg);
            return;
        }

        // types: 2 image, 3 audio
        switch (resendMsg.getType()) {
            case 2: {
                File imageFile = new File(FileUtils.getTempFolderPath(), resendMsg.getFileName());
                // If the file is gone, the old entry stays removed and a data error toast is all
                // that remains.
                if (imageFile.exists() && imageFile.isFile()) {
                    AppLogger.info("GameRoomActivity(onResendClick) : upload image" +
                            ", path=" + imageFile.getAbsolutePath());
                    sendImage(resendMsg, imageFile);
                } else {
                    AppLogger.warn("GameRoomActivity(onResendClick) : file error" +
                            ", path=" + imageFile.getAbsolutePath());
                    ToastUtils.showToast(R.string.data_error);
                }
            }
            break;
            case 3: {
                File audioFile = new File(FileUtils.getAudioFolderPath(), resendMsg.getFileName());
                if (audioFile.exists() && audioFile.isFile()) {
                    AppLogger.info("GameRoomActivity(onResendClick) : upload audio" +
                            ", path=" + audioFile.getAbsolutePath());
                    sendAudio(resendMsg, audioFile);
                } else {
                    AppLogger.warn("GameRoomActivity(onResendClick) : file error" +
                            ", path=" + audioFile.getAbsolutePath());
                    ToastUtils.showToast(R.string.data_error);
                }
            }
            break;
        }
    }

    @Override
    public void onItemInserted(int index) {
        if (chatAdapter != null) {
            chatAdapter.notifyItemInserted(index);
        }
        if (chatMessageList != null) {
            chatMessageList.scrollToPosition(index);
        }
    }

    @Override
    public void onItemChanged(int index) {
        if (chatAdapter != null) {
            chatAdapter.notifyItemChanged(index);
        }
    }

    @Override
    public void onItemRemoved(int index) {
        if (chatAdapter != null) {
            chatAdapter.notifyItemRemoved(index);
        }
    }

    @Override
    public void onReset() {
        if (chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onVoiceRequested() {
        GameRoomPermissionHelper.requestAudioPermissions(this);
    }

    /**
     * Public, unlike most helpers here, so code outside this class can switch the footer bar to
     * voice mode.
     */
    public void switchFootBarToVoice() {
        footBar.switchToVoice();
    }

    @Override
    public void onRecordFinished(String path) {
        if (TextUtils.isEmpty(path)) {
            AppLogger.warn("GameRoomActivity(sendAudio) : path is empty");
            ToastUtils.showToast(R.string.record_file_error);
            return;
        }

        int toastId = 0;

        File audioFile = new File(path);
        if (!audioFile.exists()) {
            AppLogger.info("GameRoomActivity(sendAudio) : not exist, path=" + path);
            toastId = R.string.record_file_error;
        } else if (audioFile.length() > 10485760L) {
            // upload limit of 10 MB
            AppLogger.info("GameRoomActivity(sendAudio) : too large" +
                    ", size=" + audioFile.length());
            toastId = R.string.record_file_too_large_try_again;
        } else {
            // Type 3 with empty content; sendAudio fills the content with the uploaded URL before
            // the message is sent.
            ChatMsg audioMsg = ChatMsg.create(3, "", audioFile.getName());
            if (audioMsg != null) {
                sendAudio(audioMsg, audioFile);
            } else {
                toastId = R.string.audio_send_fail;
            }
        }

        if (toastId > 0) {
            ToastUtils.showToast(toastId);
        }
    }

    @Override
    public void sendImage() {
        OpenPiRouter.selectImage(this, false, 1, 0);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            AppLogger.info("GameRoomActivity(dispatchKeyEvent) : event=" + event);
            if (memberListFragment != null && memberListFragment.isVisible()) {
                memberListFragment.hide();
                AppLogger.info("GameRoomActivity(dispatchKeyEvent) : hide fragment");
                return true;
            }

            if (imagePreviewer.onKeyDown(event.getKeyCode(), event)) {
                AppLogger.info("GameRoomActivity(dispatchKeyEvent) : hide imagePreview");
                return true;
            }

            if (footBar.hidePanelIfShown()) {
                AppLogger.info("GameRoomActivity(dispatchKeyEvent) : footbar handled");
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns true for a null or empty page reply, logging which call it came from; callers return
     * at once when it is true.
     */
    private boolean checkDataEmpty(String method, String data) {
        if (TextUtils.isEmpty(data)) {
            AppLogger.warn(method + " : data is Empty");
            return true;
        }
        return false;
    }

    /**
     * Adds the message to the list at once, then uploads the file as multipart field file. On
     * success the returned urlfull becomes the message content and the message goes to the page
     * through sendMessage. On a missing result, an empty URL or an upload error, the clone is
     * marked state 2 and passed to updateMsg so the entry can be resent through resendMessage.
     */
    private void sendAudio(final ChatMsg msg, final File file) {
        messageManager.addMsg(msg);

        final ChatMsg sendingMsg;
        try {
            // The clone carries the failure state while msg itself is left unchanged; if cloning
            // fails, the message stays in the list and nothing is uploaded.
            sendingMsg = (ChatMsg) msg.clone();
        } catch (CloneNotSupportedException e) {
            ToastUtils.showToast(R.string.audio_send_fail);
            return;
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        MultipartBody.Part data = MultipartBody.Part.createFormData("file", file.getName(), body);

        // The upload runs on the io scheduler and its callbacks on the main thread, so the toasts
        // and list updates below happen on the UI thread.
        ApiClient.ApiService.getInstance().uploadAudio(MainApp.getInstance().getApiHost()
                        + "/app/third/guessword/uploadMusic.json", MainApp.getInstance().getUkey(), data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponse>() {
                    // Not an override; onNext forwards each response here.
                    public void handleResponse(ApiResponse response) {
                        AppLogger.ignoredLog("GameRoomActivity uploadAudio", response.getJson().toString());
                        JSONObject resultObj = response.getJson().optJSONObject("result");

                        // state 2 marks a failed message
                        if (resultObj == null) {
                            ToastUtils.showToast(R.string.data_error);
                            sendingMsg.setState(2);
                            messageManager.updateMsg(sendingMsg);
                            return;
                        }

                        String audioUrl = resultObj.optString("urlfull");

                        if (TextUtils.isEmpty(audioUrl)) {
                            ToastUtils.showToast(R.string.data_error);
                            sendingMsg.setState(2);
                            messageManager.updateMsg(sendingMsg);
                        } else {
                            msg.setContent(audioUrl);
                            sendMessage(msg);
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLogger.logException("GameRoomActivity.sendAudio(onError)", e);
                        ToastUtils.showToast(R.string.audio_send_fail);
                        sendingMsg.setState(2);
                        messageManager.updateMsg(sendingMsg);
                    }

                    @Override
                    public void onNext(ApiResponse response) {
                        handleResponse(response);
                    }
                });
    }

    /**
     * Checks existence and image type on the calling thread, then compresses to a new temp path
     * off the main thread. The compressed copy, not the original, is uploaded as a type 2 message
     * named after that copy. Public so code outside this class can start a send once it has the
     * file path.
     */
    public void sendImageFile(String filePath) {
        final File file = new File(filePath);
        if (!file.exists()) {
            AppLogger.info("GameRoomActivity(sendImage) : not exist, path=" + filePath);
            ToastUtils.showToast(R.string.image_file_not_exist);
            return;
        }

        if (!FileUtils.isSupportedImage(file)) {
            ToastUtils.showToast(R.string.image_file_type_not_support);
            return;
        }

        // Compression runs on the scheduler passed to subscribeOn() and results arrive on the one
        // passed to observeOn(); a null path from the mapper reaches onNext, which reports it as a
        // send failure, and so does onError for an error in the chain.
        Observable.just(filePath)
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String filePath) {
                        String compressFilePath = FileUtils.createCompressTempPath();
                        if (compressFilePath == null) {
                            AppLogger.info("GameRoomActivity(sendImage) : compressFilePath is null");
                            return null;
                        }
                        FileUtils.compressImage(filePath, compressFilePath);
                        return compressFilePath;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLogger.logException("GameRoomActivity(sendImage)", e);
                        ToastUtils.showToast(R.string.image_send_fail);
                    }

                    @Override
                    public void onNext(String compressedPath) {
                        if (TextUtils.isEmpty(compressedPath)) {
                            ToastUtils.showToast(R.string.image_send_fail);
                            return;
                        }

                        File compressedFile = new File(compressedPath);
                        // The compressor's return value is not read, so the presence of the output
                        // file is the success test.
                        if (!compressedFile.exists()) {
                            AppLogger.info("GameRoomActivity(sendImage) : compress fail, result path=" + compressedPath);
                            ToastUtils.showToast(R.string.image_send_fail);
                            return;
                        }

                        AppLogger.info("GameRoomActivity(sendImage) : compressfile size=" + compressedFile.length());

                        final ChatMsg imageMsg = ChatMsg.create(2, "",
                                compressedFile.getName());
                        if (imageMsg == null) {
                            ToastUtils.showToast(R.string.image_send_fail);
                            return;
                        }

                        sendImage(imageMsg, compressedFile);
                    }
                });
    }

    /**
     * Same flow as sendAudio, with the image endpoint and the imgurlfull field; keep the failure
     * handling of the two in step so failed images and failed audio both end in state 2.
     */
    private void sendImage(final ChatMsg msg, final File file) {
        messageManager.addMsg(msg);

        final ChatMsg sendingMsg;
        try {
            sendingMsg = (ChatMsg) msg.clone();
        } catch (CloneNotSupportedException e) {
            ToastUtils.showToast(R.string.image_send_fail);
            return;
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        MultipartBody.Part data = MultipartBody.Part.createFormData("file", file.getName(), body);
        ApiClient.ApiService.getInstance().uploadImage(MainApp.getInstance().getApiHost()
                        + "/app/third/guessword/uploadImg.json", MainApp.getInstance().getUkey(), data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponse>() {
                    public void handleResponse(ApiResponse response) {
                        AppLogger.ignoredLog("GameRoomActivity uploadImage", response.getJson().toString());

                        JSONObject resultObj = response.getJson().optJSONObject("result");

                        // state 2 marks a failed message
                        if (resultObj == null) {
                            ToastUtils.showToast(R.string.data_error);
                            sendingMsg.setState(2);
                            messageManager.updateMsg(sendingMsg);
                            return;
                        }

                        String imageUrlFull = resultObj.optString("imgurlfull");

                        if (TextUtils.isEmpty(imageUrlFull)) {
                            ToastUtils.showToast(R.string.data_error);
                            sendingMsg.setState(2);
                            messageManager.updateMsg(sendingMsg);
                        } else {
                            msg.setContent(imageUrlFull);
                            sendMessage(msg);
                        }

                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLogger.logException("GameRoomActivity.sendImage(onError)", e);
                        ToastUtils.showToast(R.string.image_send_fail);

                        sendingMsg.setState(2);
                        messageManager.updateMsg(sendingMsg);
                    }

                    @Override
                    public void onNext(ApiResponse response) {
                        handleResponse(response);
                    }
                });
    }

    /**
     * Closes the current dialog only when it is of the given class and showing, so a close call
     * for one dialog kind cannot dismiss another dialog that replaced it.
     */
    private <T> void dismissDialogOfType(Class<T> type) {
        if (currentDialog != null && type.isInstance(currentDialog) &&
                currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
    }

    /**
     * Keeps at most one dialog on screen: a showing dialog is dismissed before the new one becomes
     * current and is shown.
     */
    private void showDialog(Dialog dialog) {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        currentDialog = dialog;
        currentDialog.show();
    }

    @Override
    public void onGuess(String answer) {
        AppLogger.info("GameRoomActivity(guess) : answer=" + answer);

        JSONObject jObj;
        try {
            jObj = new JSONObject();
            jObj.put("guessWord", answer);
        } catch (JSONException e) {
            AppLogger.logException("GameRoomActivity(guess)", e);
            return;
        }

        gameWebView.callHandler("sendGuessWord", jObj.toString(), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                AppLogger.infoWithTag("GameRoomActivity sendGuessWord", data);
                if (checkDataEmpty("sendGuessWord", data)) return;

                JSONObject jObj;
                try {
                    jObj = new JSONObject(data);
                } catch (JSONException e) {
                    AppLogger.logException("GameRoomActivity(changeBatch)", e);
                    ToastUtils.showToast(R.string.data_error);
                    return;
                }
                boolean success = jObj.optInt("code", -1) == 0;
                if (!success) {
                    ToastUtils.showToast(R.string.guess_wrong);
                }
                MainApp.getInstance().playSound(success);
            }
        });
    }

    @Override
    public void onSoundToggle(boolean on) {
        MainApp.getInstance().setSoundEnabled(on);
    }
}
