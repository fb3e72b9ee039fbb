/*
 * Shows the sign-in screen and turns the result of each provider's login flow into app state and
 * dialogs. onCreate registers one LoginHandler per provider (email, Google, Facebook) through
 * addLoginButton, which wires the button and keeps the handler in loginHandlers. Activity results
 * and incoming intents are then offered to those handlers in registration order until one claims
 * them. Handlers report back through onLogin, onError and onCancel. When the launch intent marks
 * registration as required, the email button is hidden and Back is ignored.
 */
package com.bridemex.radarbot.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.appsflyer.AppsFlyerLib;
import com.renroren.ui.TextLink;
import com.bridemex.radarbot.RadarApp;
import com.bridemex.radars_uk_free.R;

import app.login.Account;
import app.login.FacebookLogin;
import app.login.GoogleLogin;
import app.login.LoginButtonListener;
import app.login.LoginCallback;
import app.login.LoginHandler;
import app.login.NoThanksListener;
import app.login.WhyRegisterListener;
import app.login.DismissListener;

import app.radar.AppConfig;
import app.radar.AppUtils;
import app.radar.BaseActivity;
import app.radar.DebugFlags;
import app.radar.Settings2;

import app.core.util.Logger;
import app.core.eula.EulaPreferences;

import app.ui.dialog.AlertParams;
import app.ui.dialog.CustomAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class LoginActivity extends BaseActivity implements LoginCallback {
  public static final String TAG = LoginActivity.class.getSimpleName();
  /**
   * Holds the handlers strongly, because the button listeners only get weak references to them;
   * the order of adds sets who sees results and intents first.
   */
  public final List<LoginHandler> loginHandlers = new ArrayList<>();
  @Nullable
  public CheckBox eulaCheckBox;
  /**
   * Both flags come from launch intent extras in onCreate and default to false.
   */
  public boolean showNoThanksButton;
  public boolean registrationRequired;

  @Override
  public void onLogin(@NonNull Account account) {
    if (DebugFlags.enabled) {
      Logger.debug(TAG, "onLogin: " + account);
    }
    // Throws NullPointerException on a null account, before anything is written.
    Objects.requireNonNull(account);
    Context context = RadarApp.getAppContext();
    File file = Account.getFile(context);
    // The writer is closed by try-with-resources; any failure is swallowed, which skips only the
    // broadcast, while handleLogin and the confirmation dialog below still run.
    try (FileWriter writer = new FileWriter(file)) {
      writer.write(account.data.toString());
      writer.flush();
      LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.bridemex.radarbot.user.Account.ACCOUNT_UPDATED"));
    } catch (Exception ignored) {}
    AppUtils.handleLogin(account);
    CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
    builder.setTitle(R.string.register_confirm_title);
    builder.setMessage(R.string.register_confirm_text);
    builder.setButton(DialogInterface.BUTTON_POSITIVE, R.string.ok, null);
    builder.params.dismissListener = new DismissListener(this);
    builder.show();
  }

  @Override
  public void onError(int errorCode, String errorText, @Nullable String gmsText) {
    if (DebugFlags.enabled) {
      Logger.debug(TAG, "onError: " + errorCode + '/' + errorText);
    }
    CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
    // Title and message are given as text, not as resource ids.
    AlertParams params = builder.params;
    params.titleRes = 0;
    params.title = errorText;
    params.messageRes = 0;
    // gmsText is nullable, so the dialog may have a title and no message.
    params.message = gmsText;
    builder.setButton(DialogInterface.BUTTON_POSITIVE, R.string.ok, null);
    builder.show();
  }

  @Override
  public void onCancel() {
    if (DebugFlags.enabled) {
      Logger.debug(TAG, "onCancel");
    }
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.activity_login);


    // Passes this activity to the AppsFlyer SDK, which reads push payload data from its intent.
    AppsFlyerLib.getInstance().sendPushNotificationData(this);

    Intent intent = getIntent();
    showNoThanksButton = intent.getBooleanExtra("LoginActivity.EXTRA_ENABLE_NO_THANKS_BUTTON", false);
    registrationRequired = getIntent().getBooleanExtra("LoginActivity.EXTRA_RL", false);

    addLoginButton(new EmailLogin(this), R.id.button_mail_login, "register_mail");
    addLoginButton(new GoogleLogin(this), R.id.button_google_login, "register_button_google");
    // The Huawei button is always hidden and gets no handler.
    findViewById(R.id.button_huawei_login).setVisibility(View.GONE);
    addLoginButton(new FacebookLogin(this), R.id.button_fb_login, "register_button_facebook");

    View view = findViewById(R.id.button_no_thanks);
    view.setVisibility(showNoThanksButton ? View.VISIBLE : View.GONE);
    view.setOnClickListener(new NoThanksListener(this));

    eulaCheckBox = findViewById(R.id.check_eula);
    TextView linkText = findViewById(R.id.link_eula);
    // Builds "text1 <a href=url>text2</a>" from two string resources and the configured privacy
    // URL; LinkMovementMethod makes the link tappable.
    linkText.setText(Html.fromHtml(String.format("%s <a href=\"%s\">%s</a>",
        getString(R.string.read_terms_and_policy_1),
        AppConfig.getInstance().getString("privacy_url"),
        getString(R.string.read_terms_and_policy_2))));
    linkText.setMovementMethod(LinkMovementMethod.getInstance());

    // The EULA checkbox group is shown only while the EULA has not been accepted.
    findViewById(R.id.group_eula).setVisibility(EulaPreferences.get(this).isAccepted() ? View.GONE : View.VISIBLE);

    TextLink whyRegister = findViewById(R.id.why_register);
    whyRegister.setLinkAction(new WhyRegisterListener(this));

    // Records that the login screen has been shown at least once.
    Settings2.getPreferences().edit().putBoolean("loginMessageShowed", true).apply();

    if (registrationRequired) {
      findViewById(R.id.button_mail_login).setVisibility(View.GONE);
      TextView registerDescription = findViewById(R.id.register_description);
      // Null check, because the layout may not contain this view.
      if (registerDescription != null) {
        registerDescription.setText(R.string.registration_requiered);
      }
    }
    // Must run after the addLoginButton calls, or no handler would see the launch intent.
    dispatchIntent(getIntent());
  }

  @Override
  public void onDestroy() {
    // Drops the strong references, so the weakly referenced button handlers can be collected.
    loginHandlers.clear();
    super.onDestroy();
  }

  /**
   * Registers the handler even when the button view is missing, so it still takes part in result
   * and intent dispatch. The handler gets only a weak reference to this activity as its callback,
   * so it does not keep the activity alive.
   */
  public final void addLoginButton(@NonNull LoginHandler handler, int viewId, String eventName) {
    View button = findViewById(viewId);
    if (button != null) {
      WeakReference<LoginHandler> weakHandler = new WeakReference<>(handler);
      button.setOnClickListener(new LoginButtonListener(this, weakHandler, eventName));
    }
    handler.callbackRef = new WeakReference<>(this);
    loginHandlers.add(handler);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (DebugFlags.enabled) {
      Logger.debug("LOGIN", "onActivityResult: " + this);
    }

    // Stops at the first handler that returns true; later handlers never see that result.
    for (LoginHandler handler : loginHandlers) {
      if (handler.handleActivityResult(requestCode, resultCode, data)) {
        return;
      }
    }
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    dispatchIntent(intent);
  }

  public final void dispatchIntent(Intent intent) {
    for (LoginHandler handler : loginHandlers) {
      if (handler.handleIntent(intent)) {
        return;
      }
    }
  }

  @Override
  public void onBackPressed() {
    // While registration is required, Back does nothing and the user stays on this screen.
    if (!registrationRequired) {
      super.onBackPressed();
    }
  }
}
