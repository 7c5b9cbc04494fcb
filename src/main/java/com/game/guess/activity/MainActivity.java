/*
 * Login test screen. It restores the saved account and password fields on create, and on click
 * validates both inputs, remembers the account, and posts them to the loginVsPass endpoint. When
 * the response's result holds a non-empty saveKey, it hands that key to OpenPiRouter.enterGame;
 * request errors are shown as a toast.
 */
package com.game.guess.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.game.guess.R;
import com.game.guess.api.ApiClient.ApiService;
import com.game.guess.api.ApiResponse;
import com.game.guess.chat.AppLogger;
import com.game.guess.chat.PrefUtils;
import com.game.guess.core.ApiConfig;
import com.game.guess.openpi.OpenPiRouter;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MainActivity extends com.qihoo360.replugin.loader.a.PluginActivity {
    Button loginButton;
    EditText accountInput;
    EditText passwordInput;

    /**
     * The click handler checks the account before the password and stops at the first empty field
     * with a toast.
     */
    private void setupLoginClick() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountInput.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    Toast.makeText(MainActivity.this, "请输入帐号", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The account is saved before the password check, so it is remembered even when
                // the attempt stops for a missing password.
                PrefUtils.putString(MainActivity.this, "account", account);

                String password = passwordInput.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(MainActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The password is not kept: a null value removes any copy stored before.
                PrefUtils.putString(MainActivity.this, "password", null);

                // The request runs on the io scheduler and its callbacks on the main thread, so
                // the toasts and navigation below can touch the UI directly.
                ApiService.getInstance().loginVsPass(ApiConfig.baseUrl + "USER/loginVsPass.json", 86, account, password)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ApiResponse>() {

                            public void handleResponse(ApiResponse response) {
                                AppLogger.info("MainActivity(onNext) : ");
                                String ukey = response.getJson().optJSONObject("result").optString("saveKey");
                                // An empty or missing saveKey produces no navigation and no
                                // message; the screen simply stays as it is.
                                if (!TextUtils.isEmpty(ukey)) {
                                    AppLogger.info("MainActivity(onNext) : ukey received");
                                    Toast.makeText(MainActivity.this, "获取成功，跳转...", Toast.LENGTH_SHORT).show();
                                    OpenPiRouter.enterGame(MainActivity.this, ukey);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                AppLogger.logException("MainActivity(onError) : ", e);
                                // Shows the exception's own message, which may be empty.
                                Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onCompleted() {
                                AppLogger.info("MainActivity(onCompleted) : ");
                            }

                            @Override
                            public void onNext(ApiResponse response) {
                                handleResponse(response);
                            }

                        });
            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        loginButton = findViewById(R.id.testBtn);
        accountInput = findViewById(R.id.valueEt);
        passwordInput = findViewById(R.id.passwordEt);

        setupLoginClick();

        // Pre-fills the fields from preferences, with an empty string as the default when nothing
        // has been stored.
        String value = PrefUtils.getString(this, "account", "");
        accountInput.setText(value);
        value = PrefUtils.getString(this, "password", "");
        passwordInput.setText(value);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        AppLogger.info("MainActivity(onResume) : ");
        super.onResume();
    }

}
