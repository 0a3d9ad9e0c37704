/*
 * Android-side GameService that checks the installed version against a remote JSON descriptor,
 * shows update prompts and hint toasts, opens URLs, reports elapsed time, forwards scores and logs
 * purchase events. check sends a GET request, parses the body into VersionInfo and reports to the
 * ResultListener through updateRequired, onValid, invalidState or error. Toasts and dialogs are
 * posted with runOnUiThread because Android views must be created on the UI thread.
 */
package com.telvatro.game.xaravan.version;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;
import com.telvatro.game.xaravan.AndroidLauncher;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.service.MyScoreTransmitter;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.game.xaravan.util.ui.UiFactory;
import com.telvatro.tool.GameService;
import com.telvatro.tool.versioning.ResultListener;
import com.telvatro.tool.versioning.VersionInfo;

import java.math.BigDecimal;
import java.util.Currency;

public class GameServiceImpl implements GameService {

    private final String PKGNAME = "com.telvatro.game.xaravan";
    private final String URL = com.telvatro.game.xaravan.util.constants.ServiceConstant.versionUri;
    private AndroidLauncher androidLauncher;
    /**
     * Created once per instance in the constructor, and sendScore hands every score to it.
     */
    private MyScoreTransmitter myScoreTransmitter;

    public GameServiceImpl(AndroidLauncher androidLauncher) {
        this.androidLauncher = androidLauncher;
        myScoreTransmitter=new MyScoreTransmitter(androidLauncher);
    }

    @Override
    public void check(final ResultListener listener) {
        //send request to ver.json
        HttpRequestBuilder requestBuilder = new HttpRequestBuilder();
        // The timeout is 20000 ms. A timeout or transport failure arrives in failed, which reports
        // listener.error(), as cancelled and any non-200 status also do.
        final Net.HttpRequest request = requestBuilder.newRequest().method(Net.HttpMethods.GET).url(URL).timeout(20000).build();

        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {

                if (httpResponse.getStatus().getStatusCode() == com.badlogic.gdx.net.HttpStatus.SC_OK) {
                    // Any exception in this block reports listener.error(). That covers a
                    // malformed body, a non-numeric version string, a missing package entry, or an
                    // exception thrown by the listener itself, so a listener that throws from
                    // updateRequired or onValid also gets error.
                    try {
                        String jsonStr = httpResponse.getResultAsString();
                        final VersionInfo versionInfo = new Json(JsonWriter.OutputType.json).fromJson(VersionInfo.class, jsonStr);
                        // Only status 0 leads to the version comparison. Any other status passes
                        // the parsed info to invalidState.
                        if (versionInfo.getStatus() == 0) {
                            // The installed versionCode is compared with integer strings from the
                            // descriptor. For example, versionCode 12 with validVersion "15" takes
                            // the forced path, while validVersion "10" with lastVersion "14" shows
                            // an update toast and then reports onValid.
                            int appVersion = androidLauncher.getPackageManager()
                                    .getPackageInfo(androidLauncher.getPackageName(), 0).versionCode;
                            // check is this app version need update or not
                            if (appVersion < extractVersionCode(versionInfo.getValidVersion())) {
                                // updateRequired fires right after this dialog is posted, without
                                // waiting for the user's choice.
                                androidLauncher.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlertDialog.Builder alert = new AlertDialog.Builder(androidLauncher);
                                        alert.setTitle("A New Update is Available");
                                        if (versionInfo.getDescription() != null && !"".equals(versionInfo.getDescription()))
                                            alert.setMessage(versionInfo.getDescription());

                                        alert.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                androidLauncher.startActivity(new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse("market://details?id=" + PKGNAME)));
                                                dialog.dismiss();
                                            }
                                        });

                                        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                Gdx.app.exit();
                                            }
                                        });
                                        alert.setCancelable(false);
                                        alert.show();
                                        // Force user to update application
                                    }
                                });
                                listener.updateRequired(versionInfo);
                            } else {
                                // check is exist a new version if this app version not need update
                                if (appVersion < extractVersionCode(versionInfo.getLastVersion())) {
                                    final String msg;
                                    if (versionInfo.getDescription() != null && !"".equals(versionInfo.getDescription())) {
                                        msg = versionInfo.getDescription();
                                        //show a toast with description if exist..
                                    } else
                                        msg = "update is Available... !";
                                    //show default update message

                                    androidLauncher.runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(androidLauncher, msg, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                                // This hint toast is independent of the update toast, so both can
                                // show in turn. A whitespace-only hint is skipped because it is
                                // trimmed before the empty check, unlike the description.
                                final String msg = versionInfo.getHintMsg();
                                if (msg != null && !"".equals(msg.trim())) {
                                    androidLauncher.runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(androidLauncher, msg, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                                listener.onValid();

                            }
                        } else {
                            listener.invalidState(versionInfo);
                        }
                    } catch (Exception e) {
                        listener.error();
                    }
                } else {
                    listener.error();
                }
            }

            @Override
            public void failed(Throwable t) {
                listener.error();
            }

            @Override
            public void cancelled() {
                listener.error();
            }
        });

    }

    @Override
    public void showHint(final String msg) {
        androidLauncher.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(androidLauncher, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void openUrl(String url) {
        // Any Throwable from openBrowser, not only an Exception, becomes a warning dialog on
        // UIStage.instance with the notice title and no follow-up callback.
        try {
            androidLauncher.openBrowser(url);
        } catch (Throwable e) {
            UiFactory.warningDialog(UIAssetManager.resourceBundle.get("notice"),
                    UIAssetManager.resourceBundle.get("faqUrl.error"), UIStage.instance, null);
        }
    }

    /**
     * Expects a plain integer string such as "15". A dotted name like "1.2", or null, throws
     * NumberFormatException, which check turns into listener.error().
     */
    private int extractVersionCode(String versionName) {
        return Integer.parseInt(versionName);
    }


    @Override
    public long timeInMillis() {
        // Milliseconds since boot, including deep sleep. It suits measuring intervals but is not
        // wall-clock time and does not jump when the user changes the clock.
        return SystemClock.elapsedRealtime();
    }

    @Override
    public void sendScore(int totalScore) {
        // The score is sent as its decimal string, so 1500 becomes "1500".
        myScoreTransmitter.trySendScore(String.valueOf(totalScore));

    }

    @Override
    public void payment(Integer price, String itemName, String itemType, String itemId, Long userId) {
        // Logs the purchase as successful in currency code IRR, with userId as a custom attribute.
        // price is unboxed for BigDecimal.valueOf, so a null price throws NullPointerException.
        Answers.getInstance().logPurchase(new PurchaseEvent()
                .putItemPrice(BigDecimal.valueOf(price))
                .putCurrency(Currency.getInstance("IRR"))
                .putItemName(itemName)
                .putItemType(itemType)
                .putItemId(itemId)
                .putCustomAttribute("userId", userId)
                .putSuccess(true));

    }


}
